/*
 * Performs the delayed disconnect that DisconnectHelper schedules, repeating the helper's checks
 * at run time because the link may change during the ten-minute delay. doWork resolves
 * FileOperations, skips when the linked device id is locked or no link exists, and otherwise calls
 * disconnect.
 */
package com.oplus.filemanager.category.remotedevice.disconect

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import app.filemanager.service.FileOperations

class DisconnectWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun onStopped() {
        Log.d(TAG, "onStopped $id")
        super.onStopped()
    }

    override fun doWork(): Result {
        Log.d(TAG, "doWork ID: ${this.id} start")
        val fileOperations =
            kotlin.runCatching {
                Injector.injectFactory<FileOperations>() // need delay resolve
            }.run {
                onFailure {
                    Logger2.errorWithTag("Injector", "inject has error:${it.message}")
                }
            }.run { getOrNull() }
        val currentLinkInfo = fileOperations?.getSettings()
        val remoteDeviceId = currentLinkInfo?.deviceId
        val isFileDownloading = remoteDeviceId?.let { fileOperations?.isLocked(it) } ?: false
        if (isFileDownloading) {
            Log.d(TAG, "doWork ID: ${this.id} fileDownloading, not disconnect")
        } else {
            if (currentLinkInfo != null) {
                fileOperations?.disconnect()
            } else {
                Log.d(TAG, "doWork ID: ${this.id} no currentLinkInfo, not disconnect")
            }
        }
        Log.d(TAG, "doWork ID: ${this.id} end")
        // Success is returned on every path, including failed injection and skipped disconnects,
        // so WorkManager never retries this run.
        return Result.success()
    }

    companion object {
        private const val TAG = "DisconnectWorker"
    }
}
