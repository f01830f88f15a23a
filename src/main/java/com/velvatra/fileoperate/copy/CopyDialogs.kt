/*
 * Builds the dialogs that the copy observer shows: a replace dialog, a storage error dialog whose
 * positive button opens garbage cleanup, and a bad-sdcard notice. The replace and sdcard builders
 * first check that the context is a live Activity and return null otherwise, so callers must
 * null-check their results. The error dialog is only created, not shown, and touching outside it
 * does not close it.
 */
package com.velvatra.fileoperate.copy

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import androidx.appcompat.app.AlertDialog
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.KtAppUtils

internal object CopyDialogs {
    /**
     * Returns null when the context is not a live Activity, so no dialog is built for a finishing
     * or destroyed host.
     */
    fun createReplaceDialog(context: Context, replaceBean: FileCopyObserver.FileReplaceBean): ReplaceDialog? {
        return if (isActivityAlive(context)) {
            ReplaceDialog(context, replaceBean)
        } else {
            null
        }
    }

    fun createErrorDialog(context: Context, message: String): AlertDialog {
        val builder = AlertDialogBuilder(context)
            .setTitle(message)
            .setPositiveButton(
                FileManagerStringIds.garbage_cleanup
            ) { dialog, which -> openGarbageCleanup(context, dialog, which) }
            .setNegativeButton(FileManagerStringIds.alert_dialog_cancel, null)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    fun createSdcardBadDialog(context: Context): Dialog? {
        return if (isActivityAlive(context)) {
            val builder = AlertDialogBuilder(context)
                .setTitle(FileManagerStringIds.sdcard_bad)
                .setPositiveButton(
                    FileManagerStringIds.positive_ok
                ) { dialog, which -> ignoreClick(dialog, which) }
            // The dialog is shown here, before its message view is looked up, and any TextView
            // found there is centred horizontally.
            val alertDialog = builder.show()
            alertDialog.findViewById<View?>(android.R.id.message)?.let { messageView ->
                if (messageView is TextView) {
                    messageView.gravity = Gravity.CENTER_HORIZONTAL
                }
            }
            alertDialog
        } else {
            null
        }
    }

    /**
     * True only for an Activity that is neither finishing nor destroyed; any other Context, such
     * as an application context, gives false.
     */
    fun isActivityAlive(context: Context): Boolean {
        return context is Activity && !context.isFinishing && !context.isDestroyed
    }

    fun ignoreClick(dialog: DialogInterface, which: Int) {
    }

    /**
     * Click handler for the error dialog's positive button; dialog and which are not read.
     */
    fun openGarbageCleanup(context: Context, dialog: DialogInterface, which: Int) {
        KtAppUtils.startGarbageCleanup(context)
    }
}
