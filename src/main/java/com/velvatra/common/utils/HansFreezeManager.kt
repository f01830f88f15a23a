/*
 * Asks the system freeze manager to keep the app running in the background, counting requests so
 * that only the first keep and any cancel that leaves the count at zero reach the system. One
 * lazily created instance is shared. keepCount is an atomic counter, and protectConnection is
 * created on the first real keep and passed along to get success, error or timeout callbacks,
 * which are only logged. Every public call first checks isAtLeastApi27 and does nothing, or
 * returns 0, when it fails. Failures of the system calls are caught and logged, not thrown.
 */
package com.velvatra.common.utils

import android.content.Context
import com.velvatra.common.MyApplication
import com.oplus.app.IOplusProtectConnection
import com.oplus.app.OplusHansFreezeManager
import java.util.concurrent.atomic.AtomicInteger
import kotlin.LazyThreadSafetyMode

class HansFreezeManager {


    /**
     * Number of outstanding keep requests; cancelFrozenDelay2 never moves it below 0.
     */
    private val keepCount = AtomicInteger(0)

    /**
     * Created by ensureConnection on first use and reused by later keep calls.
     */
    private var protectConnection: IOplusProtectConnection? = null

    companion object {
        private const val TAG = "HansFreezeManager"

        private val instanceLazy =
            lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { HansFreezeManager() }

        fun getInstance(): HansFreezeManager {
            return instanceLazy.value
        }

    }

    private fun isSupportHansFreeze(): Boolean {
        // apply logs as a side effect and returns the same Boolean.
        return AndroidVersion.isAtLeastApi27().apply {
            if (!this) {
                FileLogger.e(TAG, "isSupportHansFreeze os < 13.1")
            }
        }
    }

    private fun internalKeepBackgroundRunning(inputContext: Context?) {

        FileLogger.d(TAG, "internalKeepBackgroundRunning inputContext $inputContext")
        kotlin.runCatching {
            ensureConnection()
            // A null context falls back to the application context.
            val context = inputContext ?: MyApplication.context
            OplusHansFreezeManager.getInstance().apply {
                this.keepBackgroundRunning(
                    context,
                    "FileManager Service",
                    true,
                    protectConnection
                )
            }
        }.onFailure { e ->
            FileLogger.e(TAG, "internalKeepBackgroundRunning -> error: ", e)
        }
    }

    private fun ensureConnection() {
        if (protectConnection == null) {
            protectConnection = ProtectConnect()
        }
    }

    fun keepBackgroundRunning2(context: Context? = null) {
        if (!isSupportHansFreeze()) {
            FileLogger.e(TAG, "keepBackgroundRunning not support!!")
            return
        }
        // getAndIncrement returns the old value, so only the call that moves 0 to 1 reaches the
        // system; three keeps see 0, 1, 2 and make one system call.
        val count = keepCount.getAndIncrement()
        FileLogger.d(TAG, "keepBackgroundRunning -> count = $count")
        if (count == 0) {
            internalKeepBackgroundRunning(context)
        }
    }

    private fun internalCancelFrozenDelay() {

        FileLogger.d(TAG, "internalCancelFrozenDelay")
        kotlin.runCatching {
            OplusHansFreezeManager.getInstance().apply {
                this.cancelFrozenDelay(MyApplication.appContext)
            }
        }.onFailure { e ->
            FileLogger.e(TAG, "internalCancelFrozenDelay -> error:  ", e)
        }

    }

    fun cancelFrozenDelay2() {
        if (!isSupportHansFreeze()) {
            FileLogger.e(TAG, "cancelFrozenDelay not support!!")
            return
        }
        // The count stops at zero when cancels outnumber keeps, and each such cancel calls
        // through again.
        var count: Int
        // The compare-and-set retries if another thread changed the count between get and set;
        // going from 2 to 1 skips the system call, going from 1 to 0 makes it.
        do {
            val current = keepCount.get()
            count = if (current > 0) current - 1 else 0
        } while (!keepCount.compareAndSet(current, count))
        FileLogger.d(TAG, "cancelFrozenDelay -> count = $count")
        if (count <= 0) {
            internalCancelFrozenDelay()
        }
    }

    fun getFrozenDelayTime2(context: Context): Long {
        if (!isSupportHansFreeze()) {
            FileLogger.e(TAG, "getFrozenDelayTime not support!!")
            return 0L
        }
        FileLogger.d(TAG, "getFrozenDelayTime")
        val result = kotlin.runCatching {
            val tmp = OplusHansFreezeManager.getInstance().getFrozenDelayTime(context)
            FileLogger.d(TAG, "getFrozenDelayTime tmp $tmp")
            tmp
        }
        result.exceptionOrNull()?.also { e ->
            FileLogger.e(TAG, "getFrozenDelayTime -> error: ", e)
        }
        // A failed call yields 0, the same value as the unsupported case.
        return result.getOrNull() ?: 0L
    }

    /**
     * Receives the system's answer to the delay-freeze request; each callback only logs.
     */
    class ProtectConnect : IOplusProtectConnection.Stub() {
        override fun onError(i: Int) {
            FileLogger.w(
                TAG,
                "Request delay freeze error: $i"
            )
        }

        override fun onSuccess() {
            FileLogger.d(
                TAG,
                "Request delay freeze success."
            )
        }

        override fun onTimeout() {
            FileLogger.w(
                TAG,
                "Request delay freeze timeout"
            )
        }
    }
}
