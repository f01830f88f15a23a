/*
 * Stand-in for a device record of the device-connect service (outside this program; no registry
 * serves it). Only the members the app reads. The README names it.
 */
package com.oplus.onet.device;

public class ONetDevice {
    private final int deviceType;
    private final String deviceName;

    public ONetDevice(int deviceType, String deviceName) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public String toString() {
        return "ONetDevice{type=" + deviceType + ", name=" + deviceName + "}";
    }
}
