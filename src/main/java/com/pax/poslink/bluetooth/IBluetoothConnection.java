package com.pax.poslink.bluetooth;

/**
 * A Bluetooth link to the terminal by its MAC address, kept connected between exchanges.
 */
public interface IBluetoothConnection {
    /**
     * Notes whether the link is still up, so that connect makes a new one when it is not.
     */
    void checkIsConnect();

    /**
     * Connects to the device of the MAC address, or keeps the link already up to it.
     */
    void connect(int timeoutMillis, String macAddr) throws BluetoothException;

    /**
     * Sets how long later recv calls wait; recv returns empty when the wait runs out.
     */
    void setRecvTimeout(int timeout);

    /**
     * Sets how long later send calls may take.
     */
    void setSendTimeout(int timeout);

    /**
     * Returns what came within the receive timeout, at most maxLen bytes; empty when nothing came.
     */
    byte[] recv(int maxLen) throws BluetoothException;

    void send(byte[] buff) throws BluetoothException;

    /**
     * Drops what was received and not yet read.
     */
    void reset();

    void disconnect();
}
