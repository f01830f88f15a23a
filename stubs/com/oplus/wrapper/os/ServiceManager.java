package com.oplus.wrapper.os;

/*
 * Stand-in for com.oplus.wrapper.os.ServiceManager (public wrapper of the hidden ServiceManager), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.os.IBinder;

public class ServiceManager {
    public static IBinder getService(String name) {
        return android.os.ServiceManager.getService(name);
    }
}
