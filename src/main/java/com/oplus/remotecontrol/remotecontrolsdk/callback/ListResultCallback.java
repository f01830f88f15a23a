/*
 * Callback with three methods, each receiving a list of DeviceInfo2 objects, split into added,
 * removed and updated groups.
 */
package com.oplus.remotecontrol.remotecontrolsdk.callback;

import java.util.List;

import remotebean.DeviceInfo2;

public interface ListResultCallback {
    void onItemsAdded(List<DeviceInfo2> list);

    void onItemsRemoved(List<DeviceInfo2> list);

    void onItemsUpdated(List<DeviceInfo2> list);
}
