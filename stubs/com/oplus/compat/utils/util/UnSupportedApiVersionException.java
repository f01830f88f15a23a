package com.oplus.compat.utils.util;

/*
 * Stand-in for com.oplus.compat.utils.util.UnSupportedApiVersionException (thrown by the vendor compat SDK), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
public class UnSupportedApiVersionException extends Exception {
    public UnSupportedApiVersionException() {
    }

    public UnSupportedApiVersionException(String message) {
        super(message);
    }
}
