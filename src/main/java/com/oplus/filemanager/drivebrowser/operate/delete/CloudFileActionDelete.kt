/*
 * Asks for confirmation, then deletes the selected cloud files and folders through the drive
 * repository and from the local CloudDocsStore cache. execute posts a confirmation bean to the
 * observer and blocks the worker thread on a lock until the dialog's neutral button or onDestroy
 * releases it. After waking it checks cancellation again, shows a deleting dialog, deletes each
 * entry in turn inside runBlocking and reports each failure as an analytics event. The result is
 * true only when every entry was deleted, and onCompleted turns it into a success or failure
 * notification.
 */
package com.oplus.filemanager.drivebrowser.operate.delete

import android.content.DialogInterface
import androidx.lifecycle.LifecycleOwner as s_2
import com.velvatra.common.AppContext
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.ResourceUtils
import com.velvatra.common.utils.SettingsUtils
import app.fileaction2.BaseFileAction
import com.velvatra.fileoperate.base.FileActionObserver
import com.oplus.filemanager.drivebrowser.R
import com.oplus.filemanager.drivebrowser.ui.CloudFile
import kotlinx.coroutines.runBlocking
import repository.DriveRepository
import store.CloudDocsStore

class CloudFileActionDelete(
    lifecycle: s_2,
    private val source: String,
    private val selectFiles: List<CloudFile>,
    var networkService: DriveRepository
) :
    BaseFileAction<CloudFileDeleteObserver>(lifecycle) {

    private var dialog: CloudFileDeleteObserver.DeleteConfirmBean? = null

    /**
     * Monitor shared by the worker thread waiting in execute and whichever thread calls
     * notifyLockReleased.
     */
    private val lock = Object()

    /**
     * Set under the lock before notify, so a release that happens before execute starts waiting is
     * not lost; it is never reset.
     */
    private var lockReleased = false

    /**
     * Only the neutral button releases the waiting worker; any other button goes to finishAction
     * instead.
     */
    private fun onDialogClick(dialog: DialogInterface, which: Int) {
        Logger.debug("CloudFileActionDelete", "onDialogClick $which")
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            notifyLockReleased()
        } else {
            finishAction()
        }
    }

    /**
     * Releases the wait before destruction so a worker blocked in execute is not left waiting.
     */
    override fun onDestroy() {
        notifyLockReleased()
        super.onDestroy()
    }

    override fun execute(): Boolean {
        createDialog(selectFiles.size, source)
        notifyObserver(SHOW_DIALOG, dialog)

        if (isCancelled()) return false

        try {
            // The while loop calls wait() again after a spurious wakeup until the flag is really
            // set.
            synchronized(lock) { while (!lockReleased) lock.wait() }
        } catch (e: InterruptedException) {
            Logger.error("CloudFileActionDelete", "run interrupted", e)
            return false
        }

        // Checked again because onDestroy also releases the lock, so waking up does not by itself
        // mean the user confirmed.
        val isCancelled = isCancelled()
        Logger.debug("CloudFileActionDelete", "Continue to execute: isCancelled=$isCancelled")

        if (isCancelled) return false

        return reallyExecuteAction(selectFiles)
    }

    private fun onExecuteFinished() {
        dismissDialog(DISMISS_DIALOG)
        notifyObserver(FINISHED)
    }

    private fun notifyLockReleased() {
        Logger.debug("CloudFileActionDelete", "notifyLockReleased")
        synchronized(lock) {
            lockReleased = true
            lock.notify()
        }
    }

    /**
     * Deletes sequentially and counts successes; the result is true only when the count equals the
     * list size, so 3 files with 2 deleted gives false, and an empty list gives true.
     */
    private fun reallyExecuteAction(files: List<CloudFile>): Boolean {
        Logger.debug("CloudFileActionDelete", "reallyExecuteAction")
        showDeletingDialog()
        val result = runBlocking {
            var successCount = 0
            for (file in files) {
                val deleteFile = if (file.isFolder()) {
                    networkService.deleteFolder(file.fileId())
                } else {
                    networkService.deleteFile(file.fileId(), "origin")
                }
                // The cache entry is removed only after the service reports success, so a failed
                // item stays in the cache.
                if (deleteFile.first) {
                    if (file.isFolder()) {
                        CloudDocsStore.removeFolder(source, file.fileId())
                    } else {
                        CloudDocsStore.removeFile(source, file.fileId())
                    }
                    successCount++
                } else {
                    reportDeleteFail(deleteFile.second)
                }
            }
            val allCount = files.size
            Logger.info("CloudFileActionDelete", "reallyExecuteAction result-> all:$allCount success:$successCount")
            allCount == successCount
        }
        // Runs whether or not every deletion succeeded, closing the deleting dialog and sending
        // FINISHED before the result is returned.
        onExecuteFinished()
        return result
    }

    private fun showDeletingDialog() {
        notifyObserver(
            SHOW_DELETING_DIALOG,
            FileActionObserver.ProgressDialogBean(ResourceUtils.getString(R.string.dialog_deleting), true, 0),
            200
        )
    }

    /**
     * Sends one analytics event per failed item, so count is always 1 and error carries the
     * service's message.
     */
    fun reportDeleteFail(msg: String) {
        val map = HashMap<String, String>()
        map["file_source"] = source
        map["error"] = msg
        map["count"] = "1"
        SettingsUtils.reportEvent(
            AppContext.getContext(),
            "delete_drive_file_fail",
            map
        )
    }

    override fun onCompleted(result: Boolean) {
        super.onCompleted(result)
        if (result) {
            notifyObserver(DELETE_END_SUCCESS)
        } else {
            notifyObserver(DELETE_END_FAILURE)
        }
    }

    /**
     * The bean carries the file count and source for the dialog, and its click callback routes
     * back to onDialogClick.
     */
    private fun createDialog(count: Int, source: String) {
        this.dialog = CloudFileDeleteObserver.DeleteConfirmBean(count, source) { dialog, which ->
            this.onDialogClick(dialog, which)
        }
    }

    companion object {
        private const val SHOW_DIALOG: Int = 0
        /**
         * Shares -2000 with DISMISS_DIALOG. It is shown through notifyObserver() and closed through
         * dismissDialog().
         */
        private const val SHOW_DELETING_DIALOG: Int = -2000
        private const val DELETE_END_SUCCESS: Int = -1000
        private const val DELETE_END_FAILURE: Int = -1001
        private const val FINISHED: Int = -2002
        private const val DISMISS_DIALOG: Int = -2000
    }
}
