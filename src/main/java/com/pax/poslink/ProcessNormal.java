/*
 * Carries out the exchange over an INormalConnection: open once, then for each request frame reset
 * the link, log and write the frame, and read the reply. The reader retries empty reads until the
 * time runs out. Each reply is logged, kept and answered with ACK when it is a valid frame. The
 * first failure stops the loop with ERROR and a message; otherwise the result is OK with "SUCC".
 * Closing is left to close().
 */
package com.pax.poslink;

import com.pax.poslink.connection.AbstractUsbConnection;
import com.pax.poslink.connection.INormalConnection;
import com.pax.poslink.proxy.ProxyPosConnection;
import com.pax.poslink.util.LogStaticWrapper;

/**
 * Runs the exchange over any INormalConnection: writes each request frame, reads the reply frame
 * and answers a good one with ACK.
 */
public class ProcessNormal extends ProcessBase {
    private final INormalConnection connection;
    private final int timeout;

    private final ProxyPosConnection.RecvHandlerExecutor reader = new ProxyPosConnection.RecvHandlerExecutor() {
        @Override
        public int onDoRecv(byte[] buf, int size, int timeoutMs) {
            long deadline = System.currentTimeMillis() + timeoutMs;
            int ret;
            // A link may answer 0 when nothing came yet; it is asked again until the time is up.
            do {
                ret = connection.syncRead(buf, size, timeoutMs);
            } while (ret == 0 && cancelFlag == 0 && System.currentTimeMillis() < deadline);
            // A non-zero answer, including a negative error, passes through as is; only a final 0
            // becomes TIME_OUT_ERROR.
            return ret == 0 ? AbstractUsbConnection.TIME_OUT_ERROR : ret;
        }
    };

    public ProcessNormal(INormalConnection connection, int timeout) {
        this.connection = connection;
        this.timeout = timeout;
    }

    @Override
    public ProcessTransResult process() {
        initTran();
        clearResponses();
        if (connection.open() < 0) {
            return error("CONNECT ERROR");
        }
        for (String request : requestsList) {
            connection.reset();
            LogStaticWrapper.getLog().v(Log.convert2Hex(request, 0));
            if (connection.syncWrite(request, timeout) < 0) {
                return error("SEND ERROR");
            }
            StringBuffer recv = new StringBuffer();
            int ret = ProxyPosConnection.RecvHandler.doRecv(recv, timeout, reader);
            if (ret < 0) {
                // A set cancel flag decides the message before the read error code does.
                return error(cancelFlag != 0 ? "CANCELED"
                        : ret == AbstractUsbConnection.TIME_OUT_ERROR ? "RECV TIMEOUT" : "RECV ERROR");
            }
            // The receiver leaves out the STX that starts the frame.
            response = PosLink.STX + recv.toString();
            LogStaticWrapper.getLog().v(Log.convert2Hex(response, 1));
            addResponse(response);
            // An invalid reply is still kept in responses but gets no ACK. If it is the last
            // reply, PosLink reports "INVALID RESPONSE".
            if (PosLink.unpackFrame(response) != null) {
                connection.syncWrite(String.valueOf(PosLink.ACK), timeout);
            }
        }
        transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
        transResult.Msg = "SUCC";
        return transResult;
    }

    private ProcessTransResult error(String msg) {
        transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
        transResult.Msg = msg;
        return transResult;
    }

    @Override
    public void close() {
        connection.close();
    }
}
