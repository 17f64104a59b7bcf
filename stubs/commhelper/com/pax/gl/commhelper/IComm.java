/*
 * Replacement for the outside comm helper library, which no registry serves: the members that
 * PaxBluetoothConnection calls, over android.bluetooth. Compiled with the library, not shipped in
 * its jar.
 */
package com.pax.gl.commhelper;

import com.pax.gl.commhelper.exception.CommException;

/**
 * A byte link that connects, sends and receives with timeouts.
 */
public interface IComm {
    enum EConnectStatus {
        CONNECTED, DISCONNECTED
    }

    void setConnectTimeout(int timeoutMillis);

    void setSendTimeout(int timeoutMillis);

    void setRecvTimeout(int timeoutMillis);

    void connect() throws CommException;

    void disconnect() throws CommException;

    EConnectStatus getConnectStatus();

    void send(byte[] data) throws CommException;

    /**
     * Returns what came within the receive timeout, at most maxLen bytes; empty when nothing came.
     * With no receive timeout set (0), waits until something comes or the link is closed.
     */
    byte[] recv(int maxLen) throws CommException;

    /**
     * Drops what was received and not yet read.
     */
    void reset();
}
