/*
 * Replacement for the outside comm helper library (see IComm): its failure type.
 */
package com.pax.gl.commhelper.exception;

public class CommException extends Exception {
    public CommException(String message, Throwable cause) {
        super(message, cause);
    }
}
