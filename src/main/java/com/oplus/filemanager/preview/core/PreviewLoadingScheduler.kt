/*
 * Throttles a loading indicator: a show request takes effect only after a 1000 ms delay, and once
 * the indicator is shown it stays at least 500 ms. requireShowLoading queues the delayed show, and
 * dismissLoading cancels any pending show, then hides at once or defers the hide until the minimum
 * time has passed. Both delayed actions run through a main-looper Handler that calls
 * handleMessage. getLoadStartTime must report SystemClock.uptimeMillis-based times and null when
 * the indicator is not shown.
 */
package com.oplus.filemanager.preview.core

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import com.velvatra.common.utils.FileLogger

/**
 * 预览加载提示的调度基类，负责加载提示的延时显示与最短显示时长控制，避免加载提示
 * 出现频率过高造成闪动
 */
abstract class PreviewLoadingScheduler : Handler.Callback {

    private val tag by lazy { "PreviewLoadingScheduler(${getSchedulerName()})" }
    /**
     * Uses the main looper with this as the callback, so onShowLoading and onHideLoading run on
     * the main thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper(), this) }

    /**
     * showPending and hidePending stop a second show or hide from being queued while one is
     * waiting.
     */
    private var showPending = false
    private var hidePending = false

    /**
     * Removes every queued message, so no pending show or hide fires afterwards.
     */
    fun reset() {
        handler.removeCallbacksAndMessages(null)
        showPending = false
        hidePending = false
    }

    private fun cancelShowLoading() {
        FileLogger.debug(tag, "cancelToShowLoading")
        showPending = false
        handler.removeMessages(MSG_SHOW_LOADING_DELAY)
    }

    /**
     * 请求隐藏加载中
     */
    fun dismissLoading(extraObj: Any?) {
        // While a deferred hide is queued, later dismiss calls are ignored, including their
        // extraObj.
        if (hidePending) return
        cancelShowLoading()
        showPending = false
        handler.removeMessages(MSG_HIDE_LOADING_DELAY)
        val loadStartTime = getLoadStartTime()
        // A null start time means nothing is shown, so the hide runs at once; a pending show has
        // already been cancelled.
        if (loadStartTime == null) {
            onHideLoading(extraObj)
            return
        }
        // For example, shown at 1000 and dismissed at 1200 gives an interval of 200, so the hide
        // is delayed 300 ms to 1500.
        val intervalTime = SystemClock.uptimeMillis() - loadStartTime
        if (intervalTime >= SHOW_MIN_INTERVAL_MS) {
            // 最小展示时长之后不需要延迟
            onHideLoading(extraObj)
        } else {
            hidePending = true
            val delayTime = SHOW_MIN_INTERVAL_MS - intervalTime
            FileLogger.debug(
                tag,
                "dismissLoading: delay to hide, delayTime=$delayTime, extraObj=${
                    describeExtra(
                        extraObj
                    )
                }"
            )
            // extraObj rides as msg.obj and reaches onHideLoading unchanged.
            val message = Message.obtain(handler, MSG_HIDE_LOADING_DELAY, extraObj)
            handler.sendMessageDelayed(message, delayTime)
        }
    }

    final override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_SHOW_LOADING_DELAY -> {
                FileLogger.debug(tag, "requireToShowLoading: execute show loading")
                showPending = false
                onShowLoading()
            }

            MSG_HIDE_LOADING_DELAY -> {
                FileLogger.debug(tag, "dismissLoading: execute hide loading")
                hidePending = false
                onHideLoading(msg.obj)
            }

            else -> {
                return false
            }
        }
        return true
    }

    /**
     * 请求显示加载中
     */
    fun requireShowLoading() {
        // Ignored when the indicator is already shown or a show is already queued.
        if (getLoadStartTime() != null) return
        if (showPending) return
        showPending = true
        FileLogger.debug(tag, "requireToShowLoading: delay to show")
        handler.sendEmptyMessageDelayed(MSG_SHOW_LOADING_DELAY, SHOW_LOADING_DELAY_MS)
    }

    /** 加载提示开始显示的时间，未显示时为 null */
    abstract fun getLoadStartTime(): Long?

    abstract fun getSchedulerName(): String

    abstract fun onHideLoading(extraObj: Any?)

    protected open fun describeExtra(extraObj: Any?) = extraObj.toString()

    abstract fun onShowLoading()

    private companion object {

        /** 延迟显示 Loading 的消息 */
        const val MSG_SHOW_LOADING_DELAY = 1001

        /** 延迟隐藏 Loading 的消息 */
        const val MSG_HIDE_LOADING_DELAY = 1002

        /** 加载提示的最短显示时长 */
        const val SHOW_MIN_INTERVAL_MS = 500L

        /** 请求显示后延迟显示加载提示的时长 */
        const val SHOW_LOADING_DELAY_MS = 1000L
    }
}
