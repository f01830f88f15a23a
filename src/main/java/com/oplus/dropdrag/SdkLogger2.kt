/*
 * Writes to Android's Log only when logEnabled is on and the call's level is at least logLevel;
 * DragDropSdkManager exposes logEnabled and logTag to apps. Every tag is built by buildTag, and an
 * empty message is logged as "null or empty". logInfo and logVerbose take no tag and always use
 * fixed suffixes.
 */
package com.oplus.dropdrag

import android.util.Log

internal object SdkLogger2 {
    /** 日志总开关 */
    var logEnabled: Boolean = true

    /** 日志级别 */
    var logLevel: Int = Log.VERBOSE

    /** 基础日志标记 */
    var logTag: String = "DragDropSelectionSdk"

    @JvmStatic
    fun logInfo(msg: String) {
        // Log levels rise from VERBOSE to ERROR, so with logLevel set to Log.WARN this check drops
        // info, while logWarning and logError still write.
        if (logEnabled && logLevel <= Log.INFO) {
            val tag = buildTag("RecycleSelectionTracker")
            val message = msg.ifEmpty { "null or empty" }
            Log.i(tag, message)
        }
    }

    @JvmStatic
    fun logDebug(tagInput: String, msg: String) {
        if (logEnabled && logLevel <= Log.DEBUG) {
            val tag = buildTag(tagInput)
            val message = msg.ifEmpty { "null or empty" }
            Log.d(tag, message)
        }
    }

    /**
     * With the default logTag, "Range" gives "DragDropSelectionSdk::DragDropSelection::Range" and
     * an empty input gives "DragDropSelectionSdk::DragDropSelection".
     */
    @JvmStatic
    fun buildTag(tagInput: String): String {
        return if (tagInput.isEmpty()) {
            "$logTag::DragDropSelection"
        } else {
            "$logTag::DragDropSelection::$tagInput"
        }
    }

    @JvmStatic
    fun logError(tagInput: String, msg: String) {
        if (logEnabled && logLevel <= Log.ERROR) {
            val tag = buildTag(tagInput)
            val message = msg.ifEmpty { "null or empty" }
            Log.e(tag, message)
        }
    }

    @JvmStatic
    fun logVerbose(msg: String) {
        if (logEnabled && logLevel <= Log.VERBOSE) {
            val tag = buildTag("ViewAutoScroller")
            val message = msg.ifEmpty { "null or empty" }
            Log.v(tag, message)
        }
    }

    fun d(tag: String, msg: String) = logDebug(tag, msg)

    fun i(msg: String) = logInfo(msg)

    fun w(tag: String, msg: String) = logWarning(tag, msg)

    @JvmStatic
    fun logWarning(tagInput: String, msg: String) {
        if (logEnabled && logLevel <= Log.WARN) {
            val tag = buildTag(tagInput)
            val message = msg.ifEmpty { "null or empty" }
            Log.w(tag, message)
        }
    }
}
