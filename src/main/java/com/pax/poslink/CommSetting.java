package com.pax.poslink;

/**
 * How PosLink reaches the terminal: the comm type picks the process, the rest are its parameters.
 */
public class CommSetting {
    /**
     * Empty by default, and ProcessFactoryDefault knows only "TCP", so ProcessTrans fails with
     * UNSUPPORTED COMM TYPE until setType is called.
     */
    private String type = "";
    private String destIP = "";
    private int destPort;
    /**
     * 60000 ms is 60 s; it applies to the connect and to each read and write.
     */
    private int timeOut = 60000;
    private String macAddr = "";
    private boolean enableProxy;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDestIP() {
        return destIP;
    }

    public void setDestIP(String destIP) {
        this.destIP = destIP;
    }

    public int getDestPort() {
        return destPort;
    }

    public void setDestPort(int destPort) {
        this.destPort = destPort;
    }

    /**
     * Milliseconds allowed for the connect and for each wait on the terminal's reply.
     */
    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public boolean isEnableProxy() {
        return enableProxy;
    }

    public void setEnableProxy(boolean enableProxy) {
        this.enableProxy = enableProxy;
    }
}
