/*
 * Fetches a device identifier from DeviceIdSdk in a background coroutine and caches it so callers
 * can read it synchronously.
 */
package com.oplus.filemanager.melvirex.utils

import android.content.Context

import com.velvatra.common.utils.Logger

import deviceid.DeviceIdSdk

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object UniqueIdUtils {
    /**
     * Written on the coroutine's thread and read on callers' threads; volatile makes the write
     * visible to them.
     */
    @Volatile
    private var uniqueId = ""

    @JvmStatic
    fun init(context: Context) {
        Logger.d("UniqueIdUtils", "init")
        // init returns at once; the coroutine initializes, checks, queries and then clears the SDK
        // in that order, so getUniqueId returns the initial value until it finishes.
        GlobalScope.launch {
            DeviceIdSdk.init(context)
            val isSupport = DeviceIdSdk.isSupported()
            Logger.d("UniqueIdUtils", "init -> isSupport = $isSupport")
            // When the SDK reports no support, the field keeps its initial value.
            if (isSupport) {
                uniqueId = DeviceIdSdk.getDUID(context)
            }
            DeviceIdSdk.clear(context)
        }
    }

    @JvmStatic
    fun getUniqueId(): String = uniqueId
}
