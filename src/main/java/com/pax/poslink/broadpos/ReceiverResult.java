/*
 * Holds one broadcast's translated code and message; the setters are protected, leaving
 * same-package code such as BroadPOSReceiverHelper to fill it.
 */
package com.pax.poslink.broadpos;

/**
 * Data object for Broadcast receiver
 */
public class ReceiverResult {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    protected void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    protected void setMessage(String message) {
        this.message = message;
    }
}
