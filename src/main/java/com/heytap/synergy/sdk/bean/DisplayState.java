/*
 * Connection states of a display, which can be built from a string name or from an integer code.
 */
package com.heytap.synergy.sdk.bean;

public enum DisplayState {
    ENUM_UNKNOWN,
    ENUM_DISPLAY_CONNECTED,
    ENUM_DISPLAY_DISCONNECTED;

    public static final String DISPLAY_CONNECTED = "DisplayConnected";
    public static final String DISPLAY_DISCONNECTED = "DISPLAY_DISCONNECTED";

    /**
     * Matches the two constants ignoring case, so "displayconnected" gives ENUM_DISPLAY_CONNECTED;
     * any other text gives ENUM_UNKNOWN, and a null argument throws NullPointerException.
     */
    public static DisplayState create(String str) {
        if (str.equalsIgnoreCase(DISPLAY_CONNECTED)) {
            return ENUM_DISPLAY_CONNECTED;
        }
        return str.equalsIgnoreCase(DISPLAY_DISCONNECTED) ? ENUM_DISPLAY_DISCONNECTED : ENUM_UNKNOWN;
    }

    /**
     * Only 1 and 2 map to a known state; 0, negatives and anything above 2 give ENUM_UNKNOWN.
     */
    public static DisplayState fromInt(int i) {
        if (i == 0) {
            return ENUM_UNKNOWN;
        }
        if (i == 1) {
            return ENUM_DISPLAY_CONNECTED;
        }
        if (i != 2) {
            return ENUM_UNKNOWN;
        }
        return ENUM_DISPLAY_DISCONNECTED;
    }
}
