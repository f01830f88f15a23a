/*
 * Drives the progress UI of an erase and decides whether one large recycled item on external
 * storage should get a loading animation instead of a progress bar. The indeterminate flag picks
 * the dialog style in createProgressDialog and makes onProgress ignore updates. Otherwise the flow
 * is a delayed show queued by onStart, then bar updates or queued values from onProgress.
 * onFinished cancels pending messages, closes the dialog and reports to the callback.
 * shouldUseLoadingAnimation runs its file check on the IO dispatcher, bounded by a 500 ms timeout.
 */
package app.recyclebin.listener

import android.app.Activity
import android.os.Message
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import app.base.BaseFileBean
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ToastUtils
import com.velvatra.recyclebin.operation.BaseOperation
import com.velvatra.recyclebin.operation.OperationCallback
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import dialogs.ProgressDialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import data.RecycleFileWrapper
import com.oplus.filemanager.R.style as ThemeRes
import com.oplus.filemanager.R.id as ViewIds
import app.animation.VolumeEnvironment
import java.io.File

/**
 * 擦除操作的监听器实现
 * 处理删除操作的UI更新（进度对话框）和回调通知
 * 使用WeakReferenceHandler避免内存泄漏
 */
class EraseOperationListener(
    activity: ComponentActivity,
    private var callback: OperationCallback?,
    private var indeterminate: Boolean,
) : OperationListener(activity) {

    private var dialog: AlertDialog? = null

    override fun handleMessage(message: Message, activity: ComponentActivity) {
        FileLogger.debugWithTag(TAG, "handleMessage what : ${message.what}")
        // Delayed messages can outlive the activity; once it is gone they are ignored.
        if (activityRef.get() == null) {
            return
        }
        when (message.what) {
            WHAT_START -> {
                dialog?.show()
            }
            WHAT_PROGRESS -> {
                if (message.obj is Int) {
                    val progressBar =
                        dialog?.window?.findViewById<COUIHorizontalProgressBar>(ViewIds.progress)
                    progressBar?.progress = message.obj as Int
                }
            }
        }
    }

    override fun onStart() {
        FileLogger.debugWithTag(TAG, "onProgressStart")
        // Without a live activity no dialog is built, so onProgress and onFinished later find
        // dialog null.
        val activity = activityRef.get() ?: return
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            dialog = null
        }
        dialog = createProgressDialog(activity)
        // onFinished removes all pending messages, so an erase that ends within 100 ms never shows
        // the dialog.
        handler.sendEmptyMessageDelayed(WHAT_START, 100L)
    }

    override fun onProgress(integer: Int?) {
        FileLogger.debugWithTag(TAG, "onProgressUpdate")
        // The loading-animation dialog has no bar, so values are dropped.
        if (indeterminate) {
            return
        }
        integer?.let {
            dialog?.run {
                // Keeps only the newest queued value; a later update replaces an earlier one that
                // has not been handled.
                handler.removeMessages(WHAT_PROGRESS)
                if (isShowing) {
                    val progressBar = window?.findViewById<COUIHorizontalProgressBar>(ViewIds.progress)
                    progressBar?.progress = it
                } else {
                    handler.sendMessageDelayed(handler.obtainMessage(WHAT_PROGRESS, it), 100L)
                }
            }
        }
    }

    override fun onFinished(
        fileList: BaseOperation.FileLists?,
        result: BaseOperation.OperationResult
    ) {
        FileLogger.debugWithTag(TAG, "onProgressComplete")

        handler.removeCallbacksAndMessages(null)

        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            // Ignore
        }
        dialog = null

        callback?.onResult(3, result)
        // Any nonzero status shows the same long toast; codes are not told apart.
        if (result.statusCode != 0) {
            ToastUtils.showLongToast(FileManagerStringIds.toast_delete_file_exception)
        }
    }

    /**
     * Drops the callback and closes the dialog, ignoring dismiss errors so super.release always
     * runs.
     */
    override fun release() {
        callback = null
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            // Ignore
        }
        dialog = null
        super.release()
    }

    private fun createProgressDialog(activity: Activity): AlertDialog? {
        if (activity.isFinishing || activity.isDestroyed) {
            FileLogger.warnWithTag(TAG, "createProgressDialog ACTIVITY INVALID")
            return null
        }

        // The indeterminate branch builds a loading dialog with only a title; the other branch
        // uses the progress style whose bar handleMessage and onProgress find by ViewIds.progress.
        return if (indeterminate){
            ProgressDialogBuilder(
                activity,
                activity.getString(FileManagerStringIds.dialog_deleting)
            )
                .build()
                .apply {
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                }
        }else{
            AlertDialogBuilder(activity, ThemeRes.COUIAlertDialog_Progress)
                .setTitle(FileManagerStringIds.dialog_deleting)
                .setCancelable(false)
                .create()
                .apply {
                    setCanceledOnTouchOutside(false)
                }
        }
    }

    companion object {
        private const val TAG = "EraseOperationListener"
        // 文件数达到该值时使用加载动画
        private const val EXTERNAL_FILE_THRESHOLD = 50

        /**
         * 仅选中一个外部存储上的回收文件且其包含的文件足够多时，使用加载动画代替进度条
         */
        fun shouldUseLoadingAnimation(list: ArrayList<BaseFileBean>?): Boolean {
            // A null list, a list of any size other than one, or an item that is not a
            // RecycleFileWrapper all give false.
            val wrapper = list?.takeIf { it.size == 1 }?.firstOrNull() as? RecycleFileWrapper
                ?: return false

            // recyclePath is preferred, and the plain path is used only when it is null.
            val path = wrapper.recyclePath ?: wrapper.path
            if (path.isNullOrEmpty()) return false

            val externalDir = VolumeEnvironment.resolveExternalSdDir(MyApplication.context)
            // Only paths under the resolved external SD directory qualify, and no resolved
            // directory means false.
            if (externalDir.isNullOrEmpty() || !path.startsWith(externalDir)) return false

            if (!wrapper.selected){
                return false
            }

            val immutablePath = path

            return try {
                // Blocks the calling thread for up to about 500 ms while the check runs on the IO
                // dispatcher; a timeout or any other throwable falls back to false, meaning the
                // progress bar.
                runBlocking {
                    val check = CoroutineScope(Dispatchers.IO).async {
                        checkFileExists(immutablePath, wrapper)
                    }
                    withTimeout(500L) {
                        check.await()
                    }
                }
            } catch (e: Throwable) {
                if (e is TimeoutCancellationException) {
                    FileLogger.warnWithTag(TAG, "shouldUseLoadingAnimation timeout, use progress bar by default")
                } else {
                    FileLogger.warnWithTagAndThrowable(TAG, "shouldUseLoadingAnimation error: ${e.message}", e)
                }
                false
            }
        }

        /**
         * True only when the path exists and holds at least EXTERNAL_FILE_THRESHOLD (50) files. A
         * countFiles result of 50 or more decides at once, and 0 means false. Anything in between
         * triggers a capped walk of the directory: with countFiles at 12, the walk stops counting
         * at 50, and the answer is whether it got there.
         */
        private suspend fun checkFileExists(
            path: String,
            wrapper: RecycleFileWrapper
        ): Boolean = withContext(Dispatchers.IO) {
            val file = java.io.File(path)
            if (!file.exists()) return@withContext false

            val actualCount = JavaFileHelper.countFiles(wrapper, false)
            if (actualCount >= EXTERNAL_FILE_THRESHOLD) {
                true
            } else if (actualCount > 0) {
                file.countFilesRecursive(EXTERNAL_FILE_THRESHOLD) >= EXTERNAL_FILE_THRESHOLD
            } else {
                false
            }
        }

        /**
         * Counts non-directory entries below this file and never returns more than limit. Each
         * subdirectory gets only the remaining budget, so with limit 50 and 48 already counted, a
         * subdirectory adds at most 2. Once the limit is reached, the remaining entries are
         * skipped. A null listFiles result gives 0, and an exception is logged and returns the
         * partial count.
         */
        private fun File.countFilesRecursive(limit: Int): Int {
            var count = 0
            try {
                listFiles()?.forEach { file ->
                    if (count >= limit) return@forEach
                    if (file.isDirectory) count += file.countFilesRecursive(limit - count)
                    else count++
                }
            } catch (e: Throwable) {
                FileLogger.warnWithTag(TAG, "countFilesRecursive failed: $absolutePath, ${e.message}")
            }
            return count
        }
    }
}
