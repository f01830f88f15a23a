/*
 * Binder callback for the model download: it logs the code and message, then hands null and the
 * extra Bundle to the assigned handler.
 */
package com.oplus.dmp.sdk.aisearch

import android.os.Bundle
import com.oplus.dmp.sdk.IApiCallback
import com.oplus.dmp.sdk.common.log.Logger
import vf.AiSearchResultHandler

class DownloadModelCallback : IApiCallback.Stub() {
    /**
     * If this is still null when onResult runs, the result is only logged.
     */
    var resultCallback: AiSearchResultHandler? = null
    override fun onResult(resultCode: Int, message: String?, extra: Bundle?) {
        Logger.d("AiSearchManager", "downloadModel onResult: code=$resultCode, message=$message")
        resultCallback?.onDownloadModelResult(null, extra)
    }
}
