/*
 * Builds the two progress dialogs the observer shows and routes each way of cancelling them to a
 * single Runnable. The horizontal dialog gets its title, a cancel button, back-key handling and
 * predictive-back registration through configureDialog, and its progress bar max is set. The
 * spinner dialog reports cancellation only through its cancel listener. Neither dialog closes when
 * touched outside. When the horizontal dialog is dismissed, its key listener and button click
 * handler are removed.
 */
package app.fileaction2

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.fileoperate.StyleRes
import res.R
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import dialogs.ProgressDialogBuilder

internal object ProgressDialogHelper{
        /**
         * max is applied only if the dialog window already contains a bar with R.id.progress;
         * otherwise the dialog is returned with no max set.
         */
        internal fun createHorizontalProgressDialog(
        context: Context,
        title: String?,
        max: Int,
        dismissListener: Runnable?
    ): AlertDialog {
        val dialog: AlertDialog = AlertDialogBuilder(
            context,
            StyleRes.explicit_AlertDialog_Progress
        )
            .create()
        configureDialog(dialog, title, dismissListener)
        val progressBar =
            dialog.window?.findViewById<COUIHorizontalProgressBar>(R.id.progress)
        if (progressBar != null) {
            progressBar.setMax(max)
        }
        return dialog
    }

    internal fun createSpinnerDialog(
        context: Context,
        title: String?,
        dismissListener: Runnable?
    ): AlertDialog {
        val dialog = ProgressDialogBuilder(context, title).create()
        dialog.setOnCancelListener { runOnCancel(dismissListener, it) }
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Back and search keys on key up, and the negative button, all run the same runnable before
     * the dialog closes.
     */
    private fun configureDialog(dialog: AlertDialog, title: String?, runnable: Runnable?) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setTitle(title)
        dialog.setOnKeyListener { dialogInterface, keyCode, event ->
            handleKey(runnable, dialog, dialogInterface, keyCode, event)
        }
        PredictiveBackUtils.registerDialogBackCallback(dialog)
        val cancelText = dialog.context.getString(android.R.string.cancel)
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelText,
            DialogInterface.OnClickListener { dialogInterface, which ->
                runOnCancelButton(runnable, dialogInterface, which)
            })
        // Removing both listeners on dismiss means the dialog no longer reaches the runnable
        // through them.
        dialog.setOnDismissListener { onDismissCleanup(dialog, cancelText, it) }
    }

    /**
     * Example: a back press returns false on ACTION_DOWN, then on ACTION_UP it runs the listener,
     * dismisses the dialog and returns true, consuming the event. With a null listener it always
     * returns false and normal key handling applies.
     */
    private fun handleKey(
        dismissListener: Runnable?,
        dialog: AlertDialog,
        dialog1: DialogInterface?,
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        FileLogger.debugWithTag(
            "BaseFileActionObserver",
            "onKey keyCode:$keyCode event:$event"
        )
        if ((dismissListener != null) && event!!.action == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)) {
            FileLogger.debugWithTag(
                "BaseFileActionObserver",
                "ProgressDialog OnKey()  action=" + event.action + ",keyCode=" + keyCode
            )
            dismissListener.run()

            dialog.dismiss()
            return true
        }
        return false
    }

    /**
     * Called when the spinner dialog is cancelled, for example by the back key; touching outside
     * is disabled, so it does not trigger this.
     */
    private fun runOnCancel(dismissListener: Runnable?, dialog: DialogInterface?) {
        dismissListener?.run()
    }

    /**
     * Runs on a negative button click; AlertDialog then dismisses the dialog itself, which
     * triggers onDismissCleanup.
     */
    private fun runOnCancelButton(
        dismissListener: Runnable?,
        dialog1: DialogInterface?,
        which: Int
    ) {
        dismissListener?.run()
    }

    private fun onDismissCleanup(dialog: AlertDialog, cancelText: String, dialog1: DialogInterface?) {
        dialog.setOnKeyListener(null as DialogInterface.OnKeyListener?)
        dialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            cancelText,
            null as DialogInterface.OnClickListener?
        )
    }

}
