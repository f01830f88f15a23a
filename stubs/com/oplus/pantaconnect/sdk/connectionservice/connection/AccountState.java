/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): whether a device shares the user's account.
 * The README names it.
 */
package com.oplus.pantaconnect.sdk.connectionservice.connection;

public enum AccountState {
    SAME_ACCOUNT,
    DIFFERENT_ACCOUNT
}
