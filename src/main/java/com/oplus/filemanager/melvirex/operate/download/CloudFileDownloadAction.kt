/*
 * Downloads one cloud-drive item into a local folder and reports each stage to observers through
 * notifyObserver codes. doInBackground accepts a single item and hands it to internalDownload.
 * internalDownload checks through the repository that the file exists, then either enqueues the
 * item with DownloadDispatcher when notification permission is granted, or downloads it in place.
 * The in-place path picks a free file name, runs DriveDownloader while forwarding progress, and
 * ends in onDealFilesEnd, which either triggers a media scan or deletes the partial file.
 * Dismissing the action cancels a running downloader and ends with failure.
 */
package com.oplus.filemanager.melvirex.operate.download

import androidx.lifecycle.LifecycleOwner
import app.docs.CalviRoApi
import app.docs.TencentDocsApi
import app.download2.DriveDownloader
import app.drive.network.DriveNetworkHelper
import app.fileaction2.BaseFileAction
import app.fileaction2.BaseFileActionObserver
import pelnoto.PelnoToApi
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.ResourceUtils2
import com.velvatra.fileoperate.MediaScanBatchNotifier
import com.oplus.filemanager.melvirex.data.model.tencent.DocumentListItem
import com.oplus.filemanager.melvirex.data.repository.DocumentDownloadErrorCode
import com.oplus.filemanager.melvirex.download.DownloadDispatcher
import com.oplus.filemanager.melvirex.download.DownloadTaskInfo
import com.oplus.filemanager.melvirex.ui.DriveItem
import calviro.remote.CalviRoFileDriveRepository
import kotlinx.coroutines.runBlocking
import org.apache.commons.io.FilenameUtils
import tencent.drive.TencentFileDriveRepository
import java.io.File

