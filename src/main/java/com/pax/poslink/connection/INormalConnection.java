package com.pax.poslink.connection;

/**
 * A byte link to the terminal. Results below zero are errors.
 */
public interface INormalConnection {
    /**
     * Must come before reads and writes.
     */
    int open();

    /**
     * Reads up to length bytes into buf; returns how many came, or below zero on error or timeout.
     */
    int syncRead(byte[] buf, int length, int timeoutMs);

    /**
     * Returns the number of bytes written, or below zero on error.
     */
    int syncWrite(String data, int timeoutMs);

    void close();

    /**
     * Drops what was received and not yet read.
     */
    void reset();
}
