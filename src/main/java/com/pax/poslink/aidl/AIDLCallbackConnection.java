package com.pax.poslink.aidl;

import android.content.Context;
import android.os.RemoteException;

import com.pax.poslink.aidl.util.MessageConstant;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.us.pay.std.ecr.IPOSLinkCallback;
import com.pax.us.pay.std.ecr.IPOSLinkCommunication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link to the communication service that hands the service's events to an AIDLCallback while a
 * request runs.
 */
public class AIDLCallbackConnection extends PaxAIDLConnection {
    private final ConnectParam connectParam;
    private final IPOSLinkCallback events;

    public AIDLCallbackConnection(Context context, ConnectParam connectParam, String packageName,
            final AIDLCallback callback) {
        super(context, packageName);
        this.connectParam = connectParam;
        // The param points at the newest connection built with it, so sendBack goes over that one.
        connectParam.connection = this;
        this.events = new IPOSLinkCallback.Stub() {
            @Override
            public void onEvent(String json) {
                // Each event's JSON is passed on unparsed.
                callback.onEvent(json);
            }
        };
    }

    @Override
    String connectParam() {
        JSONObject param = new JSONObject();
        try {
            param.put(MessageConstant.JSON_KEY_VERSION, MessageConstant.POSLINK_VERSION);
            param.put(MessageConstant.JSON_KEY_RECEIVER_ID, connectParam.receiverId);
        } catch (JSONException e) {
            // On failure, the param goes out with whatever keys were put before it.
            e.printStackTrace();
        }
        return param.toString();
    }

    @Override
    IPOSLinkCallback eventCallback() {
        return events;
    }

    /**
     * What the service is told with each request: the receiver id that it puts on its events.
     */
    public static class ConnectParam {
        private final String receiverId;
        /**
         * Volatile so sendBack on another thread sees the connection that the constructor set.
         */
        private volatile AIDLCallbackConnection connection;

        public ConnectParam(String receiverId) {
            this.receiverId = receiverId;
        }

        /**
         * Hands the service the app's answer to one of its events, over the link that runs with
         * this param; dropped when the service cannot be reached.
         */
        public void sendBack(String answer) {
            // Both are read once, so the null check and the call use the same connection and
            // service.
            AIDLCallbackConnection current = connection;
            IPOSLinkCommunication service = current == null ? null : current.service;
            try {
                if (service != null) {
                    // Sent with the same param JSON as the requests, so the answer carries the
                    // receiver id.
                    service.sendBack(current.connectParam(), answer);
                }
            } catch (RemoteException e) {
                // A remote failure is only logged; the answer is dropped.
                LogStaticWrapper.getLog().exceptionLog(e);
            }
        }
    }

    /**
     * Gets each event (JSON) that the service sends while a request runs, on the thread of the
     * request.
     */
    public interface AIDLCallback {
        void onEvent(String jsonStr);
    }
}
