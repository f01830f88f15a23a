/*
 * Builds the card content for a finished download. On construction it sets the icon from the file
 * paths, a fixed success title and a plural subtitle from count, and names its page for the
 * Seedling options.
 */
package com.oplus.filemanager.cardwidget.download

import androidx.annotation.Keep
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.oplus.filemanager.interfaze.remotedevice.DownloadTransferCard
import app.fileutil.getOverlayForPaths

@Keep
class DownloadCompleteCard constructor(
    files: List<String>,
    val count: Int,
    val destPath: String,
) : DownloadTransferCard(1, 100, files) {

    init {
        fileIcon = getOverlayForPaths(files)
        val resources = MyApplication.getContext().resources
        val titleText = resources.getString(FileManagerStringIds.download_success_notify)
        title = titleText
        // count both picks the plural form and fills in the number, so count 3 gives the plural
        // wording formatted with 3.
        val subTitleText = resources.getQuantityString(StringResources.downloaded_file_count, count, count)
        subTitle = subTitleText
    }

    override fun pageId() = "pages/download_completed"
}
