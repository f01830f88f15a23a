/*
 * Posts and cancels the notifications for document downloads. Progress and failure each use one
 * fixed notification id, so each new post replaces the previous one. Success notifications get
 * their own ids and keep a running count in the companion map, keyed by file path, for as long as
 * the notification stays visible. Every post goes through postNotification, which skips posting
 * without notification permission and only logs errors. createChannel must run before anything is
 * posted on a channel, but the success path is the only one that creates its own channel.
 */
package app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.compat2.FeatureCompat
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.ResourceUtils2
import com.oplus.filemanager.melvirex.download.DownloadDispatcher
import com.oplus.filemanager.melvirex.download.DownloadTaskInfo
import com.oplus.filemanager.melvirex.download.notification.DownloadSuccessNotificationInfo
import org.apache.commons.io.FilenameUtils

/**
 * 这个是专门用来下载使用的通知类，其他需求慎用
 */
internal class DownloadNotifier(private val context: Context) {

    /**
     * The companion state is shared by all instances, so success counts carry over between
     * DownloadNotifier objects; the map is not synchronized.
     */
    companion object {
        private const val TAG = "NotificationManager"
        private const val DOCUMENT_DOWNLOAD_CHANNEL_ID = "document-download-channel-id"
        private const val DOCUMENT_DOWNLOAD_SUCCESS_CHANNEL_ID = "document-download-success-channel-id"
        /**
         * The progress and failure ids are fixed and sit below 1003, which is the lowest id
         * generateNotificationId can return.
         */
        private const val NOTIFY_ID_DOWNLOADING = 1000
        private const val NOTIFY_ID_DOWNLOAD_FAILURE = 1001

        /**
         * In the shown code, entries are added or updated here but never removed.
         */
        private val pendingSuccessInfos = mutableMapOf<String, DownloadSuccessNotificationInfo>()
    }


    fun cancelFailureNotification() {
        cancelNotification(NOTIFY_ID_DOWNLOAD_FAILURE)
    }

    fun cancelDownloadingNotification(context: Context) {
        cancelNotification(NOTIFY_ID_DOWNLOADING)
    }

    private fun cancelNotification(id: Int) {
        // Cancellation errors are only logged, so callers never see an exception.
        runCatching {
            FileLogger.debug(TAG, "cancelNotification $id")
            NotificationManagerCompat.from(context).cancel(id)
        }.onFailure {
            FileLogger.error(TAG, "cancelNotification:$id -> error cause ${it.message}")
        }
    }

    private fun hasChannel(manager: NotificationManager, channelId: String): Boolean {
        // A null channel list counts as "no channel", which lets createChannel go ahead and create
        // it.
        return manager.notificationChannels?.any { channel -> channelId == channel.id } ?: false
    }

    private fun buildFailureNotification(
        message: String,
        tasks: ArrayList<DownloadTaskInfo>,
    ): Notification {
        val retryIntent = DownloadDispatcher.createRetryIntent(context, tasks)
        val authorizeIntent = createOpenPelnoToIntent(tasks)
        // The retry action uses a service PendingIntent with request code 0 and
        // FLAG_UPDATE_CURRENT, so it refreshes the extras of any earlier matching PendingIntent.
        val pendingIntent = getServicePendingIntent(context, retryIntent)

        return NotificationCompat.Builder(context, DOCUMENT_DOWNLOAD_CHANNEL_ID).apply {
            setSmallIcon(DrawableResources.ic_launcher_filemanager)
            addAction(
                DrawableResources.ic_launcher_filemanager,
                context.getString(FileManagerStringIds.retry_string),
                pendingIntent
            )
            setContentTitle(message)
            setPriority(NotificationCompat.PRIORITY_DEFAULT)
            setAutoCancel(true)
            // An empty task list gives a null intent, so no content intent is set and tapping the
            // body does nothing; the retry action is still shown.
            if (authorizeIntent != null) {
                val replaceIntent = getImmutableActivityPendingIntent(context, authorizeIntent)
                setContentIntent(replaceIntent)
            }
        }.build()
    }

