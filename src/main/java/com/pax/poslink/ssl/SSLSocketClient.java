package com.pax.poslink.ssl;

import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * A TLS client socket made by the given context.
 */
public class SSLSocketClient {
    /** How long available() waits for a byte to come. */
    private static final int POLL_MS = 10;

    private final SSLContext sslContext;
    private SSLSocket socket;
    private PushbackInputStream in;

    public SSLSocketClient(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /**
     * Connects and completes the handshake, each within the timeout. A host name that cannot be
     * resolved throws UnknownHostException.
     */
    public void connect(String host, int port, int timeoutMs) throws IOException {
        // The plain socket connects first so that the connect timeout applies. createSocket with
        // autoClose true then makes closing the TLS socket also close this one.
        Socket plain = new Socket();
        try {
            plain.connect(new InetSocketAddress(host, port), timeoutMs);
            socket = (SSLSocket) sslContext.getSocketFactory().createSocket(plain, host, port, true);
            // The read timeout also bounds the handshake, and later reads keep it until
            // available() changes it.
            socket.setSoTimeout(timeoutMs);
            socket.startHandshake();
        } catch (IOException e) {
            // Closing here also ends a TLS socket made over it, so a failed handshake leaves
            // nothing open.
            plain.close();
            throw e;
        }
        in = new PushbackInputStream(socket.getInputStream());
    }

    public int write(byte[] data) throws IOException {
        socket.getOutputStream().write(data);
        socket.getOutputStream().flush();
        // write blocks until all the bytes are given to the stream, so the full length is
        // returned.
        return data.length;
    }

    /**
     * Whether a byte can be read now; waits a little for one to come. A link the host closed
     * throws EOFException.
     */
    public boolean available() throws IOException {
        // A byte pushed back by an earlier call counts here, so a second call needs no second
        // unread.
        if (in.available() > 0) {
            return true;
        }
        // The timeout stays at POLL_MS afterwards, so later reads give up after 10 ms, not after
        // the connect timeout.
        socket.setSoTimeout(POLL_MS);
        try {
            int b = in.read();
            if (b < 0) {
                throw new EOFException("closed by the host");
            }
            // The peeked byte goes back for the next read. The pushback buffer holds one byte, and
            // the check above keeps it from overfilling.
            in.unread(b);
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        }
    }

    /**
     * Reads at most len bytes, at least one.
     */
    public byte[] read(int len) throws IOException {
        byte[] data = new byte[len];
        // This may return fewer than len bytes; a len of 0 gives an empty array.
        int read = in.read(data);
        if (read < 0) {
            throw new EOFException("closed by the host");
        }
        return Arrays.copyOf(data, read);
    }

    public void close() throws IOException {
        // Nothing to close before connect. Closing the TLS socket also closes the plain one under
        // it.
        if (socket != null) {
            socket.close();
        }
    }
}
