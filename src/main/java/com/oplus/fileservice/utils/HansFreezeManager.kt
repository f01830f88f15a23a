/*
 * Reference-counts requests to delay freezing of this app. The first keepBackgroundRunning call
 * asks OplusHansFreezeManager to keep the app running in the background. Each cancelFrozenDelay
 * call lowers the count and cancels the delay once the count reaches zero. Both entry points are
 * synchronized on the shared lazily created instance, so the count and the platform call change
 * together. Platform failures, including NoSuchMethodError, are caught and logged rather than
 * thrown.
 */
package com.oplus.fileservice.utils

import com.velvatra.common.AppContext
import com.velvatra.common.utils.Logger
import com.oplus.app.IOplusProtectConnection
import com.oplus.app.OplusHansFreezeManager
import java.util.concurrent.atomic.AtomicInteger

/**
 * 用于管理延迟冻结。
 * OplusHansFreezeManager#keepBackgroundRunning, OplusHansFreezeManager#cancelFrozenDelay。
 */
class HansFreezeManager {

    /**
     * 记录需要延迟冻结的次数。
     */
    private val frozenCounter = AtomicInteger(0)
    private var protectConnection: IOplusProtectConnection? = null

    @Synchronized
    fun keepBackgroundRunning() {
        // getAndIncrement returns the previous value, so only the 0-to-1 step sends the platform
        // request. For example, three keep calls send one request and leave the count at 3.
        val count = frozenCounter.getAndIncrement()
        Logger.debug("HansFreezeManager", "keepBackgroundRunning -> count = $count")
        if (count == 0) {
            internalKeepBackgroundRunning()
        }
    }

    @Synchronized
    fun cancelFrozenDelay() {
        // The count is clamped at zero. An unmatched cancel leaves it at 0 and still calls the
        // platform cancel again.
        val count = frozenCounter.updateAndGet { if (it > 0) it - 1 else 0 }
        Logger.debug("HansFreezeManager", "cancelFrozenDelay -> count = $count")
        if (count <= 0) {
            internalCancelFrozenDelay()
        }
    }

    fun ensureProtectConnection() {
        if (protectConnection == null) {
            // Created on the first keep request and reused for every later one; it is never
            // cleared.
            protectConnection = ProtectConnect()
        }
    }

    fun internalKeepBackgroundRunning() {
        Logger.debug("HansFreezeManager", "internalKeepBackgroundRunning")
        runCatching {
            ensureProtectConnection()
            OplusHansFreezeManager.getInstance().keepBackgroundRunning(
                AppContext.getApp(), "FileManager Service", true,
                protectConnection
            )
        }.onFailure { error ->
            when (error) {
                is NoSuchMethodError -> {
                    Logger.e("HansFreezeManager", "internalKeepBackgroundRunning -> NoSuchMethodError: ", error)
                }
                else -> {
                    Logger.e("HansFreezeManager", "internalKeepBackgroundRunning -> error: ", error)
                }
            }
        }
    }

    fun internalCancelFrozenDelay() {
        Logger.debug("HansFreezeManager", "internalCancelFrozenDelay")
        runCatching {
            OplusHansFreezeManager.getInstance().cancelFrozenDelay(AppContext.getApp())
        }.onFailure { error ->
            when (error) {
                is NoSuchMethodError -> {
                    Logger.e("HansFreezeManager", "internalCancelFrozenDelay -> NoSuchMethodError: ", error)
                }
                else -> {
                    Logger.e("HansFreezeManager", "internalCancelFrozenDelay -> error: ", error)
                }
            }
        }
    }

    class ProtectConnect : IOplusProtectConnection.Stub() {

        override fun onError(code: Int) { //调用失败时触发
            Logger.warn("HansFreezeManager", "Request delay freeze error: $code")
        }

        override fun onSuccess() { //调用成功时触发
            Logger.debug("HansFreezeManager", "Request delay freeze success.")
        }

        override fun onTimeout() { //调用超时时触发
            Logger.warn("HansFreezeManager", "Request delay freeze timeout")
        }
    }

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HansFreezeManager()
        }
    }
}
