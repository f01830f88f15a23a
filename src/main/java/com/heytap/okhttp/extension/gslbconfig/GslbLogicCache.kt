package com.heytap.okhttp.extension.gslbconfig

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/** One [GslbLogic] per cloud product id, held weakly (as RetryLogicCache holds RetryLogic). */
object GslbLogicCache {
    private val cache = ConcurrentHashMap<String, WeakReference<GslbLogic>>()

    fun get(productId: String): GslbLogic {
        require(productId.isNotBlank()) { "productId can not be blank!" }
        return cache[productId]?.get() ?: GslbLogic().also { cache[productId] = WeakReference(it) }
    }
}
