package task

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.velvatra.common.FileManagerStringIds

/**
 * The remote file page's connection dialogs. One dialog is kept at a time: each show replaces the
 * last one, start shows the kept dialog again if it is closed, and cancel closes it (the page
 * cancels it when its view goes away).
 */
class CancellableTask(private val context: Context) {
    private var dialog: AlertDialog? = null

    /**
     * 1: this phone is already connected to another computer; 2: a connection is under way.
     */
    fun showTipDialog(type: Int) {
        val message = if (type == 2) {
            FileManagerStringIds.phone_connecting_to_another_disconnect_retry
        } else {
            FileManagerStringIds.phone_connected_to_another_disconnect_retry
        }
        show(builder(message).setPositiveButton(FileManagerStringIds.dialog_ok, null))
    }

    /**
     * 2: the computer is connecting to another phone; 3: it is connected to another phone.
     */
    fun showErrorDialog(type: Int) {
        val message = if (type == 2) {
            FileManagerStringIds.pc_connecting_to_another_disconnect_retry
        } else {
            FileManagerStringIds.pc_connected_to_another_disconnect_retry
        }
        show(builder(message).setPositiveButton(FileManagerStringIds.dialog_ok, null))
    }

    fun showNotSupportDialog() {
        show(builder(FileManagerStringIds.mac_ver_low_user_notice).setPositiveButton(FileManagerStringIds.dialog_ok, null))
    }

    fun showConfirmDialog(listener: DialogInterface.OnClickListener) {
        show(confirmBuilder(FileManagerStringIds.mac_remote_device_make_sure_connect, listener))
    }

    fun showDisconnectDialog(listener: DialogInterface.OnClickListener) {
        show(confirmBuilder(FileManagerStringIds.pc_disconnected, listener))
    }

    fun showExitDialog(listener: DialogInterface.OnClickListener) {
        show(confirmBuilder(FileManagerStringIds.pc_exited_account_reconnect, listener))
    }

    /**
     * The wrong-password dialog; the listener runs on its confirm button.
     */
    fun showDialog(listener: DialogInterface.OnClickListener) {
        show(confirmBuilder(FileManagerStringIds.remote_control_password_error, listener))
    }

    fun start() {
        dialog?.takeIf { !it.isShowing }?.show()
    }

    fun cancel() {
        dialog?.dismiss()
    }

    fun dismiss() = cancel()

    private fun builder(message: Int): COUIAlertDialogBuilder =
        COUIAlertDialogBuilder(context).setMessage(message).setCancelable(true)

    private fun confirmBuilder(message: Int, listener: DialogInterface.OnClickListener): COUIAlertDialogBuilder =
        builder(message)
            .setPositiveButton(FileManagerStringIds.confirm, listener)
            .setNegativeButton(FileManagerStringIds.alert_dialog_cancel, null)

    private fun show(builder: COUIAlertDialogBuilder) {
        dialog?.dismiss()
        dialog = builder.show()
    }
}
