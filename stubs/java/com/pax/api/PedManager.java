package com.pax.api;

/**
 * Stands in for the device API's PIN pad: it keeps the custom keypad layout it was last given and
 * whether for the next PIN entry only (once) or for every one.
 */
public class PedManager {
    private static final PedManager instance = new PedManager();

    public byte[] layout;
    public boolean once;

    public static PedManager getInstance() {
        return instance;
    }

    public synchronized void pedSetCustomKeyBoardLayout(byte[] layout) {
        this.layout = layout;
        once = false;
    }

    public synchronized void pedSetCustomKeyBoardLayoutOnce(byte[] layout) {
        this.layout = layout;
        once = true;
    }
}
