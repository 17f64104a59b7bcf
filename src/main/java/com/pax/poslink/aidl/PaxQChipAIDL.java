package com.pax.poslink.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.pax.us.pay.std.ecr.IQChip;
import com.pax.us.pay.std.ecr.QChipListener;

/**
 * Binds the payment app's detect service, which reports card-cache changes to a QChipListener.
 */
public class PaxQChipAIDL {
    static final String QCHIP_SERVICE = "com.pax.us.pay.std.poslink.qchip.QChipService";

    private static PaxQChipAIDL instance;

    private final Context context;
    /**
     * Read without a lock from the binder callbacks and the caller's thread, hence volatile. It is
     * null while unbound or after the service went away.
     */
    private volatile IQChip service;
    private ConnectCallback callback;
    private boolean bound;

    /**
     * The binder calls these on the main thread. The callback they use is the one the last connect
     * set.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IQChip.Stub.asInterface(binder);
            callback.onConnect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            callback.onDisconnect(true);
        }
    };

    /**
     * Keeping the application context means the single instance holds no activity. A later call's
     * context is ignored.
     */
    public static synchronized PaxQChipAIDL getInstance(Context context) {
        if (instance == null) {
            instance = new PaxQChipAIDL(context.getApplicationContext());
        }
        return instance;
    }

    private PaxQChipAIDL(Context context) {
        this.context = context;
    }

    /**
     * Binds the detect service of the one payment app installed; onConnect follows on the main
     * thread (at once when bound already), or onError with one of IAIDLConnection.ERROR_MSGS.
     */
    public void connect(ConnectCallback callback) {
        this.callback = callback;
        if (service != null) {
            // bound already: a second bind would not connect again
            callback.onConnect();
            return;
        }
        String error = PaxAIDLConnection.bind(context, "", QCHIP_SERVICE, serviceConnection);
        // Only a bind that succeeded is undone by disconnect.
        bound = error == null;
        if (error != null) {
            callback.onError(error);
        }
    }

    /**
     * Starts detecting for the mode bits: the service's answer, one of
     * IAIDLConnection.ERROR_MSGS, or null when the service does not know the call.
     */
    public String doQchip(byte mode, QChipListener listener) {
        // The field is read once, so a disconnect between the check and the call cannot turn it
        // null.
        IQChip current = service;
        if (current == null) {
            return IAIDLConnection.SERVICE_DISCONNECTED;
        }
        try {
            return current.doQchip(mode, listener);
        } catch (RemoteException e) {
            return IAIDLConnection.REMOTE_EXCEPTION;
        }
    }

    public void stopQChip() {
        IQChip current = service;
        if (current != null) {
            try {
                current.stopQChip();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void disconnect() {
        if (bound) {
            // Cleared first, so a second disconnect does nothing.
            bound = false;
            context.unbindService(serviceConnection);
            service = null;
            callback.onDisconnect(false);
        }
    }

    public interface ConnectCallback {
        void onConnect();

        void onError(String msg);

        /**
         * @param isServer true when the service went away, false when disconnect was called
         */
        void onDisconnect(boolean isServer);
    }
}
