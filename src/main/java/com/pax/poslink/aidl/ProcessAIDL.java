/*
 * Runs a transaction over an IAIDLConnection. process connects, sends each queued request in order
 * and stores each reply, and stops early on a failed connect or a listed error reply. CancelTrans
 * hands cancellation to one background thread, but only while transactionActive is set. close
 * clears that flag, stops the thread and disconnects.
 */
package com.pax.poslink.aidl;

import com.pax.poslink.Log;
import com.pax.poslink.ProcessBase;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ProcessAIDL extends ProcessBase {
    private final IAIDLConnection connection;
    private volatile boolean aborted = false;
    /**
     * Volatile because CancelTrans reads it on the caller's thread while process and close write
     * it on other threads.
     */
    private volatile boolean transactionActive = false;
    /**
     * A single named worker, so cancel requests run one at a time and never block the thread that
     * calls CancelTrans.
     */
    private ExecutorService abortExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName("abortThread");
            return thread;
        }
    });

    public ProcessAIDL(IAIDLConnection paxAIDLConnection) {
        this.connection = paxAIDLConnection;
    }

    @Override
    public ProcessTransResult process() throws Exception {
        initTran();
        transactionActive = true;
        aborted = false;
        // Connects once, with a 15000 timeout argument, before any request is sent.
        String connectResult = connection.connect(15000);
        String result;
        clearResponses();
        for (int idx = 0; idx < this.requestsList.size(); idx++) {
            // The connect result is checked at the top of each pass, so a failed connect returns
            // ERROR with the connect text as the message before anything is sent.
            if (!connectResult.equals(IAIDLConnection.SUCC)) {
                transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                transResult.Msg = connectResult;
                return transResult;
            }
            String req = this.requestsList.get(idx);
            LogStaticWrapper.getLog().v(Log.convert2Hex(req,0));
            result = connection.doCommunication(req);
            LogStaticWrapper.getLog().v(Log.convert2Hex(result,1));
            // A reply found in the known error set ends the loop, and the remaining requests are
            // not sent.
            if (IAIDLConnection.ERROR_MSGS.contains(result)) {
                this.transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                this.transResult.Msg = result;
                return this.transResult;
            }
            // Keeps the reply minus its first three characters and its last one; for example
            // "abcXYZd" gives "XYZ". A reply shorter than four characters throws here, while
            // addResponse still gets the full reply.
            this.response = result.substring(3, result.length() - 1);
            this.addResponse(result);
            this.cancelFlag = 0;
        }
        transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
        transResult.Msg = "SUCC";
        return transResult;
    }

    @Override
    public void close() throws IOException {
        // Cleared before the shutdown so that a later CancelTrans returns at once instead of
        // queuing work.
        transactionActive = false;
        abortExecutor.shutdown();
        connection.disconnect();
    }

    @Override
    public void CancelTrans() {
        if (!transactionActive)
            return;
        abortExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A cancel command is packed and logged in hex only when the connection reports
                // the cancel was accepted.
                if (((PaxAIDLConnection) connection).cancelTrans()) {
                    StringBuffer cancelReq = new StringBuffer();
                    packCancelCommand(cancelReq);
                    LogStaticWrapper.getLog().v(Log.convert2Hex(cancelReq.toString(),0));
                }
            }
        });
    }
}
