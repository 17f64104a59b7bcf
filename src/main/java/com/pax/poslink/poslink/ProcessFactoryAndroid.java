package com.pax.poslink.poslink;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.ProcessBase;
import com.pax.poslink.ProcessFactoryDefault;
import com.pax.poslink.aidl.PaxAIDLConnection;
import com.pax.poslink.aidl.ProcessAIDL;
import com.pax.poslink.internal.PackageNameResolver;

/**
 * The factory of PosLink on Android: "AIDL" here, the other types from the default factory.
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
        if ("AIDL".equals(commType)) {
            return new ProcessAIDL(new PaxAIDLConnection(context,
                    getDefaultPackage(PackageNameResolver.resolve(context, setting))));
        }
        return super.create(commType, setting);
    }
}
