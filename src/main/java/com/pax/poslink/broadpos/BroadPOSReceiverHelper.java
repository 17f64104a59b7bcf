/*
 * Singleton that turns the broadcast action it filters on into ReceiverResult callbacks: the
 * receiver is created once, registered on the application context when a listener is set and
 * unregistered when it is cleared. Each broadcast's int code is translated through
 * ReceiverResultCode.codeMap and passed with its message to the current listener.
 */
package com.pax.poslink.broadpos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pax.poslink.log.FileLogger;

/**
 * Receives broadcasts from the BroadPOS/BroadPOS Native app and passes the result to the listener.
 */
public class BroadPOSReceiverHelper {
    private static BroadPOSReceiverHelper instance;
    private Context context;
    private BroadcastReceiver receiver;
    private ReceiverListener listener;

    /**
     * Get instance of BroadPOSReceiverHelper
     */
    public synchronized static BroadPOSReceiverHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BroadPOSReceiverHelper(context.getApplicationContext());
        }
        return instance;
    }

    private BroadPOSReceiverHelper(Context context) {
        this.context = context;
        createReceiver();
    }

    private void createReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already limits the action; this check also drops any other intent
                // delivered to the receiver.
                if ("com.pax.broadcast.poslink".equals(intent.getAction())) {
                    FileLogger.i("BroadCast", "Receive Broadcast");
                    ReceiverResult result = new ReceiverResult();
                    // A missing code reads as 0, which is not in codeMap and so becomes UNKNOWN; 1
                    // becomes NEED_BATCH.
                    int codeInt = intent.getIntExtra("code", 0);
                    if (ReceiverResultCode.codeMap.containsKey(codeInt)) {
                        result.setCode(ReceiverResultCode.codeMap.get(codeInt));
                    } else {
                        result.setCode(ReceiverResultCode.UNKNOWN);
                    }
                    result.setMessage(intent.getStringExtra("message"));
                    // listener is read at delivery time, so a listener swapped in later receives
                    // the next broadcast.
                    if (listener != null) {
                        listener.onReceiverFromBroadPOS(result);
                    }
                }
            }
        };
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pax.broadcast.poslink");
        context.registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        context.unregisterReceiver(receiver);
    }

    /**
     * Set Receiver listener; null unregisters the receiver. The receiver is registered while a
     * listener is set, once.
     * @param receiverListener
     */
    public void setReceiverListener(ReceiverListener receiverListener) {
        // Registration follows the old listener: null to A registers, A to B only swaps, A to null
        // unregisters and null to null does nothing, so the receiver is never registered twice.
        boolean registered = listener != null;
        this.listener = receiverListener;
        if (receiverListener == null) {
            if (registered) unregisterReceiver();
        } else if (!registered) {
            registerReceiver();
        }
    }

    /**
     * Interface for receiver listener
     */
    public interface ReceiverListener {
        public void onReceiverFromBroadPOS(ReceiverResult result);
    }
}
