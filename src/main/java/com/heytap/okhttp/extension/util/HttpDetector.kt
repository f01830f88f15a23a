/*
 * Hands out one NetworkDetectorManager per product id, built from the cloud config's "Detector"
 * entity on a cache miss and reused while something else still holds it strongly.
 */
package com.heytap.okhttp.extension.util

import android.content.Context
import com.heytap.nearx.http.detector.NetworkDetectorManager
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object HttpDetector {

    // One manager per product id, held weakly so unused managers can be collected.
    private val cache: ConcurrentHashMap<String, WeakReference<NetworkDetectorManager>> by lazy {
        ConcurrentHashMap()
    }

    fun create(
        context: Context,
        productId: String,
        cloudConfigCtrl: TangramConfigCtrl,
        threadPool: ExecutorService = Executors.newSingleThreadExecutor()
    ): NetworkDetectorManager {
        require(!productId.isBlank()) { "productId can not be blank!" }
        // Misses when no entry exists or its weak reference was cleared; get and put aren't
        // atomic, so simultaneous first calls can each build a manager, the later put winning.
        return cache[productId]?.get()
            ?: run {
                val detectorConfig = CloudConfigUtil.getDetectorEntity(cloudConfigCtrl, "Detector")
                NetworkDetectorManager(context, productId, detectorConfig).also {
                    cache[productId] = WeakReference(it)
                }
            }
    }
}
