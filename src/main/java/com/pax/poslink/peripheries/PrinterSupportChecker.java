/*
 * Reports whether the device has a printer by asking the reflectively loaded BaseSystemManager
 * singleton for its device info and reading that object's isPrinterSupport field. Any failure is
 * logged and counts as no printer.
 */
package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class PrinterSupportChecker {
    public static boolean isPrinterSupported(Context context) {
        try {
            Object deviceInfo = loadDeviceInfo(context);
            if (deviceInfo == null)
                // No device info available
                return false;

            Field isPrinterSupport = deviceInfo.getClass().getField("isPrinterSupport");
            isPrinterSupport.setAccessible(true);
            // Only the value 1 means supported; any other integer returns false.
            return isPrinterSupport.getInt(deviceInfo) == 1;
        } catch (Exception e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
            return false;
        }

    }

    /**
     * Loads the class, gets the singleton, then calls getDeviceInfo on it; any exception
     * propagates to isPrinterSupported.
     */
    private static Object loadDeviceInfo(Context context) throws Exception {
        ClassLoader loader = NeptuneBase.loadDex(context);
        Class<?> systemManagerClass = loader.loadClass("com.pax.api.BaseSystemManager");

        Method getInstance = systemManagerClass.getMethod("getInstance");
        Object systemManager = getInstance.invoke(null);
        Method getDeviceInfo = systemManager.getClass().getMethod("getDeviceInfo");
        return getDeviceInfo.invoke(systemManager);
    }
}
