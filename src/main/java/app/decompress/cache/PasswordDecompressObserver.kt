/*
 * Turns result codes posted by a decompress task into dialogs and toasts around password entry.
 * Code 3 builds the password dialog from a PasswordDialogBean. Codes 14 and 15 open and close a
 * password-verifying loading dialog, 16 refills the password field, and 5 marks the password as
 * wrong. Failure codes show a toast and end the action with onDialogResult(false, ...). The
 * archive-limit codes 112 and 113 go to the subclass through showErrorMessage. isShowing stays
 * true while either dialog held here is visible.
 */
package app.decompress.cache

import android.content.Context
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import app.fileaction2.BaseFileActionObserver
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.decompress.DecompressDialogFactory
import com.velvatra.fileoperate.decompress.FileDecompressObserver
import com.velvatra.fileoperate.decompress.FileDecompressPasswordDialog

abstract class PasswordDecompressObserver(context: ContextThemeWrapper) :
    BaseFileActionObserver(context) {
    /**
     * Replaced on each code 3, and the previous dialog is dismissed before the reference changes.
     */
    private var passwordDialog: FileDecompressPasswordDialog? = null
    private var loadingDialog: AlertDialog? = null

    override fun isShowing(): Boolean {
        return super.isShowing() ||
                (passwordDialog != null && passwordDialog!!.isDialogShowing() == true) || (loadingDialog?.isShowing == true)
    }

    override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
        when (result.first) {
            5 -> passwordDialog?.showPasswordIncorrect()
            3 -> {
                passwordDialog?.dismissDialog()
                if (result.second is FileDecompressObserver.PasswordDialogBean) {
                    passwordDialog = DecompressDialogFactory.createPasswordDialog(
                        context,
                        result.second as FileDecompressObserver.PasswordDialogBean
                    )
                    // This is the same call that the 16 branch uses to bring the dialog back when
                    // it is not showing.
                    passwordDialog?.onDialogDismissed()
                }
            }
            14 -> {
                // Only a cancel-listener payload creates the loading dialog. ValtaNiaTask posts
                // this code after a 500 ms delay and cancels the post if verification ends sooner.
                val cancelListener = result.second
                if (cancelListener is DialogInterface.OnCancelListener) {
                    loadingDialog = DecompressDialogFactory.createVerifyPasswordDialog(context, cancelListener)
                }
            }
            15 -> {
                loadingDialog?.dismiss()
            }
            16 -> {
                // 每次刷新时判断对话框是否在展示，没显示时才显示
                if (passwordDialog?.isDialogShowing() == false) {
                    passwordDialog?.onDialogDismissed()
                }
                // A payload that is not a String fills null.
                passwordDialog?.fillPassword(result.second as? String)
            }
            4 -> {
                passwordDialog?.dismissDialog()
            }
            117 -> {
                ToastUtils.showShortToast(FileManagerStringIds.toast_file_not_exist)
                // Codes 117, 118, 116 and 114 all end the action with onDialogResult(false, 114);
                // only the toast text differs.
                onDialogResult(false, 114)
                return true
            }
            118 -> {
                ToastUtils.showShortToast(FileManagerStringIds.open_failed_by_device_disconnect)
                onDialogResult(false, 114)
                return true
            }
            116 -> {
                ToastUtils.showShortToast(FileManagerStringIds.decompress_file_error)
                onDialogResult(false, 114)
                return true
            }
            114 -> {
                ToastUtils.showShortToast(FileManagerStringIds.decompress_file_error)
                onDialogResult(false, 114)
                return true
            }
            // No toast here; ValtaNiaTask has already shown the storage-space toast before
            // sending 115.
            115 -> {
                onDialogResult(false, 115)
                return true
            }
            113, 112 -> {
                val msgId = if (result.first == 113) {
                    FileManagerStringIds.rar_file_num_beyond
                } else {
                    FileManagerStringIds.rar_file_size_beyond
                }
                val msg: String = context.resources.getString(msgId)
                // Unlike the other error codes, this path calls no onDialogResult, so the subclass
                // decides what follows the message.
                showErrorMessage(msg)
                return true
            }
        }
        // Codes 3, 4, 5, 14, 15 and 16, and any unknown code, reach this line and return false,
        // even when a branch above handled them.
        return false
    }

    /**
     * 提示文件超限或超大
     */
    abstract fun showErrorMessage(msg: String)
}
