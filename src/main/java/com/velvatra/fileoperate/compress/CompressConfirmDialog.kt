/*
 * Shows a dialog where the user enters the name for a compress or decompress result and checks it
 * before handing it on. The constructor inflates the layout, wires the toolbar's cancel item, and
 * attaches an input filter and this dialog as TextWatcher to the name field. Callers then set the
 * directory with setLocation, fill the name with setFileName and register
 * setPositiveClickListener. The OK click validates the trimmed name and looks for an existing
 * target in that directory, then either calls back with (name, directory) or shows an error.
 * Typing is capped at 50 characters, and illegal characters or emoji are rejected as they are
 * entered.
 */
package com.velvatra.fileoperate.compress

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.garberex.appcompat.edittext.COUIInputView
import com.garberex.appcompat.panel.e_2
import com.garberex.appcompat.toolbar.COUIToolbar
import app.animation.DisplayUtils
import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.InputErrorUtils
import com.velvatra.common.utils.TextPatterns
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.fileoperate.IdRes
import com.velvatra.fileoperate.LayoutRes
import com.velvatra.fileoperate.MenuPanelRes
import java.io.File
import java.util.regex.Pattern

/**
 * The type chosen at construction sets the toolbar title, how setFileName fills the name and which
 * target file the OK click checks.
 */
