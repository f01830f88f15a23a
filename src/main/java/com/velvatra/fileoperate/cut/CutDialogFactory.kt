/*
 * Builds the alert dialogs that ask the user to confirm a cut, picking a same-device move prompt
 * or a between-devices prompt from the bean's type. Title, message and button labels come from
 * string resources and from FileCutHelper. Singular or plural wording follows the bean's file
 * count. The button listeners are copied from the bean, so the caller decides what confirming or
 * cancelling does. Both dialogs are made non-cancelable, so only a button press closes them.
 */
package com.velvatra.fileoperate.cut

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.velvatra.common.R
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import app.animation.DialogAnimationUtils

/**
 * Creates the cut confirmation dialogs.
 */
object CutDialogFactory {

    /**
     * Creates the move confirmation dialog matching [FileCutObserver.CutConfirmBean.type].
     */
    fun createDialog(context: Context, confirmBean: FileCutObserver.CutConfirmBean): Dialog {
        // Only type 0 (TYPE_MOVE_CONFIRM) gets the move prompt; every other type value falls
        // through to the between-devices dialog.
        return if (confirmBean.type == FileCutObserver.CutConfirmBean.TYPE_MOVE_CONFIRM) {
            createMoveConfirmDialog(confirmBean, context)
        } else {
            // Unlike the other branch, this dialog comes back already shown by its builder.
            createMoveBetweenDevicesDialog(confirmBean, context)
        }
    }

    /**
     * Creates a dialog asking the user to confirm moving files.
     * The button listeners are taken from [confirmBean] and may be null.
     */
    fun createMoveConfirmDialog(
        confirmBean: FileCutObserver.CutConfirmBean,
        context: Context
    ): AlertDialog {
        // FileCutHelper maps the storage type of the bean's destPath to a localized label, or to
        // the remote device name for type 4.
        val sourceName = FileCutHelper.getSourceStorageName(context, confirmBean)
        val message = context.getString(R.string.move_file_confirm_msg, sourceName)

        val moveFileTotal = confirmBean.moveFileSize
        // Only counts above one use the plural title, with the count passed as both quantity and
        // format argument; for example 3 gives the plural form for 3, while 0 and 1 both give the
        // single-file title.
        val title = if (moveFileTotal > 1) {
            context.resources.getQuantityString(
                R.plurals.move_some_file_confirm_title,
                moveFileTotal,
                moveFileTotal
            )
        } else {
            context.resources.getString(R.string.move_one_file_confirm_title)
        }

        val positiveText = context.resources.getString(R.string.menu_file_list_move)
        // Gravity and animation style are set on the builder before create(); the buttons are
        // attached afterwards on the created dialog.
        val dialog = AlertDialogBuilder(context)
            .setWindowGravity(DialogAnimationUtils.getDialogGravity(context))
            .setWindowAnimStyle(DialogAnimationUtils.getDialogAnimStyle(context))
            .setTitle(title)
            .setMessage(message)
            .create()
            .apply {
                // Back presses and outside touches do not close the dialog, so the user has to
                // answer through a button.
                setCancelable(false)
                // A null listener still shows the button, and pressing it only dismisses the
                // dialog.
                setButton(AlertDialog.BUTTON_POSITIVE, positiveText, confirmBean.positiveListener)
                setButton(
                    AlertDialog.BUTTON_NEGATIVE,
                    context.resources.getString(R.string.alert_dialog_no),
                    confirmBean.negativeListener
                )
            }

        return dialog
    }

    /**
     * Creates and shows a dialog asking the user to confirm moving files between devices.
     * The button listeners are taken from [confirmBean].
     */
    fun createMoveBetweenDevicesDialog(
        confirmBean: FileCutObserver.CutConfirmBean,
        context: Context
    ): AlertDialog {
        val dialogMessage: String
        val title: String
        val moveSize = confirmBean.moveFileSize
        // The destination is shown as the virtual path that FileManagerUtils derives from
        // destPath, not the raw path.
        val destName = FileCutHelper.getDestShowPath(context, confirmBean)
        // Zero or one file takes the singular texts, matching the split in the move-confirm
        // dialog; for example 5 files use the many-files message with 5 and the destination name.
        if (moveSize <= 1) {
            dialogMessage = context.resources.getString(R.string.dialog_move_between_devices_message_1, destName)
            title = context.resources.getString(R.string.dialog_move_between_devices_title_1)
        } else {
            dialogMessage = context.resources.getString(R.string.dialog_move_between_devices_message_many, moveSize,
                destName
            )
            title = context.resources.getString(R.string.dialog_move_between_devices_title_many)
        }
        val positiveText = context.resources.getString(R.string.confirm)

        return AlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(dialogMessage)
            .setPositiveButton(positiveText, confirmBean.positiveListener)
            .setAutoDismiss(true)
            .setNegativeButton(
                context.resources.getString(R.string.dialog_cancel),
                confirmBean.negativeListener
            )
            .show()
            .apply {
                // Cancelability is set after show(), so it applies to the already visible dialog.
                setCancelable(false)
            }
    }
}
