/*
 * Callback that receives an int index together with a list of DeviceInfo2 objects.
 */
package com.oplus.remotecontrol.remotecontrolsdk.callback;

import java.util.List;

import remotebean.DeviceInfo2;

public interface IndexedListCallback {
    void onIndexedList(int index, List<DeviceInfo2> list);
}
