/*
 * Renames a single file or folder in place, then updates the media index and the activity layer.
 * performOperate checks the request: only the first source is used, its path must exist, the
 * operation must not be cancelled and a target must be given. It then hands off to executeAction,
 * which renames through renameFile and, on success, calls notifyRenamed. notifyRenamed builds the
 * new and old paths and either updates the media database or scans both paths, depending on the
 * API level. It may block the calling thread for up to RENAME_TIMEOUT milliseconds while a scan
 * finishes, using the lock shared with the scan callback.
 */
package com.oplus.fileservice.operate.internal.rename

import android.content.Context
import app.activity.ActivityCallbacks
import app.base.BaseFileBean
import app.call.BaseFileOperate
import app.call.FileInfo2
import app.call.FileOperateResult
import app.compat2.MediaScanHelper
import app.util.FileHelper
import app.util.toModel
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import data.PathFileWrapper
import app.operate.OperateRequest
import app.operate.OperateResult
import java.io.File
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Upper bound, in milliseconds, on how long sendMediaScanner blocks waiting for scan callbacks;
 * after it the method returns without waiting further.
 */
private const val RENAME_TIMEOUT = 2000L

open class RenameFileOperate(private val context: Context) : BaseFileOperate() {
    /**
     * Monitor shared by sendMediaScanner's timed wait and wakeWaiter's notify; both must
     * synchronize on this same object for the wakeup to reach the waiter.
     */
    private val lock = Object()
    override fun onFinished(result: OperateResult) {
        FileLogger.debugWithTag(LOG_TAG, "afterRun -> result = $result")
    }

    override fun doRecycle() {

    }

    override fun performOperate(operateRequest: OperateRequest): OperateResult {
        FileLogger.debugWithTag(LOG_TAG, "run -> operateRequest = $operateRequest ")

        // Only the first source is renamed; any further entries in sourceFileInfos are ignored,
        // and a null or empty list yields invalidSource.
        val info = operateRequest.sourceFileInfos?.getOrNull(0)
        FileLogger.debugWithTag(LOG_TAG, "run -> fileInfo = $info")
        if (info == null) {
            return OperateResult(false, FileOperateResult.invalidSource())
        }

        FileLogger.debugWithTag(LOG_TAG, "run -> info = $info")
        val data = info.data ?: return OperateResult(false, FileOperateResult.invalidSource())

        FileLogger.debugWithTag(LOG_TAG, "run -> data = $data")
        if (!FileHelper.existsByPath(data)) {
            FileLogger.debugWithTag(LOG_TAG, "run -> file not exists")
            return OperateResult(false, FileOperateResult.fileNotExist())
        }

        FileLogger.debugWithTag(LOG_TAG, "run -> isCancelled = ${isCancelled()}")
        // Cancellation is checked only once, here; executeAction does not check it again, so a
        // rename that has started runs to completion.
        if (isCancelled()) {
            return OperateResult(false, FileOperateResult.cancelled())
        }

        val fileInfo = operateRequest.targetFileInfo
            ?: return OperateResult(false, FileOperateResult.invalidTarget())

        return executeAction(info, fileInfo)
    }


    open fun executeAction(sourceFileInfo: FileInfo2, targetFileInfo: FileInfo2): OperateResult {
        FileLogger.infoWithTag(LOG_TAG, "executeAction -> source = $sourceFileInfo ; target = $targetFileInfo")
        // The new name comes only from the target's displayName2; the target's path is not used,
        // so the entry always stays in its current parent folder.
        val newFileName = targetFileInfo.displayName2
        FileLogger.infoWithTag(LOG_TAG, "executeAction -> newFileName = $newFileName")
        if (newFileName.isNullOrEmpty()) {
            return OperateResult(false, FileOperateResult.invalidTarget())
        }

        val renamed = renameFile(sourceFileInfo, newFileName)
        return if (renamed) {
            FileLogger.infoWithTag(LOG_TAG, "executeAction -> rename success")
            val fileBean = sourceFileInfo.toModel()
            // Built after the rename, so isDirectory inspects the renamed entry; fileBean still
            // carries the old path, which notifyRenamed needs to derive both paths.
            val newFile = File(File(sourceFileInfo.data).parent, newFileName)
            if (newFile.isDirectory) {
                fileBean.localType = 2 // 文件夹类型
            }
            notifyRenamed(fileBean, newFileName)
            OperateResult(true, FileOperateResult.ok())
        } else {
            FileLogger.infoWithTag(LOG_TAG, "executeAction -> rename failure")
            OperateResult(false, FileOperateResult.operateFailure())
        }
    }


