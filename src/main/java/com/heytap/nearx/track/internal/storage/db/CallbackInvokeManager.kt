package com.heytap.nearx.track.internal.storage.db

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps the callbacks of calls sent to a provider in another process: each gets an id that travels
 * with the call and comes back in the provider's reply URI, which takes the callback out again.
 */
internal class CallbackInvokeManager {
    private val nextId = AtomicInteger()
    private val callbacks = ConcurrentHashMap<Int, Any>()

    private fun add(callback: Any?): Int {
        val id = nextId.incrementAndGet()
        if (callback != null) callbacks[id] = callback
        return id
    }

    fun <T> addResultCallback(callback: ((T) -> Unit)?): Int = add(callback)

    fun addCallback(callback: (() -> Unit)?): Int = add(callback)

    @Suppress("UNCHECKED_CAST")
    fun <T> takeCallback(id: Int): ((T) -> Unit)? = callbacks.remove(id) as ((T) -> Unit)?

    @Suppress("UNCHECKED_CAST")
    fun takeUnitCallback(id: Int): (() -> Unit)? = callbacks.remove(id) as (() -> Unit)?
}
