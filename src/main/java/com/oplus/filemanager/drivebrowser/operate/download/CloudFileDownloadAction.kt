/*
 * Downloads exactly one cloud file into targetPath in one of two modes. With storage permission
 * the work is handed to DocumentDownloadDispatcher and the observer only learns that it moved to
 * the background. Without it the file is downloaded on the calling thread inside runBlocking,
 * behind a cancellable progress dialog, to a unique local path, with progress, success or a
 * failure code reported through notifyObserver. tempFilePath is shared between the synchronous
 * path and onDestroy: it holds the destination while a download may be running and is cleared on
 * success, so destroying the action cancels and cleans up only an unfinished download.
 */
package com.oplus.filemanager.drivebrowser.operate.download

import androidx.lifecycle.LifecycleOwner as s_2
import com.velvatra.common.AppContext
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.ResourceUtils
import com.velvatra.common.utils.StoragePermissionUtil
import app.fileaction2.BaseFileAction
import com.velvatra.fileoperate.base.FileActionObserver
import com.oplus.filemanager.drivebrowser.R
import com.oplus.filemanager.drivebrowser.data.api.KDocsFileDriveService
import com.oplus.filemanager.drivebrowser.data.api.TencentFileDriveService
import com.oplus.filemanager.drivebrowser.data.model.tencent.DocumentListItem
import com.oplus.filemanager.drivebrowser.data.repository.DocumentDownloadErrorCode
import com.oplus.filemanager.drivebrowser.data.repository.calviro.CalviRoFileDriveRepository
import com.oplus.filemanager.drivebrowser.data.repository.tencent.TencentFileDriveRepository
import com.oplus.filemanager.drivebrowser.download.DocumentDownload
import com.oplus.filemanager.drivebrowser.download.DocumentDownloadDispatcher
import com.oplus.filemanager.drivebrowser.download.DownloadTaskInfo
import com.oplus.filemanager.drivebrowser.ui.CloudFile
import kotlinx.coroutines.runBlocking
import urls.KDocsUrls
import java.io.File

