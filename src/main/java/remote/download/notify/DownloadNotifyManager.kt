/*
 * Builds and posts the notifications for a remote-device file download: an ongoing progress one
 * and dismissable success, failure and pause ones. Each show method builds through its matching
 * build method and posts under NOTIFY_DOWNLOAD_ID, so every new state replaces the previous one in
 * a single slot. The other id constants only choose the priority in getNotifyFlag. Progress and
 * success taps open app deep links as activities, while failure and pause offer an action that
 * sends the download dispatcher's continue intent to a service. On Android 8 and later, posts
 * appear only after createNotificationChannel has made the shared channel. Posting is skipped
 * without notification permission, and manager errors are logged.
 */
package remote.download.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.StringResources
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.ResourceUtils2
import com.oplus.filemanager.category.remotedevice.download.service.DownloadTaskInfo
import com.oplus.filemanager.category.remotedevice.download.service.RemoteFileDownloadDispatcher
import com.oplus.filemanager.interfaze.remotedevice.DownloadTransferCard

class DownloadNotifyManager(private val context: Context) {
    companion object {
        private const val TAG = "DownloadNotifyManager"
        const val NOTIFY_DOWNLOADING_CHANNEL_ID = "remote-file-downloading-channel-id"
        const val NOTIFY_DOWNLOAD_ID = 2000
        const val NOTIFY_DOWNLOAD_SUCCESS_ID = 2002
        const val NOTIFY_DOWNLOAD_FAILURE_ID = 2001
        const val NOTIFY_DOWNLOAD_PAUSE_ID = 2003

        /**
         * Deep link to a download task's page; the id travels as a string extra, and "from" marks
         * the launch as internal.
         */
        fun buildViewTaskIntent(taskId: Int) = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("filemanager://deeplink.remotedevice.download")
            putExtra("P_task_id", taskId.toString())
            putExtra("from", "self")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        /**
         * Deep link that opens the downloaded file at path.
         */
        fun buildViewFileIntent(path: String) = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("filemanager://deeplink.super.remotepc")
            putExtra("file_path", path)
            putExtra("from", "self")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * buttonState is the percent done and selectedSize the file count shown in the text.
     */
    fun showDownloadProgressNotification(
        deviceId: String,
        taskId: Int,
        filePath: String,
        buttonState: Float,
        selectedSize: Int
    ) {
        Logger2.debugWithTag(TAG, "showDownloadProgressNotification：$buttonState")
        val notification = buildProgressNotification(deviceId, taskId, filePath, buttonState, selectedSize)
        notifyNotification(NOTIFY_DOWNLOAD_ID, notification)
    }

    fun showDownloadSuccessNotification(filePath: String, task: DownloadTaskInfo) {
        Logger2.errorWithTag(TAG, "showDownloadSuccessNotification")
        val notification = buildSuccessNotification(filePath, task)
        notifyNotification(NOTIFY_DOWNLOAD_ID, notification)
    }

    fun showDownloadFailureNotification(deviceId: String, taskId: Int, failMsg: String) {
        Logger2.errorWithTag(TAG, "showDownloadFailureNotification")
        val notification = buildFailureNotification(deviceId, taskId, failMsg)
        notifyNotification(NOTIFY_DOWNLOAD_ID, notification)
    }

    fun showDownloadPauseNotification(deviceId: String, taskId: Int) {
        Logger2.errorWithTag(TAG, "showDownloadPauseNotification")
        val notification = buildPauseNotification(deviceId, taskId)
        notifyNotification(NOTIFY_DOWNLOAD_ID, notification)
    }


    /**
     * Progress is out of 100, so buttonState 42.7 shows as 42. fileSize both picks the plural form
     * and fills the count, e.g. 3 gives the "3 files" form. Ongoing and not auto-cancelled, so the
     * user cannot dismiss it while the download runs.
     */
    fun buildProgressNotification(
        deviceId: String,
        taskId: Int,
        filePath: String,
        buttonState: Float,
        fileSize: Int
    ): Notification {
        val intent = buildViewTaskIntent(taskId)
        val pendingIntent = getActivityPendingIntent(context, intent)
        val notifyFlag = getNotifyFlag(NOTIFY_DOWNLOAD_ID)
        return NotificationCompat.Builder(context, NOTIFY_DOWNLOADING_CHANNEL_ID)
            .setSmallIcon(DrawableResources.ic_launcher_filemanager)
            .setContentTitle(context.resources.getString(FileManagerStringIds.downloading_dialog_title)) // title
            .setContentText(context.resources.getQuantityString(StringResources.download_file_count, fileSize, fileSize))
            .setContentIntent(pendingIntent)
            .setProgress(100, buttonState.toInt(), false)
            .setPriority(notifyFlag)
            .setAutoCancel(false)
            .setOngoing(true)
            .build()
    }

    fun buildSuccessNotification(filePath: String, taskInfo: DownloadTaskInfo): Notification {
        // Prefers the pending intent stored on the task and otherwise falls back to opening
        // filePath through the view-file deep link.
        val pendingIntent = taskInfo.pendingIntent?.let {
            Logger2.debugWithTag(TAG, "createDownloadSuccessNotification pendingIntent not null")
            it
        } ?: run {
            val intent = buildViewFileIntent(filePath)
            getActivityPendingIntent(context, intent)
        }
        val notifyFlag = getNotifyFlag(NOTIFY_DOWNLOAD_SUCCESS_ID)
        return NotificationCompat.Builder(context, NOTIFY_DOWNLOADING_CHANNEL_ID)
            .setSmallIcon(DrawableResources.ic_launcher_filemanager)
            .setPriority(notifyFlag)
            .setContentTitle(context.getString(FileManagerStringIds.download_success_notify))
            .setAutoCancel(true)
            .addAction(
                DrawableResources.ic_launcher_filemanager,
                context.getString(FileManagerStringIds.card_view),
                pendingIntent
            )
            .build()
    }

    fun buildFailureNotification(deviceId: String, taskId: Int, failMsg: String): Notification {
        // The retry action re-sends the dispatcher's continue intent to its service for this
        // device and task, the same action the pause notification offers as continue.
        val intent = RemoteFileDownloadDispatcher.createContinueIntent(context, deviceId, taskId)
        val pendingIntent = getServicePendingIntent(context, intent)
        val notifyFlag = getNotifyFlag(NOTIFY_DOWNLOAD_FAILURE_ID)
        return NotificationCompat.Builder(context, NOTIFY_DOWNLOADING_CHANNEL_ID)
            .setSmallIcon(DrawableResources.ic_launcher_filemanager)
            .setContentTitle(context.getString(FileManagerStringIds.download_failure_toast))
            .setPriority(notifyFlag)
            .addAction(
                DrawableResources.ic_launcher_filemanager,
                context.getString(FileManagerStringIds.retry_string),
                pendingIntent
            )
            .setAutoCancel(true)
            .build()
    }

    fun buildPauseNotification(deviceId: String, taskId: Int): Notification {
        val intent = RemoteFileDownloadDispatcher.createContinueIntent(context, deviceId, taskId)
        val pendingIntent = getServicePendingIntent(context, intent)
        val notifyFlag = getNotifyFlag(NOTIFY_DOWNLOAD_PAUSE_ID)
        return NotificationCompat.Builder(context, NOTIFY_DOWNLOADING_CHANNEL_ID)
            .setSmallIcon(DrawableResources.ic_launcher_filemanager)
            .setContentTitle(context.getString(FileManagerStringIds.download_paused))
            .setPriority(notifyFlag)
            .addAction(DrawableResources.ic_launcher_filemanager,
                context.getString(FileManagerStringIds.cut_dialog_confirm_message_continue),
                pendingIntent)
            .setAutoCancel(true)
            .build()
    }

    private fun notifyNotification(notifyId: Int, notification: Notification) {
        // Without notification permission the post is dropped silently, with no log.
        if (PermissionUtils.hasNotificationPermission(context)) {
            runCatching {
                Logger2.debugWithTag(TAG, "notifyNotification -> $notifyId")
                NotificationManagerCompat.from(context).notify(notifyId, notification)
            }.onFailure { throwable ->
                Logger2.errorWithTag(TAG, "notifyNotification ->  $notifyId error cause ${throwable.message}")
            }
        }
    }

    fun cancelNotification(notifyId: Int) {
        runCatching {
            Logger2.debugWithTag(TAG, "cancelNotification $notifyId")
            NotificationManagerCompat.from(context).cancel(notifyId)
        }.onFailure { throwable ->
            Logger2.errorWithTag(TAG, "cancelNotification:$notifyId -> error cause ${throwable.message}")
        }
    }

    /**
     * Defaults create the download channel at default importance. silent clears the channel's
     * sound.
     */
    fun createNotificationChannel(
        channelId: String = NOTIFY_DOWNLOADING_CHANNEL_ID,
        channelName: String = ResourceUtils2.getStringRes(FileManagerStringIds.remote_computer_file),
        level: Int = NotificationManagerCompat.IMPORTANCE_DEFAULT,
        silent: Boolean = false
    ) {
        val notifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Existing channels are left as they are, so later calls with another level or silent flag
        // do not change a channel already created.
        if (!hasNotificationChannel(notifyManager, channelId)) {
            val channel = NotificationChannel(channelId, channelName, level)
            if (silent) {
                channel.setSound(null, null)
            }
            notifyManager.createNotificationChannel(channel)
        }
    }

    private fun hasNotificationChannel(notifyManager: NotificationManager, channelId: String): Boolean {
        // A null channel list counts as no channel.
        return notifyManager.notificationChannels?.any {
            it.id == channelId
        } ?: false
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means a new intent that matches an earlier one by
     * action, data and component overwrites its extras. FLAG_IMMUTABLE keeps receivers from
     * altering it.
     */
    private fun getServicePendingIntent(
        context: Context,
        intent: Intent
    ): PendingIntent = PendingIntent.getService(
        context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    private fun getActivityPendingIntent(
        context: Context,
        intent: Intent
    ): PendingIntent = PendingIntent.getActivity(
        context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    // Raised priority for download notifications while the transfer card is enabled
    private fun getNotifyFlag(id: Int): Int {
        // Returns 0, NotificationCompat's default priority, when the card is off. Otherwise each
        // of the four download ids gets 1, the high priority; for example, success with the card
        // on gives 1.
        if (!DownloadTransferCard.isShowFluidCloud()) {
            return 0
        }
        return when(id) {
            NOTIFY_DOWNLOAD_ID, NOTIFY_DOWNLOAD_FAILURE_ID,
            NOTIFY_DOWNLOAD_SUCCESS_ID, NOTIFY_DOWNLOAD_PAUSE_ID -> {
                1
            }
            else -> 0
        }
    }
}