    private fun createDownloadSuccessInfo(
        path: String,
        name: String,
    ): DownloadSuccessNotificationInfo {
        val notificationId = generateNotificationId()
        FileLogger.debug(TAG, "createDownloadNotificationInfo -> notificationId = $notificationId")
        // A new record starts with a success count of 1 and a fresh id.
        return DownloadSuccessNotificationInfo(notificationId, path, name, 1)
    }

    private fun buildSuccessNotification(
        path: String,
        message: String,
        description: String,
    ): Notification {
        // Tapping the success notification opens the file browser at path.
        val browserIntent = createBrowserIntent(path)
        val pendingIntent = getActivityPendingIntent(context, browserIntent)
        return NotificationCompat.Builder(context, DOCUMENT_DOWNLOAD_SUCCESS_CHANNEL_ID).apply {
            setSmallIcon(DrawableResources.ic_launcher_filemanager)
            setPriority(NotificationCompat.PRIORITY_DEFAULT)
            setContentTitle(message)
            setContentText(description)
            setAutoCancel(true)
            setContentIntent(pendingIntent)
        }.build()
    }

    /**
     * With its defaults, this creates the downloading channel at high importance. The call is
     * idempotent by id: if the channel exists, different name, importance or mute settings are
     * ignored.
     */
    fun createChannel(
        channelId: String = DOCUMENT_DOWNLOAD_CHANNEL_ID,
        channelName: String = ResourceUtils2.getStringRes(
            FileManagerStringIds.cloud_docs
        ),
        channelImportance: Int = NotificationManager.IMPORTANCE_HIGH,
        isMute: Boolean = false,
    ) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (!hasChannel(manager, channelId)) {
            val channel = NotificationChannel(channelId, channelName, channelImportance)
            if (isMute) {
                // A muted channel has its sound cleared at creation; this cannot be changed later
                // through this method, because existing channels are skipped.
                channel.setSound(null, null)
            }
            manager.createNotificationChannel(channel)
        }
    }

    private fun createOpenPelnoToIntent(tasks: ArrayList<DownloadTaskInfo>): Intent? {
        // With no tasks there is no category to open, so the method returns null.
        if (tasks.size < 1) {
            FileLogger.debug(TAG, "createOpenPelnoToIntent -> failure task less than one")
            return null
        }
        val firstTask = tasks[0]
        // The action depends on the FeatureCompat flags: either flag gives the thirddrive action,
        // otherwise the DRIVE_DOWNLOAD action is used.
        val action = if (FeatureCompat.isFlagYEnabled() || FeatureCompat.isFlagVEnabled()) {
            "oplus.intent.action.filemanager.thirddrive"
        } else {
            "oplus.intent.action.DRIVE_DOWNLOAD"
        }
        FileLogger.debug(TAG, "createOpenPelnoToIntent -> action: $action")
        return Intent(action).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Only the first task's category is used, even when several tasks failed.
            putExtra("file_drive_type", firstTask.category)
            putExtra("start_file_cloud_drive", true)
            putExtra("is_authorizing", true)
            // setPackage limits which activity the intent can resolve to, so it stays within this
            // app's package.
            setPackage(MyApplication.appContext.packageName)
        }
    }

    private fun getServicePendingIntent(context: Context, serviceIntent: Intent): PendingIntent {
        return PendingIntent.getService(
            context,
            0,
            serviceIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }

    private fun getActivityPendingIntent(
        context: Context,
        activityIntent: Intent
    ): PendingIntent {
        // The request code comes from the intent's URI hash. Success intents for different paths
        // then usually get separate PendingIntents, so FLAG_UPDATE_CURRENT does not overwrite one
        // path's extras with another's.
        return PendingIntent.getActivity(
            context,
            activityIntent.toUri(0).hashCode(),
            activityIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }

    private fun getImmutableActivityPendingIntent(
        context: Context,
        activityIntent: Intent
    ): PendingIntent {
        // The immutable flag stops the receiver from filling in extras; request code 0 means each
        // new failure replaces the previous authorize intent.
        return PendingIntent.getActivity(
            context,
            0,
            activityIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun buildProgressNotification(
        fileName: String,
        progress: Int,
        success: Int,
        total: Int,
    ): Notification {
        val cancelIntent = DownloadDispatcher.createCancelIntent(context)
        val pendingIntent = getServicePendingIntent(context, cancelIntent)
        // Progress goes on the downloading channel, which this method does not create.
        return NotificationCompat.Builder(context, DOCUMENT_DOWNLOAD_CHANNEL_ID).apply {
            setSmallIcon(DrawableResources.ic_launcher_filemanager)
            addAction(
                DrawableResources.ic_launcher_filemanager,
                context.getString(FileManagerStringIds.button_cancel_text),
                pendingIntent
            )
            setContentTitle(
                context.getString(
                    FileManagerStringIds.downloading_with_progress,
                    success,
                    total,
                    fileName
                )
            )
            setPriority(NotificationCompat.PRIORITY_DEFAULT)
            // Ongoing and not auto-cancelled, so the user cannot swipe it away; it goes only
            // through cancelDownloadingNotification.
            setAutoCancel(false)
            setOngoing(true)
            // The maximum is 100, so progress is read as a percentage; for example, 45 shows a bar
            // that is 45% full.
            setProgress(100, progress, false)
        }.build()
    }

    private fun generateNotificationId(): Int {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val activeNotifications = manager.activeNotifications
        // The candidate id is 1003 plus the number of active notifications. One pass over the list
        // bumps it by 13 each time an active id equals the current candidate. Example: with active
        // ids [1005, 1018] in that order, the start is 1005, which becomes 1018 and then 1031.
        var id = 1000 + 3 + activeNotifications.size
        for (n in activeNotifications) {
            if (n.id == id) {
                id += 13
            }
        }
        return id
    }

    private fun isNotificationActive(notificationId: Int): Boolean {
        // activeNotifications lists only this app's posted notifications, so the check tells
        // whether the user still sees that success notification.
        val manager =
            context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val activeNotifications = manager.activeNotifications
        for (n in activeNotifications) {
            FileLogger.debug(TAG, "notificationListContains -> ${n.id}")
            if (n.id == notificationId) {
                return true
            }
        }
        return false
    }

    private fun postNotification(notificationId: Int, notification: Notification) {
        // Without notification permission the notification is dropped silently and nothing is
        // logged.
        if (PermissionUtils.hasNotificationPermission(context)) {
            runCatching {
                NotificationManagerCompat.from(context).notify(notificationId, notification)
            }.onFailure {
                FileLogger.error(TAG, "notifyNotification -> error cause ${it.message}")
            }
        }
    }

    private fun createBrowserIntent(path: String): Intent {
        return Intent("oplus.intent.action.filemanager.BROWSER_FILE").apply {
            // The explicit component sends the intent straight to that activity, with CurrentDir
            // set to the path.
            setComponent(
                ComponentName(
                    "com.coloros.filemanager",
                    "com.oplus.filebrowser.FileBrowserActivity"
                )
            )
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("CurrentDir", path)
        }
    }

    /**
     * 通知下载失败
     * @param filePaths 下载失败的路径
     * @param failureDownloadTasks 下载失败的 task
     */
    fun notifyDownloadFailure(filePaths: List<String>, failureDownloadTasks: ArrayList<DownloadTaskInfo>) {
        // An empty list posts nothing and leaves any earlier failure notification in place.
        if (filePaths.isEmpty()) {
            return
        }
        val firstName = FilenameUtils.getName(filePaths[0])
        val failureSize = filePaths.size
        // One failure names the file. Several failures use a plural string built from the first
        // file name and the count; for example, 3 failures give the quantity string with firstName
        // and 3.
        val message = if (failureSize == 1) {
            context.getString(FileManagerStringIds.download_failure, firstName)
        } else {
            FileManagerUtils.applyDirectionMark(
                context.resources.getQuantityString(
                    StringResources.download_part_failure,
                    failureSize,
                    firstName,
                    failureSize
                ), 3
            )
        }
        // Reusing the fixed id replaces any failure notification that is already showing.
        postNotification(NOTIFY_ID_DOWNLOAD_FAILURE, buildFailureNotification(message, failureDownloadTasks))
    }

    /**
     * 通知下载进度
     * @param fileName 正在下载文件的 name
     * @param progress 总进度
     * @param success 已成功的文件个数
     * @param total 文件总个数
     */
    fun showProgressNotification(fileName: String, progress: Int, success: Int, total: Int) {
        // Each call replaces the single progress notification in place, because the id is fixed.
        postNotification(NOTIFY_ID_DOWNLOADING, buildProgressNotification(fileName, progress, success, total))
    }

    fun showDownloadSuccessNotification(filename: String, filePath: String) {
        // A blank name or path posts nothing and leaves the map unchanged.
        if (filename.isEmpty() || filePath.isEmpty()) {
            return
        }
        FileLogger.debug(TAG, "showDownloadSuccessNotification -> filename = $filename")
        // An existing record for this path is updated, keeping its id; otherwise a new one is
        // made. Example: the first success for a path gives count 1 with a new id. A second
        // success while that notification is still visible gives count 2 and reposts it under the
        // same id with the plural message. If the user dismissed it in between, the count goes
        // back to 1 but the old id is kept.
        val info = if (pendingSuccessInfos.containsKey(filePath)) {
            pendingSuccessInfos[filePath]?.run {
                FileLogger.debug(TAG, "showDownloadSuccessNotification -> curr info = $this")
                updateDownloadSuccessNotification(this, filename)
            } ?: createDownloadSuccessInfo(filePath, filename)
        } else {
            createDownloadSuccessInfo(filePath, filename)
        }
        FileLogger.debug(TAG, "showDownloadSuccessNotification -> info = $info")
        pendingSuccessInfos[filePath] = info

        // Only the id is passed, so the success channel gets the default name, high importance and
        // sound.
        createChannel(DOCUMENT_DOWNLOAD_SUCCESS_CHANNEL_ID)
        // The description shows the file's virtual path, formatted for right-to-left layouts.
        val pathDesc = FileManagerUtils.formatPathRtl(
            FileManagerUtils.getVirtualPath(context, filePath)
        )
        val successCount = info.successCount
        // A count of 1 names only the latest file; higher counts use the plural string with the
        // latest name and the count.
        val message = if (successCount == 1) {
            context.getString(FileManagerStringIds.download_success, filename)
        } else {
            FileManagerUtils.applyDirectionMark(
                context.resources.getQuantityString(
                    StringResources.download_part_success,
                    successCount,
                    filename,
                    successCount
                ), 3
            )
        }
        val notification = buildSuccessNotification(filePath, message, pathDesc)
        // Posting under the record's id replaces that path's earlier success notification instead
        // of adding another.
        postNotification(info.notificationId, notification)
    }

    private fun updateDownloadSuccessNotification(
        info: DownloadSuccessNotificationInfo,
        filename: String
    ): DownloadSuccessNotificationInfo {
        FileLogger.debug(
            TAG,
            "updateDownloadSuccessNotification -> info = $info"
        )
        // The count grows only while the old notification is still on screen; once it is gone,
        // counting starts again from 1.
        if (isNotificationActive(info.notificationId)) {
            FileLogger.debug(TAG, "updateDownloadSuccessNotification -> contains = true")
            info.currName = filename
            info.successCount++
        } else {
            FileLogger.debug(TAG, "updateDownloadSuccessNotification -> contains = false")
            info.currName = filename
            info.successCount = 1
        }
        return info
    }
}
