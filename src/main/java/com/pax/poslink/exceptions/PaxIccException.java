package com.pax.poslink.exceptions;

/**
 * A chip card reader failure; getIccException tells which.
 */
public class PaxIccException extends Exception {
    private final EIccPaxException iccException;

    public PaxIccException(EIccPaxException iccException) {
        // The constant's name becomes the message. A null argument throws here.
        super(iccException.name());
        this.iccException = iccException;
    }

    public EIccPaxException getIccException() {
        return iccException;
    }
}
