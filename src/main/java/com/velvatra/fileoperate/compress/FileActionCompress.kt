/*
 * Builds a zip archive from the selected files in a destination folder and reports progress and
 * results to observers as numeric codes. doInBackground first rejects an empty selection, an empty
 * destination path or a single missing file. validateTotalSize then sums the sizes and checks free
 * space, and only after that does compressToFile run the compressor. totalSize, set during
 * validation, scales the progress, and compressTask is kept so notifyDismissed can cancel it.
 */
package com.velvatra.fileoperate.compress

import androidx.lifecycle.LifecycleOwner as p_2
import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import app.compat2.MediaScanHelper
import data.PathFileWrapper
import app.fileaction2.BaseFileAction
import app.fileaction2.BaseFileActionObserver.ProgressDialogBean
import app.fileops.FileOperations as CompressStateManager
import java.io.File

class FileActionCompress(
    lifecycle: p_2,
    selectFiles: List<BaseFileBean>,
    private val destParentFile: BaseFileBean,
    private val compressFileName: String,
    private val compressLevel: Int = 1
) : BaseFileAction(lifecycle) {
    /**
     * Monitor that notifyLockReleased signals, waking one thread waiting on it, if there is one.
     */
    private val lock = Object()
    /**
     * Own copy of the selection, so later changes to the caller's list do not affect the action.
     */
    private val selectFiles = mutableListOf<BaseFileBean>()
    private var totalSize = 0L
    private var compressTask: CompressHelper? = null

    init {
        this.selectFiles.addAll(selectFiles)
    }

    private fun notifyLockReleased() {
        try {
            synchronized(lock) { lock.notify() }
        } catch (e: Exception) {
            FileLogger.d("FileActionCompress", "notifyLockReleased: " + e.message)
        }
    }

    /**
     * Wakes any waiter on the lock, then cancels the compressor if one was created.
     */
    override fun notifyDismissed() {
        notifyLockReleased()
        compressTask?.cancel()
        super.notifyDismissed()
    }

    override fun onRecycle() {
        compressTask = null
        selectFiles.clear()
    }

    /**
     * A cancel reports -1000 with the destination path, or with null when the first selected file
     * already sits there; a restore reports -1001.
     */
    override fun onCancelChanged(cancelled: Boolean) {
        if (cancelled) {
            // already cancelled
            notifyObserver(-1000, getFinalDestPath(selectFiles, destParentFile.path))
        } else {
            // already restored
            notifyObserver(-1001)
        }
    }

    // Null when the first selected file already sits in the destination folder
    private fun getFinalDestPath(selectedFiles: List<BaseFileBean>, destPath: String?): String? {
        var inSameFolder = false
        if (selectedFiles.isNotEmpty()) {
            // Only the first file is compared: /a/b/x.txt with destPath /a/b gives null, and with
            // /a/c gives /a/c.
            val selectedPath = selectedFiles.get(0).path
            if (selectedPath != null) {
                val selectedFileParent = File(selectedPath).getParentFile()
                if (selectedFileParent?.equals(destPath?.let { File(it) }) == true) {
                    inSameFolder = true
                }
            }
        }
        return if (inSameFolder) null else destPath!!
    }

    val zipFileName: String
        get() = compressFileName + ".zip"

    override fun doInBackground(): Boolean {
        // Existence is checked only for a single selected file, not for several.
        if (selectFiles.isEmpty() || destParentFile.path.isNullOrEmpty() ||
            (selectFiles.size == 1 && !JavaFileHelper.exists2(
                selectFiles.get(
                    0
                )
            ))
        ) {
            FileLogger.d("FileActionCompress", "Failed check condition, selectedSize: " + selectFiles.size + ", destPath: " + destParentFile.path)
            notifyObserver(11)
            return false
        }

        // A true result means space is short, and code 7 has already been sent.
        if (validateTotalSize()) {
            return false
        }
        FileLogger.d("FileActionCompress", "Continue to execute: isCancelled()=" + isCancelled() + ", filename=" + compressFileName)
        return if (!isCancelled()) compressToFile(this.zipFileName) else false
    }

    fun compressToFile(filename: String): Boolean {
        if (!File(destParentFile.path).exists()) {
            File(destParentFile.path).mkdirs()
        }
        val newFile = File(destParentFile.path, filename)

        FileLogger.d("FileActionCompress", "Start to compress file: filename=" + newFile.getAbsolutePath())
        notifyObserver(2)
        var compressed = false
        val path = PathFileWrapper(newFile.getAbsolutePath())
        compressTask = CompressFactory.createCompressor(compressLevel)
        // The callback reports progress as -2000 and -2001 and stores the outcome in compressed.
        compressTask?.compress(selectFiles, path, object : CompressHelper.CompressCallback {
            override fun onProgress(compressedByte: Long) {
                if (compressedByte == 0L) {
                    notifyObserver(
                        -2000,
                        ProgressDialogBean(
                            appContext.getString(FileManagerStringIds.compressing),
                            false
                        )
                    )
                } else {
                    // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
                    // 51200 / 2048 = 25 percent.
                    val progress = (compressedByte * 100 / this@FileActionCompress.totalSize).toInt()
                    notifyObserver(-2001, progress)
                }
            }

            override fun onFinished(success: Boolean) {
                compressed = success
                if (success) {
                    // The media scanner gets the archive path only when FileManagerUtils flags it.
                    // The new file's parent folder is then passed with code 5 to the injected
                    // FileOperations.
                    if (FileManagerUtils.isDatabaseOperation(MyApplication.getContext(), path.path)) {
                        MediaScanHelper.sendMediaScanner(path.path, "_compress")
                    }
                    val compressStateManager = Injector.injectFactory<CompressStateManager>()
                    compressStateManager?.recordFailures(5, hashSetOf(newFile.getParent()))
                } else {
                    notifyObserver(10)
                    // clean the partial compressed file on failure
                    cleanupPartial()
                }
            }

            override fun onCancel() {
                cleanupPartial()
            }

            // The media store entry is removed only when deleting the file succeeded.
            fun cleanupPartial() {
                if (JavaFileHelper.deleteFile(path)) {
                    FileMediaHelper.deleteFromMediaStore(path)
                }
            }
        })
        return compressed
    }

    /**
     * Returns true to stop the run when space is short and false to continue. The calculating
     * dialog is requested with a 300 delay before the sizes are summed.
     */
    fun validateTotalSize(): Boolean {
        notifyObserver(
            -2000,
            ProgressDialogBean(
                appContext.getString(FileManagerStringIds.string_being_calculated),
                true
            ),
            300L
        )
        totalSize = 0
        for (bean in selectFiles) {
            totalSize += JavaFileHelper.computeFileSize(bean)
        }
        // Withdraws the still-pending -2000 notice once sizing ends, then sends -2002.
        cancelPendingNotify(-2000)
        notifyObserver(-2002)
        val checkResult = FileUtils2.checkEnoughSpace(destParentFile, totalSize)
        // A true first value ends validation, and the second value is sent with code 7.
        if ((checkResult.first)) {
            notifyObserver(7, checkResult.second)
            return true
        }
        // multiple uses integer division, so 5,000,000,000 bytes gives 2; the 32 is only logged.
        FileLogger.d("FileActionCompress", "validateFileTotalSize: multiple=" + (totalSize / Int.MAX_VALUE) + ", allMaxMultiple=32")
        return false
    }

    companion object {
        /**
         * No trimming happens here: "a" gives "a.zip", while null, "" or "   " give null.
         */
        fun withZipSuffix(baseName: String?): String? {
            return if (!baseName.isNullOrEmpty() && !baseName.isBlank()) baseName + ".zip" else null
        }
    }
}
