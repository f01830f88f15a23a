package com.oplus.remotecontrol.remotecontrolsdk.callback;

import java.util.List;

public interface IndexedListCallback {
    /**
     * Delivers a raw-typed list together with an index.
     */
    void onIndexedList(int index, List list);
}
