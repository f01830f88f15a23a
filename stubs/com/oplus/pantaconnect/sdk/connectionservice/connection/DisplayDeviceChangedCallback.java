/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): display device changes.
 * The README names it.
 */
package com.oplus.pantaconnect.sdk.connectionservice.connection;

public interface DisplayDeviceChangedCallback {
    void onChanged(DisplayDevice oldDevice, DisplayDevice newDevice);
}
