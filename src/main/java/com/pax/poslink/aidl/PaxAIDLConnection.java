package com.pax.poslink.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.pax.poslink.internal.PackageNameResolver;
import com.pax.us.pay.std.ecr.IPOSLinkCallback;
import com.pax.us.pay.std.ecr.IPOSLinkCommunication;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Binds the payment app's communication service and hands it the request frames. The service's
 * connect is delivered on the main thread, so connect must be called on another one.
 */
public class PaxAIDLConnection implements IAIDLConnection {
    /**
     * The exact component bound inside the host package.
     */
    static final String COMMUNICATION_SERVICE = "com.pax.us.pay.std.poslink.communication.POSLinkCommunicationService";

    private final Context context;
    private final String packageName;
    /**
     * Volatile because it is set in onServiceConnected on the main thread and read on the request
     * thread.
     */
    volatile IPOSLinkCommunication service;
    /**
     * Replaced on each connect, so the callback releases the latest wait.
     */
    private volatile CountDownLatch connected;
    private boolean bound;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IPOSLinkCommunication.Stub.asInterface(binder);
            // A later reconnect by the system counts down a latch already at zero, which does
            // nothing.
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays, so bound stays true; onServiceConnected may set service again
            // later.
            service = null;
        }
    };

    /**
     * @param packageName the payment app's package; empty to look for the one installed
     */
    public PaxAIDLConnection(Context context, String packageName) {
        // Keeps the application context, so the link holds no shorter-lived context.
        this.context = context.getApplicationContext();
        this.packageName = packageName;
    }

    /**
     * The package of the one payment app installed, or empty when there is none.
     */
    private static String findHostPackage(Context context) throws MultipleHostException {
        List<String> hosts = PackageNameResolver.findHosts(context);
        // Two or more payment apps give an error rather than picking one.
        if (hosts.size() > 1) {
            throw new MultipleHostException();
        }
        return hosts.isEmpty() ? "" : hosts.get(0);
    }

    /**
     * Binds a service of the payment app host, or of the one installed when host is empty: null,
     * or one of ERROR_MSGS.
     */
    static String bind(Context context, String host, String service, ServiceConnection connection) {
        try {
            if (host.isEmpty()) {
                host = findHostPackage(context);
            }
        } catch (MultipleHostException e) {
            return MULTIPLE_BROADPOS;
        }
        if (host.isEmpty()) {
            return BROADPOS_NOT_FOUND;
        }
        Intent intent = new Intent().setComponent(new ComponentName(host, service));
        try {
            // True only means the bind was accepted; the service arrives later in
            // onServiceConnected.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Also reached when bindService returns false or a SecurityException was thrown.
        return BIND_SERVICE_FAIL;
    }

    @Override
    public String connect(int timeoutMs) {
        // Made before bind, so the latch exists when onServiceConnected arrives.
        connected = new CountDownLatch(1);
        String error = bind(context, packageName, COMMUNICATION_SERVICE, serviceConnection);
        if (error != null) {
            return error;
        }
        // Set before waiting, so disconnect still unbinds after CONNECT_TIMEOUT.
        bound = true;
        try {
            return connected.await(timeoutMs, TimeUnit.MILLISECONDS) ? SUCC : CONNECT_TIMEOUT;
        } catch (InterruptedException e) {
            // The interrupt is restored for the caller and reported as a timeout.
            Thread.currentThread().interrupt();
            return CONNECT_TIMEOUT;
        }
    }

    @Override
    public String doCommunication(String request) {
        // Read once, so a disconnect on another thread cannot null it between the check and the
        // call.
        IPOSLinkCommunication current = service;
        if (current == null) {
            return SERVICE_DISCONNECTED;
        }
        try {
            // Subclasses supply the param and callback; here both are null.
            return current.doCommunication(request, connectParam(), eventCallback());
        } catch (RemoteException e) {
            return REMOTE_EXCEPTION;
        }
    }

    /**
     * Asks the service to cancel the request that runs; false when it cannot be reached.
     */
    public boolean cancelTrans() {
        IPOSLinkCommunication current = service;
        try {
            // Also false when the service answers false.
            return current != null && current.cancel();
        } catch (RemoteException e) {
            return false;
        }
    }

    @Override
    public void disconnect() {
        // unbindService runs only after a successful bind, and only once, since it throws
        // IllegalArgumentException for a connection that is not bound.
        if (bound) {
            bound = false;
            context.unbindService(serviceConnection);
        }
        // Cleared even when nothing was bound.
        service = null;
    }

    /**
     * What the service is told about the caller with each request; none here.
     */
    String connectParam() {
        return null;
    }

    /**
     * Where the service sends its events while a request runs; none here.
     */
    IPOSLinkCallback eventCallback() {
        return null;
    }
}
