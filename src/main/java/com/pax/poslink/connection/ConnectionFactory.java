/*
 * Chooses which connection a caller gets. USB is returned whenever its test open succeeds.
 * Otherwise the integrated port is returned if its open succeeds, and USB is returned anyway if
 * neither probe succeeds. Each probe opens and then closes a singleton, so the connection handed
 * back is closed and the caller must open it. The overloads taking a device name pass it to the
 * USB probe, and the creating overload also stores it on the USB singleton.
 */
package com.pax.poslink.connection;

import android.content.Context;

import com.pax.poslink.usb.PaxUsbConnection;
import com.pax.poslink.util.LogStaticWrapper;

public class ConnectionFactory {

    /**
     * True only when the USB probe fails and the integrated port opens, so USB takes priority and
     * a device offering both reports false. A non-negative open result counts as success.
     */
    static boolean isIntegrateDeviceAvailable(Context context) {
        if (supportUSB(context)) {
            return false;
        }
        PaxIntegrateDeviceConnection integrated = PaxIntegrateDeviceConnection.getInstance(context);
        int ret = integrated.open();
        integrated.close();
        return ret >= 0;
    }

    static boolean isIntegrateDeviceAvailable(Context context, String usbDeviceName) {
        if (supportUSB(context, usbDeviceName)) {
            return false;
        }
        PaxIntegrateDeviceConnection integrated = PaxIntegrateDeviceConnection.getInstance(context);
        int ret = integrated.open();
        integrated.close();
        return ret >= 0;
    }

    /**
     * Probes USB with a test open using an empty device name, then closes at once; any
     * non-negative return counts as support.
     */
    public static boolean supportUSB(Context context) {
        PaxUsbConnection usb = PaxUsbConnection.getInstance(context);
        int ret = usb.testOpen("");
        usb.close();
        return ret >= 0;
    }

    public static boolean supportUSB(Context context, String usbDeviceName) {
        PaxUsbConnection usb = PaxUsbConnection.getInstance(context);
        int ret = usb.testOpen(usbDeviceName);
        usb.close();
        return ret >= 0;
    }


    public static INormalConnection createInternalConnection(Context context, String usbDeviceName) {
        boolean hasPortManager = isIntegrateDeviceAvailable(context, usbDeviceName);
        LogStaticWrapper.getLog().v("Support PortManager: " + hasPortManager);
        // Set before the choice is made, so the USB singleton carries this name even when the
        // integrated connection is the one returned.
        PaxUsbConnection.getInstance(context).setUsbDeviceName(usbDeviceName);
        return hasPortManager ? PaxIntegrateDeviceConnection.getInstance(context) :
                PaxUsbConnection.getInstance(context);
    }

    public static INormalConnection createInternalConnection(Context context) {
        boolean hasPortManager = isIntegrateDeviceAvailable(context);
        LogStaticWrapper.getLog().v("Support PortManager: " + hasPortManager);
        return hasPortManager ? PaxIntegrateDeviceConnection.getInstance(context) :
                PaxUsbConnection.getInstance(context);
    }

}
