/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): the kinds of link a connected device has.
 * The README names it.
 */
package com.oplus.pantaconnect.sdk.connection;

public enum ConnectionType {
    SPP_INSECURE,
    P2P
}
