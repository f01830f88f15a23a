/*
 * Read-only contract exposing a device's name and description as strings.
 */
package app.ipc;

public interface DeviceInfo2 {

    String getDeviceName();

    String getDeviceDesc();
}
