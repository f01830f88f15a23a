/*
 * Deletes a list of cloud drive entries after the user confirms in a dialog. doInBackground first
 * checks access by asking the network service whether the first entry exists. It then posts a
 * FileDeleteBean with code 0 so the observer can show the confirm dialog, and blocks on lock until
 * a dialog button or dismissal calls releaseLock. If not cancelled, reallyExecute deletes
 * remotely, then either removes the matching local rows through DriveFileDbHelper or reports a
 * statistics event, and finally ends the progress notice.
 */
package app.elvafen

import android.content.DialogInterface
import androidx.lifecycle.LifecycleOwner as p_2
import app.base.DriveFileWrapper
import app.fileaction2.BaseFileAction
import app.fileaction2.BaseFileActionObserver
import pelnoto.PelnoToApi
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.DriveCache
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ResourceUtils2
import com.velvatra.common.utils.StatisticsUtils
import com.oplus.filemanager.provider.DriveFileDbHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class CloudFileDeleteAction(
    lifecycle: p_2,
    private val source: String,
    private val selectFiles: List<DriveFileWrapper>,
    private var networkService: PelnoToApi
) : BaseFileAction(lifecycle) {
    companion object {
        private const val TAG = "CloudFileActionDelete"

        /**
         * Picks the wait after a batch delete from the file count: 60 files give 6000 ms, 30 to 49
         * give 4000, 5 to 29 give 3000, and fewer give 1500, so a 3-file batch waits 1500 ms.
         */
        private fun delayForCount(count: Int): Long {
            return if (count >= 50) 6000L else if (count >= 30) 4000L else if (count >= 5) 3000L else 1500L
        }
    }

    /**
     * False only after the existence check fails; onCancelChanged sends it with code -1001.
     */
    private var authorized = true
    /**
     * Built by createDeleteBean just before it is posted with code 0; its listener routes every
     * dialog button to onDialogClick.
     */
    var deleteBean: CloudFileDeleteObserver.FileDeleteBean? = null
    /**
     * Monitor that doInBackground waits on; released is guarded by it and stays true once set, so
     * a wait that starts later returns at once.
     */
    private val lock = Object()
    private var released = false
    /**
     * Dismissing the dialog also wakes the waiting task, so it does not stay blocked when no
     * button was pressed.
     */
    override fun notifyDismissed() {
        releaseLock()
        super.notifyDismissed()
    }

    override fun doInBackground(): Boolean {
        if (selectFiles.isEmpty()) return false

        // Blocks this background thread on an existence check of the first entry only; a false
        // result is treated as missing authorization.
        val isAuth = runBlocking{
            networkService.fileExists(
                selectFiles[0].id
            )
        } as Boolean
        if (!isAuth) {
            FileLogger.infoWithTag(TAG, "check not auth")
            authorized = false
            return false
        }
        authorized = true

        createDeleteBean(selectFiles.size, source)
        // 0: ask the observer to show the delete confirm dialog
        notifyObserver(0, deleteBean)

        // A cancel that arrived before this point skips the wait.
        if (!isCancelled()) {
            try {
                // Wait until the confirm dialog's delete button or its dismissal releases the lock
                synchronized(lock) {
                    while (!released) lock.wait()
                }
            } catch (e: InterruptedException) {
                FileLogger.errorWithTagAndThrowable(TAG, "run interrupted", e)
                return false
            }
            val isCancelled = isCancelled() // 再次检查用户是否点了取消
            FileLogger.debugWithTag(TAG, "Continue to execute: isCancelled=$isCancelled")
            if (isCancelled) return false

            return reallyExecute(selectFiles)
        }
        return false
    }

    fun createDeleteBean(count: Int, source: String) {
        deleteBean = CloudFileDeleteObserver.FileDeleteBean(
            count, source, DialogInterface.OnClickListener { dialog, which ->
                onDialogClick(
                    dialog,
                    which
                )
            })
    }


    /**
     * notify wakes one waiter, and only doInBackground waits on this lock. The released flag
     * remembers a release sent before that thread reaches wait().
     */
    fun releaseLock() {
        FileLogger.debugWithTag(TAG, "notifyLockReleased")
        synchronized(lock) {
            released = true
            lock.notify()
        }
    }

    fun evictCachedFiles(files: List<DriveFileWrapper>) {
        for (info in files) DriveCache.putDeleteCache(info.id)
    }

    /**
     * Expects a non-empty list, since one or zero entries read files[0]. A single entry whose
     * isSelected is true goes to deleteFolder, any other single entry to deleteFile, and two or
     * more go to batchDelete plus a count-based delay. The result pair holds success first and an
     * error message second.
     */
    fun reallyExecute(files: List<DriveFileWrapper>): Boolean {
        FileLogger.debugWithTag(TAG, "reallyExecuteAction files = " + files.size)
        val deleted: Boolean
        showDeletingDialog()
        deleted = runBlocking {
            var deleteResult: Pair<Boolean, String>
            if (files.size <= 1) {
                deleteResult =
                    if (files[0].isSelected) networkService.deleteFolder(files[0].id) as Pair<Boolean, String>
                    else networkService.deleteFile(files[0].id, "origin") as Pair<Boolean, String>

            } else {
                deleteResult = networkService.batchDelete(files) as Pair<Boolean, String>
                // Batch deletes wait longer the more files they contain
                delay(delayForCount(files.size))
            }

            // Local rows are removed only after the remote delete succeeded, so a failure leaves
            // the local table unchanged.
            if (deleteResult.first) {
                deleteLocalEntries(files)
            } else {
                reportDeleteFailure(deleteResult.second)
            }
            val deleted = deleteResult.first
            FileLogger.infoWithTag(TAG, "reallyExecuteAction result-> remoteDelete : $deleted")
            deleted
        } as Boolean
        notifyDeleteFinished()
        return deleted
    }

    /**
     * Splits entries by isSelected into folder ids and file ids, then uses the bulk helper for a
     * group of two or more and the single-id helper for a group of one; an empty group makes no
     * call. Two selected entries and one other give deleteFoldersBySource with two ids and one
     * deleteDocument.
     */
    fun deleteLocalEntries(files: List<DriveFileWrapper>) {
        val folds: MutableList<DriveFileWrapper> = ArrayList()
        for (info in files) {
            if (info.isSelected) {
                folds.add(info)
            }
        }
        val foldIds: MutableList<String> = ArrayList()
        for (fold in folds) {
            foldIds.add(fold.id)
        }

        val infos: MutableList<DriveFileWrapper> = ArrayList()
        for (info in files) {
            if (!info.isSelected) {
                infos.add(info)
            }
        }
        val fileIds: MutableList<String> = ArrayList()
        for (info in infos) {
            fileIds.add(info.id)
        }
        if (foldIds.isNotEmpty()) {
            FileLogger.infoWithTag(TAG, "reallyExecuteAction foldIds = " + foldIds.size)
            if (foldIds.size > 1) DriveFileDbHelper.deleteFoldersBySource(this.source, foldIds)
            else DriveFileDbHelper.deleteFolder(this.source, foldIds[0])
        }
        if (fileIds.isNotEmpty()) {
            FileLogger.infoWithTag(TAG, "reallyExecuteAction fileIds = " + fileIds.size)
            if (fileIds.size > 1) DriveFileDbHelper.deleteFilesBySource(this.source, fileIds)
            else DriveFileDbHelper.deleteDocument(this.source, fileIds[0])
        }
    }

    private fun notifyDeleteFinished() {
        // -2002 follows the -2000 progress notice sent by showDeletingDialog; a still-pending
        // -2000 is cancelled first.
        cancelPendingNotify(-2000)
        notifyObserver(-2002)
    }

    fun showDeletingDialog() {
        notifyObserver(
            -2000,
            BaseFileActionObserver.ProgressDialogBean(
                ResourceUtils2.getStringRes(
                    FileManagerStringIds.dialog_deleting
                ), true, 0
            ),
            200
        )
    }

    fun reportDeleteFailure(msg: String) {
        val infoMap: MutableMap<String, String> = HashMap()
        infoMap["file_source"] = source
        infoMap["error"] = msg
        infoMap["count"] = "1"
        StatisticsUtils.reportMapEvent(MyApplication.context, "delete_drive_file_fail", infoMap)
    }

    /**
     * On cancel, the selected ids go into DriveCache's delete cache and -1000 lets the observer
     * close the confirm dialog; otherwise -1001 carries authorized to the observer.
     */
    override fun onCancelChanged(cancel: Boolean) {
        super.onCancelChanged(cancel)
        if (cancel) {
            evictCachedFiles(selectFiles)
            notifyObserver(-1000)
        } else {
            notifyObserver(
                -1001,
                authorized
            )
        }
    }

    private fun onDialogClick(dialog: DialogInterface, which: Int) {
        FileLogger.debugWithTag(TAG, "onDialogClick $which")
        // The neutral button is Delete; any other button, including Cancel, cancels the action
        // and wakes the waiting task, which then sees the cancel.
        if (which == DialogInterface.BUTTON_NEUTRAL) releaseLock()
        else { cancel(); releaseLock() }
    }
}
