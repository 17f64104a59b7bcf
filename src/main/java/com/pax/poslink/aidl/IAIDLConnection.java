package com.pax.poslink.aidl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A link to a service of the payment app on the device.
 */
public interface IAIDLConnection {
    /**
     * Callers compare the link's answers with these exact strings; SUCC comes only from connect.
     */
    String SUCC = "SUCC";
    String BROADPOS_NOT_FOUND = "ERROR:BROADPOS NOT FOUND";
    String MULTIPLE_BROADPOS = "ERROR:MULTIPLE BROADPOS NOT ALLOWED";
    String BIND_SERVICE_FAIL = "ERROR:BIND SERVICE FAIL";
    String CONNECT_TIMEOUT = "ERROR:CONNECT SERVICE TIMEOUT";
    String SERVICE_DISCONNECTED = "ERROR:SERVICE DISCONNECTED";
    String REMOTE_EXCEPTION = "ERROR:REMOTE EXCEPTION";
    /**
     * What the detect service answers for mode bits it does not support.
     */
    String DETECT_MODE_NOT_SUPPORT = "ERROR:DETECT MODE NOT SUPPORT";

    /**
     * The link's own errors, given instead of a reply.
     */
    List<String> ERROR_MSGS = Collections.unmodifiableList(Arrays.asList(BROADPOS_NOT_FOUND,
            MULTIPLE_BROADPOS, BIND_SERVICE_FAIL, CONNECT_TIMEOUT, SERVICE_DISCONNECTED, REMOTE_EXCEPTION));
    /**
     * Errors that the service answers.
     */
    List<String> SERVER_ERROR_MSGS = Collections.singletonList(DETECT_MODE_NOT_SUPPORT);

    /**
     * Binds the service and waits for it up to timeoutMs: SUCC, or one of ERROR_MSGS.
     */
    String connect(int timeoutMs);

    /**
     * Sends a request frame: the reply frame, or one of ERROR_MSGS.
     */
    String doCommunication(String request);

    void disconnect();
}