class CloudFileDownloadAction(
    lifecycle: s_2,
    private val sourceType: Int,
    private val files: ArrayList<CloudFile>,
    private val targetPath: String
) :
    BaseFileAction<SnapshotRequest>(lifecycle) {

    /**
     * Empty at start, the chosen destination once syncDownload picks one, and null after success,
     * which onDestroy reads as nothing left to cancel.
     */
    private var tempFilePath: String? = ""

    /**
     * Set only on the synchronous path, so onDestroy can cancel the running download.
     */
    private var download: DocumentDownload? = null

    private var progress: Long = 0L

    /**
     * After success nothing happens; otherwise the running download is cancelled and
     * DOWNLOAD_CANCELLED is reported through the failure path, which also removes a partly written
     * file.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (tempFilePath == null) return
        download?.cancel()
        onDealFilesEnd(false, DOWNLOAD_CANCELLED)
    }

    override fun execute(): Boolean {
        // An empty list or several files return false without notifying the observer.
        if (files.size != 1) {
            Logger.debug("CloudFileDownloadAction", "more than download limit number.")
            return false
        }
        return chooseDownloadMode(files[0])
    }

    /**
     * Returns at once; this action then receives no progress or result for the file, only
     * STATE_TRANSFER_BACKGROUND.
     */
    private fun asyncDownload(item: CloudFile): Boolean {
        Logger.debug("CloudFileDownloadAction", "asyncDownload -> item = $item")
        val fileId = item.fileId()
        val exportType = item.exportType()
        val destPath = targetPath + File.separator + localFileName(item)
        DocumentDownloadDispatcher.startDownload(AppContext.getContext(), sourceType, fileId, exportType, destPath)

        notifyObserver(STATE_TRANSFER_BACKGROUND)
        return true
    }

    /**
     * Keeps only the part after the last separator, so "a/b/report" gives "report", and turns "."
     * or ".." into "_" or "__" so the name cannot point at the current or parent directory.
     */
    private fun localFileName(item: CloudFile): String {
        val name = item.fileName().substringAfterLast(File.separatorChar)
        return if (name == "." || name == "..") name.replace('.', '_') else name
    }

    private fun dealFileProgressChanged(process: Long) {
        Logger.debug("CloudFileDownloadAction", "dealFileProgressChanged -> progress = $process")
        this.progress = process
        notifyObserver(STATE_DOWNLOAD_PROGRESS, this.progress.toInt())
    }

    /**
     * The permission check alone decides between background and synchronous download.
     */
    private fun chooseDownloadMode(item: CloudFile): Boolean {
        return if (StoragePermissionUtil.hasStoragePermission(AppContext.getContext())) {
            asyncDownload(item)
        } else {
            syncDownload(item)
        }
    }

    /**
     * Picks the repository by sourceType, with the cast relying on the service matching that
     * category, and blocks in runBlocking until the download ends.
     */
    private fun onDealFile(item: CloudFile, destPath: String, exportType: String?) {
        val driveService = KDocsUrls.getDriveService(sourceType)
        // 2052 is the Tencent docs category, everything else goes to CalviRo
        val repository = if (sourceType == 2052) {
            TencentFileDriveRepository(driveService as TencentFileDriveService)
        } else {
            CalviRoFileDriveRepository(driveService as KDocsFileDriveService)
        }
        download = DocumentDownload(repository)
        runBlocking {
            val downloadTaskInfo = DownloadTaskInfo()
            downloadTaskInfo.category = sourceType
            downloadTaskInfo.fileId = item.fileId()
            downloadTaskInfo.exportType = exportType
            downloadTaskInfo.targetPath = destPath

            val downloadResult = download?.download(downloadTaskInfo) { dealFileProgressChanged(it.toLong()) }
            // A missing result counts as failure; the code only matters then, NO_SPACE_LEFT when
            // the error code means storage ran out and DOWNLOAD_FAILED otherwise, including the
            // default 0.
            val errorCode = downloadResult?.errorCode ?: 0
            val code = if (DocumentDownloadErrorCode.isNoSpaceLeft(errorCode)) NO_SPACE_LEFT else DOWNLOAD_FAILED
            onDealFilesEnd(downloadResult?.success ?: false, code)
        }
    }

    private fun onDealFilesEnd(isSuccess: Boolean, code: Int) {
        Logger.debug("CloudFileDownloadAction", "onDealFilesEnd")
        // Clearing tempFilePath here stops a later onDestroy from cancelling the finished download
        // and deleting its file.
        if (isSuccess) {
            tempFilePath = null
            notifyObserver(STATE_DOWNLOAD_SUCCESS, targetPath)
        } else {
            // An exception from delete is only logged, so STATE_DOWNLOAD_FAIL is still sent.
            tempFilePath?.let { path ->
                File(path).takeIf { it.exists() }?.let { file ->
                    runCatching { file.delete() }.onFailure {
                        Logger.warn("CloudFileDownloadAction", "onDealFilesEnd -> delete temp file failure")
                    }
                }
            }
            notifyObserver(STATE_DOWNLOAD_FAIL, code)
        }
    }

    private fun syncDownload(item: CloudFile): Boolean {
        Logger.debug("CloudFileDownloadAction", "syncDownload -> item = $item")
        notifyObserver(
            STATE_SHOW_PERFORM_CANCEL_DIALOG,
            FileActionObserver.ProgressDialogBean(
                ResourceUtils.getString(R.string.downloading_dialog_title),
                false,
                progress.toInt()
            )
        )

        // The extension becomes the file suffix, while the export type converted here is what the
        // service is asked to produce.
        val tempExportType = DocumentListItem.obtainExtensionByExportType(item.exportType())
        val fileExtension = tempExportType?.let { ".$it" }
        val exportType = DocumentListItem.obtainExportType(item.exportType())

        Logger.debug("CloudFileDownloadAction",
            "syncDownload -> fileExtension = $fileExtension ; targetExportType = $exportType")

        val localName = localFileName(item)

        // Returns targetPath/localName plus suffix, or a unique path from FileUtils2 when that
        // file exists, falling back to the existing path if none comes back; this.targetPath is
        // the class property, because the local val shadows it. For example, "report" with ".docx"
        // gives targetPath/report.docx.
        fun checkFilePath(path: String): String {
            val file = File(targetPath, localName + path)
            val targetPath = file.absolutePath
            if (file.exists()) {
                Logger.debug("CloudFileDownloadAction", "syncDownload -> destFile already exists.")
                return FileUtils2.getUniqueFilePath(this.targetPath, localName, path) ?: targetPath
            }
            return targetPath
        }

        // With no known extension the bare local name is used.
        fileExtension?.let {
            tempFilePath = checkFilePath(it)
        } ?: run {
            tempFilePath = checkFilePath("")
        }

        // tempFilePath was just assigned a non-null path, so the download always starts here.
        tempFilePath?.let { onDealFile(item, it, exportType) }

        // Always true. The real outcome is reported through notifyObserver().
        return true
    }

    companion object {
        private const val STATE_TRANSFER_BACKGROUND = 100
        private const val STATE_DOWNLOAD_PROGRESS = -2001
        private const val STATE_SHOW_PERFORM_CANCEL_DIALOG = -2000
        private const val STATE_DOWNLOAD_SUCCESS = -1000
        private const val STATE_DOWNLOAD_FAIL = -1001
        private const val DOWNLOAD_CANCELLED = 7
        private const val DOWNLOAD_FAILED = 8
        private const val NO_SPACE_LEFT = 9
    }
}
