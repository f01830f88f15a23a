/*
 * Extracts an archive, or only selected entries of it, into a destination folder as a background
 * file action that reports to its observer through numeric codes. doInBackground checks the paths
 * and free space, and picks a helper from CompressFactory by archive type. If a password is
 * needed, it blocks the worker thread on `lock` while the dialog callbacks verify passwords on
 * another thread. notifyLockReleased releases it when verification succeeds or the action is
 * dismissed. reallyDecompressFile then starts the helper with a listener and polls until
 * `isDecompressing` becomes false or the action is cancelled. `decompressHelper` must be set
 * before needVerifyPassword or verifyPassword run, since both dereference it with `!!`.
 */
package com.velvatra.fileoperate.decompress

import android.content.DialogInterface
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner as p_2
import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.StorageUtils
import com.velvatra.fileoperate.FileOperateUtil
import com.velvatra.fileoperate.compress.CompressFactory
import data.PathFileWrapper
import app.fileaction2.BaseFileAction
import app.fileaction2.BaseFileActionObserver
import app.fileops.FileOperations
import androidx.appcompat.app.AlertDialog
import com.velvatra.fileoperate.base.BaseFileNameDialog
import app.compat2.MediaScanHelper
import java.io.File
import java.net.URLDecoder

open class FileActionDecompress(
    lifecycle: p_2,
    sourceFile: BaseFileBean,
    var destParentFile: BaseFileBean,
    private var isSingleFile: Boolean,
    selectedFiles: List<BaseDecompressFile>? = null,
    decompressType: String? = null,
    private var customFileName: String? = null,
) : BaseFileAction(lifecycle) {
    /**
     * Replaced inside doInBackground by a temporary copy when a 7z archive sits on a DFM path, so
     * every later step works on the copy.
     */
    var sourceFile: BaseFileBean = sourceFile
        private set
    /**
     * Copied into a new ArrayList, so clearing it in onRecycle leaves the caller's list unchanged.
     */
    val selectedFiles: MutableList<BaseDecompressFile>? = selectedFiles?.let { ArrayList(it) }
    var decompressHelper: DecompressHelper? = null
    private var destFileName: String? = null
    /**
     * Holds the passwords the user has entered; getCurrent supplies the one passed to the helper
     * when extraction starts.
     */
    val passwordQueue = PendingValueQueue()
    @Volatile
    private var isVerifyingPwd = false
    /**
     * Set to 1 while the password dialog is shown and to 2 while verifying; the worker is released
     * only if it is still 2 when verification succeeds.
     */
    private var verifyPwdStep = 0
    private val lock = Object()
    /**
     * Null before extraction starts, true from onStart, and false after it finishes or is
     * cancelled; the poll loop in reallyDecompressFile runs until it is false.
     */
    var isDecompressing: Boolean? = null

    override fun onCancelChanged(cancelled: Boolean) {
    }

    /**
     * Returns true only when another thread calls notifyLockReleased, and false if the wait
     * throws.
     */
    private fun waitForNotify(): Boolean {
        try {
            synchronized(lock) { lock.wait() }
        } catch (e: Exception) {
            return false
        }
        return true
    }

    override fun notifyDismissed() {
        // Wakes a worker blocked in waitForNotify first, so dismissing the dialog does not leave
        // doInBackground waiting forever.
        notifyLockReleased()
        if (isDecompressing == true) {
            decompressHelper?.cancelDecompress()
        }
        super.notifyDismissed()
    }

    override fun onRecycle() {
        selectedFiles?.clear()
    }

    override fun doInBackground(): Boolean {
        // Without both paths and an existing archive, nothing can be extracted, so it reports code
        // 13 and stops.
        if (sourceFile.path.isNullOrEmpty() || destParentFile.path.isNullOrEmpty() || !JavaFileHelper.exists2(sourceFile)) {
            val fileCount: Int? = selectedFiles?.size
            val sourceFilePath = sourceFile.path
            val destFilePath = destParentFile.path
            FileLogger.debugWithTag(TAG,
                "Select file size: $fileCount, sourceFile: $sourceFilePath, destFile: $destFilePath")

            notifyObserver(13)
            return false
        }

        // Opening dialog is posted with a 200 ms delay; resetWithError cancels it if it has not
        // appeared yet.
        notifyObserver(-2000,
            BaseFileActionObserver.ProgressDialogBean(appContext.getString(FileManagerStringIds.dialog_open_compress_file), true),
            200L)

        // checkDestSpace returns true when space is insufficient, and it has already reported the
        // error.
        if (checkDestSpace()) {
            return false
        }

        val compressType = FileUtils2.getCompressFileType(sourceFile)
        val helper = CompressFactory.createDecompressor(compressType)
        decompressHelper = helper
        if (helper == null) {
            resetWithError()

            notifyObserver(10)
            FileLogger.debugWithTag(TAG, "getDecompressHelper is null, compressType=$compressType")
            return false
        }

        // An unsupported archive is retried with the helper from type 5 instead of failing.
        if (helper.isSupported(sourceFile).not()) {
            FileLogger.debugWithTag(TAG, " checkIsSupport false" )
            decompressHelper = CompressFactory.createDecompressor(5)
        }

        // Only the P7Zip helper gets the temporary copy; other helpers read the DFM path directly.
        if (StorageUtils.isDfmPath(sourceFile.path)) {
            val dfsHelper = decompressHelper
            if (dfsHelper is P7ZipDecompressHelper) {
                FileLogger.debugWithTag(TAG, "decompress dfs 7z copyToTempFileByDfm")
                val copyResult = FileOperateUtil.copyToTempFile(sourceFile, BaseFileBean())
                if (copyResult.first == false || copyResult.second == null) {
                    resetWithError()
                    notifyObserver(8)
                    FileLogger.debugWithTag(TAG, "checkDestStorageSpace false" )
                    return false
                }
                sourceFile = copyResult.second as BaseFileBean
                FileLogger.debugWithTag(TAG, "dfs compress copy success $sourceFile")
            }
        }

        var isDecompressSuccess = true

        // Skipped when the archive needs no password or a password is already stored for its path.
        if (needVerifyPassword()) {
            doVerifyPwdStep(1)

            // A cancelled action does not wait, and the cancellation check below then makes it
            // fail.
            if (!isCancelled() && !waitForNotify()) {
                FileLogger.errorWithTag(TAG, "VerifyPwd wait error")
                isDecompressSuccess = false
            }
            FileLogger.debugWithTag(TAG, "VerifyPwd finish $isDecompressSuccess")
        }

        FileLogger.debugWithTag(TAG, "decompress File $isDecompressSuccess")

        return if (isDecompressSuccess && !isCancelled()) {
            reallyDecompressFile()
        } else {
            resetWithError()
            false
        }
    }

    /**
     * Cancels the delayed progress dialog if it is still pending, then sends -2002.
     */
    fun resetWithError() {
        cancelPendingNotify(-2000)
        notifyObserver(-2002)
    }

    fun needVerifyPassword(): Boolean {
        val decompressHelper = this.decompressHelper!!
        val requirePwd = decompressHelper.requiresPassword(sourceFile)
        // The stored password is looked up by path even when the helper is not a P7Zip helper.
        return requirePwd && TextUtils.isEmpty(P7ZipDecompressHelper.getPassword(sourceFile.path!!))
    }

    /**
     * Cancels the delayed loading dialog (14), hides it with 15, and on failure shows the password
     * dialog again with the front queued password.
     */
    fun dismissVerifyPwdLoading(showPasswordDialog: Boolean) {
        FileLogger.errorWithTag(TAG, "dismissVerifyPwdLoading hide loading dialog，show password dialog：$showPasswordDialog")
        cancelPendingNotify(14)
        notifyObserver(15)

        if (showPasswordDialog) {
            notifyObserver(16, passwordQueue.peek())
        }
    }

    /**
     * Step 1 shows the password dialog; step 2 shows the loading dialog and verifies every queued
     * password on a background thread.
     */
    fun doVerifyPwdStep(step: Int) {
        FileLogger.errorWithTag(TAG, "doVerifyPwdStep ${Thread.currentThread().name} step:$step")
        verifyPwdStep = step
        when(step) {
            1 -> { showNameInputDialog() }

            2 -> {
                // Cancelling the loading dialog returns to step 1, so a later successful
                // verification does not release the worker.
                showVerifyPwdLoading { dialog ->
                    FileLogger.errorWithTag(TAG, "doVerifyPwdStep cancel verify password, reshow password dialog")

                    // show password dialog again
                    verifyPwdStep = 1
                    notifyObserver(16, passwordQueue.peek())
                    passwordQueue.discardTail()
                }

                // A password submitted while a loop is running was already enqueued, so the
                // running loop will test it.
                if (isVerifyingPwd) {
                    FileLogger.errorWithTag(TAG, "doVerifyPwdStep Current is verifying pwd, only show loading dialog")
                    return
                }

                isVerifyingPwd = true
                runInBackground {
                    var isSuccess = false
                    // Drains the whole queue, and only the last result counts: queue ["a","b"]
                    // with "a" correct and "b" wrong ends with isSuccess false.
                    while (passwordQueue.hasPending()) {
                        val pwd = passwordQueue.advance()
                        isSuccess = verifyPassword(pwd)
                        FileLogger.debugWithTag(TAG, "doVerifyPwdStep verify result:$isSuccess 剩余:${passwordQueue.size()}")
                    }
                    isVerifyingPwd = false

                    if (isSuccess) {
                        FileLogger.debugWithTag(TAG, "doVerifyPwdStep verify success, step should is 2 current:$verifyPwdStep")

                        // 加密文件需要输入密码，关闭进度弹窗，继续解压加密文件
                        dismissVerifyPwdLoading(false)

                        // If the user cancelled the loading dialog, the step is back to 1, and the
                        // worker stays blocked until a later success or dismissal.
                        if (verifyPwdStep == 2) {
                            notifyLockReleased()
                        }
                    } else {
                        FileLogger.errorWithTag(TAG, "doVerifyPwdStep verify password failed")

                        // 输入错误的密码验证失败，关闭进度弹窗，继续显示输入密码对话框
                        dismissVerifyPwdLoading(true)

                        notifyObserver(5)
                    }
                }
            }
        }
    }

    /**
     * Percent escapes in the base name are decoded, so "a%20b" becomes "a b"; a malformed escape
     * makes URLDecoder throw, and the undecoded name is kept.
     */
    fun getFileName(): String {
        if (null != customFileName) return customFileName as String
        val name = sourceFile.displayName!!
        val baseName = StorageUtils.getFileNameWithoutExtension(name)
        return try {
            URLDecoder.decode(baseName, "UTF-8")
        } catch (e: IllegalArgumentException) {
            baseName
        }
    }

    /**
     * Wakes one thread waiting on `lock`; calling it when no thread is waiting has no effect.
     */
    fun notifyLockReleased() {
        try {
            synchronized(lock) {
                lock.notify()
            }
        } catch (t: Throwable) {
            FileLogger.errorWithTag(TAG, "notifyLockReleased ${t.message}")
        }
    }

    open fun reallyDecompressFile(): Boolean {
        // extract file to dest Folder
        val newFile = FileUtils2.createUniqueFileBean(destParentFile, getFileName(), "")
        destFileName = newFile?.displayName
        if (isCancelled()) {
            return false
        }

        if (isCancelled()) {
            return false
        }


        val destFile = PathFileWrapper(destParentFile.path + File.separator + destFileName)

        val percentForProgress = { percentForProgress: Int ->
            notifyObserver(-2001, percentForProgress)
        }

        val listener = object : DecompressHelper.DecompressListener {
            override fun onStart() {
                // A retry after onFailed may call onStart again; the progress dialog is shown only
                // on the first call.
                if (isDecompressing == null || isDecompressing == false) {
                    isDecompressing = true
                    notifyObserver(
                        -2000,
                        BaseFileActionObserver.ProgressDialogBean(
                            appContext.getString(FileManagerStringIds.decompressing),
                            false))
                }
            }

            override fun onFinished(isSuccess: Boolean) {
                FileLogger.debugWithTag(TAG, "reallyDecompressFile: decompress finished: $isSuccess")

                cancelPendingNotify(-2000)

                if (isSuccess) {
                    // true when the archive's own folder is the destination folder
                    val notifyRefresh =
                        isSingleFile.not() && sourceFile.path?.let { File(it).parentFile }?.let { file ->
                            file == destParentFile.path?.let { File(it) }
                        } ?: false

                    // notify file list show the decompressed file
                    val resultPath = sourceFile.path?.let {
                        // For /sdcard/a/x.zip with destFileName "x", this gives /sdcard/a/x.
                        File(it).parent?.let { parent -> parent + File.separator } + destFileName
                    }
                    val decompressResultPath = destParentFile.path + File.separator + destFileName

                    notifyObserver(-1000,
                        if (notifyRefresh) resultPath else decompressResultPath)

                    Injector.injectFactory<FileOperations>()
                        ?.recordFailures(6, hashSetOf(destParentFile.path))

                    OptimizeStatisticsUtil.reportDecompressFile(sourceFile.path.orEmpty())

                } else {
                    notifyObserver(-1001)
                }

                // Ends the poll loop in reallyDecompressFile.
                isDecompressing = false
            }

            override fun onCancelled() {
                FileLogger.debugWithTag(TAG, "reallyDecompressFile: decompress cancelled")
                cancelPendingNotify(-2000)

                isDecompressing = false
            }

            override fun onFailed() {
                FileLogger.debugWithTag(TAG, "reallyDecompressFile: decompress onTryAgain")
                // Retries with the type-5 helper and the same listener; isDecompressing stays
                // true, so the poll loop keeps waiting for that retry.
                decompressHelper = CompressFactory.createDecompressor(5)
                (decompressHelper as? P7ZipDecompressHelper)
                    ?.decompress(sourceFile, destFile, passwordQueue.getCurrent(), selectedFiles, this)
            }

            override fun onProgress(totalSpeed: Int) {
                percentForProgress(totalSpeed)
            }

        }
        // Any other helper type returns true at once without extracting anything.
        val helper = decompressHelper!!
        val pwd = passwordQueue.getCurrent()
        when (helper) {
            is ZipDecompressHelper ->
                helper.decompress(sourceFile, destFile , pwd, selectedFiles, listener)

            is JarDecompressHelper ->
                helper.decompress(sourceFile, destFile, pwd,selectedFiles, listener)

            is RarDecompressHelper ->
                helper.decompress(sourceFile, destFile, pwd,selectedFiles, listener)

            is P7ZipDecompressHelper ->
                helper.decompress(sourceFile, destFile, pwd,selectedFiles, listener)

            else -> return true
        }
        // Wait callback finished
        while (!isCancelled() && isDecompressing != false) {
            // Checks every 200 ms; an interrupted sleep ends the wait early, and the method still
            // returns true.
            try {
                Thread.sleep(200)
            } catch (e: Exception) {
                FileLogger.errorWithTag(TAG, "reallyDecompressFile: Wait decompress result failed: ${e.message}")
                break
            }
        }

        // Only paths that FileManagerUtils treats as database operations trigger a media scan of
        // the result.
        if (FileManagerUtils.isDatabaseOperation(MyApplication.getContext(), destFile.path)) {
            MediaScanHelper.sendMediaScanner(destFile.path, "_decompress")
        }

        FileLogger.debugWithTag(TAG, "reallyDecompressFile: decompress done, return")
        return true
    }

    fun verifyPassword(pwd: String): Boolean {
        val decompressHelper = this@FileActionDecompress.decompressHelper!!
        return decompressHelper.verifyPassword(sourceFile, pwd)
    }

    fun showNameInputDialog() {
        // Hides the pending opening progress dialog before the password dialog (code 3) is shown.
        resetWithError()

        val bean = FileDecompressObserver.PasswordDialogBean(null).apply {
            setCallback(object : BaseFileNameDialog.DialogClickListener {
                override fun onClick(dialog: AlertDialog, which: Int, password: String?) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Enqueues before step 2, so a loop that is already running also picks
                            // up this password.
                            passwordQueue.enqueue(password);
                            doVerifyPwdStep(2)
                        } else {
                            // Declining empties the queue, drops the callback and cancels the
                            // action, so the worker fails once it is woken.
                            passwordQueue.clear()
                            clearCallback()
                            cancel()
                        }
                    }
                })
        }
        notifyObserver(3, bean)
    }

    fun showVerifyPwdLoading(cancelAction: DialogInterface.OnCancelListener) {
        FileLogger.debugWithTag(TAG, "showVerifyPwdLoading show loading dialog")
        // Code 4 is sent at once, and the loading dialog with its cancel listener (14) follows
        // after 200 ms unless dismissVerifyPwdLoading cancels it first.
        notifyObserver(4)
        notifyObserver(14, cancelAction, 200L)
    }

    fun checkDestSpace(): Boolean {
        // Needs the archive size when no entries are selected, otherwise the sum of the selected
        // entries: entries of 10 and 30 bytes require 40.
        val requireSpace = if (selectedFiles.isNullOrEmpty()) {
            sourceFile.size
        } else {
            var totalSize = 0L
            selectedFiles?.forEach {
                totalSize += it.size
            }
            totalSize
        }
        val (isNotEnough, msg) = FileUtils2.checkEnoughSpace(destParentFile, requireSpace)
        if (isNotEnough) {
            resetWithError()

            notifyObserver(8, msg)
            return true
        }

        return false
    }

    companion object {
        private const val TAG = "FileActionDecompress"
    }
}
