/*
 * Replacement for the outside comm helper library (see IComm): creates its Bluetooth link, an
 * RFCOMM socket on the serial port profile through android.bluetooth.
 */
package com.pax.gl.commhelper.impl;

import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.exception.CommException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

public class PaxGLComm {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static PaxGLComm instance;

    private final Context context;

    private PaxGLComm(Context context) {
        this.context = context;
    }

    public static synchronized PaxGLComm getInstance(Context context) {
        if (instance == null) {
            instance = new PaxGLComm(context.getApplicationContext());
        }
        return instance;
    }

    public IComm createBt(String macAddr) {
        return new BtComm(macAddr);
    }

    private class BtComm implements IComm {
        private final String macAddr;
        private int connectTimeout;
        private int recvTimeout;
        private BluetoothSocket socket;

        BtComm(String macAddr) {
            this.macAddr = macAddr;
        }

        @Override
        public void setConnectTimeout(int timeoutMillis) {
            connectTimeout = timeoutMillis;
        }

        /**
         * An RFCOMM write blocks until the link takes the data; there is no timeout to set.
         */
        @Override
        public void setSendTimeout(int timeoutMillis) {
        }

        @Override
        public void setRecvTimeout(int timeoutMillis) {
            recvTimeout = timeoutMillis;
        }

        /**
         * Connects to the device of the MAC address; a connect that outlasts the connect timeout is
         * ended by closing its socket.
         */
        @Override
        public void connect() throws CommException {
            disconnect();
            try {
                BluetoothManager manager =
                        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                final BluetoothSocket s = manager.getAdapter().getRemoteDevice(macAddr)
                        .createRfcommSocketToServiceRecord(SERIAL_PORT);
                Thread watchdog = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(connectTimeout);
                            s.close();
                        } catch (InterruptedException | IOException e) {
                            // connected in time
                        }
                    }
                });
                watchdog.start();
                try {
                    s.connect();
                } finally {
                    watchdog.interrupt();
                }
                socket = s;
            } catch (IOException | RuntimeException e) {
                throw new CommException("connect to " + macAddr + " failed", e);
            }
        }

        @Override
        public void disconnect() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // closed anyway
                }
                socket = null;
            }
        }

        @Override
        public EConnectStatus getConnectStatus() {
            return socket != null && socket.isConnected() ? EConnectStatus.CONNECTED
                    : EConnectStatus.DISCONNECTED;
        }

        @Override
        public void send(byte[] data) throws CommException {
            try {
                connected().getOutputStream().write(data);
                connected().getOutputStream().flush();
            } catch (IOException e) {
                throw new CommException("send failed", e);
            }
        }

        @Override
        public byte[] recv(int maxLen) throws CommException {
            try {
                BluetoothSocket s = connected();
                InputStream in = s.getInputStream();
                long deadline = System.currentTimeMillis() + recvTimeout;
                while (in.available() == 0 && (recvTimeout == 0 || System.currentTimeMillis() < deadline)) {
                    if (!s.isConnected()) {
                        throw new IOException("link closed");
                    }
                    Thread.sleep(1);
                }
                byte[] data = new byte[Math.min(in.available(), maxLen)];
                int read = data.length == 0 ? 0 : in.read(data);
                if (read < 0) {
                    throw new IOException("link closed");
                }
                return Arrays.copyOf(data, read);
            } catch (IOException e) {
                throw new CommException("recv failed", e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CommException("recv interrupted", e);
            }
        }

        @Override
        public void reset() {
            try {
                InputStream in = connected().getInputStream();
                in.skip(in.available());
            } catch (IOException | CommException e) {
                // nothing to drop
            }
        }

        private BluetoothSocket connected() throws CommException {
            if (socket == null) {
                throw new CommException("not connected", null);
            }
            return socket;
        }
    }
}
