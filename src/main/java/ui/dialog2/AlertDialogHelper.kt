/*
 * Shows alert dialogs for confirmation and for interruptions by screencast or screen mirroring.
 * Each public method builds and shows a dialog through the COUI builder and returns it. The three
 * interrupt variants share showInterruptDialog and differ only in the device-name string resource.
 * The transfer-channel dialog reuses showConfirmDialog.
 */
package ui.dialog2

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.velvatra.common.FileManagerStringIds
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder

object AlertDialogHelper {
    /**
     * title and message are string resource ids. A single listener gets the OK click, and any
     * cancellation is forwarded to it as BUTTON_NEUTRAL, so callers can tell the two apart by the
     * button argument.
     */
    fun showConfirmDialog(
        activity: Activity,
        title: Int,
        message: Int,
        listener: DialogInterface.OnClickListener,
    ): AlertDialog =
        AlertDialogBuilder(activity)
            .setCancelable(false)
            .setOnCancelListener { dialogInterface ->
                listener.onClick(dialogInterface, AlertDialog.BUTTON_NEUTRAL)
            }
            .setTitle(activity.resources.getString(title))
            .setMessage(activity.resources.getString(message))
            .setPositiveButton(FileManagerStringIds.positive_ok, listener)
            .show()

    /**
     * The device name is resolved once and passed as the format argument to both the title and
     * message strings. Cancel and continue go to the same listener, which tells them apart by
     * BUTTON_NEGATIVE or BUTTON_POSITIVE, and a cancellation arrives as BUTTON_NEUTRAL.
     */
    private fun showInterruptDialog(
        activity: Activity,
        nameRes: Int,
        listener: DialogInterface.OnClickListener
    ): AlertDialog {
        val deviceName = activity.resources.getString(nameRes)
        return AlertDialogBuilder(activity)
            .setCancelable(false)
            .setOnCancelListener { dialogInterface ->
                listener.onClick(dialogInterface, AlertDialog.BUTTON_NEUTRAL)
            }
            .setTitle(
                activity.resources.getString(FileManagerStringIds.interrupt_dialog_title, deviceName)
            )
            .setMessage(
                activity.resources.getString(FileManagerStringIds.interrupt_dialog_message, deviceName)
            )
            .setNegativeButton(FileManagerStringIds.alert_dialog_cancel, listener)
            .setPositiveButton(FileManagerStringIds.cut_dialog_confirm_message_continue, listener)
            .show()
    }

    fun showWirelessScreencastDialog(
        activity: Activity,
        listener: DialogInterface.OnClickListener
    ): AlertDialog = showInterruptDialog(activity, FileManagerStringIds.wireless_screencast, listener)

    fun showMobileScreencastDialog(
        activity: Activity,
        listener: DialogInterface.OnClickListener
    ): AlertDialog = showInterruptDialog(activity, FileManagerStringIds.mobile_screencast, listener)

    fun showCrossScreenMirrorDialog(
        activity: Activity,
        listener: DialogInterface.OnClickListener
    ): AlertDialog = showInterruptDialog(activity, FileManagerStringIds.cross_screen_mirror, listener)

    /**
     * This dialog offers only the OK button, unlike the interrupt dialogs, which also offer
     * cancel.
     */
    fun showTransferChannelOccupiedDialog(
        activity: Activity,
        listener: DialogInterface.OnClickListener
    ): AlertDialog =
        showConfirmDialog(
            activity,
            FileManagerStringIds.transfer_channel_occupied,
            FileManagerStringIds.transfer_channel_occupied_solve_tips,
            listener
        )
}
