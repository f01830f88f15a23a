package com.oplus.remotecontrol.remotecontrolsdk.callback;

import java.util.List;

/**
 * Raw-typed lists, with separate calls for added, removed and updated items.
 */
public interface ListResultCallback {
    void onItemsAdded(List list);

    void onItemsRemoved(List list);

    void onItemsUpdated(List list);
}
