/*
 * Runs a decompress preview as a background file action and reports each stage to a
 * FileDecompressObserver as a numeric result code. doInBackground checks the source, copies
 * URI-only sources and DFM 7z sources to a temp file, picks a decompressor and stores the outcome
 * in pendingResult, which onCancelChanged turns into the final notification. For an encrypted 7z
 * archive, the preview thread blocks on lockObject while the UI collects a password. Confirmed
 * passwords queue in passwordQueue and are checked on another background run. A successful check,
 * or a dismissal, wakes the waiting thread.
 */
package app.decompress.cache

import android.content.ContentResolver
import android.content.DialogInterface
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner as p_2
import app.base.BaseFileBean
import app.fileaction2.BaseFileAction
import app.fileaction2.BaseFileActionObserver
import app.io.FileNameUtils
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.FileOperateUtil
import com.velvatra.fileoperate.base.BaseFileNameDialog
import com.velvatra.fileoperate.compress.CompressFactory
import com.velvatra.fileoperate.decompress.DecompressHelper
import com.velvatra.fileoperate.decompress.FileDecompressObserver
import com.velvatra.fileoperate.decompress.P7ZipDecompressHelper
import com.velvatra.fileoperate.decompress.PendingValueQueue
import java.io.File
import java.nio.file.Path

