package com.heytap.nearx.tangramconfig.observable

/* Stand-in for the cloud-config SDK's subscription handle. */
interface Disposable {
    fun dispose()
    fun isDisposed(): Boolean
}
