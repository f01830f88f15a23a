/*
 * Builds the card content for a failed download. The icon comes from the file paths, the title is
 * a fixed failure string and the subtitle is the failMsg passed in, unchanged.
 */
package com.oplus.filemanager.cardwidget.download

import androidx.annotation.Keep
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.oplus.filemanager.interfaze.remotedevice.DownloadTransferCard
import app.fileutil.getOverlayForPaths

@Keep
class DownloadFailCard constructor(
    files: List<String>,
    val failMsg: String,
) : DownloadTransferCard(3, 0, files) {

    init {
        fileIcon = getOverlayForPaths(files)
        val resources = MyApplication.getContext().resources
        val titleText = resources.getString(FileManagerStringIds.download_failure_toast)
        title = titleText
        val subTitleText = failMsg
        subTitle = subTitleText
    }

    override fun pageId() = "pages/download_fail"
}
