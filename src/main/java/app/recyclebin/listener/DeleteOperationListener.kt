/*
 * Shows a non-cancelable progress dialog while a delete runs, then reports the result. onStart
 * builds the dialog and queues WHAT_START so it appears after 100 ms. onProgress updates the bar,
 * or queues the value while the dialog is not yet showing, and handleMessage applies those queued
 * messages. onFinished cancels pending messages, closes the dialog, passes the result to the
 * callback and picks a toast; release tears everything down.
 */
package app.recyclebin.listener

import android.app.Activity
import android.os.Message
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ToastUtils
import com.velvatra.recyclebin.operation.BaseOperation
import com.velvatra.recyclebin.operation.OperationCallback
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import com.oplus.filemanager.R.style as ThemeRes
import com.oplus.filemanager.R.id as ViewIds

/**
 * DeleteOperation 的监听器实现
 * 处理删除操作的 UI 更新（进度对话框）和回调通知
 * 使用 WeakReferenceHandler 避免内存泄漏
 */
class DeleteOperationListener(
    activity: ComponentActivity,
    private var callback: OperationCallback?
) : OperationListener(activity) {

    /**
     * Null until onStart, again after onFinished or release, and also when createProgressDialog
     * refused a finishing activity, which is why every use goes through ?.
     */
    private var dialog: AlertDialog? = null

    override fun handleMessage(message: Message, activity: ComponentActivity) {
        FileLogger.debugWithTag(TAG, "handleMessage what : ${message.what}")
        // Messages are posted with a delay and can outlive the activity; once it is gone nothing
        // is touched.
        if (activityRef.get() == null) {
            return
        }
        when (message.what) {
            WHAT_START -> {
                dialog?.show()
            }
            WHAT_PROGRESS -> {
                if (message.obj is Int) {
                    val progressBar = dialog?.window?.findViewById<COUIHorizontalProgressBar>(
                        ViewIds.progress
                    )
                    progressBar?.progress = message.obj as Int
                }
            }
        }
    }

    override fun onStart() {
        FileLogger.debugWithTag(TAG, "onProgressStart")
        val activity = activityRef.get() ?: return
        // A second onStart replaces the dialog from an earlier run instead of stacking two.
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            dialog = null
        }
        dialog = createProgressDialog(activity)
        // Because onFinished removes every pending message, a delete that finishes within 100 ms
        // never shows the dialog.
        handler.sendEmptyMessageDelayed(WHAT_START, 100L)
    }

    override fun onProgress(integer: Int?) {
        FileLogger.debugWithTag(TAG, "onProgressUpdate")
        integer?.let {
            dialog?.run {
                // Only the newest pending value survives: if 10 and then 20 arrive before the
                // dialog shows, only the message carrying 20 stays queued.
                handler.removeMessages(WHAT_PROGRESS)
                if (isShowing) {
                    val progressBar = window?.findViewById<COUIHorizontalProgressBar>(
                        ViewIds.progress
                    )
                    progressBar?.progress = it
                } else {
                    handler.sendMessageDelayed(handler.obtainMessage(WHAT_PROGRESS, it), 100L)
                }
            }
        }
    }

    override fun onFinished(fileList: BaseOperation.FileLists?, result: BaseOperation.OperationResult) {
        FileLogger.debugWithTag(TAG, "onProgressComplete result: $result")
        // Drops a WHAT_START or WHAT_PROGRESS still waiting, so the dialog cannot appear or update
        // after it is closed below.
        handler.removeCallbacksAndMessages(null)

        // 关闭对话框
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            // Ignore
        }
        dialog = null

        callback?.onResult(3, result)

        // Status 0 stays silent, -3 and -6 get their own messages, and every other code gets the
        // generic delete error.
        when (result.statusCode) {
            -3 ->
                ToastUtils.showShortToast(FileManagerStringIds.toast_protected_file_delete_tip)
            0 -> { /* 成功 */ }
            -6 -> {
                ToastUtils.showShortToast(FileManagerStringIds.delete_failed_by_device_disconnect)
            }
            else -> ToastUtils.showShortToast(FileManagerStringIds.toast_delete_file_error)
        }
    }

    /**
     * Clears the callback so the listener stops holding it, and swallows dismiss errors so
     * super.release still runs.
     */
    override fun release() {
        // 释放强引用
        callback = null

        // 关闭对话框
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            // Ignore
        }
        dialog = null

        // 调用父类 release 清理 Handler 等资源
        super.release()
    }

    companion object {
        private const val TAG = "DeleteOperationListener"

        private fun createProgressDialog(activity: Activity): AlertDialog? {
            // Returning null leaves dialog null, so the queued WHAT_START and later progress
            // updates do nothing.
            if (activity.isFinishing || activity.isDestroyed) {
                FileLogger.warnWithTag(TAG, "createProgressDialog ACTIVITY INVALID")
                return null
            }
            // Neither back nor an outside touch closes it; only onFinished or release dismiss it.
            return AlertDialogBuilder(activity, ThemeRes.COUIAlertDialog_Progress)
                .setTitle(FileManagerStringIds.dialog_deleting)
                .setCancelable(false)
                .create()
                .apply {
                    setCanceledOnTouchOutside(false)
                }
        }
    }
}
