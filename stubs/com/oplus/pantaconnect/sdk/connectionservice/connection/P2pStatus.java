/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): the Wi-Fi P2P state between this device and a peer.
 * The README names it.
 */
package com.oplus.pantaconnect.sdk.connectionservice.connection;

public enum P2pStatus {
    IDLE,
    BUSY,
    WLAN_UNAVAILABLE,
    REMOTE_WLAN_UNAVAILABLE
}
