/*
 * Drives the UI around a delete or recycle operation. onStart closes old dialogs and schedules
 * message 100, which creates a loading dialog if the operation is still running 100 ms later.
 * onFinished cancels that message, closes the loading dialog, and then does one of two things. If
 * recycleParams asks for confirmation, it shows a bottom confirm dialog. Otherwise it calls
 * RecycleBinUtils directly, choosing between innerDelete and innerRecycle by
 * FeatureCompat.isAndroid10Plus. Button presses in the dialog are handled by ConfirmClickListener,
 * which holds the activity and the cancel callback only weakly. release drops the dialogs and the
 * callback.
 */
package app.recyclebin.listener

import android.app.Dialog
import android.content.DialogInterface
import android.os.Message
import android.view.Gravity
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.recyclebin.operation.BaseOperation
import com.velvatra.recyclebin.operation.CancelListener
import com.velvatra.recyclebin.operation.OperationCallback
import com.velvatra.recyclebin.operation.TimedOperation
import app.compat2.FeatureCompat
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import app.provider3.RecycleBinUtils
import app.recyclebin.RecycleFileManager
import com.oplus.filemanager.R.style as ThemeRes
import app.ui.ToastHelper
import java.lang.ref.WeakReference

class RecycleDeleteListener(
    activity: ComponentActivity,
    var deleteOperation: OperationCallback?,
    val recycleParams: RecycleFileManager.RecycleFileParameters
) :
    OperationListener(activity) {

    val hostActivity = activity
    private var alertDialog: AlertDialog? = null
    private var loadingDialog: Dialog? = null
    /**
     * Set through setOperation and copied into each ConfirmClickListener when its dialog is built.
     * A later setOperation call therefore does not reach a dialog that is already open.
     */
    private var cancelCallback: CancelListener? = null

    companion object {
        private const val TAG = "ScanOperationListener"
    }

    override fun onStart() {
        FileLogger.debugWithTag(TAG, "onProgressStart")
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
        alertDialog?.takeIf { it.isShowing }?.dismiss()
        // The delay means a loading dialog is created only for operations that run past 100 ms; a
        // faster onFinished removes the message first.
        handler.sendEmptyMessageDelayed(100, 100)
    }

    override fun onProgress(info: Int?) {
    }

    override fun onFinished(fileLists: BaseOperation.FileLists?, result: BaseOperation.OperationResult) {
        FileLogger.debugWithTag(TAG, "onProgressComplete result: $result")
        // Pending messages are removed before the activity checks, so even an early return cannot
        // leave a loading dialog scheduled.
        handler.removeCallbacksAndMessages(null)
        val activity = activityRef.get() ?: return
        // No dialog is shown and no deletion is started for an activity that is finishing or
        // destroyed.
        if (activity.isFinishing || activity.isDestroyed) {
            FileLogger.warnWithTag(TAG, "onProgressComplete activity finished or destroy")
            return
        }
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
        // This is true only when fileLists is a TimedOperation whose flag is set; null or any
        // other type gives false.
        val timestamp = (fileLists as? TimedOperation)?.let { timed ->
            timed.flag
        } ?: false
        // Category 2054 uses the delete-file message. All other categories use the move-or-delete
        // tip, which also depends on whether the category is 1001 and on the timestamp flag.
        if (recycleParams.isShowConfigDialog) {
            val isInnerRecycle = recycleParams.category == 1001
            val isSpecialCategory = recycleParams.category == 2054
            val message = if (isSpecialCategory) {
                RecycleBinUtils.getDeleteFileMessage(result.totalCount, recycleParams.isSelectedAll)
            } else {
                RecycleBinUtils.getMoveOrDeleteTip(result.totalCount, isInnerRecycle, timestamp, recycleParams.isSelectedAll)
            }
            val title = RecycleBinUtils.getDeleteTitle(result.totalCount, recycleParams.isSelectedAll)
            // Categories 1001 and 2054 get the delete-forever dialog; every other category gets
            // the regular confirm dialog. The dialog is kept so that hideDialog and release can
            // close it.
            alertDialog = if (isInnerRecycle || isSpecialCategory) {
                createDeleteForeverConfirmDialog(activity, fileLists, deleteOperation, title, message, recycleParams.isSelectedAll)
            } else {
                createDeleteConfirmDialog(activity, fileLists, deleteOperation, title, message, recycleParams.isSelectedAll)
            }
        } else if (FeatureCompat.isAndroid10Plus()) {
            FileLogger.debugWithTag(TAG, "isLightVersion = ${FeatureCompat.isAndroid10Plus()} file Delete Directly")
            RecycleBinUtils.innerDelete(
                activity, fileLists, deleteOperation,
                RecycleBinUtils.isRecycleType(recycleParams.category)
            )
        } else {
            RecycleBinUtils.innerRecycle(
                activity, fileLists, deleteOperation,
                RecycleBinUtils.isRecycleType(recycleParams.category), recycleParams.isSelectedAll, recycleParams.isShowProgress
            )
        }
    }

    /**
     * Only message 100 is handled. It uses the weakly held activity, so nothing is created once
     * that activity has been collected.
     */
    override fun handleMessage(msg: Message, activity: ComponentActivity) {
        FileLogger.debugWithTag(TAG, "innerHandleMessage what : ${msg.what}")
        when (msg.what) {
            100 -> {
                val currentActivity = activityRef.get() ?: return
                loadingDialog = ToastHelper.createLoadingDialog(currentActivity)
            }
        }
    }

    /**
     * Dismissing can throw once the dialog's window is gone, so each dismiss is wrapped to let
     * cleanup continue. The fields are nulled so the dialogs are no longer referenced, and the
     * base release runs last.
     */
    override fun release() {
        FileLogger.debugWithTag(TAG, "recycle")
        deleteOperation = null
        try {
            alertDialog?.dismiss()
        } catch (e: Exception) {
        }
        try {
            loadingDialog?.dismiss()
        } catch (e: Exception) {
        }
        alertDialog = null
        loadingDialog = null
        super.release()
    }
    /**
     * deleteDirectly receives the caller's select-all flag, and category comes from recycleParams.
     */
    class ConfirmClickListener(
        activity: ComponentActivity, private val operation: BaseOperation.FileLists?,
        private val deleteOperation: OperationCallback?, private val category: Int,
        private val deleteDirectly: Boolean, cancel: CancelListener?
    ) : DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

        private val activityRef: WeakReference<ComponentActivity> = WeakReference(activity)
        private val cancelRef: WeakReference<CancelListener?> = WeakReference(cancel)

        /**
         * Clearing activityRef here means a later click cannot start a deletion through this
         * listener.
         */
        override fun onCancel(dialog: DialogInterface?) {
            dialog?.dismiss()
            activityRef.clear()
            cancelRef.get()?.onCancel()
        }

        /**
         * The negative button only notifies the cancel callback. The neutral button runs the
         * deletion: category 1001 erases from the recycle bin. Other categories recycle only on
         * versions below Android 10 without the timestamp flag and outside category 2054;
         * everything else deletes directly. For example, category 5 with the flag unset recycles
         * on Android 9 but deletes on Android 10. The dialog is dismissed for every button.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            FileLogger.warnWithTag(TAG, "onClick which: $which")
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    cancelRef.get()?.onCancel()
                }
                DialogInterface.BUTTON_NEUTRAL -> {
                    val activity = activityRef.get()
                    if (activity != null) {
                        if (category == 1001) {
                            RecycleBinUtils.innerEraseRecycle(activity, operation, deleteOperation)
                        } else {
                            val timestamp = operation is TimedOperation && operation.flag
                            val isSpecialCategory = category == 2054
                            if (!FeatureCompat.isAndroid10Plus() && !timestamp && !isSpecialCategory) {
                                RecycleBinUtils.innerRecycle(
                                    activity, operation, deleteOperation,
                                    RecycleBinUtils.isRecycleType(category), deleteDirectly
                                )
                            } else {
                                FileLogger.debugWithTag(
                                    TAG,
                                    "isLightVersion = ${FeatureCompat.isAndroid10Plus()} file Delete Directly  is category = $category"
                                )
                                RecycleBinUtils.innerDelete(
                                    activity, operation, deleteOperation,
                                    RecycleBinUtils.isRecycleType(category)
                                )
                            }
                        }
                        // A null operation reports a count of "0" with an empty file list.
                        val files = operation?.thirdList ?: emptyList()
                        val count = files.size.toString()
                        val opTime = FileManagerUtils.getDateAndTimeFormat(activity, System.currentTimeMillis())
                        val operationInfo = OptimizeStatisticsUtil.OperationInfo(fileCount = count, opTime = opTime, files = files)
                        OptimizeStatisticsUtil.reportOperation(operationInfo, true, deleteDirectly)
                    }
                }
            }
            dialog?.dismiss()
        }
    }

    fun createDeleteConfirmDialog(
        activity: ComponentActivity, operation: BaseOperation.FileLists?,
        delete: OperationCallback?, title: String, message: String, isDeleteAll: Boolean
    ): AlertDialog {
        FileLogger.debugWithTag(TAG, "createDeleteConfirmDialog")
        // The listener captures the current cancelCallback.
        val clickListener = ConfirmClickListener(activity, operation, delete,
            recycleParams.category, isDeleteAll, cancelCallback)
        // The dialog is anchored to the bottom and shown immediately; the returned instance
        // becomes alertDialog.
        return AlertDialogBuilder(activity, ThemeRes.COUIAlertDialog_Bottom)
            .setWindowGravity(Gravity.BOTTOM)
            .setTitle(title)
            .setMessage(message)
            .setOnCancelListener(clickListener)
            .setNeutralButton(RecycleBinUtils.getDeleteText(isDeleteAll), clickListener)
            .setNegativeButton(FileManagerStringIds.alert_dialog_no, clickListener)
            .show()
    }

    fun createDeleteForeverConfirmDialog(
        activity: ComponentActivity, operation: BaseOperation.FileLists?,
        delete: OperationCallback?, title: String, message: String, isDeleteAll: Boolean
    ): AlertDialog {
        FileLogger.debugWithTag(TAG, "createDeleteForeverConfirmDialog")
        // The listener is built the same way as for the regular confirm dialog.
        val clickListener = ConfirmClickListener(activity, operation, delete,
            recycleParams.category, isDeleteAll, cancelCallback)
        return AlertDialogBuilder(activity, ThemeRes.COUIAlertDialog_Bottom)
            .setWindowGravity(Gravity.BOTTOM)
            .setTitle(title)
            .setMessage(message)
            .setOnCancelListener(clickListener)
            .setNeutralButton(RecycleBinUtils.getDeleteText(isDeleteAll), clickListener)
            .setNegativeButton(FileManagerStringIds.alert_dialog_no, clickListener)
            .show()
    }

    fun hideDialog(){
        FileLogger.debugWithTag(TAG, "hideDialog")
        // The method returns early only when a dialog exists and is not showing. With no dialog,
        // it falls through and the dismiss is a no-op.
        if (!(alertDialog?.isShowing ?: true)) {
            return
        }
        try {
            alertDialog?.dismiss()
        } catch (e: java.lang.IllegalArgumentException) {
            FileLogger.debugWithTag(TAG, "hideDialog e = ${e.message}")
        }
    }

    fun isDialogShowing(): Boolean {
        // Reports true while either the loading dialog or the confirm dialog is visible.
        return loadingDialog?.isShowing == true || alertDialog?.isShowing == true
    }

    /**
     * This must be called before onFinished builds a dialog for that dialog's cancel actions to
     * reach this callback.
     */
    fun setOperation(cancel: CancelListener?){
        cancelCallback = cancel
    }
}