class CloudFileDownloadAction(
    private val repository: PelnoToApi,
    lifecycle: LifecycleOwner,
    private val category: Int,
    private val files: ArrayList<DriveItem>,
    targetPath: String
) :
    BaseFileAction(lifecycle) {

    /**
     * Holds the last value reported by the downloader; syncDownload seeds its progress dialog from
     * it, so a first run starts at 0.
     */
    private var progress: Long = 0L
    /**
     * Set only by runDownloadTask, so it stays null on the enqueued path and notifyDismissed then
     * has nothing to cancel.
     */
    private var downloader: DriveDownloader? = null

    companion object {
        private const val TAG = "CloudFileDownloadAction"
    }

    /**
     * Built on first use, so the media-scan notifier is only created once a download succeeds.
     */
    private val fileOperateLazy: Lazy<MediaScanBatchNotifier> =
        lazy { MediaScanBatchNotifier("_download") }
    private val fileOperate: MediaScanBatchNotifier
        get() = fileOperateLazy.value

    private val targetPath: String
    /**
     * Holds the path of a file this action is about to create, which onDealFilesEnd deletes on
     * failure; it is null when the target already existed, so an existing file is not removed.
     */
    private var tempFilePath: String? = ""

    init {
        this.targetPath = targetPath
    }

    /**
     * Cancels any in-flight download and reports failure with error id 7, for which the observer
     * shows no toast.
     */
    override fun notifyDismissed() {
        super.notifyDismissed()
        downloader?.cancel()
        onDealFilesEnd(false, 7)
    }

    /**
     * Any list size other than one, including an empty list, returns false without notifying
     * observers.
     */
    override fun doInBackground(): Boolean {
        return if (files.size != 1) {
            FileLogger.debugWithTag(TAG, "more than download limit number.")
            false
        } else {
            val item = files[0]
            internalDownload(item)
        }
    }

    /**
     * Returns at once after enqueueing. The destination keeps only the name part of the title,
     * with no export extension added, and code 100 with true is sent as the check result.
     */
    fun asyncDownload(item: DriveItem): Boolean {
        FileLogger.debugWithTag(TAG, "asyncDownload -> item = $item")
        val fileId = item.id
        val mimeType = item.type
        
        val destPath = targetPath + File.separator + FilenameUtils.getName(item.title)
        
        val context = MyApplication.getContext()
        DownloadDispatcher.enqueueDownload(context, category, fileId, mimeType, destPath)
        notifyObserver(100, true)
        return true
    }

    /**
     * Stores the latest value and forwards it as an Int under code -2001 for the dialog opened by
     * syncDownload.
     */
    private fun dealFileProgressChanged(progress: Long) {
        FileLogger.debugWithTag(TAG, "dealFileProgressChanged -> progress = $progress")
        this@CloudFileDownloadAction.progress = progress
        notifyObserver(
            -2001,
            this@CloudFileDownloadAction.progress.toInt()
        )
    }

    /**
     * Blocks the background thread on the existence check; a false result sends code 100 with
     * false to the observer's onAuthResult and stops before any download.
     */
    fun internalDownload(item: DriveItem): Boolean {
        val authInfo = runBlocking { repository.fileExists(item.id) }
        if (!authInfo) {
            FileLogger.infoWithTag(TAG, "internalDownload check not auth")
            notifyObserver(100, false)
            return false
        } else {
            // With notification permission the dispatcher runs the download in the background;
            // without it, the download runs synchronously behind a progress dialog.
            return if (PermissionUtils.hasNotificationPermission(MyApplication.getContext())) {
                asyncDownload(item)
            } else {
                syncDownload(item)
            }
        }
    }

    /**
     * Blocks until DriveDownloader returns, then calls onDealFilesEnd whatever the outcome.
     */
    fun runDownloadTask(item: DriveItem, destPath: String, exportType: String?) {
        val baseService = DriveNetworkHelper.getServiceFor(category)
        // 2052 is the Tencent Docs category, everything else goes through CalviRo
        val repository = if (category == 2052) {
            TencentFileDriveRepository(baseService as TencentDocsApi)
        } else {
            CalviRoFileDriveRepository(baseService as CalviRoApi)
        }

        // Kept in the field so notifyDismissed can cancel it while runBlocking below is waiting.
        downloader = DriveDownloader(repository)
        runBlocking {
            val task = DownloadTaskInfo().apply {
                this.category = this@CloudFileDownloadAction.category
                this.fileId = item.id
                this.exportType = exportType
                this.targetPath = destPath
            }
            
            val result = downloader?.download(task) { progress ->
                dealFileProgressChanged(progress.toLong())
            }
            
            // A null result counts as failure, and its code 0 is passed to the check. Codes that
            // isNonRetryable accepts give error id 8, all others give 9; for example, a retryable
            // failure leads to the file-error toast.
            val errorCode = result?.errorCode ?: 0
            val errorId = if (!DocumentDownloadErrorCode.isNonRetryable(errorCode)) 9 else 8
            onDealFilesEnd(result?.success ?: false, errorId)
        }
    }

    private fun onDealFilesEnd(success: Boolean, errorId: Int) {
        FileLogger.debugWithTag(TAG, "onDealFilesEnd")
        if (success) {
            // Scans the target folder rather than the downloaded file, and this folder is what the
            // observer receives as the path to open.
            fileOperate.addPath(targetPath)
            fileOperate.flush()
            
            notifyObserver(-1000, targetPath)
        } else {
            // Copied to a local val so the null check holds as a smart cast.
            val tempPath = tempFilePath
            if (tempPath != null) {
                val file = File(tempPath)
                if (file.exists()) {
                    // A delete() that returns false is not logged; only a thrown exception is.
                    val result = runCatching {
                        file.delete()
                    }
                    if (result.isFailure) {
                        FileLogger.errorWithTag(TAG, "onDealFilesEnd -> delete temp file failure")
                    }
                }
            }
            notifyObserver(-1001, errorId)
        }
    }

    /**
     * Opens the progress dialog under code -2000 before any work, so it is showing while
     * runDownloadTask blocks.
     */
    fun syncDownload(item: DriveItem): Boolean {
        FileLogger.debugWithTag(TAG, "syncDownload -> item = $item")
        notifyObserver(
            -2000,
            BaseFileActionObserver.ProgressDialogBean(
                ResourceUtils2.getStringRes(FileManagerStringIds.downloading_dialog_title),
                false, progress.toInt()
            )
        )
        
        val fileExtension = DocumentListItem.getFileExtension(item.type)
        val targetTypeWithDot = if (fileExtension != null) ".$fileExtension" else null
        
        val rawName = FilenameUtils.getName(item.title)
        val titleExtension = FilenameUtils.getExtension(rawName)
        
        // Tencent documents get the export extension appended unless the title already has it
        val resultName = if (item.isTencent()) {
            // For example, title Report with extension docx becomes Report.docx, while Report.docx
            // stays unchanged. When the extension is unknown (null), the raw name is kept as is.
            if (titleExtension.isNullOrEmpty() || !titleExtension.contentEquals(fileExtension)) {
                if (targetTypeWithDot == null) rawName else "${rawName}${targetTypeWithDot}"
            } else {
                rawName
            }
        } else {
            rawName
        }
        
        val resultNameWithoutExt = FilenameUtils.getBaseName(resultName)
        // Empty extensions become null, so getUniqueFilePath gets an empty suffix instead of a
        // lone dot.
        val resultExt = FilenameUtils.getExtension(resultName)?.takeIf { it.isNotEmpty() }?.let { ".$it" }
        
        val targetExportType = DocumentListItem.normalizeType(item.type)
        
        FileLogger.debugWithTag(
            TAG, "syncDownload -> targetPath $targetPath" +
                " title ${item.title},  fileExtension = $fileExtension" +
                ", targetExportType = $targetExportType" +
                ", resultName $resultName, resultNameWithoutExt $resultNameWithoutExt" +
                ", resultExt $resultExt"
        )
        
        val file = File(targetPath, resultName)
        var resultPath = file.absolutePath
        
        if (file.exists()) {
            FileLogger.debugWithTag(TAG, "syncDownload -> destFile already exists.")
            // If no unique path comes back, resultPath keeps pointing at the existing file.
            val uniquePath = FileUtils2.getUniqueFilePath(targetPath, resultNameWithoutExt!!, resultExt ?: "")
            if (uniquePath != null) {
                resultPath = uniquePath
            }
        }
        
        // Recorded before the download starts, so cleanup on failure or dismissal only touches a
        // path that did not exist beforehand.
        tempFilePath = if (File(resultPath).exists()) null else resultPath
        runDownloadTask(item, resultPath, targetExportType)
        
        return true
    }

}
