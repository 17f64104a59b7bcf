/*
 * Opens a TCP socket to the terminal's address and port, then reads and writes bytes over it, each
 * call returning a count or a result below zero on failure. open must succeed before the other
 * calls, which all use the socket it makes; close checks for a missing socket and so may run at
 * any time.
 */
package com.pax.poslink.connection;

import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A TCP link to the terminal; bytes are ISO-8859-1, one per char.
 */
public class TcpConnection implements INormalConnection {
    private final String ip;
    private final int port;
    private final int connectTimeout;
    private Socket socket;

    public TcpConnection(String ip, int port, int connectTimeout) {
        this.ip = ip;
        this.port = port;
        this.connectTimeout = connectTimeout;
    }

    @Override
    public int open() {
        try {
            socket = new Socket();
            // A connectTimeout of zero waits without limit, as Socket.connect does.
            socket.connect(new InetSocketAddress(ip, port), connectTimeout);
            return 0;
        } catch (IOException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            // Closing here releases the half-built socket; a later open makes a new one.
            close();
            return -1;
        }
    }

    @Override
    public int syncRead(byte[] buf, int length, int timeoutMs) {
        try {
            // The timeout is set on every read, since each caller passes its own; zero means wait
            // without limit.
            socket.setSoTimeout(timeoutMs);
            int ret = socket.getInputStream().read(buf, 0, length);
            // read gives -1 at end of stream, when the terminal has closed its side, and that
            // passes on as the error result.
            return ret < 0 ? -1 : ret;
        } catch (SocketTimeoutException e) {
            // A read that waits past timeoutMs returns the USB links' TIME_OUT_ERROR code instead
            // of -1.
            return AbstractUsbConnection.TIME_OUT_ERROR;
        } catch (IOException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return -1;
        }
    }

    @Override
    public int syncWrite(String data, int timeoutMs) {
        try {
            // ISO-8859-1 gives one byte per char, so the count returned equals data.length(): "AB"
            // writes 2 bytes.
            byte[] bytes = data.getBytes("iso-8859-1");
            socket.getOutputStream().write(bytes);
            socket.getOutputStream().flush();
            return bytes.length;
        } catch (IOException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return -1;
        }
    }

    @Override
    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    @Override
    public void reset() {
        try {
            InputStream in = socket.getInputStream();
            // Only bytes that have already arrived are skipped; bytes still in flight are read
            // later.
            in.skip(in.available());
        } catch (IOException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }
}
