package com.ixtavio.ad.overseas.base.utils

/** Short form of [AdLogger] used by the report code. */
object AdLog {
    @JvmStatic
    @JvmOverloads
    fun d(tag: String, msg: String, tr: Throwable? = null) = AdLogger.d(tag, msg, tr)

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, msg: String, tr: Throwable? = null) = AdLogger.w(tag, msg, tr)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String, tr: Throwable? = null) = AdLogger.e(tag, msg, tr)
}
