package com.pax.api;

/**
 * Stands in for the device API's system manager: its device info tells whether the device has a
 * printer (isPrinterSupport 1, as by default) or not (0); a run sets it.
 */
public class BaseSystemManager {
    private static final BaseSystemManager instance = new BaseSystemManager();
    private final DeviceInfo deviceInfo = new DeviceInfo();

    public static class DeviceInfo {
        public int isPrinterSupport = 1;
    }

    public static BaseSystemManager getInstance() {
        return instance;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
