/*
 * Binder callback that forwards to an optional SyncCallback: onResult reports 0 regardless of
 * code, onStatus passes the status through, and nothing happens while callback is null.
 */
package com.oplus.oworksdk

import com.oplus.owork.api.ISyncResponseCallback
import synergy.callback.SyncCallback

class SyncMapCallback : ISyncResponseCallback.Stub() {

    var callback: SyncCallback? = null

    override fun onResult(code: Int, message: String?) {
        callback?.onFinished(0)
    }

    override fun onStatus(status: Int) {
        callback?.onFinished(status)
    }

}
