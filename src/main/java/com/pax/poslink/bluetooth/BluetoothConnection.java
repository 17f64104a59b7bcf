/*
 * Adapts an IBluetoothConnection to INormalConnection, turning its BluetoothExceptions into int
 * return codes; the MAC address and connect timeout are fixed at construction.
 */
package com.pax.poslink.bluetooth;

import com.pax.poslink.connection.INormalConnection;

import java.io.UnsupportedEncodingException;

public class BluetoothConnection implements INormalConnection {
    private IBluetoothConnection connection;
    private String macAddress;
    private int timeout;

    public BluetoothConnection(IBluetoothConnection connection, String macAddress, int timeout) {
        this.connection = connection;
        this.macAddress = macAddress;
        this.timeout = timeout;
    }

    @Override
    public int open() {
        try {
            // With PaxBluetoothConnection this refreshes the connected flag first, so connect
            // reconnects rather than reusing a link that has dropped.
            connection.checkIsConnect();
            connection.connect(timeout, macAddress);
        } catch (BluetoothException e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    @Override
    public int syncRead(byte[] receiveData, int length, int timeOutmilliseconds) {
        try {
            connection.setRecvTimeout(timeOutmilliseconds);
            byte[] receive = connection.recv(length);
            // Copies at most length bytes even if recv returns more; a failed read returns 0, the
            // same as no data.
            int realLen = Math.min(receive.length,length);
            System.arraycopy(receive,0,receiveData,0, realLen);
            return realLen;
        } catch (BluetoothException e) {
            e.printStackTrace();
            return 0;
        }

    }

    @Override
    public int syncWrite(String dataIn, int timeOutmilliseconds) {
        try {
            connection.setSendTimeout(timeOutmilliseconds);
            // ISO-8859-1 maps each char 0-255 to one byte, so the string carries raw bytes; -12
            // reports a send failure, -11 an encoding failure.
            connection.send(dataIn.getBytes("iso-8859-1"));
        } catch (BluetoothException e) {
            e.printStackTrace();
            return -12;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return -11;
        }
        return 0;
    }

    @Override
    public void close() {
    }

    @Override
    public void reset() {
        connection.reset();
    }
}
