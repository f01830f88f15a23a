package device;

import com.oplus.pantaconnect.sdk.connectionservice.connection.DisplayDevice;

import java.util.Objects;

/**
 * Holds the device connected through the connection service (PTC), with its type ordinal and name.
 */
public final class LocalDeviceInfo {
    private static final LocalDeviceInfo INSTANCE = new LocalDeviceInfo();

    public volatile DisplayDevice device;
    public volatile int typeOrdinal = -1;
    public volatile String name;

    private LocalDeviceInfo() {}

    public static LocalDeviceInfo getInstance() {
        return INSTANCE;
    }

    public boolean hasDevice() {
        return device != null;
    }

    /** True when the device is not the one held (by id, type and name). */
    public boolean isNewDevice(DisplayDevice displayDevice) {
        DisplayDevice held = device;
        return held == null || displayDevice == null || held.getDeviceType() != displayDevice.getDeviceType()
                || !Objects.equals(held.getProtocolDeviceId(), displayDevice.getProtocolDeviceId())
                || !Objects.equals(held.getDeviceName(), displayDevice.getDeviceName());
    }

    public synchronized void setDevice(DisplayDevice displayDevice) {
        device = displayDevice;
        typeOrdinal = displayDevice == null ? -1 : displayDevice.getDeviceType().ordinal();
        name = displayDevice == null ? null : displayDevice.getDeviceName();
    }

    public void clear() {
        setDevice(null);
    }

    public int getDeviceType() {
        return typeOrdinal;
    }

    public String getDeviceName() {
        return name;
    }
}
