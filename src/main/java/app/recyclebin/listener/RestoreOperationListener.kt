/*
 * Shows progress for a restore operation and reports its outcome. onStart builds a non-cancelable
 * progress dialog and shows it 100 ms later through handler message 0. onProgress sets the bar
 * once the dialog is showing, or queues the value as message 1 until then. onFinished clears
 * pending messages, dismisses the dialog and passes the result to the callback. It then toasts on
 * any nonzero status, or on status 0 checks disabled shortcuts against the restored files'
 * original paths.
 */
package app.recyclebin.listener

import android.app.Activity
import android.os.Message
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ShortcutUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.recyclebin.operation.BaseOperation
import com.velvatra.recyclebin.operation.OperationCallback
import data.RecycleFileWrapper
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import com.oplus.filemanager.R.style as ThemeRes
import com.oplus.filemanager.R.id as ViewIds

class RestoreOperationListener(
    activity: ComponentActivity,
    private var listener: OperationCallback?
) : OperationListener(activity) {

    /**
     * Null until onStart builds one, or when buildProgressDialog refused the activity; it is reset
     * to null only by onStart and release.
     */
    private var progressDialog: AlertDialog? = null

    companion object {
        /**
         * Returns null for a finishing or destroyed activity; the created dialog is only shown
         * later by message 0.
         */
        private fun buildProgressDialog(activity: Activity): AlertDialog? {
            return if (activity.isFinishing || activity.isDestroyed) {
                FileLogger.warnWithTag(
                    "RestoreOperationListener", "createProgressDialog ACTIVITY INVALID"
                )
                null
            } else AlertDialogBuilder(
                activity,
                ThemeRes.COUIAlertDialog_Progress
            )
                .setTitle(FileManagerStringIds.send_file_message)
                .setCancelable(false)
                .create().apply {
                    setCanceledOnTouchOutside(false)
                }
        }
    }

    override fun onStart() {
        FileLogger.debugWithTag("RestoreOperationListener", "onProgressStart")
        val activity = activityRef.get()
        // Without an activity nothing is built or scheduled, so later progress values are dropped
        // at the dialog check.
        if (activity != null) {
            val currentDialog = progressDialog
            // An earlier dialog is dismissed and dropped first, so a second start never leaves two
            // on screen.
            if (currentDialog != null) {
                if (currentDialog.isShowing) {
                    currentDialog.dismiss()
                }
                progressDialog = null
            }
            progressDialog = buildProgressDialog(activity)
            handler.sendEmptyMessageDelayed(0, 100)
        }
    }

    override fun onProgress(progress: Int?) {
        progress?.let {
            progressDialog?.let { pd ->
                handler.removeMessages(1)
                if (pd.isShowing) {
                    val progressBar = pd.window?.findViewById<COUIHorizontalProgressBar>(ViewIds.progress)
                    progressBar?.progress = it
                } else {
                    // Queued 100 ms ahead so it lands after the pending show; onFinished discards
                    // it if the operation ends first.
                    val msg = handler.obtainMessage(1, it)
                    handler.sendMessageDelayed(msg, 100)
                }
            }
        }
    }

    override fun onFinished(fileLists: BaseOperation.FileLists?, result: BaseOperation.OperationResult) {
        FileLogger.debugWithTag("RestoreOperationListener", "onProgressComplete result: $result")

        // Clearing first keeps a queued message 0 from showing the dialog after this dismissal.
        handler.removeCallbacksAndMessages(null)
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        listener?.onResult(2, result)

        // For -2 the toast fills the not-enough-space format with storage and restore-error text;
        // 0 falls through, and any other code gets the generic restore-exception toast; both error
        // branches return before the shortcut check.
        when (result.statusCode) {
            -2 -> {
                ToastUtils.showLongToastText(
                    MyApplication.getContext().resources.getString(
                        FileManagerStringIds.disk_space_not_enough,
                        MyApplication.getContext().getString(FileManagerStringIds.device_storage),
                        MyApplication.getContext().getString(FileManagerStringIds.toast_restore_file_error)
                    )
                )
                return
            }

            0 -> {}

            else -> {
                ToastUtils.showLongToast(FileManagerStringIds.toast_restore_file_exception)
                return
            }
        }

        // The count is only logged; the shortcut check below runs either way if the activity is a
        // BaseVMActivity, using each thirdList entry's originPath.
        if (result.totalCount > 0) {
            FileLogger.debugWithTag(
                "RestoreOperationListener",
                "onProgressComplete success ${result.totalCount}"
            )
        } else {
            FileLogger.warnWithTag(
                "RestoreOperationListener",
                "onProgressComplete error totalCount: ${result.totalCount}"
            )
        }
        (activityRef.get() as? BaseVMActivity)?.let { activity ->
            ShortcutUtils.checkDisabledShortcuts(
                activity,
                fileLists?.thirdList?.map { (it as? RecycleFileWrapper)?.originPath ?: "" }
            )
        }
    }

    override fun handleMessage(msg: Message, activity: ComponentActivity) {
        FileLogger.debugWithTag("RestoreOperationListener", "handleMessage what : ${msg.what}")

        // Messages that arrive after the activity is collected are ignored.
        if (activityRef.get() == null) {
            return
        }

        // 0 shows the progress dialog, 1 carries a progress value
        when (msg.what) {
            0 -> progressDialog?.show()
            1 -> {
                // A non-Int obj ends the handling without touching the bar.
                val progress = msg.obj as? Int ?: return
                progressDialog?.window?.findViewById<COUIHorizontalProgressBar>(ViewIds.progress)?.progress = progress
            }
        }
    }
    
    override fun release() {
        // Unlike in onFinished, a failing dismiss here is caught as any Throwable and logged.
        listener = null
        try {
            progressDialog?.dismiss()
        } catch (e: Throwable) {
            FileLogger.errorWithTag("RestoreOperationListener", e.message.toString())
        }
        progressDialog = null
        super.release()
    }
}
