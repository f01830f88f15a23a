package com.ixtavio.ad.overseas.base.utils

import android.content.Context

/**
 * Holds the application context of the ad SDK. OvasInitProvider sets it at process start.
 */
object AppContext {
    @Volatile
    private var appContext: Context? = null

    @JvmStatic
    fun init(context: Context?) {
        if (context != null) {
            appContext = context.applicationContext ?: context
        }
    }

    @JvmStatic
    fun get(): Context? = appContext

    @JvmStatic
    fun getAppContext(): Context? = appContext
}
