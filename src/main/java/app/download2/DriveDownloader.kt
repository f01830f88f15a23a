/*
 * Wraps a PelnoToApi repository so one export-and-download can run with deduplicated progress
 * reports, can be cancelled by clearing the repository cache, and logs failures as statistics
 * events. The listener callbacks write into local variables of download, which packs them into the
 * returned DownloadResult.
 */
package app.download2

import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StatisticsUtils
import com.oplus.filemanager.melvirex.data.repository.DocumentDownloadErrorCode
import com.oplus.filemanager.melvirex.download.DownloadResult
import com.oplus.filemanager.melvirex.download.DownloadTaskInfo
import tencent.drive.TencentFileDriveRepository
import pelnoto.PelnoToApi

/**
 * Runs one export-and-download through the PelnoToApi and folds its listener callbacks into a
 * single DownloadResult, plus percent reports.
 */
class DriveDownloader(private val repository: PelnoToApi) {

    private fun logFailure(msg: String) {
        // Any repository that is not a TencentFileDriveRepository gets the other source label.
        val source = if (repository is TencentFileDriveRepository) "tencent" else "kingssoft"
        val params = HashMap<String, String>()
        params["file_source"] = source
        params["error"] = msg
        params["count"] = "1"
        StatisticsUtils.reportMapEvent(MyApplication.appContext, "download_drive_file_fail", params)
    }

    fun cancel() {
        repository.clearCache()
    }

    suspend fun download(info: DownloadTaskInfo, report: (Int) -> Unit): DownloadResult {
        var success = true
        var lastError = 0

        // An empty file id fails at once, without calling the repository or reporting any
        // progress.
        if (info.fileId.length == 0) {
            return DownloadResult(false)
        }

        var lastPercent = 0
        // Callers always see 0 first, which also seeds the duplicate check in onProgress.
        report(lastPercent)

        repository.exportAndDownload(
            info.fileId, info.targetPath, info.exportType ?: "",
            object : DocumentDownloadListener {
                override fun onError(error: DocumentDownloadErrorCode) {
                    FileLogger.debugWithTag(
                        "DocumentDownload",
                        "onError -> error = ${error.toString()}"
                    )
                    success = false
                    // If several errors arrive, only the most recent error code is kept.
                    lastError = error.value
                    logFailure(error.description)
                }

                override fun onProgress(percent: Int) {
                    FileLogger.debugWithTag(
                        "DocumentDownload",
                        "onProgressChange -> progress = $percent"
                    )
                    // Skips repeats and values above 100: after the initial 0, a sequence of 40,
                    // 40, 120, 55 reports only 40 and 55.
                    if (lastPercent == percent || percent > 100) {
                        return
                    }
                    lastPercent = percent
                    report(percent)
                }
                override fun onComplete() {
                    FileLogger.debugWithTag("DocumentDownload", "onStop")
                    success = false
                }
            }
        )
        // The flags are read once exportAndDownload returns, so only callbacks delivered before
        // then shape the result.
        return DownloadResult(success, lastError)
    }
}
