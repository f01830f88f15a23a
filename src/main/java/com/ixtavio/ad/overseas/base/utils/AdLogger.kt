package com.ixtavio.ad.overseas.base.utils

import android.util.Log

/**
 * The SDK's log switch: debug and info lines are written only after enableDebug.
 */
object AdLogger {
    @Volatile
    private var debug = false

    @JvmStatic
    fun enableDebug() {
        debug = true
    }

    @JvmStatic
    fun isOpen(): Boolean = debug

    @JvmStatic
    @JvmOverloads
    fun d(tag: String, msg: String, tr: Throwable? = null) {
        if (debug) Log.d(tag, msg, tr)
    }

    @JvmStatic
    @JvmOverloads
    fun i(tag: String, msg: String, tr: Throwable? = null) {
        if (debug) Log.i(tag, msg, tr)
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, msg: String, tr: Throwable? = null) {
        Log.w(tag, msg, tr)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }
}
