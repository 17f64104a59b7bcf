package com.pax.api.model;

/**
 * Stands in for the device API's chip card answer: its data and the status words SW1 (SWA) and
 * SW2 (SWB).
 */
public class APDU_RESP {
    public byte SWA;
    public byte SWB;
    public byte[] DataOut;
    public short LenOut;
}
