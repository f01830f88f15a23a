/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): a device the connection service shows as connected.
 * The README names it.
 */
package com.oplus.pantaconnect.sdk.connectionservice.connection;

import com.oplus.pantaconnect.sdk.DeviceType;
import com.oplus.pantaconnect.sdk.connection.ConnectionType;

import java.util.List;
import java.util.Objects;

public final class DisplayDevice {
    private final String protocolDeviceId;
    private final String deviceName;
    private final DeviceType deviceType;
    private final AccountState accountState;
    private final DeviceState deviceState;
    private final List<ConnectionType> connectedTypes;

    public DisplayDevice(String protocolDeviceId, String deviceName, DeviceType deviceType, AccountState accountState,
            DeviceState deviceState, List<ConnectionType> connectedTypes) {
        this.protocolDeviceId = protocolDeviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.accountState = accountState;
        this.deviceState = deviceState;
        this.connectedTypes = connectedTypes;
    }

    public String getProtocolDeviceId() {
        return protocolDeviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public AccountState getAccountState() {
        return accountState;
    }

    public DeviceState getDeviceState() {
        return deviceState;
    }

    public List<ConnectionType> getConnectedTypes() {
        return connectedTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DisplayDevice)) {
            return false;
        }
        DisplayDevice d = (DisplayDevice) o;
        return Objects.equals(protocolDeviceId, d.protocolDeviceId) && Objects.equals(deviceName, d.deviceName)
                && deviceType == d.deviceType && accountState == d.accountState && deviceState == d.deviceState
                && Objects.equals(connectedTypes, d.connectedTypes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(protocolDeviceId, deviceName, deviceType, accountState, deviceState, connectedTypes);
    }
}
