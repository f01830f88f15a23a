package com.oplus.eventhub.sdk.aidl;

/*
 * Stand-in for com.oplus.eventhub.sdk.aidl.DeviceEventResult (a device event; the service is absent), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.os.Bundle;

public class DeviceEventResult {
    public int eventType;
    public Bundle extras = new Bundle();
}
