/*
 * Builds the process object for a comm type. For "AIDL" it resolves the service package from the
 * context and settings, then wraps it in an AIDLCallbackConnection that uses the stored connect
 * parameters and callback, and returns a ProcessAIDL over that connection. Every other type is
 * passed to the default factory.
 */
package com.pax.poslink.aidl;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.ProcessBase;
import com.pax.poslink.ProcessFactoryDefault;
import com.pax.poslink.internal.PackageNameResolver;
import com.pax.poslink.poslink.ProcessFactoryAndroid;

public class ProcessFactoryAIDLCallback extends ProcessFactoryDefault {

    private Context context;
    private AIDLCallbackConnection.ConnectParam connectParam;
    private AIDLCallbackConnection.AIDLCallback callback;

    public ProcessFactoryAIDLCallback(Context context, AIDLCallbackConnection.ConnectParam connectParam,
            AIDLCallbackConnection.AIDLCallback callback) {
        this.context = context;
        this.connectParam = connectParam;
        this.callback = callback;
    }

    @Override
    public ProcessBase create(String commType, CommSetting setting) {
        // The literal comes first, so a null commType goes to the default factory instead of
        // throwing.
        if ("AIDL".equals(commType)) {
            // 获取 Link Android 服务 package
            String packageName = PackageNameResolver.resolve(context, setting);
            AIDLCallbackConnection connection = new AIDLCallbackConnection(context, connectParam,
                    ProcessFactoryAndroid.getDefaultPackage(packageName), callback);
            return new ProcessAIDL(connection);
        } else {
            return super.create(commType, setting);
        }
    }
}
