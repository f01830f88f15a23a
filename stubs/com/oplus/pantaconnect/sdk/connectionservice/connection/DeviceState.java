/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): a display device's link state.
 * The README names it.
 */
package com.oplus.pantaconnect.sdk.connectionservice.connection;

public enum DeviceState {
    CONNECTED,
    DISCONNECTED
}
