/*
 * Holds two single bytes, an output byte array and a separate int length, set by the four-argument
 * constructor or one by one through setters.
 */
package com.pax.poslink.entity;

public class ApduRespInfo {
    private byte swA;
    private byte swB;
    private byte[] dataOut;
    private int lenOut;

    public ApduRespInfo() {
    }

    /**
     * Keeps the array reference as passed and never checks lenOut against dataOut.length, so
     * lenOut 4 can sit beside a 10-byte array.
     */
    public ApduRespInfo(byte swA, byte swB, byte[] dataOut, int lenOut) {
        this.swA = swA;
        this.swB = swB;
        this.dataOut = dataOut;
        this.lenOut = lenOut;
    }

    public byte getSwA() {
        return swA;
    }

    public void setSwA(byte swA) {
        this.swA = swA;
    }

    public byte getSwB() {
        return swB;
    }

    public void setSwB(byte swB) {
        this.swB = swB;
    }

    public byte[] getDataOut() {
        return dataOut;
    }

    public void setDataOut(byte[] dataOut) {
        this.dataOut = dataOut;
    }

    public int getLenOut() {
        return lenOut;
    }

    public void setLenOut(int lenOut) {
        this.lenOut = lenOut;
    }
}
