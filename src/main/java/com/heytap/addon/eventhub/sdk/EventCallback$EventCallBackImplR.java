/*
 * Subclasses the eventhub EventCallback to handle event state changes carried in a
 * DeviceEventResult.
 */
package com.heytap.addon.eventhub.sdk;

import com.oplus.eventhub.sdk.EventCallback;
import com.oplus.eventhub.sdk.aidl.DeviceEventResult;

import deviceevent.DeviceEventHolder;

public class EventCallback$EventCallBackImplR extends EventCallback {
    public void onEventStateChanged(DeviceEventResult eventResult) {
        new DeviceEventHolder(eventResult);
        throw null;
    }


}
