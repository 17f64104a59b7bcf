/*
 * Holds one response-code string as a public constant.
 */
package com.pax.poslink.constant;

public class ResultConstant {
    /**
     * 200001
     */
    public final static String RESPONSE_CODE_PROCESS ="200001";
}
