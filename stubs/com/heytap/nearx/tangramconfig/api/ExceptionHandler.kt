package com.heytap.nearx.tangramconfig.api

/* Stand-in for the cloud-config SDK's exception callback: the host app hears of a failed config update. */
interface ExceptionHandler {
    fun onUnexpectedException(msg: String, throwable: Throwable)
}
