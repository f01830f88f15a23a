/*
 * Turns result pairs from a decompress action into UI, reading the first element as a flag and the
 * second as its payload. handleCustomResult maps each flag to showing, refilling or dismissing the
 * password dialog, a verification progress dialog, toasts, a disk-space message or a success
 * snackbar, and the three dialog fields are the state those branches share. isShowing also counts
 * the password and confirm dialogs as showing, and recycle dismisses and clears the password and
 * progress dialogs before the base cleanup. PasswordDialogBean carries the listener that a
 * password dialog forwards its button clicks to.
 */
package com.velvatra.fileoperate.decompress

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.SnackBarUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.base.BaseFileNameDialog
import app.compat2.FeatureCompat
import app.fileaction2.BaseFileActionObserver
import file.browser.FileBrowserLauncher

abstract class FileDecompressObserver(context: ContextThemeWrapper) : BaseFileActionObserver(context) {
    var alertDialog: AlertDialog? = null
    var progressDialog: AlertDialog? = null
    var passwordDialog: FileDecompressPasswordDialog? = null
    /**
     * When true, the success branch shows neither snackbar nor toast for an Activity context with
     * a String payload.
     */
    private var mShowSuccessToast = false
    override fun isShowing(): Boolean {
        if (super.isShowing()) {
            return true
        }
        passwordDialog?.run {
            if (isDialogShowing() == true) {
                return true
            }
        }
        passwordDialog?.run {
            if (isDialogShowing() == true) {
                return true
            }
        }
        alertDialog?.run {
            if (isShowing) {
                return true
            }
        }
        return false
    }

    fun refreshDialog() {
        passwordDialog?.scheduleLayoutAdjust()
    }

    override fun recycle() {
        passwordDialog?.dismissDialog()
        passwordDialog = null
        progressDialog?.dismiss()
        progressDialog = null
        super.recycle()
    }

    /**
     * Branches that only update dialogs or toasts fall through to return true; flags 8, 10 and 13
     * also call onActionDone(false) before returning true, while -1001, -1000 and unknown flags
     * return false.
     */
    override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
        val flag = result.first
        val resultData = result.second
        // The old password dialog is dismissed first, and a new one built from the bean is shown
        // through onDialogDismissed, which builds the alert; a payload that is not a
        // PasswordDialogBean leaves only the dismissal.
        if (flag == 3) {
            passwordDialog?.dismissDialog()
            val compressBean = resultData as? PasswordDialogBean
            if (compressBean != null) {
                passwordDialog = DecompressDialogFactory.createPasswordDialog(context, compressBean)
                passwordDialog?.onDialogDismissed()
            }
        } else if (flag == 5) {
            passwordDialog?.showPasswordIncorrect()
        } else if (flag == 4) {
            passwordDialog?.dismissDialog()
        } else if (flag == 16) {
            // An existing dialog that is not showing is shown again before the String payload is
            // filled in; with no dialog nothing happens, and a non-String payload sets the field
            // to null.
            passwordDialog.let {
                if (passwordDialog == null || passwordDialog?.isDialogShowing() == false) {
                    passwordDialog?.onDialogDismissed()
                }
                passwordDialog?.fillPassword(resultData as? String)
            }
        } else if (flag == 14) {
            // The payload is the cancel listener handed to the verification dialog, which is kept
            // in progressDialog so flag 15 and recycle can dismiss it.
            if (resultData is DialogInterface.OnCancelListener) {
                progressDialog = DecompressDialogFactory.createVerifyPasswordDialog(context, resultData)
            }
        } else if (flag == 15) {
            progressDialog?.dismiss()
        } else if (flag == 12) {
            ToastUtils.showShortToast(FileManagerStringIds.toast_file_not_exist)
        } else if (flag == 11) {
            dismissDialog()
        } else if (flag == 8) {
            // An empty path falls back to a plain storage toast inside showDiskSpaceError; a
            // non-String payload shows nothing but still ends the action.
            dismissDialog()
            if (resultData is String) {
                showDiskSpaceError(context, resultData)
            }
            onActionDone(false)
            return true
        } else if (flag == 10) {
            ToastUtils.showShortToast(FileManagerStringIds.decompress_file_error)
            onActionDone(false)
            return true
        } else if (flag == 13) {
            ToastUtils.showShortToast(FileManagerStringIds.toast_file_not_exist)
            onActionDone(false)
            return true
        } else if (flag == -1001) {
            ToastUtils.showShortToast(FileManagerStringIds.decompress_file_error)
            return false
        } else if (flag == -1000) {
            if (context is Activity && resultData is String) {
                if (!mShowSuccessToast) {
                    // The snackbar action calls P7ZipDecompressHelper.cancelDecompress and then
                    // opens the file browser at the path carried in the payload.
                    SnackBarUtils.showSnackBarByResId(context, FileManagerStringIds.decompress_success) {
                        P7ZipDecompressHelper.cancelDecompress()
                        Injector.injectFactory<FileBrowserLauncher>()
                            ?.startFileBrowserFragment(context, result.second as String)
                    }
                }
            } else {
                ToastUtils.showShortToast(FileManagerStringIds.decompress_success)
            }
            return false
        } else {
            return false
        }
        return true
    }

    private fun showDiskSpaceError(context: Context, diskSpacePath: String) {
        if (diskSpacePath.isEmpty()) {
            ToastUtils.showShortToast(FileManagerStringIds.storage_space_not_enough)
            return
        }
        // The message embeds the path and the unable-to-decompress text; it goes into a confirm
        // dialog kept in alertDialog when FeatureCompat.getPairFlags() is non-null, otherwise into
        // a toast.
        val result = context.getString(
            FileManagerStringIds.disk_space_not_enough, diskSpacePath, context
                .getString(FileManagerStringIds.unable_to_decompress)
        )

        if (FeatureCompat.getPairFlags() != null) {
            alertDialog = DecompressDialogFactory.createConfirmDialog(context, result)
            alertDialog?.show()
        } else {
            ToastUtils.showShortToastText(result)
        }
    }

    fun setShowSuccessToast(showSuccessToast: Boolean) {
        mShowSuccessToast = showSuccessToast
    }

    /**
     * Clearing the callback makes the dialog's button and cancel handling do nothing, since the
     * dialog calls the listener through a null check.
     */
    open class PasswordDialogBean(private var callback: BaseFileNameDialog.DialogClickListener?) {
        fun getCallback(): BaseFileNameDialog.DialogClickListener? {
            return callback
        }

        fun clearCallback() {
            callback = null
        }

        fun setCallback(callback: BaseFileNameDialog.DialogClickListener?) {
            this.callback = callback
        }

    }
}
