/*
 * Stand-in for the vendor OkHttp 3 fork's extra member Response.a(): what the fork's engine
 * attached to a response about its connection (addresses and phase times). okhttp 4.12 has no
 * such member, so the extras are held beside the response, weakly keyed; a response nothing
 * attached extras to answers null, as the fork's did for a cached response.
 */
package com.heytap.okhttp.extension.util

import app.dns2.HostSettings
import java.net.InetSocketAddress
import java.util.WeakHashMap
import okhttp3.Response

class ResponseExtras {
    var address: InetSocketAddress? = null
    val hostAddress: String? get() = address?.address?.hostAddress
    var hostAddresses: MutableList<String>? = null
    var settings: HostSettings? = null

    fun mergeSettings(timeStat: HostSettings?) {
        if (timeStat != null) settings = timeStat
    }
}

private val responseExtras = WeakHashMap<Response, ResponseExtras>()

fun Response.a(): ResponseExtras? = synchronized(responseExtras) { responseExtras[this] }

fun Response.attachExtras(): ResponseExtras = synchronized(responseExtras) { responseExtras.getOrPut(this) { ResponseExtras() } }
