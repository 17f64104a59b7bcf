package com.pax.poslink.proxy;

import com.pax.poslink.ProcessTransResult;

import java.io.IOException;

/**
 * The link from the app to the terminal's payment host.
 */
public interface ProxyHostConnection {
    boolean isNetworkAvailable();

    /**
     * Proxy reads the result's Code for success and its Msg as the error text.
     */
    ProcessTransResult connect(String host, int port, int timeoutMs) throws IOException;

    /**
     * Connects again to the host and port of the last connect.
     */
    ProcessTransResult reconnect(int timeoutMs) throws IOException;

    /**
     * Returns what was sent, or a negative value on error.
     */
    int send(String sendBuf, int timeoutMs);

    /**
     * Sends the last buffer again.
     */
    int resend(int timeoutMs);

    /**
     * Adds what came within the time, at most expectedLen chars, to recvBuf and returns its
     * length, or a negative value on timeout or error.
     */
    int recv(int expectedLen, int timeoutMs, StringBuffer recvBuf);

    /**
     * Proxy ignores this value.
     */
    int disconnect();
}
