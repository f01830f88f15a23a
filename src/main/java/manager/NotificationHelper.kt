package manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.oplus.filemanager.R
import com.oplus.openanyfile.preview.service.OpenFileService
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import model.TaskInfo

/**
 * The notifications of preview tasks: the foreground one while a preview is prepared or a copy
 * saved, and a task's status, which offers a retry through OpenFileService when it failed.
 */
class NotificationHelper private constructor() {

    private val context: Context get() = MyApplication.getAppContext()

    private val manager: NotificationManager
        get() = context.getSystemService(NotificationManager::class.java)

    private fun builder(task: TaskInfo, textRes: Int): NotificationCompat.Builder {
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.preview_notify_channel), NotificationManager.IMPORTANCE_LOW)
        )
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_filemanager)
            .setContentTitle(task.fileName)
            .setContentText(context.getString(textRes))
    }

    fun buildDownloadNotification(task: TaskInfo): Notification =
        builder(task, R.string.preview_notify_saving).setProgress(100, task.progress, false).build()

    fun buildPreviewNotification(task: TaskInfo): Notification =
        builder(task, R.string.preview_notify_preparing).setProgress(0, 0, true).build()

    fun buildStatusNotification(task: TaskInfo): Notification = when (task.state) {
        TaskInfo.STATE_READY -> builder(task, R.string.preview_notify_ready).setAutoCancel(true).build()
        TaskInfo.STATE_FAILED -> builder(task, R.string.preview_notify_failed)
            .setContentIntent(retryIntent(task)).setAutoCancel(true).build()
        else -> buildPreviewNotification(task)
    }

    /** Posts the task's status under its notification id (a task without one gets an id from its path). */
    fun notify(task: TaskInfo) {
        if (task.notificationId <= 0) {
            task.notificationId = (task.path.hashCode() and Int.MAX_VALUE) + 1
        }
        try {
            manager.notify(task.notificationId, buildStatusNotification(task))
        } catch (e: SecurityException) {
            FileLogger.error(TAG, "notify: ${e.message}")
        }
    }

    fun cancel(notificationId: Int) {
        manager.cancel(notificationId)
    }

    private fun retryIntent(task: TaskInfo): PendingIntent {
        val intent = Intent(context, OpenFileService::class.java)
            .putExtra("extra_operation", OPERATION_PREVIEW_RETRY)
            .putExtra("extra_task_id", task.taskId)
            .putExtra("extra_path", task.path)
            .putExtra("extra_notification_id", task.notificationId)
        return PendingIntent.getService(
            context, task.notificationId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    companion object {
        private const val TAG = "NotificationHelper"
        private const val CHANNEL_ID = "open_any_file"
        private const val OPERATION_PREVIEW_RETRY = 3
        private val shared by lazy { NotificationHelper() }

        fun getInstance(): NotificationHelper = shared
    }
}
