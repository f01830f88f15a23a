/*
 * Routes open, download, delete and rename actions on cloud drive files to one of two lazily
 * created repositories, picked by each file's source, and reports a tracking event for each
 * action. Download, confirmed delete and rename each build an action object and attach one of the
 * nested observers, which pass outcomes to the caller's Consumer. Direct deletion blocks the
 * calling thread while the two sources are processed concurrently. The integer sources 2052 and
 * 2053 only feed tracking, where 2052 becomes "tencent" and anything else "kingssoft".
 */
package com.oplus.filemanager.melvirex.operate

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import app.base.DriveFileWrapper
import app.elvafen.CloudFileDeleteAction
import app.elvafen.CloudFileDeleteObserver
import app.drive.network.DriveNetworkHelper
import cloud.CloudFileRenameAction
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.utils.DriveCache
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.TrackingUtils
import com.velvatra.fileoperate.rename.FileRenameObserver
import com.oplus.filemanager.melvirex.operate.download.CloudFileDownloadAction
import com.oplus.filemanager.melvirex.operate.download.CloudFileDownloadObserver
import com.oplus.filemanager.melvirex.ui.DocumentPreviewActivity
import com.oplus.filemanager.melvirex.ui.DriveItem
import com.oplus.filemanager.provider.DriveFileDbHelper
import calviro.remote.CalviRoFileDriveRepository
import tencent.drive.TencentFileDriveRepository
import drive.DriveRepository
import pelnoto.PelnoToApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.function.Consumer

object DriveFileOperator {

    /**
     * Neither repository or its network API is built until its getter is first called, and each is
     * then reused for the life of the process; both are handed out as PelnoToApi elsewhere in this
     * object.
     */
    private val tencentServiceLazy = lazy { TencentFileDriveRepository(DriveNetworkHelper.createShareApi()) }
    private val kingssoftServiceLazy = lazy { CalviRoFileDriveRepository(DriveNetworkHelper.createDriveApi()) }

    fun getKingssoftService(): CalviRoFileDriveRepository {
        return kingssoftServiceLazy.value
    }

    fun getTencentService(): PelnoToApi {
        return tencentServiceLazy.value
    }

    /**
     * 打开腾讯文档
     */
    @JvmStatic
    fun openTencentDocs(context: Context, fileUrl: String, fileType: String) {
        // The context parameter is unused; if the injector yields no DriveRepository, nothing
        // opens but the open event is still reported.
        Injector.injectFactory<DriveRepository>()?.openFile(fileUrl)
        reportFileEvent("open_drive_file_by_miniApp", "tencent", fileType)
    }

    fun downloadCloudFile(activity: ComponentActivity, file: DriveFileWrapper, targetPath: String, consumer: Consumer<Any?>) {
        // The integer source only selects the tracking label in reportTransferEvent and is passed
        // to the download action; the repository is chosen separately through isTencent().
        val fileSource = if (file.source == "tencent") 2052 else 2053
        val repository = if (file.isTencent()) getTencentService() else getKingssoftService()
        Logger2.debugWithTag("DriveFileOperator", "downloadCloudFile $file targetPath:$targetPath")
        reportTransferEvent("download_drive_file", fileSource, 1)
        val observer = DownloadActionObserver(activity, consumer)
        // The single file is wrapped in a one-element list; the observer is the only way the
        // caller hears back.
        CloudFileDownloadAction(repository, activity, fileSource, arrayListOf(DriveItem.fromDriveFileItem(file)), targetPath).attachObserver(observer)
    }