class ValtaNiaTask(
    lifecycle: p_2,
    private var sourceFile: BaseFileBean,
    private var observer: FileDecompressObserver? = null,
    private var destFile: BaseFileBean? = null,
    private val allowRetry: Boolean = true
) : BaseFileAction(lifecycle) {
    companion object {
        private const val TAG = "FileActionPreviewCompress"
    }

    /**
     * Holds 1 while the password dialog is the active step and 2 during verification.
     * verifyPassword wakes the preview only if the step is still 2.
     */
    private var verifyStep: Int = 0
    /**
     * Written from the dialog callback and from the verification thread. While it is set, another
     * confirm shows only the loading dialog and starts no second run.
     */
    @Volatile
    private var verifying = false
    private val lockObject = Object()
    private var lifecycle: p_2? = lifecycle
    private var decompressHelper: DecompressHelper? = null
    /**
     * A code-first pair, set by doInBackground from the preview helper or from a failed temp copy,
     * and read by onCancelChanged.
     */
    private var pendingResult: Pair<Any?, Any?>? = null
    private val passwordQueue = PendingValueQueue()
    /**
     * Wakes a preview thread still blocked waiting for a password before the base dismissal runs.
     */
    override fun notifyDismissed() {
        notifyLockReleased()
        super.notifyDismissed()
    }

    override fun onRecycle() {
        lifecycle = null
        observer = null
    }

    override fun doInBackground(): Boolean {
        // The existence check applies only when a path is set, so URI-only sources skip it. A
        // missing file under a missing DFM root reports 118, and any other missing file reports
        // 117.
        if (!TextUtils.isEmpty(sourceFile.path) && !JavaFileHelper.exists2(sourceFile)) {
            FileLogger.debugWithTag(TAG, "Source file not exist")
            if (StorageUtils.isDfmRootMissing(sourceFile.path)) {
                notifyObserver(118)
            } else {
                notifyObserver(117)
            }
            return false
        }
        // With neither a path nor a URI there is nothing to open, and this exit sends no code.
        if (TextUtils.isEmpty(sourceFile.path) && sourceFile.uri == null) {
            FileLogger.debugWithTag(TAG, "Source is null")
            return false
        }
        // The progress dialog is posted with a 500 ms delay. Later exits withdraw it with
        // cancelPendingNotify(-2000), so a quick run may never show it.
        notifyObserver(
            -2000,
            BaseFileActionObserver.ProgressDialogBean(appContext.getString(FileManagerStringIds.dialog_open_compress_file), true),
            500L
        )
        FileUtils2.clearUriTempDirectory()
        val compressFileType = FileUtils2.getCompressFileType(sourceFile)
        decompressHelper = CompressFactory.createDecompressor(compressFileType)
        if (decompressHelper == null) {
            cancelPendingNotify(-2000)
            notifyObserver(116)
            FileLogger.debugWithTag(TAG, "getDecompressHelper is null, compressType=$compressFileType")
            return false
        }
        val sourceFile1 = sourceFile
        var sourcePath = sourceFile1.path
        // A URI-only source is copied into the URI temp directory, and destFile serves only for
        // the free-space check. On success, the same bean receives the temp path and size.
        if (sourcePath.isNullOrEmpty() && destFile != null) {
            val result = copyUriToTempFile(sourceFile1.uri!!, destFile!!)
            if (result.first && result.second != null) {
                sourceFile.apply {
                    path = result.second!!.path
                    size = result.second!!.size
                }
            } else {
                cancelPendingNotify(-2000)
                // The failure is not sent here. pendingResult keeps 115 or 114 from the copy, and
                // onCancelChanged reports it.
                pendingResult = Pair(result.third, null)
                FileLogger.debugWithTag(TAG, "checkDestStorageSpace false")
                return true
            }
        } else if (StorageUtils.isDfmPath(sourceFile.path) && compressFileType == 5) {
            FileLogger.debugWithTag(TAG, "previewDecompress dfs 7z copyToTempFileByDfm")
            val result = FileOperateUtil.copyToTempFile(sourceFile, BaseFileBean())
            if (!result.first || result.second == null) {
                cancelPendingNotify(-2000)
                pendingResult = Pair(result.third, null)
                FileLogger.debugWithTag(TAG, "checkDestStorageSpace false")
                return true
            }
            sourceFile = result.second as BaseFileBean
            FileLogger.debugWithTag(TAG, "dfs compress copy success ${sourceFile.path},${sourceFile.size}")
        }
        // Non-7z types preview at once. For 7z, checkPreviewNeedEncrypted may block for a
        // password, and it returns false, skipping the preview, only when the wait fails or the
        // task is cancelled.
        if (compressFileType != 5 || checkPreviewNeedEncrypted()) {
            pendingResult = decompressWithPassword(passwordQueue.current)
            // If a non-7z helper answers 114, the archive is retried with the 7z decompressor
            // after the encryption check. If that check returns false, the 114 stays.
            if (pendingResult != null && pendingResult?.first == 114 && decompressHelper !is P7ZipDecompressHelper) {
                decompressHelper = CompressFactory.createDecompressor(5)
                if (checkPreviewNeedEncrypted()) {
                    pendingResult = decompressWithPassword(passwordQueue.current)
                }
            }
        }
        cancelPendingNotify(-2000)
        return true
    }

    /**
     * Withdraws the pending progress dialog and sends -2002.
     */
    private fun reportError() {
        cancelPendingNotify(-2000)
        notifyObserver(-2002)
    }

    /**
     * Also returns true for unencrypted archives and for non-7z helpers. Only an encrypted 7z
     * archive shows the password dialog and blocks, and it reaches reportError unless the wait
     * fails or the task is cancelled.
     */
    private fun checkPreviewNeedEncrypted(): Boolean {
        Log.d(TAG, "checkPreviewNeedEncrypted start")
        decompressHelper?.let {
            if (it is P7ZipDecompressHelper && it.checkPreviewIsEncrypted(sourceFile)) {
                doVerifyPwdStep(1)
                // 非取消时，需要等待解压密码
                if (!isCancelled()) {
                    // Blocks until notifyLockReleased is called, either after a verified password
                    // or on dismissal; any exception during the wait yields false.
                    if (!waitLockReleased()) {
                        FileLogger.errorWithTag(TAG, "checkPreviewNeedEncrypted wait error")
                        return false
                    }
                    // Cancellation can arrive while waiting, for example when the negative
                    // password button calls cancel().
                    if (isCancelled()) {
                        FileLogger.errorWithTag(TAG, "checkPreviewNeedEncrypted cancel")
                        return false
                    }
                }
                FileLogger.debugWithTag(TAG, "checkPreviewNeedEncrypted finish")
            }
        }
        reportError()
        return true
    }

    private fun copyUriToTempFile(sourceUri: Uri, destFile: BaseFileBean): Triple<Boolean, BaseFileBean?, Int> {
        try {
            val resolver: ContentResolver = MyApplication.getAppContext().contentResolver
            val fd: ParcelFileDescriptor? = resolver.openFileDescriptor(sourceUri, "r")
            // A null descriptor gives a size of 0, which then feeds the space check and the copy.
            val fileSize = fd?.statSize ?: 0L
            fd?.close()
            // 判断空间是否足够
            val storageState = FileUtils2.checkEnoughSpace(destFile, fileSize)
            FileLogger.debugWithTag(TAG, "copyToTempFileByUri storageState.first = ${storageState.first}")

            // 空间不够
            if (storageState.first) {
                return Triple(false, null, 115)
            }
            val targetFileName = FileUtils2.getFileNameFromPath(sourceUri.toString())
            var finalFileName = targetFileName
            // Keep the temp file name within 127 characters
            if (targetFileName.length > 127) {
                finalFileName = finalFileName.substring(0, 127)
            }
            val tempDir: String = FileUtils2.getUriTempDirPath()
            val targetFile: File = FileNameUtils.childFile(File(tempDir), finalFileName)
            val targetPath: Path = targetFile.toPath()
            // The last argument is true for sources over 512 KiB; for example, 600000 bytes is
            // more than 524288, so it is true.
            val isSuccess = FileUtils2.copyUriToFile(sourceUri, targetPath, fileSize > (512 * 1024))
            if (isSuccess) {
                val successFile = BaseFileBean()
                successFile.path = targetPath.toString()
                successFile.size = fileSize
                // The caller reads the third value only when the copy fails.
                return Triple(true, successFile, 111)
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "copyFileWithUri e=$e")
        }
        return Triple(false, null, 114)
    }

    /**
     * Step 1 shows the password dialog. Step 2 hides that dialog, schedules the loading dialog and
     * starts verification unless a run is already active.
     */
    private fun doVerifyPwdStep(step: Int) {
        FileLogger.errorWithTag(TAG, "doVerifyPwdStep ${Thread.currentThread().name} step:$step")
        this.verifyStep = step
        when (step) {
            1 -> showPasswordDialog()
            2 -> {
                // Cancelling the loading dialog returns to step 1, refills the password dialog
                // through code 16 with passwordQueue.peek(), and discards the queue tail.
                showVerifyPwdLoading(onCancelListener = { dialog ->
                    FileLogger.errorWithTag(TAG, "doVerifyPwdStep cancel verify password, reshow password dialog")
                    this.verifyStep = 1
                    notifyObserver(16, passwordQueue.peek())
                    passwordQueue.discardTail()
                })
                if (this.verifying) {
                    FileLogger.errorWithTag(TAG, "doVerifyPwdStep Current is verifying pwd, only show loading dialog")
                    return
                }
                this.verifying = true
                runInBackground(run = this::verifyPassword)
            }
        }
    }

    private fun verifyPassword() {
        var result = false
        // Drains every queued password, and only the last check decides the outcome. For example,
        // with queue [a, b], where a is valid and b is wrong, the run fails.
        while (passwordQueue.hasPending()) {
            val validPwd: String = passwordQueue.advance()
            result = checkPassword(validPwd)
            FileLogger.debugWithTag(TAG, "doVerifyPwdStep verify result:$result 剩余:${passwordQueue.size()}")
        }
        this.verifying = false
        if (result) {
            FileLogger.debugWithTag(TAG, "doVerifyPwdStep verify success, step should is 2 current:$verifyStep")
            dismissVerifyPwdLoading(false)
            // 密码验证成功后，唤醒等待密码的预览流程
            if (verifyStep == 2) {
                notifyLockReleased()
            }
        } else {
            FileLogger.errorWithTag(TAG, "doVerifyPwdStep verify password failed")
            dismissVerifyPwdLoading(true)
            notifyObserver(5)
        }
    }

    /**
     * 密码校验结束后，需要dismiss正在显示的验证加载框
     */
    private fun dismissVerifyPwdLoading(showPwdDlg: Boolean) {
        FileLogger.errorWithTag(TAG, "dismissVerifyPwdLoading hide loading dialog，show password dialog：$showPwdDlg")
        // Withdrawing the delayed 14 means a check that finishes within 500 ms never shows the
        // loading dialog, and 15 closes that dialog if it is already up.
        cancelPendingNotify(14)
        notifyObserver(15)
        if (showPwdDlg) {
            notifyObserver(16, passwordQueue.peek())
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun checkPassword(password: String): Boolean {
        return decompressHelper!!.verifyPassword(sourceFile, password)
    }

    @Suppress("UNCHECKED_CAST")
    private fun decompressWithPassword(password: String?): Pair<Any?, Any?>? {
        if (!TextUtils.isEmpty(password)) {
            // A non-empty password is stored through P7ZipDecompressHelper under the source path
            // before the preview is computed.
            P7ZipDecompressHelper.putPassword(sourceFile.path!!, password!!)
        }
        return decompressHelper!!.previewFileSizes(sourceFile)
    }

    /**
     * With cancel true and a stored result, 111 with data sends -1000 carrying the path and the
     * preview data. Codes 112, 113 and 114 are forwarded. Code 115 shows the storage toast and is
     * then forwarded. Other codes send nothing. Every remaining case, including 111 without data,
     * sends -1001 with 114.
     */
    override fun onCancelChanged(cancel: Boolean) {
        if (cancel && pendingResult != null) {
            when (pendingResult!!.first) {
                111 -> {
                    if (pendingResult!!.second != null) {
                        notifyObserver(-1000, Pair(sourceFile.path!!, pendingResult!!.second!!))
                        return
                    }
                }
                112, 113 -> {
                    notifyObserver(pendingResult!!.first as Any)
                    return
                }
                114 -> {
                    notifyObserver(114)
                    return
                }
                115 -> {
                    ToastUtils.showShortToast(FileManagerStringIds.storage_space_not_enough)
                    notifyObserver(115)
                    return
                }
                else -> return@onCancelChanged
            }
        }
        notifyObserver(-1001, 114)
    }

    private fun showPasswordDialog() {
        reportError()
        val message = FileDecompressObserver.PasswordDialogBean(null)
        message.setCallback(
            object : BaseFileNameDialog.DialogClickListener {
                override fun onClick(dialog: AlertDialog, btn: Int, content: String?) {
                    // Confirm queues the entered text and moves to verification. Any other button
                    // clears the queue and the callback, then cancels the task.
                    if (btn == DialogInterface.BUTTON_POSITIVE) {
                        passwordQueue.enqueue(content)
                        doVerifyPwdStep(2)
                    } else {
                        passwordQueue.clear()
                        message.clearCallback()
                        cancel()
                    }
                }
            })
        notifyObserver(3, message)
    }

    private fun showVerifyPwdLoading(onCancelListener: DialogInterface.OnCancelListener) {
        FileLogger.debugWithTag(TAG, "showVerifyPwdLoading show loading dialog")
        // Code 4 dismisses the password dialog at once, and the loading dialog (14) follows only
        // after 500 ms.
        notifyObserver(4)
        notifyObserver(14, onCancelListener, 500L)
    }

    private fun waitLockReleased(): Boolean {
        try {
            synchronized(lockObject) {
                lockObject.wait()
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * notify wakes a single thread waiting on lockObject, and it has no effect if none is waiting.
     */
    private fun notifyLockReleased() {
        try {
            synchronized(lockObject) {
                lockObject.notify()
            }
        } catch (e: Exception) {
            FileLogger.debugWithTag(TAG, "notifyLockReleased: ${e.message}")
        }
    }
}
