package device;

import com.oplus.onet.device.ONetDevice;

import java.util.Objects;

/**
 * Holds the remote device that the distributed file service connects to, with its type and name.
 */
public final class RemoteDeviceHolder {
    private static final RemoteDeviceHolder INSTANCE = new RemoteDeviceHolder();

    public volatile ONetDevice remoteDevice;
    public volatile int deviceType = -1;
    public volatile String deviceName;

    private RemoteDeviceHolder() {}

    public static RemoteDeviceHolder getInstance() {
        return INSTANCE;
    }

    public boolean hasRemoteDevice() {
        return remoteDevice != null;
    }

    /** True when the device is not the one held (by type and name). */
    public boolean isNewDevice(ONetDevice device) {
        ONetDevice held = remoteDevice;
        return held == null || held.getDeviceType() != device.getDeviceType()
                || !Objects.equals(held.getDeviceName(), device.getDeviceName());
    }

    public synchronized void setRemoteDevice(ONetDevice device) {
        remoteDevice = device;
        deviceType = device == null ? -1 : device.getDeviceType();
        deviceName = device == null ? null : device.getDeviceName();
    }

    public void clearRemoteDevice() {
        setRemoteDevice(null);
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
