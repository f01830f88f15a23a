/*
 * Single-method callback that is handed a list of ThumbnailResult objects through onListLoaded.
 */
package com.oplus.remotecontrol.remotecontrolsdk.callback;

import java.util.List;

import com.oplus.remotecontrol.remotecontrolsdk.bean.ThumbnailResult;

public interface ListLoadCallback {
    void onListLoaded(List<ThumbnailResult> list);
}
