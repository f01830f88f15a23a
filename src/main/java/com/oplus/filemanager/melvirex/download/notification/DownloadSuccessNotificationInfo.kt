/*
 * Data for a notification shown after files download successfully.
 */
package com.oplus.filemanager.melvirex.download.notification

import androidx.annotation.Keep

/**
 * Download file success notification.
 */
@Keep
data class DownloadSuccessNotificationInfo(
    var notificationId: Int,
    var path: String,
    var currName: String,
    var successCount: Int
) {
    /**
     * path is left out of the text.
     */
    override fun toString(): String {
        return "DownloadSuccessNotificationInfo(notificationId=$notificationId, currName='$currName', successCount=$successCount)"
    }
}
