/*
 * Implements ProxyPosConnection over an IBluetoothConnection: open connects to a fixed MAC
 * address, writeData sends ISO-8859-1 bytes, recvData hands reading to RecvHandler.doRecv, and
 * exchange chains a send and a receive. Failures are logged and returned as -1 rather than thrown;
 * close disconnects the underlying link.
 */
package com.pax.poslink.bluetooth;

import com.pax.poslink.proxy.ProxyPosConnection;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.UnsupportedEncodingException;

public class BluetoothPosConnection implements ProxyPosConnection {
    private final IBluetoothConnection connection;
    private final String macAddress;

    public BluetoothPosConnection(IBluetoothConnection connection, String macAddress) {
        this.connection = connection;
        this.macAddress = macAddress;
    }

    @Override
    public int open() {
        try {
            // Thirty seconds, fixed here, unlike BluetoothConnection which takes its timeout in
            // the constructor.
            int connectTimeout = 30*1000;
            connection.connect(connectTimeout,macAddress);
        } catch (BluetoothException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }
    @Override
    public int writeData(String dataIn, int timeOutmilliseconds) {
        // Resets the link before every send, so each write starts on a freshly reset connection.
        connection.reset();
        try {
            connection.send(dataIn.getBytes("iso-8859-1"));
        } catch (BluetoothException e) {
            LogStaticWrapper.getLog().debugExceptionPrint(e);
            return -1;
        } catch (UnsupportedEncodingException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return -1;
        }
        return 0;
    }

    @Override
    public void close() {
        connection.disconnect();
    }

    @Override
    public int exchange(String dataIn, StringBuffer dataOut) {
        // Both legs use a fixed 15000 ms; a failed send returns early without reading, otherwise
        // the receive result is returned as is.
        int ret = writeData(dataIn, 15000);
        if(ret < 0){
            LogStaticWrapper.getLog().v("Send data to pos error when exchanging message.");
            return ret;
        }
        ret = recvData(dataOut, 15000);

        if(ret < 0){
            LogStaticWrapper.getLog().v("receive data from pos error ret: " + ret);
        }
        return ret;
    }
    @Override
    public int recvData(StringBuffer dataOut, int timeOutMilliseconds){
        // The callback given to RecvHandler.doRecv reads up to length bytes from the link per call
        // and returns the count read, or -1 on a Bluetooth error.
        return RecvHandler.doRecv(dataOut, timeOutMilliseconds, new RecvHandlerExecutor() {
            @Override
            public int onDoRecv(byte[] dataBytes, int length, int timeOutMilliseconds) {
                try {
                    byte[] databuf = connection.recv(length);
                    System.arraycopy(databuf, 0, dataBytes, 0, databuf.length);
                    return databuf.length;
                } catch (BluetoothException e) {
                    LogStaticWrapper.getLog().debugExceptionPrint(e);
                    return -1;
                }
            }
        });
    }

}
