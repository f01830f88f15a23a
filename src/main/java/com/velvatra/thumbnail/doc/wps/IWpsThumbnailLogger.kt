package com.velvatra.thumbnail.doc.wps

/** Log sink the WPS thumbnail loader writes to. */
interface IWpsThumbnailLogger {
    val isEnabled: Boolean

    fun v(tag: String, msg: String)

    fun d(tag: String, msg: String)

    fun i(tag: String, msg: String)

    fun w(tag: String, msg: String, tr: Throwable? = null)

    fun e(tag: String, msg: String, tr: Throwable? = null)
}
