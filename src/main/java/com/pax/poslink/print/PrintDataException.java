package com.pax.poslink.print;

/**
 * A formatted print string that cannot be read: an unknown escape or a malformed element.
 */
public class PrintDataException extends Exception {
    /**
     * The message gives the index of the backslash where one applies.
     */
    public PrintDataException(String message) {
        super(message);
    }
}
