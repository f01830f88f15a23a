/*
 * Reports a download through system notifications and keeps the host Service in the foreground
 * while it runs. startMonitor creates a silent channel, builds a progress notification and calls
 * startForeground, guarded by the shared showProgress flag. Later callbacks post progress,
 * success, failure or pause notifications keyed by the task's device and task ids. stopMonitor
 * removes the progress notification unless the download finished, then leaves the foreground
 * state.
 */
package com.oplus.filemanager.category.remotedevice.download.monitor

import android.app.Service
import android.content.pm.ServiceInfo
import com.velvatra.common.utils.Logger2
import com.oplus.filemanager.category.remotedevice.download.service.DownloadTaskInfo
import remote.download.notify.DownloadNotifyManager

class DownloadNotifyMonitor(context: Service) : DownloadMonitor(context) {

    val notifyHelper: DownloadNotifyManager by lazy { DownloadNotifyManager(context) }

    override fun stopMonitor() {
        Logger2.debugPrivateWithTag(
            LOG_TAG, "cancelMonitor isSuccess:$downloadFinished"
        )
        // The progress notification is cancelled only when the success path did not run.
        if (!downloadFinished) {
            notifyHelper.cancelNotification(DOWNLOAD_PROGRESS_NOTIFICATION_ID)
        }
        // DETACH keeps any posted notification visible after the service leaves the foreground.
        service.stopForeground(Service.STOP_FOREGROUND_DETACH)
    }

    override fun onPaused(info: DownloadTaskInfo?) {
        super.onPaused(info)
    }

    override fun onFailed(info: DownloadTaskInfo?, failMsg: String) {
        if (info == null) return
        notifyHelper.showDownloadFailureNotification(
            info.deviceId,
            info.taskId,
            failMsg
        )
    }


    override fun onCanceled(info: DownloadTaskInfo?) {
        super.onCanceled(info)
        if (info == null) return
        // A canceled result is shown with the pause notification.
        notifyHelper.showDownloadPauseNotification(info.deviceId, info.taskId)
    }

    override fun onSuccess(info: DownloadTaskInfo?) {
        if (info == null) return
        notifyHelper.showDownloadSuccessNotification(
            info.localPaths()[0], info
        )
    }

    override fun onProgress(
        progress: Float,
        info: DownloadTaskInfo?,
    ) {
        if (info == null) return
        // Uses the first local path, so the task needs at least one file. The last argument is the
        // file count, not a byte size.
        notifyHelper.showDownloadProgressNotification(
            info.deviceId,
            info.taskId,
            info.localPaths()[0], progress, info.downloadFiles.size
        )
        onPaused(info)
    }

    override fun startMonitor(taskInfo: DownloadTaskInfo) {
        super.startMonitor(taskInfo)
        Logger2.debugPrivateWithTag(LOG_TAG, "startMonitor showProgress $showProgress")
        // showProgress lives in the companion, so all instances share it. While it is false, later
        // calls skip the foreground setup.
        if (!showProgress) return
        showProgress = false
        notifyHelper.createNotificationChannel(silent = true)
        val notification = notifyHelper.buildProgressNotification(
            deviceId = taskInfo.deviceId,
            taskId = taskInfo.taskId,
            filePath = taskInfo.downloadFiles[0].first,
            buttonState = 1f,
            fileSize = taskInfo.downloadFiles.size
        )
        service.startForeground(
            DOWNLOAD_PROGRESS_NOTIFICATION_ID,
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        )
    }

    companion object {
        private const val LOG_TAG =
            "DownloadNotifyMonitor"

        private const val DOWNLOAD_PROGRESS_NOTIFICATION_ID = 2000

        var showProgress = true
    }
}
