package app.download2

import android.os.Bundle
import com.oplus.filemanager.melvirex.download.DownloadTaskInfo

/**
 * Reads the download request that DownloadDispatcher.enqueueDownload puts in the service intent.
 */
object DownloadRequestParser {

    fun parseDownloadTaskInfo(extras: Bundle?): DownloadTaskInfo? {
        if (extras == null) {
            return null
        }
        return DownloadTaskInfo(
            category = extras.getInt("source_type"),
            fileId = extras.getString("fileId") ?: "",
            targetPath = extras.getString("targetPath") ?: "",
            exportType = extras.getString("EXPORT_TYPE")
        )
    }
}
