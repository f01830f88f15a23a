/*
 * Dialog for naming a new zip archive. The typed text is trimmed and given a .zip suffix before
 * the base dialog sees it, and blank input becomes an empty name. On dismissal it builds a titled
 * alert dialog with cancel and confirm buttons, keeps the builder as confirmCallback and shows it.
 * Error codes are turned into hint messages.
 */
package com.velvatra.fileoperate.compress

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.fileoperate.base.BaseFileNameDialog
import app.animation.DialogAnimationUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder

class FileCompressNameDialog protected constructor(val dialogContext: Context) : BaseFileNameDialog(dialogContext) {

    /**
     * For "  doc " this yields "doc.zip"; blank or missing text yields "".
     */
    override fun getInputName(): String = getCompressFileName() ?: ""

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Each edit reaches the base class with the suffix added, so "doc" becomes "doc.zip" and
        // blank text becomes "". The positions are passed on unchanged.
        super.onTextChanged(FileActionCompress.withZipSuffix(s.toString()) ?: "", start, before, count)
    }

    private fun getCompressFileName(): String? {
        val inputText = editText?.getText()?.toString()?.trim()
        return FileActionCompress.withZipSuffix(inputText)
    }

    /**
     * Codes 3, 4, 8 and 9 have their own messages; any other code falls back to the
     * unsupported-character message.
     */
    private fun showErrorByCode(errCode: Int) {
        // Without resources, no message is shown.
        val resources = dialogContext.getResources() ?: return
        val hintMsg = when (errCode) {
            // null error
            3 -> resources.getString(FileManagerStringIds.file_name_null)
            // duplicate name error
            4 -> resources.getString(FileManagerStringIds.toast_file_exist)
            // too long input error
            8 -> resources.getString(FileManagerStringIds.input_over_upper_limit)
            // input dot at first error
            9 -> resources.getString(FileManagerStringIds.error_has_dot_at_first)

            else -> resources.getString(FileManagerStringIds.unsupported_input_the_char)
        }
        inputView?.J(hintMsg)
    }

    private fun onDialogStateCheck() {
        if (alertDialog == null) {
            throw NullPointerException()
        }
    }

    override fun onDialogDismissed() {
        val builder = AlertDialogBuilder(dialogContext, DisplayUtils.getAlertDialogStyleRes())
        builder.setTitle(FileManagerStringIds.compress_file)
        builder.setMessage(FileManagerStringIds.compress_prompt)
        builder.setNegativeButton(FileManagerStringIds.dialog_cancel, DialogInterface.OnClickListener { dialog, which ->
            onDialogStateCheck()
        })
        builder.setOnCancelListener(DialogInterface.OnCancelListener { dialog ->
            onDialogStateCheck()
        })
        // The confirm button gets no listener here.
        builder.setPositiveButton(FileManagerStringIds.confirm, null)
        builder.setWindowGravity(DialogAnimationUtils.getDialogGravity(builder.context))
        builder.setWindowAnimStyle(DialogAnimationUtils.getDialogAnimStyle(builder.context, true))
        builder.setBlurBackground(true)
        // The builder is kept in confirmCallback, and the dialog it shows becomes alertDialog,
        // which onDialogStateCheck requires to be non-null.
        confirmCallback = builder
        alertDialog = confirmCallback!!.show()
        setupDialog {
            if (!TextUtils.isEmpty(getInputName())) {
                throw NullPointerException()
            }
            showErrorByCode(3)
        }
        editText?.setHint(FileManagerStringIds.enter_file_name)
        checkInputValid()
    }

    fun checkInputValid() {
        if (!restoreSavedText()) {
            throw NullPointerException()
        }
    }

    companion object
}
