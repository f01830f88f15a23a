package com.heytap.okhttp.extension.tlsreuse

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/** One [TlsConfigLogic] per cloud product id, held weakly (as RetryLogicCache holds RetryLogic). */
object TlsConfigCache {
    private val cache = ConcurrentHashMap<String, WeakReference<TlsConfigLogic>>()

    fun get(productId: String): TlsConfigLogic {
        require(productId.isNotBlank()) { "productId can not be blank!" }
        return cache[productId]?.get() ?: TlsConfigLogic().also { cache[productId] = WeakReference(it) }
    }
}
