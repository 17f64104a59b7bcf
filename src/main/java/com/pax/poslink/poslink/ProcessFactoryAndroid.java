package com.pax.poslink.poslink;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.ProcessBase;
import com.pax.poslink.ProcessFactoryDefault;
import com.pax.poslink.ProcessNormal;
import com.pax.poslink.aidl.PaxAIDLConnection;
import com.pax.poslink.aidl.ProcessAIDL;
import com.pax.poslink.bluetooth.BluetoothConnection;
import com.pax.poslink.bluetooth.PaxBluetoothConnection;
import com.pax.poslink.connection.ConnectionFactory;
import com.pax.poslink.internal.PackageNameResolver;

/**
 * The factory of PosLink on Android: "AIDL", "USB" (the USB device, else the integrated port) and
 * "BT" here, the other types from the default factory.
 */
public class ProcessFactoryAndroid extends ProcessFactoryDefault {
    private final Context context;

    public ProcessFactoryAndroid(Context context) {
        this.context = context;
    }

    /**
     * The payment app's package to bind: the resolved one, else empty, so that the connection
     * looks for the app itself and reports none or several.
     */
    public static String getDefaultPackage(String clz) {
        return clz == null ? "" : clz;
    }

    @Override
    public ProcessBase create(String commType, CommSetting setting) {
        // Here the setting is only handed to resolve; its timeout is not applied to the AIDL
        // connection.
        if ("AIDL".equals(commType)) {
            return new ProcessAIDL(new PaxAIDLConnection(context,
                    getDefaultPackage(PackageNameResolver.resolve(context, setting))));
        }
        if ("USB".equals(commType)) {
            // Of the setting, only the timeout is used. Which port is taken rests with the
            // connection factory.
            return new ProcessNormal(ConnectionFactory.createInternalConnection(context),
                    setting.getTimeOut());
        }
        if ("BT".equals(commType)) {
            // The same timeout bounds both the Bluetooth link and the process.
            return new ProcessNormal(new BluetoothConnection(PaxBluetoothConnection.getInstance(context),
                    setting.getMacAddr(), setting.getTimeOut()), setting.getTimeOut());
        }
        // Every other type, and a null commType, goes to the default factory.
        return super.create(commType, setting);
    }
}
