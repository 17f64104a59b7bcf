/*
 * Provides a connection over an internal port channel, shared as one instance built from the
 * application context. open sets the opened flag that realRead polls. close clears that flag, and
 * checkConnection calls close when its probe fails, which ends any read in progress. Reads gather
 * port output in chunks of at most 100 bytes until the buffer fills, the timeout passes or the
 * port is lost. A lock guards open, close and each receive call. Writes go straight to the port
 * and return 0.
 */
package com.pax.poslink.connection;

import android.content.Context;
import android.os.SystemClock;

import com.pax.poslink.internal.PortChannel;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PaxIntegrateDeviceConnection extends AbstractUsbConnection {

    /**
     * Created on the first getInstance call; every later call returns it whatever context is
     * passed.
     */
    private static PaxIntegrateDeviceConnection instance;
    private final PortChannel port;
    /**
     * Read without the lock by realRead's loop; clearing it ends the loop on the next check.
     */
    private boolean opened;
    private Lock lock = new ReentrantLock();

    private PaxIntegrateDeviceConnection(Context context) {
        port = new PortChannel(context, (byte) 19);
    }

    public static PaxIntegrateDeviceConnection getInstance(Context context) {
        if (instance == null) {
            instance = new PaxIntegrateDeviceConnection(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected int realSend(byte[] message, int sendTimeout) {
        port.send(message);
        return 0;
    }


    @Override
    protected int realRead(byte[] desBuffer, int desBufferLen, int waitTimeoutMillis) {
        // Example: for a 250-byte request with data flowing, the loop receives 100, 100, then 50
        // bytes and returns 250. If the deadline passes after 120 bytes, it returns 120. If the
        // connection closes mid-read, it returns -1 even when some bytes were already copied.
        long timeBegin = System.currentTimeMillis();
        int bytesHasRead = 0;
        byte[] byteBuffer;
        final int eachReadLength = 100;
        // Because isTimedOut uses a strict greater-than, a timeout of 0 still polls until a
        // millisecond passes. A zero-length request skips the loop and returns TIME_OUT_ERROR.
        while (opened && !isTimedOut(waitTimeoutMillis, timeBegin) && bytesHasRead < desBufferLen) {
            try {
                lock.lock();
                // The receive uses a wait of 0, so an empty array means no data is available yet.
                byteBuffer = port.receive(Math.min(eachReadLength, desBufferLen - bytesHasRead), 0);
            } finally {
                lock.unlock();
            }
            if (byteBuffer.length > 0) {
                System.arraycopy(byteBuffer, 0, desBuffer, bytesHasRead, byteBuffer.length);
                bytesHasRead += byteBuffer.length;
            } else {
                // With Integer.MAX_VALUE the deadline is effectively never reached, so empty polls
                // back off for 15 ms; any other timeout polls every 1 ms.
                if (waitTimeoutMillis == Integer.MAX_VALUE) {
                    SystemClock.sleep(15);
                } else {
                    SystemClock.sleep(1);
                }

                // Runs only after an empty poll, so a dead port is detected while idle rather than
                // on every chunk.
                if (!checkConnection()) {
                    return -1;
                }
            }
        }

        // Checked before the byte count, so a close wins over partial data.
        if (!opened) {
            return -1;
        }
        if (bytesHasRead > 0) {
            return bytesHasRead;
        }
        return TIME_OUT_ERROR;
    }

    private static boolean isTimedOut(int timeout, long timeBegin) {
        long cost = System.currentTimeMillis() - timeBegin;
        return cost > timeout;
    }

    @Override
    public int open() {
        try {
            lock.lock();
            // A negative result leaves opened false, and every later read returns -1 at once.
            int ret = port.open("115200,8,N,1");
            LogStaticWrapper.getLog().v("Open ret=" + ret);
            if (ret < 0) {
                return -1;
            }
            opened = true;
            return 0;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void reset() {
        port.reset();
    }

    @Override
    public void close() {
        // Returns early when never opened or already closed, so repeated close calls do not touch
        // the port.
        if (!opened) {
            return;
        }
        try {
            lock.lock();
            opened = false;
            port.close();
        } finally {
            lock.unlock();
        }
    }

    private boolean checkConnection() {
        try {
            // A strict send of an empty array serves as the liveness probe; only an exception
            // counts as a lost port, and that path closes the connection.
            port.sendStrict(new byte[0]);
            return true;
        } catch (Exception e) {
            try {
                logPortError(e.getCause());
            } catch (Exception e1) {
                // do nothing
            }
            e.printStackTrace();
            LogStaticWrapper.getLog().e("Port close when recv data.");
            close();
            return false;
        }
    }

    private void logPortError(Throwable throwable) throws NoSuchFieldException, IllegalAccessException {
        // Reads a public exceptionCode field from the cause by reflection. A null cause or a
        // missing field throws, and the caller swallows that.
        Field field = throwable.getClass().getField("exceptionCode");
        int code = field.getInt(throwable);
        LogStaticWrapper.getLog().e("PortManager Error=" + code);
    }
}
