/*
 * Shows progress and error dialogs for a recycle operation. onStart builds a non-cancelable
 * progress dialog and shows it 100 ms later through handler message 0. onProgress either sets the
 * bar directly or queues the value as message 1 until the dialog is up. onFinished clears every
 * pending message, dismisses the dialog and reports the result to the callback. For status -2 or
 * -1 it then opens either a memory-cleanup dialog or a retry dialog. release drops the callback
 * and the dialog, so it must come last.
 */
package app.recyclebin.listener

import android.app.Activity
import android.content.DialogInterface
import android.os.Message
import android.view.Gravity
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.recyclebin.operation.BaseOperation
import com.velvatra.recyclebin.operation.KeepOriginalOperation
import com.velvatra.recyclebin.operation.OperationCallback
import app.provider3.RecycleBinUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import app.animation.DialogAnimationUtils
import com.oplus.filemanager.R.style as ThemeRes
import com.oplus.filemanager.R.id as ViewIds
import java.lang.ref.WeakReference

/**
 * canDeleteForever only shapes the wording of both error dialogs, while showProgress is read only
 * by onStart.
 */
class RecycleOperationListener(
    activity: ComponentActivity,
    private var listener: OperationCallback?,
    private val canDeleteForever: Boolean,
    private var showProgress: Boolean
) : OperationListener(activity) {

    /**
     * Null until onStart builds one and again after onFinished or release; it also stays null when
     * buildProgressDialog refuses a finishing or destroyed activity, so every use goes through
     * safe calls.
     */
    private var progressDialog: AlertDialog? = null

    companion object {
        /**
         * Returns null instead of building on a finishing or destroyed activity; the dialog is
         * only created here, and showing waits for message 0.
         */
        private fun buildProgressDialog(activity: Activity): AlertDialog? {
            return if (activity.isFinishing || activity.isDestroyed) {
                FileLogger.warnWithTag(
                    "RecycleOperationListener", "createProgressDialog ACTIVITY INVALID"
                )
                null
            } else AlertDialogBuilder(
                activity,
                ThemeRes.COUIAlertDialog_Progress
            )
                .setTitle(FileManagerStringIds.dialog_deleting)
                .setCancelable(false)
                .create().apply {
                    // With both back press and outside taps disabled, only onFinished or release
                    // can close the dialog.
                    setCanceledOnTouchOutside(false)
                }
        }
    }

    override fun onStart() {
        FileLogger.debugWithTag("RecycleOperationListener", "onProgressStart showProgress: $showProgress")
        // With showProgress false no dialog exists, so every onProgress call returns at its dialog
        // check.
        if (!showProgress) return

        val activity = activityRef.get()
        if (activity != null) {
            // A dialog left from an earlier start is dismissed and dropped first, so two progress
            // dialogs never stack.
            val currentDialog = progressDialog
            if (currentDialog != null) {
                if (currentDialog.isShowing) {
                    currentDialog.dismiss()
                }
                progressDialog = null
            }
            progressDialog = buildProgressDialog(activity)
            // Deferred by 100 ms; onFinished removes all messages, so an operation finishing
            // within that window never shows the dialog at all.
            handler.sendEmptyMessageDelayed(0, 100)
        }
    }

    override fun onProgress(progress: Int?) {
        FileLogger.debugWithTag("RecycleOperationListener", "onProgressUpdate $progress ")
        val nonNullProgress = progress ?: return
        val currentDialog = progressDialog ?: return

        // Only the newest value matters, so an older queued message 1 is dropped before this one
        // is applied or queued.
        handler.removeMessages(1)

        if (currentDialog.isShowing) {
            val progressBar = currentDialog.window?.findViewById<COUIHorizontalProgressBar>(ViewIds.progress)
            progressBar?.progress = nonNullProgress
        } else {
            // If onStart ran at 0 ms and progress 40 arrives at 20 ms, it lands at 120 ms, after
            // message 0 has shown the dialog at 100 ms.
            handler.sendMessageDelayed(
                handler.obtainMessage(1, nonNullProgress), 100
            )
        }
    }

    override fun onFinished(fileLists: BaseOperation.FileLists?, result: BaseOperation.OperationResult) {
        FileLogger.debugWithTag("RecycleOperationListener", "onProgressComplete result: $result")

        // Clearing everything first keeps a queued message 0 from reopening the dialog after it is
        // dismissed below.
        handler.removeCallbacksAndMessages(null)

        // Any exception from dismiss is swallowed so the callback below still runs.
        try {
            progressDialog?.dismiss()
        } catch (e: Exception) {
            // Ignore
        }
        progressDialog = null
        // The callback hears every outcome, success included, before any error dialog appears.
        listener?.onResult(6, result)

        // Only -2 and -1 lead to a dialog; any other nonzero code passes through the when with
        // nothing shown.
        if (result.statusCode == 0) return

        val activity = activityRef.get() ?: return
        when (result.statusCode) {
            -2 -> {
                // For -2, cleanup support decides between the memory-cleanup dialog and the plain
                // retry dialog.
                if (KtAppUtils.isCleanupSupported()) {
                    showRecycleErrorDialog(activity, result, fileLists)
                } else {
                    showRetryDialog(activity, fileLists, listener, result)
                }
            }
            -1 -> {
                showRetryDialog(activity, fileLists, listener, result)
            }
        }
    }

    override fun handleMessage(msg: Message, activity: ComponentActivity) {
        FileLogger.debugWithTag("RecycleOperationListener", "handleMessage what : ${msg.what}")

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
        // Nulling this also makes the recycle-error dialog's delete button pass null, because that
        // lambda reads the field when clicked; retry dialogs keep the callback captured in their
        // DialogClickListener.
        listener = null
        try {
            progressDialog?.dismiss()
        } catch (e: Exception) {
            // Ignore
        }
        progressDialog = null
        super.release()
    }

    /**
     * Serves one retry dialog: the neutral button reruns the delete with the same file lists,
     * while the negative button or a cancel reports the original counts with status -4.
     */
    private class DialogClickListener(
        activity: ComponentActivity,
        private val operation: BaseOperation.FileLists?,
        private val listener: OperationCallback?,
        private val result: BaseOperation.OperationResult
    ) : DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

        /**
         * Held weakly; once the activity is collected, the neutral button only dismisses.
         */
        private val activityRef: WeakReference<ComponentActivity> = WeakReference(activity)

        override fun onClick(dialog: DialogInterface?, which: Int) {
            FileLogger.debugWithTag("RecycleOperationListener", "onClick which: $which")
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                // The keep-original flag is true only when the lists are a KeepOriginalOperation
                // with isKeepOriginal set.
                activityRef.get()?.let { activity ->
                    RecycleBinUtils.innerDelete(
                        activity,
                        operation,
                        listener,
                        operation is KeepOriginalOperation && operation.isKeepOriginal
                    )
                }
            } else {
                listener?.onResult(
                    6,
                    BaseOperation.OperationResult(result.totalCount, result.failedCount, -4)
                )
            }
            dialog?.dismiss()
        }

        override fun onCancel(dialog: DialogInterface?) {
            // Cancelling reports the same -4 result as the negative button.
            dialog?.dismiss()
            listener?.onResult(
                6,
                BaseOperation.OperationResult(result.totalCount, result.failedCount, -4)
            )
        }
    }

    private fun showRecycleErrorDialog(
        activity: ComponentActivity,
        result: BaseOperation.OperationResult,
        fileLists: BaseOperation.FileLists?
    ) {
        // Evaluated once when the dialog is built, not at click time.
        val isKeepOriginal = fileLists is KeepOriginalOperation && fileLists.isKeepOriginal

        // The positive button starts garbage cleanup, the neutral button deletes through
        // innerDelete, and the negative button just closes without calling the callback.
        AlertDialogBuilder(activity, ThemeRes.COUIAlertDialog_Bottom)
            .setWindowGravity(Gravity.BOTTOM)
            .setTitle(RecycleBinUtils.getDeleteTitle(result.totalCount, canDeleteForever))
            .setMessage(RecycleBinUtils.getMemoryFullMessage(result.totalCount, canDeleteForever))
            .setPositiveButton(FileManagerStringIds.clean_memory) { _, _ ->
                KtAppUtils.startGarbageCleanup(activity)
            }
            .setNeutralButton(FileManagerStringIds.menu_recycle_delete_forever) { _, _ ->
                RecycleBinUtils.innerDelete(activity, fileLists, listener, isKeepOriginal)
            }
            .setNegativeButton(FileManagerStringIds.alert_dialog_no, null)
            .show()
    }

    private fun showRetryDialog(
        activity: ComponentActivity,
        fileLists: BaseOperation.FileLists?,
        callback: OperationCallback?,
        result: BaseOperation.OperationResult
    ): AlertDialog {
        val clickListener = DialogClickListener(activity,
            fileLists,
            callback,
            result)

        // The same clickListener handles cancel, neutral and negative, so each way out ends in
        // exactly one path.
        return AlertDialogBuilder(activity, ThemeRes.COUIAlertDialog_Bottom)
            .setWindowGravity(DialogAnimationUtils.getDialogGravity(activity))
            .setWindowAnimStyle(DialogAnimationUtils.getDialogAnimStyle(activity))
            .setMessage(FileManagerStringIds.toast_recycle_file_error_tip)
            .setOnCancelListener(clickListener)
            .setNeutralButton(RecycleBinUtils.getDeleteText(canDeleteForever && result.failedCount == result.totalCount), clickListener)
            .setNegativeButton(FileManagerStringIds.alert_dialog_no, clickListener)
            .show()
    }

}
