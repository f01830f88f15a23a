/*
 * Receives the AI search result through the IApiCallback binder stub, logs the code and message,
 * and passes only the extra Bundle onward.
 */
package com.oplus.dmp.sdk.aisearch

import android.os.Bundle
import com.oplus.dmp.sdk.IApiCallback
import com.oplus.dmp.sdk.common.log.Logger
import vf.AiSearchResultHandler

class DoAiSearchCallback : IApiCallback.Stub() {

    var resultCallback: AiSearchResultHandler? = null

    override fun onResult(resultCode: Int, result: String, extra: Bundle?) {
        Logger.d("AiSearchManager", "doAiSearch onResult: code=$resultCode, message=$result")
        // The handler gets null as its first argument, and nothing is forwarded while
        // resultCallback is unset.
        resultCallback?.onDoAiSearchResult(null, extra)
    }
}
