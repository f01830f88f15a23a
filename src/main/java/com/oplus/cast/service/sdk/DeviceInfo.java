/*
 * Describes a cast target device (name, local and remote IP, port, manufacturer, capability flags,
 * uid, type, display id and dpi) and carries it across Binder as a Parcelable. The Parcel
 * constructor and writeToParcel share one field order, with the two booleans stored as single
 * bytes. equals and hashCode look only at string identifiers, so two records that differ only in
 * port, dpi, display id, manufacturer or capability flags count as the same device in sets and
 * maps.
 */
package com.oplus.cast.service.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import app.log2.LogMasker;

import java.util.Arrays;
import java.util.Objects;

public class DeviceInfo implements Parcelable {
    /**
     * The -1 and null initializers never survive construction: the only constructor is the Parcel
     * one, and it assigns all eleven fields.
     */
    public int displayId = -1;
    public String deviceIp = null;
    public String deviceManufacturer;
    public String deviceName = null;
    public String deviceType;
    public int devicePort = -1;
    public int dpi = -1;
    public String remoteIp = null;
    public boolean supportContext = false;
    public boolean supportMirror = false;
    public String uid = null;

    public DeviceInfo(Parcel parcel) {
        this.deviceName = parcel.readString();
        this.deviceIp = parcel.readString();
        this.remoteIp = parcel.readString();
        this.devicePort = parcel.readInt();
        this.deviceManufacturer = parcel.readString();
        // Any non-zero byte counts as true; writeToParcel only ever writes 1 or 0.
        this.supportMirror = parcel.readByte() != 0;
        this.supportContext = parcel.readByte() != 0;
        this.uid = parcel.readString();
        this.deviceType = parcel.readString();
        this.displayId = parcel.readInt();
        this.dpi = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DeviceInfo deviceInfo = (DeviceInfo) obj;
        String uid = this.uid;
        // Compares uid, both IPs, name and type with null-safe Objects.equals; manufacturer, port,
        // flags, display id and dpi are ignored. Example: two records with the same uid, IPs, name
        // and type but dpi 320 and 480 are equal.
        if (!Objects.equals(uid, deviceInfo.uid) || !Objects.equals(this.deviceIp, deviceInfo.deviceIp) || !Objects.equals(this.remoteIp, deviceInfo.remoteIp) || !Objects.equals(this.deviceName, deviceInfo.deviceName) || !Objects.equals(this.deviceType, deviceInfo.deviceType)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes uid, deviceIp, deviceName and deviceType but not remoteIp. The equals/hashCode
        // contract still holds, because objects equal on all five compared fields also match on
        // these four. Records that differ only in remoteIp always collide.
        return Arrays.hashCode(new Object[]{this.uid, this.deviceIp, this.deviceName, this.deviceType});
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeviceInfo{mDeviceName='");
        // Name, both IPs and uid pass through LogMasker.maskHalf before being printed.
        // Manufacturer, type, port and the flags are printed as they are.
        sb.append(LogMasker.maskHalf(this.deviceName));
        sb.append('\'');
        sb.append(", mDeviceIp='");
        sb.append(LogMasker.maskHalf(this.deviceIp));
        sb.append('\'');
        sb.append(", mRemoteIp='");
        sb.append(LogMasker.maskHalf(this.remoteIp));
        sb.append('\'');
        sb.append(", mDevicePort=");
        sb.append(this.devicePort);
        sb.append(", mDeviceManufacturer='");
        sb.append(this.deviceManufacturer);
        sb.append('\'');
        sb.append(", mSupportMirror=");
        sb.append(this.supportMirror);
        sb.append(", mSupportContext=");
        sb.append(this.supportContext);
        sb.append(", mUid='");
        sb.append(LogMasker.maskHalf(this.uid));
        sb.append('\'');
        sb.append(", mDeviceType='");
        sb.append(this.deviceType);
        sb.append('\'');
        sb.append(", mDisplayID=");
        sb.append(this.displayId);
        sb.append("', mDpi=");
        sb.append(this.dpi);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order and the 1/0 byte encoding must mirror the Parcel constructor field for field.
        parcel.writeString(this.deviceName);
        parcel.writeString(this.deviceIp);
        parcel.writeString(this.remoteIp);
        parcel.writeInt(this.devicePort);
        parcel.writeString(this.deviceManufacturer);
        parcel.writeByte(this.supportMirror ? (byte) 1 : 0);
        parcel.writeByte(this.supportContext ? (byte) 1 : 0);
        parcel.writeString(this.uid);
        parcel.writeString(this.deviceType);
        parcel.writeInt(this.displayId);
        parcel.writeInt(this.dpi);
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel parcel) {
            return new DeviceInfo(parcel);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
