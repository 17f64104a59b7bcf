/*
 * Maps raw broadcast code values to the constants here; BroadPOSReceiverHelper treats any code
 * missing from codeMap as UNKNOWN.
 */
package com.pax.poslink.broadpos;

import java.util.HashMap;
import java.util.Map;

/**
 * Broadcast receiver code interpreter.
 */
public class ReceiverResultCode {
    public static final int UNKNOWN = -1;
    public static final int NEED_BATCH = 1;

    static Map<Integer, Integer> codeMap = new HashMap<Integer, Integer>() {{
        put(1, NEED_BATCH);
    }};
}
