/*
 * Int failure codes for DetectAnyTimeListener.onFail, where BroadPOSCommunicator reports 102, 103,
 * 104 and 109.
 */
package com.pax.poslink.broadpos;

/**
 * Result code constants.
 */
public class ResultConstant {
    public static final int CODE_MULTIPLE_BROADPOS_FOUND = 100;
    public static final int CODE_BROADPOS_NOT_FOUND = 101;
    public static final int CODE_BROADPOS_NOT_SUPPORT = 102;
    public static final int CODE_DETECT_MODE_BROADPOS_NOT_SUPPORT = 103;
    public static final int CODE_DETECT_ERR = 104;
    public static final int CODE_CONNECT_SERVICE_ERR = 109;
}
