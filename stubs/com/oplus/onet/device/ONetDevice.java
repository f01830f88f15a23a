/*
 * Stand-in for a device record of the device-connect service (outside this program; no registry
 * serves it). Only the members the app reads. The README names it.
 */
package com.oplus.onet.device;

import android.os.Parcel;
import android.os.Parcelable;

public class ONetDevice implements Parcelable {
    public static final Creator<ONetDevice> CREATOR = new Creator<ONetDevice>() {
        @Override
        public ONetDevice createFromParcel(Parcel in) {
            ONetDevice device = new ONetDevice();
            device.readFromParcel(in);
            return device;
        }

        @Override
        public ONetDevice[] newArray(int size) {
            return new ONetDevice[size];
        }
    };

    private int deviceType;
    private String deviceName;

    public ONetDevice() {}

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

    public void readFromParcel(Parcel in) {
        deviceType = in.readInt();
        deviceName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceType);
        dest.writeString(deviceName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ONetDevice{type=" + deviceType + ", name=" + deviceName + "}";
    }
}
