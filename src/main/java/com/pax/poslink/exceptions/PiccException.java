package com.pax.poslink.exceptions;

/**
 * A contactless card reader failure; getPiccException tells which.
 */
public class PiccException extends Exception {
    private final EPiccException piccException;

    public PiccException(EPiccException piccException) {
        // The constant's name becomes the message. A null argument throws here.
        super(piccException.name());
        this.piccException = piccException;
    }

    public EPiccException getPiccException() {
        return piccException;
    }
}
