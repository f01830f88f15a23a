/*
 * Shares one TraceSettingStore per product id across callers through a process-wide map of weak
 * references.
 */
package com.heytap.okhttp

import com.heytap.okhttp.trace.TraceSettingStore
import netcore.Logger2
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * 通过productID进行TraceSetting的缓存与复用
 *
 * 使用弱引用缓存，注意缓存的时机
 */
object TraceSettingCache {
    private val cache by lazy { ConcurrentHashMap<String, WeakReference<TraceSettingStore>>() }

    /**
     * 获取productId对应的[TraceSettingStore]，若没有则新建，logger不会做[WeakReference]包裹
     */
    fun get(
        productId: String,
        logger: Logger2
    ): TraceSettingStore {
        if (productId.isBlank()) throw IllegalArgumentException("productId can not be blank!")
        // A missing or cleared entry builds a new store with this logger and replaces the entry; a
        // live hit keeps the store's original logger.
        return cache[productId]?.get() ?: TraceSettingStore(logger).also {
            cache[productId] = WeakReference(it)
        }
    }
}
