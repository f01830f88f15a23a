/*
 * Callback that receives a total page count alongside one list of RemoteFileInfoInternal entries.
 */
package com.oplus.remotecontrol.remotecontrolsdk.callback;

import java.util.List;

import com.oplus.remotecontrol.remotecontrolsdk.bean.RemoteFileInfoInternal;

public interface PageListCallback {
    void onPageLoaded(int totalPages, List<RemoteFileInfoInternal> list);
}
