package com.oplus.tool.trackinglib

import com.velvatra.common.utils.FileLogger

/**
 * The tracking library's log: b is debug, e an error, f an error with its exception. Hands on to
 * the app's logger.
 */
object GLog {
    @JvmStatic
    fun b(tag: String, msg: String) {
        FileLogger.d(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        FileLogger.e(tag, msg)
    }

    @JvmStatic
    fun f(tag: String, msg: String, tr: Throwable?) {
        FileLogger.e(tag, msg, tr)
    }
}
