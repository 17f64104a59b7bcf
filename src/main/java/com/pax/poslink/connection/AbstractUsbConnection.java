/*
 * Defines the base for byte-oriented connections. Subclasses supply realSend and realRead, and the
 * public syncRead and syncWrite pass straight through to them. Before sending, syncWrite turns the
 * string into bytes using ISO-8859-1, which maps each char up to 255 to one byte.
 */
package com.pax.poslink.connection;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public abstract class AbstractUsbConnection implements INormalConnection {

    /**
     * PaxIntegrateDeviceConnection returns this when a read ends with no bytes before its
     * deadline.
     */
    public static final int TIME_OUT_ERROR = -2;
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

    protected abstract int realSend(byte[] bContent, int timeoutMillis);

    protected abstract int realRead(byte[] dest, int length, int timeoutMillis);

    @Override
    public int syncRead(byte[] bBuffer, int iLength, int iTimeout) {
        return realRead(bBuffer, iLength, iTimeout);
    }


    @Override
    public int syncWrite(String szData, int iTimeout) {
        try {
            return realSend(szData.getBytes("iso-8859-1"), iTimeout);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when the charset lookup throws; the caller then gets -11 instead of a send
        // result.
        return -11;
    }

}
