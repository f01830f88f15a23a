package com.heytap.nearx.tangramconfig.net

/* Stand-in for the cloud-config SDK's network check (vendor SDK, not served by a registry): the host app says whether a network is up. */
interface INetworkCallback {
    fun isNetworkAvailable(): Boolean
}
