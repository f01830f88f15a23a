/*
 * Runs one drive download through a DriveRepository. A listener passed to downloadFile records
 * failure and an error code in local variables and forwards new progress values. The result is
 * built from those variables right after downloadFile returns, so only callbacks made before then
 * count. Each onError also sends a "download_drive_file_fail" event tagged with the repository's
 * source. cancel hands off to the repository.
 */
package com.oplus.filemanager.melvirex.download

import com.velvatra.common.AppContext
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.SettingsUtils
import com.oplus.filemanager.melvirex.data.repository.DocumentDownloadErrorCode
import com.oplus.filemanager.melvirex.data.repository.tencent.TencentFileDriveRepository
import drive.DriveRepository

class DocumentDownload(private val repository: DriveRepository) {

    /** 返回下载的结果，True表示下载成功 */
    suspend fun download(
        info: DownloadTaskInfo,
        onProgress: (Int) -> Unit
    ): DownloadResult {
        // Stays true unless onError or onStop runs.
        var isSuccess = true
        var errorCode = 0
        // Returns before any progress is reported or the repository is called.
        if (info.fileId.isEmpty()) {
            return DownloadResult(false)
        }
        var progress = 0;
        onProgress.invoke(0)
        repository.downloadFile(info.fileId, info.targetPath, info.exportType, object :
            DownloadListener {
            override fun onError(error: DocumentDownloadErrorCode) {
                Logger.i(TAG, "onError -> error = ${error}")
                isSuccess = false
                errorCode = error.value
                reportDownloadError(error.description)
            }

            override fun onProgressChange(element: Int) {
                Logger.i(TAG, "onProgressChange -> progress = ${element}")
                // Starting from 0, the reports 0, 30, 30, 50, 120 forward only 30 and 50.
                if (progress != element && element <= 100) {
                    progress = element
                    onProgress.invoke(element)
                }
            }

            override fun onStop() {
                Logger.i(TAG, "onStop")
                // errorCode stays 0 here unless onError ran earlier.
                isSuccess = false
            }

        })
        return DownloadResult(isSuccess, errorCode)
    }

    private fun reportDownloadError(error: String) {
        val sourceType: String =
            if (repository is TencentFileDriveRepository) "tencent" else "kingssoft"

        val params: HashMap<String?, String?> = HashMap<String?, String?>()
        params["file_source"] = sourceType
        params["error"] = error
        // Each failure is reported as one event.
        params["count"] = "1"
        SettingsUtils.reportEvent(
            AppContext.getContext(), "download_drive_file_fail", params
        )
    }

    fun cancel() {
        repository.cancelDownloads()
    }

    companion object {
        const val TAG = "DocumentDownload"
    }
}
