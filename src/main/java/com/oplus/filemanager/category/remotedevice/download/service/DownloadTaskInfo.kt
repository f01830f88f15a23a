/*
 * Describes one remote download: source paths, each paired with a Long, a destination folder, and
 * a mutable task id and notification intent. localPaths maps each source to the file name under
 * destPath. For example, "/a/b/c.txt" with destPath "/dl" gives "/dl/c.txt".
 */
package com.oplus.filemanager.category.remotedevice.download.service

import android.app.PendingIntent
import android.content.Context
import androidx.annotation.Keep
import remote.download.notify.DownloadNotifyManager
import java.io.File

@Keep
data class DownloadTaskInfo(
    var deviceId: String,
    val downloadFiles: ArrayList<Pair<String, Long>>,
    val destPath: String,
    val code: Int = 78,
    var taskId: Int = -1,
    var pendingIntent: PendingIntent? = null
) {
    /**
     * Two sources with the same file name map to the same local path.
     */
    fun localPaths(): List<String> {
        return downloadFiles.map {
            File(it.first).run {
                File(destPath, name).absolutePath
            }
        }
    }

    fun paths(): List<String> {
        return downloadFiles.map {
            it.first
        }
    }

    companion object {
        /**
         * The request code is fixed at 0, so calls with intents equal under Intent.filterEquals
         * share one PendingIntent. FLAG_UPDATE_CURRENT replaces its extras with the latest ones.
         */
        fun createActivityPendingIntent(context: Context, path: String): PendingIntent {
            return PendingIntent.getActivity(
                context, 0, DownloadNotifyManager.buildViewFileIntent(path),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
    }
}
