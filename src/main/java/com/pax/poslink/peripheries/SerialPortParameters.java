package com.pax.poslink.peripheries;

/**
 * Serial Port Param Hold
 */
public class SerialPortParameters {
    /**
     * Serial Port Baud Rate default : 1200
     */
    private int baudRate = 1200;
    /**
     * Serial Port Data bits default : 7
     */
    private int dataBits = 7;
    /**
     * Serial Port check mode default : 1 (0 is none)
     */
    private int parityCheck = 1;

    /**
     * Serial Port Stop bits default : 1
     */
    private int stopBits = 1;

    /**
     * Com Port Type default: -23456
     */
    private int comPort = -23456;

    /**
     * Setters store values unchecked; no range or consistency validation happens here.
     */
    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public void setParityCheck(int parityCheck) {
        this.parityCheck = parityCheck;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public void setComPort(int comPort) {
        this.comPort = comPort;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getDataBits() {
        return dataBits;
    }

    public int getParityCheck() {
        return parityCheck;
    }

    public int getStopBits() {
        return stopBits;
    }

    public int getComPort() {
        return comPort;
    }

    /**
     * Values for setComPort. The default -23456 matches none of these, so it marks a port that has
     * not been set.
     */
    public interface ComPort {
        int COM1 = 0;
        int COM2 = 1;
        int PINPAD = 3;
        int USBDEV = 11;
    }

    /**
     * Values for setParityCheck. The default of 1 equals EVEN, and ODD is -1 rather than 2.
     */
    public interface ParityCheck {
        int ODD = -1;
        int NONE = 0;
        int EVEN = 1;
    }
}