    /**
     * Blocks the caller until both sources finish and returns how many deletions succeeded in
     * total. Files that are neither Tencent nor Kingssoft are skipped and never counted. For
     * example, three Tencent files with two successes plus one Kingssoft success return 3.
     */
    fun deleteCloudFiles(files: List<DriveFileWrapper>): Int {
        Logger2.debugWithTag("DriveFileOperator", "deleteCloudFiles ${files.size}")
        return runBlocking(Dispatchers.IO) {
            val tencentFiles = ArrayList<DriveFileWrapper>()
            val kSoftFiles = ArrayList<DriveFileWrapper>()
            files.forEach { wrapper ->
                when {
                    wrapper.isTencent() -> {
                        tencentFiles.add(wrapper)
                    }
                    wrapper.isKingssoft() -> {
                        kSoftFiles.add(wrapper)
                    }
                }
            }
            // Both deletions start before either await, so the two sources run concurrently on the
            // IO dispatcher; an empty group returns 0 at once.
            val aTencent = async { deleteCloudFilesFrom("tencent", tencentFiles) }
            val aKSoft = async { deleteCloudFilesFrom("kingssoft", kSoftFiles) }
            aTencent.await() + aKSoft.await()
        }.also {
            Logger2.debugWithTag("DriveFileOperator", "deleteCloudFiles result -> $it")
        }
    }

    fun confirmDeleteCloudFiles(activity: ComponentActivity, files: List<DriveFileWrapper>, consumer: Consumer<Any?>) {
        // The first file decides the source and repository for the whole list, so all files must
        // share one source; an empty list throws IndexOutOfBoundsException.
        val wrapper = files[0]
        val fileSource: Int
        val repository: PelnoToApi
        if (wrapper.isTencent()) {
            fileSource = 2052
            repository = getTencentService()
        } else {
            fileSource = 2053
            repository = getKingssoftService()
        }
        // Tracks the full list size up front, before the action or its dialog decides anything.
        reportTransferEvent("delete_drive_file", fileSource, files.size)
        val observer = DeleteActionObserver(activity, consumer)

        val deleteAction = CloudFileDeleteAction(
            activity,
            wrapper.source,
            files,
            repository
        )
        deleteAction.attachObserver(observer)
    }

    @JvmStatic
    fun openDocumentPreview(context: Context, fileId: String, fileName: String, fileType: String) {
        // Fetches the edit URL in the background, then opens the preview on the main thread.
        // This path always uses the Kingssoft service.
        CoroutineScope(Dispatchers.Main).launch {
            // If fetching the edit URL throws, the failure is logged and the coroutine returns, so
            // no activity starts and no open event is reported.
            val url = try {
                withContext(Dispatchers.IO) {
                    getKingssoftService().getEditUrl(fileId)
                }
            } catch (e: Exception) {
                Logger2.warnWithTag("DriveFileOperator", "openDocumentPreview getEditUrl failed: ${e.message}")
                return@launch
            }
            val intent = Intent(context, DocumentPreviewActivity::class.java).apply {
                putExtra("document_url", url)
                putExtra("document_title", fileName)
            }
            context.startActivity(intent)
            reportFileEvent("open_drive_file", "kingssoft", fileType)
        }
    }

    /**
     * 真正删除
     */
    private suspend fun deleteCloudFilesFrom(source: String, files: List<DriveFileWrapper>): Int {
        // An empty group returns before any tracking, so the deletion event is never reported with
        // a count of zero.
        if (files.isEmpty()) {
            return 0
        }
        val service = if (source == "tencent") getTencentService() else getKingssoftService()
        val fileSource = if (source == "tencent") 2052 else 2053
        reportTransferEvent("delete_drive_file", fileSource, files.size)
        var successNum = 0
        // Files are deleted one at a time. A success removes the local database row for the folder
        // or document and records the id in the delete cache, so later lookups can treat it as
        // gone. A failure reports its error string and is not counted.
        files.forEach {
            val result = if (it.isFolder()) {
                service.deleteFolder(it.id)
            } else {
                service.deleteFile(it.id, "origin")
            }
            if (result.first) {
                if (it.isFolder()) {
                    DriveFileDbHelper.deleteFolder(source, it.id)
                } else {
                    DriveFileDbHelper.deleteDocument(source, it.id)
                }
                DriveCache.putDeleteCache(it.id)
                successNum++
            } else {
                reportDeleteFailure(source, result.second)
            }
        }
        Logger2.warnWithTag(
            "DriveFileOperator",
            "realDeleteCloudFiles source:$source all:${files.size} -> success:$successNum"
        )
        return successNum
    }

