package com.pax.poslink.bluetooth;

/**
 * A Bluetooth link failed to connect, send or receive.
 */
public class BluetoothException extends Exception {
    /**
     * The message is the only detail this exception carries; it has no cause.
     */
    public BluetoothException(String message) {
        super(message);
    }
}
