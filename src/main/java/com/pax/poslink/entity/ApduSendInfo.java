/*
 * Holds two byte arrays and two short counts, set only through setters.
 */
package com.pax.poslink.entity;

public class ApduSendInfo {
    private byte[] command;
    private byte[] dataIn;
    private short lc;
    private short le;

    public byte[] getCommand() {
        return command;
    }

    public void setCommand(byte[] command) {
        this.command = command;
    }

    public byte[] getDataIn() {
        return dataIn;
    }

    public void setDataIn(byte[] dataIn) {
        this.dataIn = dataIn;
    }

    /**
     * Widens the short to int with sign extension, so setLc((short) 0x8000) reads back as -32768;
     * getLe behaves the same way.
     */
    public int getLc() {
        return lc;
    }

    public void setLc(short lc) {
        this.lc = lc;
    }

    public int getLe() {
        return le;
    }

    public void setLe(short le) {
        this.le = le;
    }
}
