package com.oplus.wrapper.os;

/*
 * Stand-in for com.oplus.wrapper.os.UserHandle (public wrapper of the hidden UserHandle), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
public class UserHandle {
    public static int myUserId() {
        return android.os.UserHandle.myUserId();
    }
}
