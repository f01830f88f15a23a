package com.oplus.oworksdk

import com.oplus.owork.api.ISyncResponseCallback
import oq.DocumentDownloadDispatcher

class SyncMapCallback : ISyncResponseCallback.Stub() {

    var callback: DocumentDownloadDispatcher? = null

    /**
     * Any result maps to status 0 regardless of code.
     */
    override fun onResult(code: Int, message: String?) {
        callback?.dispatch(0)
    }

    /**
     * Intermediate statuses are passed through unchanged.
     */
    override fun onStatus(status: Int) {
        callback?.dispatch(status)
    }

}
