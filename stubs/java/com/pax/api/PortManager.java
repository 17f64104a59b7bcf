package com.pax.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;

import standin.TerminalStandIn;

/**
 * Stands in for the device API's port manager: channel 19, the device's integrated link, carries
 * bytes to and from the terminal stand-in that a run attaches. Failures throw PortException with
 * the device's code: 0x02 a channel it does not have, 0x10 no terminal attached, -0x10 a channel
 * already open, 0x03 a channel not open, -0xff nothing received in time.
 */
public class PortManager {
    public static final byte TERMINAL_CHANNEL = 19;
    private static final PortManager instance = new PortManager();

    private TerminalStandIn terminal;
    private PipedOutputStream toTerminal;
    private final ByteArrayOutputStream fromTerminal = new ByteArrayOutputStream();

    public static class PortException extends Exception {
        public final int exceptionCode;

        PortException(int exceptionCode) {
            super("port error " + exceptionCode);
            this.exceptionCode = exceptionCode;
        }
    }

    public static PortManager getInstance() {
        return instance;
    }

    /** Puts the terminal at the end of channel 19 (null: none), the channel closed. */
    public static void attach(TerminalStandIn terminal) {
        synchronized (instance) {
            instance.close();
            instance.terminal = terminal;
        }
    }

    public synchronized void portOpen(byte channel, String attr) throws PortException, IOException {
        checkChannel(channel);
        if (terminal == null) {
            throw new PortException(0x10);
        }
        if (toTerminal != null) {
            throw new PortException(-0x10);
        }
        PipedInputStream requests = new PipedInputStream();
        toTerminal = new PipedOutputStream(requests);
        fromTerminal.reset();
        terminal.serveLink(requests, new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (PortManager.this) {
                    fromTerminal.write(b);
                    PortManager.this.notifyAll();
                }
            }
        });
    }

    public synchronized void portClose(byte channel) throws PortException {
        checkChannel(channel);
        close();
    }

    public void portSends(byte channel, byte[] data) throws PortException, IOException {
        PipedOutputStream out;
        synchronized (this) {
            out = openChannel(channel);
        }
        out.write(data);
        out.flush();
    }

    /** Takes at most len received bytes, waiting up to timeoutMs for the first. */
    public synchronized byte[] portRecvs(byte channel, int len, int timeoutMs)
            throws PortException, InterruptedException {
        openChannel(channel);
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (fromTerminal.size() == 0 && System.currentTimeMillis() < deadline) {
            wait(Math.max(1, deadline - System.currentTimeMillis()));
        }
        if (fromTerminal.size() == 0) {
            throw new PortException(-0xff);
        }
        byte[] received = fromTerminal.toByteArray();
        int taken = Math.min(len, received.length);
        fromTerminal.reset();
        fromTerminal.write(received, taken, received.length - taken);
        return Arrays.copyOf(received, taken);
    }

    public synchronized void portReset(byte channel) throws PortException {
        openChannel(channel);
        fromTerminal.reset();
    }

    private void checkChannel(byte channel) throws PortException {
        if (channel != TERMINAL_CHANNEL) {
            throw new PortException(0x02);
        }
    }

    private PipedOutputStream openChannel(byte channel) throws PortException {
        checkChannel(channel);
        if (toTerminal == null) {
            throw new PortException(0x03);
        }
        return toTerminal;
    }

    private void close() {
        if (toTerminal != null) {
            try {
                toTerminal.close();
            } catch (IOException e) {
                // closed anyway
            }
            toTerminal = null;
        }
    }
}