    /**
     * Returns false rather than throwing for any rejected name or failed rename, so executeAction
     * maps every problem to operateFailure. Example: renaming a.txt to b/c is refused because of
     * the separator.
     */
    private fun renameFile(fileInfo: FileInfo2, newFileName: String?): Boolean {
        try {
            if (newFileName.isNullOrEmpty() || newFileName.isBlank()) {
                return false
            }
            if (newFileName.contains(File.separatorChar) || newFileName == "." || newFileName == "..") {
                return false
            }
            val fromFile = fileInfo.data?.let { File(it) } ?: return false
            // The target is resolved in the same parent, so a name that passes the checks above
            // cannot move the entry to another folder.
            val toFile = File(fromFile.parent, newFileName)
            // An existing entry with the target name is kept; only a change of letter case on the
            // same entry is allowed through.
            if (toFile.exists() && !toFile.name.equals(fromFile.name, ignoreCase = true)) {
                return false
            }
            // File.renameTo reports failure by returning false instead of throwing.
            return fromFile.renameTo(toFile)
        } catch (e: Exception) {
            return false
        }
    }


    /**
     * Blocks the caller until the callback has fired once per path in list, or until
     * RENAME_TIMEOUT passes. Example: with two paths, the first callback brings totalCount to 1
     * and the second to 0, which sets scanDone and wakes the waiter.
     */
    private fun sendMediaScanner(list: ArrayList<String>) {
        FileLogger.debugWithTag(LOG_TAG, "sendMediaScanner: sendMultiDirMediaScanner")
        val totalCount = AtomicInteger(list.size)
        // Checked under the lock before each wait, so a callback that fires before the caller
        // reaches wait is not missed and the caller does not sleep for the full timeout.
        val scanDone = AtomicBoolean(false)
        MediaScanHelper.sendMultiDirMediaScanner(list, "_rename") { _, _ ->
            if (totalCount.decrementAndGet() == 0) {
                scanDone.set(true)
                try {
                    wakeWaiter()
                } catch (e: Exception) {
                    FileLogger.warnWithTag(LOG_TAG, "onScanCompleted failed, ${e.message}")
                }
            }
        }
        try {
            synchronized(lock) {
                val deadline = System.currentTimeMillis() + RENAME_TIMEOUT
                var remaining = RENAME_TIMEOUT
                // Looping on scanDone absorbs spurious wakeups, and remaining is recomputed from a
                // fixed deadline so repeated wakeups cannot stretch the total wait past
                // RENAME_TIMEOUT.
                while (!scanDone.get() && remaining > 0) {
                    lock.wait(remaining)
                    remaining = deadline - System.currentTimeMillis()
                }
            }
        } catch (e: Exception) {
            // The rename has already happened at this point, so an interrupted wait is only logged
            // and does not change the result.
            FileLogger.debugWithTag(LOG_TAG, "sendMediaScanner interrupted")
        }
    }

    private fun wakeWaiter() {
        synchronized(lock) {
            lock.notify()
        }
    }

    /**
     * List order matters: index 0 is the new absolute path and index 1 is the old path, and
     * setLabelPair receives them old first, then new.
     */
    private fun notifyRenamed(fileBean: BaseFileBean, newFileName: String) {
        val list = ArrayList<String>(2)
        if (!fileBean.path.isNullOrEmpty()) {
            list.add(File(File(fileBean.path!!).parent, newFileName).absolutePath)
            list.add(fileBean.path!!)
        }
        // On API 30 and later only a scan is sent; the blocking variant is used for a non-empty
        // list and an unselected bean, otherwise the scan is fired without waiting.
        if (AndroidVersionChecks.isAtLeastApi30()) {
            if (list.isNotEmpty() && !fileBean.isSelected) {
                sendMediaScanner(list)
            } else {
                MediaScanHelper.sendMultiDirMediaScanner(list, "_rename")
            }
        } else {
            // Below API 30, the media database row is renamed directly for unselected beans before
            // both paths are scanned.
            if (!fileBean.isSelected) {
                val absolutePath = File(File(fileBean.path!!).parent, newFileName).absolutePath
                val newFile = PathFileWrapper(absolutePath)
                FileMediaHelper.renameInMediaDb(context, fileBean, newFile)
            }
            MediaScanHelper.sendMultiDirMediaScanner(list, "_rename")
        }

        LazyResolver.injectFactory<ActivityCallbacks>()?.let {
            it.setLabelPair(list[1], list[0])
        }
    }

    companion object {
        private const val LOG_TAG = "RenameFileOperate"
    }
}
