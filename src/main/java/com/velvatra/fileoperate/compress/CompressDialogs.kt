/*
 * Builds the two alert dialogs used by compression: a plain warning with an OK button, and a
 * non-dismissable prompt whose positive button calls KtAppUtils.startGarbageCleanup.
 */
package com.velvatra.fileoperate.compress

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.KtAppUtils

object CompressDialogs {
    fun createAlertDialog(context: Context, title: String, msg: String): AlertDialog {
        return AlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(msg)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    /**
     * The message goes into the title, not the body. Touching outside does not close the dialog,
     * so the user must pick one of the two buttons.
     */
    fun createCancelDialog(context: Context, msg: String): AlertDialog {
        val dialog = AlertDialogBuilder(context)
            .setTitle(msg)
            .setPositiveButton(
                FileManagerStringIds.garbage_cleanup,
                DialogInterface.OnClickListener { d: DialogInterface?, i: Int ->
                    openAppSettings(context, d, i)
                }
            )
            .setNegativeButton(
                FileManagerStringIds.alert_dialog_cancel, null
            ).create()
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Both the dialog and the button index are ignored; only the context is passed on.
     */
    private fun openAppSettings(
        context: Context,
        d: DialogInterface?,
        i: Int
    ) {
        KtAppUtils.startGarbageCleanup(
            context
        )
    }
}
