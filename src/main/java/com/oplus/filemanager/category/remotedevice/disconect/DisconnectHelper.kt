/*
 * Schedules and cancels a delayed disconnect of the remote device link through WorkManager.
 * checkDownloadingAndTrigWork is the gate: it resolves FileOperations and calls
 * checkAndEnqueueWork only when a link exists and its device id isn't locked. checkAndEnqueueWork
 * looks up the unique work named disconnect_remote_mac, and every path ends by enqueueing a fresh
 * DisconnectWorker run ten minutes out. checkAndEnqueueWork only reads the instance
 * SafeWorkManagerInit already holds, while cancelWork goes through getWorkManager, which may try
 * to initialize WorkManager first.
 */
package com.oplus.filemanager.category.remotedevice.disconect

import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import app.filemanager.service.FileOperations
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object DisconnectHelper {

    @JvmStatic
    fun checkAndEnqueueWork() {
        // Only uses an already initialized WorkManager, no initialization here
        val workManager = SafeWorkManagerInit.getWorkManager() ?: return
        val workFuture = workManager.getWorkInfosForUniqueWork("disconnect_remote_mac")
        Log.d(TAG, "checkAndEnqueWork start")
        // get() blocks the calling thread until WorkManager answers the query.
        val workInfoList = workFuture.get()
        Log.d(TAG, "checkAndEnqueWork ING")
        if (!workInfoList.isNullOrEmpty()) {
            val workInfo = workInfoList.first()
            val workId = workInfo.id
            val isFinished = workInfo.state.isFinished
            if (!isFinished) {
                val state = workInfo.state
                // 未完成
                Log.d(
                    TAG, "checkAndEnqueWork work not finished, id $workId, state $state, cancel and enqueue"
                )
                cancelWork()
                // Example: a request enqueued at 12:00 and still ENQUEUED at 12:05 is dropped
                // here, and the new one runs around 12:15, so each call restarts the ten-minute
                // wait.
                enqueueWork(workManager)
            } else {
                // 已完成
                val state = workInfo.state
                Log.d(
                    TAG, "checkAndEnqueWork work alreadyFinished, id $workId, state $state, just enqueue"
                )
                enqueueWork(workManager)
            }
        } else {
            Log.d(TAG, "checkAndEnqueWork no workInfo in workManager, just enqueue")
            enqueueWork(workManager)
        }
    }

    @JvmStatic
    fun checkDownloadingAndTrigWork() {
        val remoteDeviceManager =
            kotlin.runCatching {
                // Resolved at call time inside runCatching; a failure is logged and leaves the
                // manager null, which then reads as "not linked", so nothing is enqueued.
                Injector.injectFactory<FileOperations>() // need delay resolve
            }.run {
                onFailure {
                    Logger2.errorWithTag("Injector", "inject has error:${it.message}")
                }
            }.run { getOrNull() }
        val currentLinkInfo = remoteDeviceManager?.getSettings()
        val remoteDeviceId = currentLinkInfo?.deviceId
        // isLocked on the current device id serves as the downloading signal; with no device id it
        // defaults to false.
        val isFileDownloading = remoteDeviceId?.let { remoteDeviceManager.isLocked(it) } ?: false
        Log.d(
            TAG,
            "checkDownloadingAndTrigWork isFileDownloading $isFileDownloading, remoteDeviceId $remoteDeviceId"
        )
        if (isFileDownloading) {
            Log.i(
                TAG,
                "checkAndProcessDownloading file downloading, not enqueue disconnectWork"
            )
        } else {
            if (currentLinkInfo != null) {
                checkAndEnqueueWork()
            } else {
                Log.i(
                    TAG,
                    "checkAndProcessDownloading current not link, not enqueue disconnectWork"
                )
            }
        }
    }

    /**
     * REPLACE cancels any pending request under the same unique name before adding this one. Any
     * throwable is logged and swallowed, so callers can't tell whether scheduling happened.
     */
    private fun enqueueWork(workManager: WorkManager) {
        try {
            val request =
                OneTimeWorkRequestBuilder<DisconnectWorker>()
                    .setInitialDelay(10, TimeUnit.MINUTES)
                    .build()

            val workResult =
                workManager.enqueueUniqueWork(
                    DISCONNECT_LINK_WORK_NAME,
                    ExistingWorkPolicy.REPLACE,
                    request
                )
            Log.d(TAG, "buildOneTimeRequest result ${workResult.state.value}")
        } catch (e: Throwable) {
            Log.e(TAG, "buildOneTimeRequest failed: ${e.message}", e)
        }
    }

    @JvmStatic
    fun cancelWork() {
        val workManager = getWorkManager()
        if (workManager == null) {
            Log.e(TAG, "cancelWork: WorkManager is not available, possibly due to storage issues")
            return
        }

        try {
            // Cancels by unique name, so a run still waiting out its delay is dropped, and a
            // running one is asked to stop.
            val result = workManager.cancelUniqueWork(DISCONNECT_LINK_WORK_NAME)
            Log.d(TAG, "cancelWork result ${result.state.value}")
        } catch (e: Throwable) {
            Log.e(TAG, "cancelWork failed: ${e.message}", e)
        }
    }

    /**
     * A false result from initSafely returns null at once. A thrown error is only logged, and the
     * cached instance, possibly set by an earlier call, is still returned.
     */
    fun getWorkManager(): WorkManager? {
        val context = MyApplication.getContext()

        // 使用安全的初始化方法
        try {
            val initSuccess = SafeWorkManagerInit.initSafely(context)
            if (!initSuccess) {
                Log.w(TAG, "WorkManager initialization failed, likely due to storage issues")
                return null
            }
        } catch (e: Throwable) {
            Log.e(TAG, "safeInitializeWorkManager failed: ${e.message}", e)
            // 继续尝试，也许 WorkManager 已经初始化了
        }

        // 使用安全的获取方法
        return SafeWorkManagerInit.getWorkManager()
    }

    private const val TAG = "DisconnectHelper"
    private const val DISCONNECT_LINK_WORK_NAME = "disconnect_remote_mac"
}
