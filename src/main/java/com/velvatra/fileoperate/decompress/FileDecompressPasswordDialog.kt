/*
 * Asks for a decompression password through BaseFileNameDialog's input view and edit text.
 * onDialogDismissed builds and shows the alert, then wires the positive action to pass the typed
 * text to the bean's listener with BUTTON_POSITIVE, while cancel and back call the same listener
 * with only the dialog. The confirm button starts disabled and onTextChanged enables it only for
 * non-empty text, and the observer uses fillPassword and showPasswordIncorrect to update an open
 * prompt.
 */
package com.velvatra.fileoperate.decompress

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import android.content.Context
import android.content.DialogInterface
import android.text.InputFilter
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.DisplayUtils
import app.animation.DialogAnimationUtils
import com.velvatra.fileoperate.base.BaseFileNameDialog

class FileDecompressPasswordDialog(
    context: Context,
    val compressBean: FileDecompressObserver.PasswordDialogBean
) : BaseFileNameDialog(context) {


    override fun onDialogDismissed() {
        AlertDialogBuilder(context, DisplayUtils.getAlertDialogStyleRes()).apply {
            setTitle(FileManagerStringIds.dialog_input_password_title)
            setMessage(FileManagerStringIds.preview_need_password)
            // Cancel and back both go through notifyPasswordConfirmed, which reports the dialog
            // alone and hides the keyboard.
            setNegativeButton(FileManagerStringIds.dialog_cancel) { d, _ -> notifyPasswordConfirmed() }
            setOnCancelListener { notifyPasswordConfirmed() }
            // The positive action is supplied through setupDialog below rather than here.
            setPositiveButton(FileManagerStringIds.confirm, null as DialogInterface.OnClickListener?)
            setWindowGravity(DialogAnimationUtils.getDialogGravity(context))
            setWindowAnimStyle(DialogAnimationUtils.getDialogAnimStyle(context, true))

            setBlurBackground(true)
            confirmCallback = this
            // alertDialog is assigned from show() so the positive action, which dereferences it
            // with !!, has a dialog to pass when clicked.
            alertDialog = confirmCallback!!.show()
            setupDialog {
                compressBean.getCallback()?.onClick(alertDialog!!, DialogInterface.BUTTON_POSITIVE, editText?.text?.toString())
            }

            inputView?.setEnablePassword(true)
            setPositiveEnabled(false)
            // Remove the character filter from the input's filters
            editText?.run {
                // Rebuilds the array without null entries and without charFilter, leaving every
                // other filter in place.
                val filters = filters
                if (filters != null) {
                    val newFilters = ArrayList<InputFilter?>()
                    for (i in filters.indices) {
                        if (filters[i] != null && filters[i] != charFilter) {
                            newFilters.add(filters[i])
                        }
                    }
                    val filtersArray: Array<InputFilter?> = arrayOfNulls(
                        newFilters.size
                    )
                    editText?.filters = newFilters.toArray(filtersArray)
                }
            }

            editText?.setHint(FileManagerStringIds.dialog_input_password_hint)
            restoreSavedText()
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        setPositiveEnabled(s.isNotEmpty())
    }

    private fun notifyPasswordConfirmed() {
        // Does nothing if the dialog was never shown, so no listener call or keyboard hide happens
        // before onDialogDismissed has run.
        alertDialog?.let {
            compressBean.getCallback()?.onClick(it)
            editText?.let { text -> hideKeyboard(text) }
        }
    }

    fun fillPassword(password: String?) {
        inputView?.editText?.setText(password)
    }

    fun showPasswordIncorrect() {
        inputView?.J(context.getString(FileManagerStringIds.dialog_decompress_password_incorrect))
    }
}
