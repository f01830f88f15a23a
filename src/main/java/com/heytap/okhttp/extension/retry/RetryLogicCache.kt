/*
 * Keeps one RetryLogic per product id. Each is held by a weak reference, so an instance nobody
 * uses can be collected, and the next get then builds a fresh one.
 */
package com.heytap.okhttp.extension.retry

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object RetryLogicCache {

    private val cache: ConcurrentHashMap<String, WeakReference<RetryLogic>> by lazy {
        ConcurrentHashMap<String, WeakReference<RetryLogic>>()
    }

    fun get(productId: String): RetryLogic {
        // A blank id throws IllegalArgumentException.
        require(productId.isNotBlank()) { "productId can not be blank!" }
        val ref = cache[productId]
        var logic = ref?.get()
        if (logic == null) {
            logic = RetryLogic()
            cache[productId] = WeakReference(logic)
        }
        return logic
    }


}
