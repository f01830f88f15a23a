package com.ixtavio.overseas.ad.api.utils

import com.ixtavio.ad.overseas.base.utils.AppContext
import net.HttpClient
import net.HttpRequest
import threading.ThreadUtils

/** Calls an ad's tracking URLs (exposure, click, close) off the main thread. */
object TrackingUrlReporter {
    private const val TAG = "TrackingUrlReporter"

    @JvmStatic
    fun report(urls: List<String>?) {
        if (urls.isNullOrEmpty()) return
        ThreadUtils.runOnWorker {
            for (url in urls) {
                val response = HttpClient.getInstance().execute(AppContext.get(), HttpRequest.Builder().url(url).method("GET").build())
                AdLogUtils.d(TAG, "report $url -> $response")
            }
        }
    }
}
