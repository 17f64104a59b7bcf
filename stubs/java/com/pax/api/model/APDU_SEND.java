package com.pax.api.model;

/**
 * Stands in for the device API's chip card command: CLA INS P1 P2, the data and its length (Lc),
 * and the length of the answer expected (Le, 0 for none).
 */
public class APDU_SEND {
    public byte[] Command;
    public byte[] DataIn;
    public short Lc;
    public short Le;

    public APDU_SEND(byte[] command, byte[] dataIn, short lc, short le) {
        Command = command;
        DataIn = dataIn;
        Lc = lc;
        Le = le;
    }
}
