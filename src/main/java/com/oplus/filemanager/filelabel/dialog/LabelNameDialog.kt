/*
 * Shows a dialog for entering a label name, either to create a label (type 1) or to rename one
 * (type 2), built on the base file-name dialog. show() builds and shows the alert, then setupInput
 * hands checkNameExists to the base class's setupDialog and prefills the text. The prefill and the
 * name lookup run on the scope's IO dispatcher and switch to Main before touching the edit text or
 * the listener. An accepted name goes to labelBean.resultListener with -1 and the trimmed text,
 * while cancel and the negative button use the listener's default-argument form.
 */
package com.oplus.filemanager.filelabel.dialog

import android.content.Context
import app.animation.DialogAnimationUtils
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.fileoperate.base.BaseFileNameDialog
import com.oplus.filemanager.provider.FileLabelDbHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import label.LabelDialogBean
import label.LabelNameGenerator

class LabelNameDialog(context: Context, private val scope: CoroutineScope, val labelBean: LabelDialogBean) : BaseFileNameDialog(context) {

    private val dialogContext: Context = context

    /**
     * Caps input at 164 bytes, alongside the 32-character count set on the input view in
     * setupInput.
     */
    override fun getMaxByteLength() = 164

    override fun getMaxCharLength() = 32

    /** Builds the label name dialog and shows it. */
    fun show() {
        r4.b(dialogContext, DisplayUtils.getAlertDialogStyleRes()).apply {
            setTitle(titleResId())
            setNegativeButton(FileManagerStringIds.dialog_cancel) { dialog, which ->
                confirmName()
            }
            setOnCancelListener {
                confirmName()
            }
            setPositiveButton(FileManagerStringIds.confirm, null)
            g0(DialogAnimationUtils.getDialogGravity(context))
            f0(DialogAnimationUtils.getDialogAnimStyle(context, true))
            J(true)
        }.also {
            confirmCallback = it
        }
        // alertDialog is set here, before setupInput runs; while it is null, confirmName and
        // checkNameExists never reach the listener.
        alertDialog = confirmCallback?.show()

        setupInput()
    }

    private fun setupInput() {
        setupDialog { checkNameExists() }

        editText?.setHint(FileManagerStringIds.enter_label_name)
        inputView?.setMaxCount(getMaxCharLength())
        initInputText()
    }

    fun titleResId(): Int {
        // Any type other than 2, including unknown values, gets the create-label title.
        return when (labelBean.type) {
            1 -> FileManagerStringIds.create_label
            2 -> FileManagerStringIds.dialog_rename_label
            else -> FileManagerStringIds.create_label
        }
    }

    fun initInputText() {
        // When restoreSavedText returns true, neither a generated name nor the old name is
        // written.
        if (restoreSavedText()) {
            return
        }
        when (labelBean.type) {
            1 -> {
                val prefix = dialogContext.resources.getString(FileManagerStringIds.create_label)
                scope.launch(Dispatchers.IO) {
                    // The create-label string serves as the prefix for generation, which runs off
                    // the main thread.
                    val name = LabelNameGenerator().generateNewLabelName(prefix)
                    withContext(Dispatchers.Main) {
                        // limitMode takes the prefill's length, so a 7-character name gives 7, and
                        // it is set before the text.
                        limitMode = name.length
                        editText?.run {
                            setText(name)
                            selectAll()
                        }
                    }
                }
            }
            2 -> {
                val oldName = labelBean.oldName
                scope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        // A null oldName gives limitMode 0 and an empty field, since setText(null)
                        // shows empty text.
                        limitMode = oldName?.length ?: 0
                        editText?.run {
                            setText(oldName)
                            selectAll()
                        }
                    }
                }
            }
        }
    }

    // Notifies the listener with its default arguments and hides the keyboard.
    private fun confirmName() {
        alertDialog?.run {
            // Nothing happens once alertDialog is null; the keyboard is hidden only after the
            // listener is called.
            labelBean.resultListener?.onClick(this)
            editText?.let { hideKeyboard(it) }
        }
    }

    private fun checkNameExists() {
        // The text is read before the IO lookup, so edits made during the lookup do not change
        // what is checked or reported.
        val inputStr = getTrimmedText()
        scope.launch(Dispatchers.IO) {
            // The existence check comes first, so a name that is both blank and stored reports the
            // exist error.
            val isExist = FileLabelDbHelper.getLabelByName(inputStr) != null
            withContext(Dispatchers.Main) {
                if (isExist) {
                    showInputError(ERROR_TYPE_EXIST)
                } else if (inputStr.isBlank()) {
                    showInputError(ERROR_TYPE_BLANK)
                } else {
                    alertDialog?.run {
                        // -1 is passed as the button argument together with the accepted name.
                        labelBean.resultListener?.onClick(this, -1, inputStr)
                    }
                }
            }
        }
    }

    private fun showInputError(errorType: Int) {
        val resource = dialogContext.resources ?: return
        val errorString = when (errorType) {
            // Every other type, ERROR_TYPE_BLANK included, shows the unsupported-input string.
            ERROR_TYPE_EXIST -> resource.getString(FileManagerStringIds.toast_label_exist)
            else -> resource.getString(FileManagerStringIds.unsupported_input_the_char)
        }
        inputView?.J(errorString)
    }

    override fun dismissDialog() {
        FileLogger.debugWithTag("LabelNameDialog", "dismiss and labelBean.release")
        labelBean.clearResultListener()
        super.dismissDialog()
    }

    companion object {
        private const val ERROR_TYPE_EXIST = 1
        private const val ERROR_TYPE_BLANK = 0
    }
}
