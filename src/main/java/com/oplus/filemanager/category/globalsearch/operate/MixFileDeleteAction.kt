package com.oplus.filemanager.category.globalsearch.operate

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import app.base.BaseFileBean
import app.base.DriveFileWrapper
import app.base.RemoteFileBean
import app.base.ThirdAppFileWrapper
import app.fileaction2.BaseFileAction
import cloud2.CloudDriveNavigator
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.function.Consumer

/**
 * Deletes a search selection that mixes kinds of results, after the user confirms: files on this
 * device and on the connected device (DFM mount) are deleted on disk, cloud-drive files are handed
 * to their drive. Remote-PC and third-app hits are only references and can't be deleted here, so
 * a selection holding them reports failure. MixFileDeleteObserver shows the confirm dialog (state
 * 0) and the result (-1000 done, -1001 failed).
 */
class MixFileDeleteAction(
    private val activity: ComponentActivity,
    private val selectFiles: List<BaseFileBean>
) : BaseFileAction(activity) {

    companion object {
        private const val TAG = "MixFileDeleteAction"
        private const val CLOUD_DELETE_TIMEOUT_SECONDS = 60L
    }

    private val lock = Object()
    private var released = false

    /** Dismissal wakes the waiting background thread so it can see the cancellation. */
    override fun notifyDismissed() {
        releaseLock()
        super.notifyDismissed()
    }

    override fun doInBackground(): Boolean {
        if (selectFiles.isEmpty()) return false
        notifyObserver(
            0,
            MixFileDeleteObserver.FileDeleteBean(selectFiles.size, DialogInterface.OnClickListener { _, which ->
                onDialogClick(which)
            })
        )
        if (isCancelled()) return false
        try {
            // Wait for the confirm dialog's delete button, or its dismissal.
            synchronized(lock) {
                while (!released) lock.wait()
            }
        } catch (e: InterruptedException) {
            FileLogger.errorWithTagAndThrowable(TAG, "wait interrupted", e)
            return false
        }
        if (isCancelled()) return false
        return deleteFiles()
    }

    private fun deleteFiles(): Boolean {
        var allDeleted = true
        val driveFiles = ArrayList<DriveFileWrapper>()
        selectFiles.forEach { file ->
            when (file) {
                is DriveFileWrapper -> driveFiles.add(file)
                is RemoteFileBean, is ThirdAppFileWrapper -> allDeleted = false
                else -> {
                    val path = file.path
                    if (path.isNullOrEmpty() || !File(path).deleteRecursively()) {
                        FileLogger.warnWithTag(TAG, "deleteFiles failed: $path")
                        allDeleted = false
                    }
                }
            }
        }
        if (driveFiles.isNotEmpty() && !deleteDriveFiles(driveFiles)) {
            allDeleted = false
        }
        FileLogger.debugWithTag(TAG, "deleteFiles ${selectFiles.size} files, all deleted: $allDeleted")
        return allDeleted
    }

    /** The drive deletes on the main thread and answers -1000 when it is done. */
    private fun deleteDriveFiles(files: List<DriveFileWrapper>): Boolean {
        val navigator = LazyResolver.injectFactory<CloudDriveNavigator>() ?: return false
        val done = CountDownLatch(1)
        var resultCode = 0
        Handler(Looper.getMainLooper()).post {
            navigator.syncCloudFiles(activity, files, Consumer<Any?> { code ->
                resultCode = (code as? Int) ?: 0
                done.countDown()
            })
        }
        return done.await(CLOUD_DELETE_TIMEOUT_SECONDS, TimeUnit.SECONDS) && resultCode == -1000
    }

    private fun releaseLock() {
        synchronized(lock) {
            released = true
            lock.notify()
        }
    }

    override fun onCancelChanged(isReady: Boolean) {
        super.onCancelChanged(isReady)
        notifyObserver(if (isReady) -1000 else -1001)
    }

    private fun onDialogClick(which: Int) {
        // The neutral button is Delete; the other button cancels the action.
        if (which == DialogInterface.BUTTON_NEUTRAL) releaseLock() else cancel()
    }
}
