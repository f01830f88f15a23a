/*
 * Delivers one value to onDataReceived through Logger.post: either the first value given to
 * sendData, or the default data once the timeout, which starts at construction, elapses. The
 * atomic flag drops later calls, and the first delivery also cancels the pending timeout.
 */
package com.heytap.nearx.track.internal.common

import extension.Logger
import java.util.concurrent.atomic.AtomicBoolean

abstract class TimeoutObserver<T>(val data: T? = null, timeout: Long = 3000L, private val runOnMainThread: Boolean = false) : Runnable {
    private val sent = AtomicBoolean(false)

    init {
        Logger.handler.postDelayed(this, timeout)
    }

    fun sendData(data: T?) {
        if (sent.compareAndSet(false, true)) {
            Logger.handler.removeCallbacks(this)
            Logger.post(runOnMainThread) {
                onDataReceived(data)
            }
        }
    }

    abstract fun onDataReceived(data: T?)

    // Timed out: deliver the default data.
    override fun run() {
        sendData(data)
    }
}
