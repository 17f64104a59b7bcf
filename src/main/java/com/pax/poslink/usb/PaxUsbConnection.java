package com.pax.poslink.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.pax.poslink.connection.AbstractUsbConnection;
import com.pax.poslink.util.LogStaticWrapper;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

/**
 * The terminal as a USB device: the one of the set device name, or the first one when the name is
 * empty. It writes on the bulk OUT endpoint and reads through a request on the bulk IN endpoint.
 */
public class PaxUsbConnection extends AbstractUsbConnection {
    private static PaxUsbConnection instance;

    private final Context context;
    private String usbDeviceName = "";
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint out;
    private UsbRequest in;

    private PaxUsbConnection(Context context) {
        this.context = context;
    }

    public static synchronized PaxUsbConnection getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from retaining whichever
            // Activity first asked for it.
            instance = new PaxUsbConnection(context.getApplicationContext());
        }
        return instance;
    }

    public void setUsbDeviceName(String usbDeviceName) {
        // Null is stored as empty, which testOpen treats as "take the first device".
        this.usbDeviceName = usbDeviceName == null ? "" : usbDeviceName;
    }

    /**
     * Opens the device of the name (empty: the first one) and keeps it open; returns 0, or -1 when
     * there is no such device, the app may not use it, or it has no bulk endpoints.
     */
    public synchronized int testOpen(String name) {
        // Closing first releases any earlier interface and device connection before another device
        // is opened.
        close();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = null;
        for (UsbDevice each : manager.getDeviceList().values()) {
            // A null or empty name takes the first device in the map's iteration order.
            if (name == null || name.isEmpty() || name.equals(each.getDeviceName())) {
                device = each;
                break;
            }
        }
        if (device == null || !manager.hasPermission(device)) {
            LogStaticWrapper.getLog().v("No usable USB device: " + name);
            return -1;
        }
        // The search stops at the first interface whose request initializes, because that sets in.
        for (int i = 0; i < device.getInterfaceCount() && in == null; i++) {
            UsbEndpoint bulkIn = null;
            UsbEndpoint bulkOut = null;
            UsbInterface each = device.getInterface(i);
            for (int j = 0; j < each.getEndpointCount(); j++) {
                UsbEndpoint endpoint = each.getEndpoint(j);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    // If an interface has several bulk endpoints in one direction, the last one
                    // found is kept.
                    bulkIn = endpoint;
                } else {
                    bulkOut = endpoint;
                }
            }
            if (bulkIn != null && bulkOut != null) {
                openInterface(manager, device, each, bulkIn, bulkOut);
            }
        }
        // 0 is returned only when some interface ended up with an initialized IN request.
        return in == null ? -1 : 0;
    }

    private void openInterface(UsbManager manager, UsbDevice device, UsbInterface each,
                               UsbEndpoint bulkIn, UsbEndpoint bulkOut) {
        // One device connection is reused for every interface tried. close() is what closes it.
        if (connection == null) {
            connection = manager.openDevice(device);
        }
        // With force set to true, claimInterface detaches any kernel driver bound to the
        // interface.
        if (connection == null || !connection.claimInterface(each, true)) {
            return;
        }
        UsbRequest request = new UsbRequest();
        if (request.initialize(connection, bulkIn)) {
            usbInterface = each;
            out = bulkOut;
            in = request;
        } else {
            // The claim is released so that an interface without a working request is not left
            // claimed.
            connection.releaseInterface(each);
        }
    }

    @Override
    public int open() {
        return testOpen(usbDeviceName);
    }

    @Override
    public synchronized void close() {
        // in, usbInterface and out are set together, so a non-null in means usbInterface is the
        // claimed one.
        if (in != null) {
            in.close();
            connection.releaseInterface(usbInterface);
            in = null;
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /**
     * Each read queues its own request, so nothing received waits here to be dropped.
     */
    @Override
    public void reset() {
    }

    @Override
    protected int realSend(byte[] bContent, int timeoutMillis) {
        if (in == null) {
            return -1;
        }
        int ret = connection.bulkTransfer(out, bContent, bContent.length, timeoutMillis);
        // A short write returns its byte count. Only a negative count becomes -1.
        return ret < 0 ? -1 : ret;
    }

    /**
     * Returns how many bytes came (at most length), TIME_OUT_ERROR when none came in time, or -1.
     */
    @Override
    protected int realRead(byte[] dest, int length, int timeoutMillis) {
        // The field is read once so that the null check and the queued request use the same
        // object.
        UsbRequest request = in;
        if (request == null) {
            return -1;
        }
        // The data lands in dest[0, length). The buffer's position then advances by the bytes
        // received.
        ByteBuffer buffer = ByteBuffer.wrap(dest, 0, length);
        if (!request.queue(buffer)) {
            return -1;
        }
        try {
            connection.requestWait(timeoutMillis);
        } catch (TimeoutException e) {
            // The pending request is cancelled so it cannot fill dest after this method has
            // returned.
            request.cancel();
            return TIME_OUT_ERROR;
        }
        return buffer.position();
    }
}
