package com.oplus.eventhub.sdk;

/*
 * Stand-in for com.oplus.eventhub.sdk.EventCallback (device event callback; the service is absent, so it is never called), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import com.oplus.eventhub.sdk.aidl.DeviceEventResult;

public abstract class EventCallback {
    public abstract void onEventStateChanged(DeviceEventResult eventResult);
}