class CompressConfirmDialog(
    context: Context,
    themeResId: Int,
    type: CompressConfirmType = CompressConfirmType.COMPRESS
) : e_2(context, themeResId), TextWatcher {

    private var locationText: TextView? = null
    private var nameEditText: EditText? = null
    private var inputView: COUIInputView? = null
    private var okButton: Button? = null
    /**
     * Matches any name containing at least one of \ / * : ? < > | or a double quote anywhere, e.g.
     * "a:b" or "x/y"; isInvalidName applies it to the trimmed name.
     */
    private val invalidNamePattern: Pattern = Pattern.compile(".*[\\\\/*:?<>|\"]+?.*")
    /**
     * Directory the name is checked against; only setLocation sets it, so it must be called before
     * setFileName and before OK is pressed.
     */
    private var currentPath = ""

    // 字符和 byte长度限制
    val maxCharLength: Int
        get() = 50

    /**
     * UTF-8 byte cap; checkLengthLimits applies it only when its diff argument is at least
     * maxCharLength.
     */
    val maxByteLength: Int
        get() = 255

    /**
     * Returning the replaced range of dest keeps the old text in place, so an insertion containing
     * an illegal filename character or an emoji is dropped whole and a notice is shown; clean
     * input passes through unchanged.
     */
    private val charFilter = InputFilter { source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int ->
        when {
            TextPatterns.containsIllegalFileNameChars(source) -> {
                showNotice(1)
                return@InputFilter dest?.subSequence(dstart, dend) ?: source
            }
            TextPatterns.containsEmoji(source) -> {
                showNotice(2)
                return@InputFilter dest?.subSequence(dstart, dend) ?: source
            }

            else -> return@InputFilter source
        }
    }

    /**
     * Declared above the init block so it is already assigned when initViews calls
     * getToolbarTitle; Kotlin runs property initializers and init blocks in source order, and
     * charFilter is placed earlier for the same reason.
     */
    private var type: CompressConfirmType? = type

    init {
        initViews(context)
    }

    fun initViews(context: Context) {
        val view: View = LayoutInflater.from(context).inflate(LayoutRes.compress_confirm_layout, null)
        setContentView(view)
        val toolbar = findViewById<View>(IdRes.toolbar) as COUIToolbar?
        if (toolbar != null) {
            toolbar.title = getToolbarTitle(context)
            toolbar.setIsTitleCenterStyle(true)
            toolbar.inflateMenu(MenuPanelRes.menu_panel_compress)
            toolbar.menu.findItem(IdRes.cancel).setOnMenuItemClickListener { onCancelMenuItemClick(this, it) }
        }
        inputView = findViewById(IdRes.input_compress_name)
        locationText = findViewById(IdRes.location_text)
        nameEditText = inputView?.editText
        nameEditText?.run {
            focusInput(this)
            // Appended rather than assigned, so any filters the field already has are kept.
            appendInputFilter(this, charFilter)
            DisplayUtils.setLargeTextSize(context, this)
            addTextChangedListener(this@CompressConfirmDialog)
            setHint(FileManagerStringIds.enter_file_name)
            ellipsize = TextUtils.TruncateAt.END
        }
        okButton = findViewById(IdRes.btn_ok)
        updateMaxCount()
    }

    fun setPositiveClickListener(clickPositive: (String, String) -> Unit) {
        okButton?.run {
            setOnClickListener {
                // The checks and the callback both use the trimmed text, so surrounding spaces and
                // line breaks never reach clickPositive.
                val name = trimmedName

                // Checked before emptiness; an empty name skips both type branches and reaches the
                // last one, which shows error 3, the file_name_null message.
                if (isInvalidName(name)) {
                    showNotice(2)
                } else if (trimmedName.isNotEmpty() && CompressConfirmType.COMPRESS===type) {
                    // Compress checks the archive name from withZipSuffix. Decompress checks the
                    // typed name unchanged. An existing target shows error 4 and the callback is
                    // not called.
                    val fileCompress = File(currentPath, FileActionCompress.withZipSuffix(name).orEmpty())
                    FileLogger.debugWithTag("CompressConfirmDialog", "BUTTON_POSITIVE click: file=${fileCompress.absolutePath}")
                    if (fileCompress.exists()) {
                        showErrorNotice(4)
                    } else {
                        clickPositive(name, currentPath)
                    }
                } else if (trimmedName.isNotEmpty() && CompressConfirmType.DECOMPRESS===type) {
                    val fileDecompress = File(currentPath, name)
                    if (fileDecompress.exists()) {
                        showErrorNotice(4)
                    } else {
                        clickPositive(name, currentPath)
                    }
                } else {
                    showErrorNotice(3)
                }
            }
        }
    }

    fun setDefaultZipName(defaultName: String) {
        val parent = BaseFileBean()
        parent.path = currentPath
        // The unique-name helper is given currentPath as its parent, so setLocation has to come
        // first; the returned displayName carries the .zip suffix, which is stripped here.
        val fileItem = FileUtils2.createUniqueFileBean(parent, defaultName, ".zip")
        val rawName = fileItem?.displayName?.removeSuffix(".zip")
        // A null result falls back to defaultName without truncation; otherwise a name of 50 or
        // more characters keeps its first 50, e.g. 62 characters become 50.
        val name: String? = if (rawName == null) {
            defaultName
        } else if (rawName.length >= 50) {
            rawName.subSequence(0, 50).toString()
        } else {
            rawName
        }
        nameEditText?.run {
            setText(name)
            // Selecting the text lets the first keystroke replace the suggested name.
            selectAll()
        }
    }

    fun setDefaultName(defaultName: String) {
        val name: String? = if (defaultName.length >= 50) defaultName.subSequence(0, 50).toString() else defaultName
        nameEditText?.run {
            setText(name)
            selectAll()
        }
    }

    fun setFileName(defaultName: String) {
        when (type) {
            null -> FileLogger.errorWithTag("CompressConfirmDialog", "setFileName->mDialogType is null")
            CompressConfirmType.COMPRESS -> setDefaultZipName(defaultName)
            CompressConfirmType.DECOMPRESS -> setDefaultName(defaultName)
        }
    }

    fun setLocation(myPath: String) {
        currentPath = myPath
        locationText?.text = FileManagerUtils.formatPathRtl(FileManagerUtils.getVirtualPath(MyApplication.getAppContext(), myPath))
    }

    fun setModifyClickListener(modifyClickListener: View.OnClickListener) {
        findViewById<TextView>(IdRes.modify_text)?.setOnClickListener { modifyClickListener.onClick(it) }
    }

    /**
     * Copies the current filters into an array one slot longer and puts the new filter last, so it
     * runs after the existing ones.
     */
    private fun appendInputFilter(editText: EditText, filter: InputFilter) {
        val filters = editText.filters
        val length = filters.size
        val newFilters = arrayOfNulls<InputFilter>(length + 1)
        System.arraycopy(filters, 0, newFilters, 0, length)
        newFilters[length] = filter
        editText.filters = newFilters
    }

    private fun isInvalidName(name: String): Boolean {
        return if (".".equals(name) || "..".equals(name)) {
            true
        } else {
            invalidNamePattern.matcher(name).matches()
        }
    }

    private val trimmedName: String
        get() {
            return nameEditText?.text?.toString()?.trim()?.replace("\n", "")?.replace("\r", "") ?: ""
        }

    /**
     * With diff 0, which is what onTextChanged passes, exceedsBytes is always false (0 >= 50
     * fails), so only text longer than 50 characters triggers the deletion and notice 8.
     */
    private fun checkLengthLimits(charLen: Int, bytesLen: Int, diff: Int, deleteAction: () -> Unit) {
        val exceedChars = diff <= maxCharLength && charLen > maxCharLength
        val exceedsBytes = diff >= maxCharLength && bytesLen > maxByteLength
        if (exceedChars || exceedsBytes) {
            deleteAction()
            showNotice(8)
        }
    }

    private fun updateMaxCount() {
        inputView?.setMaxCount(maxCharLength)
    }

    private fun setOkEnabled(enabled: Boolean) {
        okButton?.isEnabled = enabled
    }

    /**
     * The message is posted to the input view, so it is applied on a later pass of the view's
     * message queue rather than inside the filter call; it returns early when there are no context
     * resources.
     */
    private fun showNotice(error: Int) {
        val resources = context?.resources ?: return
        val notice = InputErrorUtils.getErrorMessage(error, resources)
        inputView?.post {
            inputView?.J(notice)
        }
    }

    /**
     * Unlike showNotice, this maps the code here and applies the message at once: 3 empty name, 4
     * target exists, 8 over limit, 9 leading dot, any other code unsupported character.
     */
    private fun showErrorNotice(error: Int) {
        val resources = context?.resources ?: return
        val errorMsg = when (error) {
            3 -> resources.getString(FileManagerStringIds.file_name_null)
            4 -> resources.getString(FileManagerStringIds.toast_file_exist)
            8 -> resources.getString(FileManagerStringIds.input_over_upper_limit)
            9 -> resources.getString(FileManagerStringIds.error_has_dot_at_first)
            else -> resources.getString(FileManagerStringIds.unsupported_input_the_char)
        }
        inputView?.J(errorMsg)
    }

    private fun focusInput(editText: EditText) {
        editText.run {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            // Asks the dialog window to keep the soft keyboard shown while the dialog is visible.
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    fun getToolbarTitle(context: Context): String {
        return when (type) {
            null -> { FileLogger.errorWithTag("CompressConfirmDialog", "getToolbarTitleText->mDialogType is unknown")
                ""
            }
            CompressConfirmType.COMPRESS -> context.resources.getString(FileManagerStringIds.menu_file_list_compress)
            CompressConfirmType.DECOMPRESS -> context.resources.getString(FileManagerStringIds.menu_file_list_decompress)
        }
    }

    // TextWatcher
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Only edits that insert characters are checked; pure deletions skip the limit check.
        if (count > 0) {
            val charLen = s.toString().length
            // Measured in UTF-8, where many non-Latin characters take two to four bytes, so
            // bytesLen can be well above charLen.
            val bytesLen = s.toString().toByteArray(Charsets.UTF_8).size
            FileLogger.debugWithTag("CompressConfirmDialog", "onTextChanged charLen = $charLen, bytesLen = $bytesLen")

            checkLengthLimits(charLen, bytesLen, 0) {
                val editable = nameEditText?.text
                val length = editable?.length ?: 0
                // The guard keeps the end of the deleted range within the editable's length and
                // runs only when at least as many characters were inserted as replaced.
                if (start + count <= length && count >= before) {
                    editable?.delete(before + start, start + count)
                }
            }
        }
        // Enabled from the raw length, so a whitespace-only name enables OK and is then rejected
        // on click with error 3.
        setOkEnabled((s?.length ?: 0) > 0)
    }

    override fun afterTextChanged(s: Editable?) { }

    companion object {

        fun onCancelMenuItemClick(dialog: CompressConfirmDialog, menuItem: MenuItem): Boolean {
            dialog.dismiss()
            // Returning true marks the menu click as handled.
            return true
        }
    }
}
