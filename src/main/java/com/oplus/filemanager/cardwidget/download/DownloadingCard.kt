/*
 * Builds the card content for a download in progress. It passes the current progress to the base
 * card, sets the icon from the file paths, a fixed downloading title and a plural subtitle from
 * count.
 */
package com.oplus.filemanager.cardwidget.download

import androidx.annotation.Keep
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.oplus.filemanager.interfaze.remotedevice.DownloadTransferCard
import app.fileutil.getOverlayForPaths

@Keep
class DownloadingCard constructor(
    val taskId: Int,
    progress: Int,
    files: List<String>,
    val count: Int,
) : DownloadTransferCard(1, progress, files) {

    init {
        fileIcon = getOverlayForPaths(files)
        val resources = MyApplication.getContext().resources
        val titleText = resources.getString(FileManagerStringIds.downloading_dialog_title)
        title = titleText
        // count selects the plural form and also fills in the number, so count 1 gives the
        // singular wording.
        val subTitleText = resources.getQuantityString(StringResources.download_file_count, count, count)
        subTitle = subTitleText
    }

    override fun pageId() = "pages/downloading"
}