    /**
     * Each failed file gets its own event with count "1", so three failures in one call produce
     * three events.
     */
    private fun reportDeleteFailure(source: String, error: String) {
        val params = HashMap<String, String>().apply {
            put("file_source", source)
            put("error", error)
            put("count", "1")
        }
        TrackingUtils.reportMapEvent(MyApplication.getContext(), "delete_drive_file_fail", params)
    }

    private fun reportTransferEvent(name: String, fileSource: Int, count: Int) {
        // Any value other than 2052, not only 2053, is labelled "kingssoft".
        val source = if (fileSource == 2052) {
            "tencent"
        } else {
            "kingssoft"
        }
        val params = HashMap<String, String>().apply {
            put("file_source", source)
            put("count", count.toString())
        }
        TrackingUtils.reportMapEvent(MyApplication.getContext(), name, params)
    }

    fun renameCloudFile(activity: ComponentActivity, file: DriveFileWrapper, consumer: Consumer<Any?>) {
        val repository = if (file.isTencent()) getTencentService() else getKingssoftService()
        Logger2.debugWithTag("DriveFileOperator", "renameCloudFile $file")
        // The rename event is reported before the action or its dialog runs, so cancelled renames
        // are tracked too.
        reportFileEvent("rename_drive_file", file.source, file.type)
        val renameAction = CloudFileRenameAction(
            activity,
            DriveItem.fromDriveFileItem(file),
            repository, true
        )
        val observer = RenameActionObserver(activity, consumer)
        renameAction.attachObserver(observer)
    }

    private fun reportFileEvent(name: String, source: String, type: String) {
        val params = HashMap<String, String>().apply {
            put("file_source", source)
            put("file_type", type)
        }
        TrackingUtils.reportMapEvent(MyApplication.getContext(), name, params)
    }

    class DeleteActionObserver(activity: ComponentActivity, private val consumer: Consumer<Any?>) : CloudFileDeleteObserver(
        activity
    ) {

        /**
         * The consumer receives -1000 only when the dialog result is true; a false result passes
         * nothing on.
         */
        override fun onDialogResult(result: Boolean, data: Any?) {
            super.onDialogResult(result, data)
            Logger2.debugWithTag("DriveFileOperator", "deleteCloudFiles onActionDone result:$result data:$data")
            if (result) {
                consumer.accept(-1000)
            }
        }

    }

    class RenameActionObserver(activity: ComponentActivity, private val consumer: Consumer<Any?>) : FileRenameObserver(activity) {

        override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
            Logger2.debugWithTag("DriveFileOperator", "renameCloudFile onChanged $result")
            // A first element of -1001 closes the rename dialog and returns false without calling
            // the superclass handler; every other result goes to the superclass.
            if (result.first == -1001) {
                dismissRenameDialog()
                return false
            }
            return super.handleCustomResult(context, result)
        }

        override fun onDialogResult(result: Boolean, data: Any?) {
            super.onDialogResult(result, data)
            Logger2.debugWithTag("DriveFileOperator", "renameCloudFile onActionDone result:$result data:$data")
            if (result) {
                // The consumer receives a Pair of -1000 and the data; the cast throws if the data
                // is null or not a String.
                consumer.accept(Pair(-1000, data as String))
            } else {
                ToastUtils.showShortToast(R.string.rename_docs_failure)
            }
        }
    }

    class DownloadActionObserver(activity: ComponentActivity, private val consumer: Consumer<Any?>) : CloudFileDownloadObserver(
        activity
    ) {

        /**
         * Forwards 100 whatever the auth value is, after the superclass has handled it.
         */
        override fun onAuthResult(auth: Boolean) {
            super.onAuthResult(auth)
            Logger2.debugWithTag("DriveFileOperator", "onActionDownload")
            consumer.accept(100)
        }

        override fun onDialogResult(result: Boolean, data: Any?) {
            super.onDialogResult(result, data)
            Logger2.debugWithTag("DriveFileOperator", "onActionDone -> result = $result ; data = $data")
            // The consumer receives -1000 on both success and failure, so it cannot tell the two
            // apart from this call.
            consumer.accept(-1000)
        }

    }

}
