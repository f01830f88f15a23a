/*
 * An EditText that shows an item's name as a hint while idle and turns into an inline rename field
 * when setEditMode(true) is called. Entering edit mode enables the view, installs the input filter
 * and layout listener once, copies name into the text and binds a focus listener. Losing focus or
 * leaving edit mode starts a rename that branches on fileType: the fourth category renames the
 * entry on disk through fileServiceAction, and the other category renames a label in
 * FileLabelDbHelper. Each path reports success to activity when it implements RenameCallback.
 * Input rejections and rename errors appear in a TipPopup, which is dismissed whenever the view
 * moves on screen.
 */
package com.oplus.filemanager.main.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.coroutineScope
import app.base.BaseFileBean
import callback.RenameCallback
import app.animation.CategoryHelper
import com.oplus.filemanager.R.color as ColorRes2
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.InputErrorUtils
import com.velvatra.common.utils.TextPatterns
import com.oplus.filemanager.provider.FileLabelDbHelper
import app.fileops.FileOperations
import java.io.File
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import popup.TipPopup

@SuppressLint("ViewConstructor")
class SideEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    companion object {

        private const val TAG = "SideEditText"

        private const val TIP_POPUP_INVISIBLE = 1
    }

    private var originalBackground: Drawable? = null

    /**
     * Built by renameFile from filePath and read by performRename; it stays null until a file
     * rename has been attempted.
     */
    private var fileOperation: BaseFileBean? = null

    private var tipPopup: TipPopup? = null

    var fileServiceAction: FileOperations? = null

    /**
     * Holds the result of the latest exceedsLengthLimit call and is left unchanged when fileType
     * matches neither category.
     */
    var exceededUpperLimit = false

    var isEdit = false

    /**
     * Replaced with the new absolute path after a successful file rename, so the next rename
     * starts from the renamed entry.
     */
    var filePath: String = ""

    var fileType = -1

    /**
     * The committed name: rename runs only when the text differs from it, and the idle view shows
     * it as the hint.
     */
    var name: String = ""

    var activity: ComponentActivity? = null

    /**
     * Screen position last seen by the layout listener; both stay null until the first layout.
     */
    private var screenY: Int? = null

    private var screenX: Int? = null

    /**
     * Cleared after the first edit session, because addInputFilter appends and repeated sessions
     * would otherwise stack duplicate filters and layout listeners.
     */
    private var needsFilterSetup: Boolean = true

    /**
     * Trimmed label text waiting for the database rename; performRename passes it to the callback.
     */
    private var pendingName: String = ""

    private var pendingFileName: String = ""

    /**
     * The initial setEditMode call sees fileType -1, so it only has an effect if a category check
     * accepts that value.
     */
    init {
        isEnabled = false
        originalBackground = background
        setBackground(null)
        setSelectAllOnFocus(true)
        setEditMode(isEdit)
    }

    /**
     * Does nothing for a fileType that neither category check accepts. In the leave branch,
     * rename() runs before text is set to null because both rename paths read the current text.
     * isEdit is updated last, so rename() still sees it as true. If the view had focus, clearFocus
     * makes the focus listener post another rename, but that rename runs after isEdit is false and
     * returns without acting.
     */
    fun setEditMode(isEditing: Boolean) {
        when {
            CategoryHelper.isFourthCategory(fileType) -> {
                inputType = InputType.TYPE_CLASS_TEXT
                if (isEditing) {
                    setEditTextState(true)
                    clearBackground()
                    if (needsFilterSetup) {
                        addInputFilter(lengthFilter)
                        registerLayoutListener()
                        needsFilterSetup = false
                    }
                    // With select-all-on-focus, the whole name is selected when the field gains
                    // focus.
                    setText(name)
                    hint = null
                    ellipsize = null
                    bindFocusListener()
                } else {
                    setEditTextState(false)
                    clearFocus()
                    rename()
                    hint = name
                    text = null
                    ellipsize = TextUtils.TruncateAt.END
                    onFocusChangeListener = null
                    dismissPopup()
                    setBackground(null)
                }
                this@SideEditText.isEdit = isEditing
            }
            CategoryHelper.isOtherCategory(fileType) -> {
                inputType = InputType.TYPE_CLASS_TEXT
                if (isEditing) {
                    setEditTextState(true)
                    clearBackground()
                    if (needsFilterSetup) {
                        addInputFilter(lengthFilter)
                        registerLayoutListener()
                        needsFilterSetup = false
                    }
                    setText(name)
                    hint = null
                    ellipsize = null
                    bindFocusListener()
                } else {
                    setEditTextState(false)
                    clearFocus()
                    rename()
                    hint = name
                    text = null
                    ellipsize = TextUtils.TruncateAt.END
                    onFocusChangeListener = null
                    dismissPopup()
                    setBackground(null)
                }
                this@SideEditText.isEdit = isEditing
            }
        }
    }

    // Rejects illegal characters, emoji and input past the length limit by keeping the replaced text
    private val lengthFilter: InputFilter =
        InputFilter { source, start, end, dest, dstart, dend ->
            dismissPopup()
            // Returning dest's replaced range leaves the text as it was, while returning source
            // accepts the edit. The start < end guard means deletions, where source is empty, are
            // never rejected for length.
            val result = when {
                TextPatterns.containsIllegalFileNameChars(source) -> {
                    showMessage(1)
                    dest?.subSequence(dstart, dend) ?: source
                }
                TextPatterns.containsEmoji(source) -> {
                    showMessage(2)
                    dest?.subSequence(dstart, dend) ?: source
                }
                start < end && exceedsLengthLimit(source, dest!!, dend, dstart) -> {
                    showMessage(8)
                    dest?.subSequence(dstart, dend)
                }
                else -> source
            }
            result
        }

    private fun addInputFilter(filter: InputFilter) {
        val currentFilters = filters
        // Appends to the existing filters, so filters set from XML attributes stay active.
        filters = currentFilters + filter
    }

    fun registerLayoutListener() {
        // The first layout only records the position; a later layout at a different position
        // dismisses the popup so it does not stay behind when the field moves.
        viewTreeObserver.addOnGlobalLayoutListener {
            val location = IntArray(2)
            getLocationOnScreen(location)
            if (screenY == null || screenX == null) {
                screenY = location[1]
                screenX = location[0]
            }
            if (location[1] == screenY && screenX == location[0]) {
                return@addOnGlobalLayoutListener
            }
            screenY = location[1]
            screenX = location[0]
            dismissPopup()
        }
    }

    /**
     * Measures the text as it would be after the edit, which is dest without the replaced range
     * plus source. It checks the character count and the UTF-8 byte count. Example for the other
     * category: dest "abcdefghij" with range 2..4 replaced by 25 characters gives 8 + 25 = 33,
     * which is more than 32, so the result is true.
     */
    fun exceedsLengthLimit(source: CharSequence, dest: CharSequence, dend: Int, dstart: Int): Boolean {
        val modifiedDest = dest.removeRange(dstart, dend)
        val combined = source.length + modifiedDest.length
        val sourceByteSize = source.toString().toByteArray(StandardCharsets.UTF_8).size
        val modifiedDestByteSize = modifiedDest.toString().toByteArray(StandardCharsets.UTF_8).size
        val totalByteSize = sourceByteSize + modifiedDestByteSize
        when {
            CategoryHelper.isFourthCategory(fileType) -> {
                exceededUpperLimit = combined > 50 || totalByteSize > 255
            }
            CategoryHelper.isOtherCategory(fileType) -> {
                exceededUpperLimit = combined > 32 || totalByteSize > 164
            }
        }
        return exceededUpperLimit
    }

    /**
     * The popup is created lazily and any shown message is dismissed first, so only one tip is
     * visible at a time; the anchor defaults to this view.
     */
    fun showPopup(message: String, anchor: View? = null) {
        if (tipPopup == null) {
            tipPopup = TipPopup(context, TIP_POPUP_INVISIBLE)
        }
        dismissPopup()
        tipPopup?.apply {
            isFocusable = false
            setMessage(message)
            setArrowVisible(false)
            setTextColor(resources.getColor(ColorRes2.Red50))
            showAtAnchor(anchor ?: this@SideEditText)
        }
    }

    fun dismissPopup() {
        if (tipPopup?.isShowing == true) {
            tipPopup?.dismiss()
        }
    }

    /**
     * While disabled, the view returns false, so it does not consume touches and they go to the
     * parent views.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isEnabled) {
            super.onTouchEvent(event)
        } else isEnabled
    }

    fun bindFocusListener() {
        this@SideEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // The rename is posted so it runs after the focus change completes, not inside the
                // focus callback.
                post {
                    dismissPopup()
                    when {
                        CategoryHelper.isFourthCategory(fileType) -> {
                            renameFile()
                        }
                        CategoryHelper.isOtherCategory(fileType) -> {
                            renameShortcut()
                        }
                    }
                }
            }
        }
    }

    /**
     * All four flags change together, so an idle field cannot take focus by touch or keyboard.
     */
    private fun setEditTextState(enabled: Boolean) {
        isEnabled = enabled
        isClickable = enabled
        isFocusableInTouchMode = enabled
        isFocusable = enabled
    }

    /**
     * The file branch reports only after fileOperation has been set. It builds the destination
     * from filePath's parent and pendingFileName, so the result is the same before or after
     * filePath is updated. labelId is used only by the label branch.
     */
    fun performRename(labelId: Long = -1) {
        when {
            CategoryHelper.isFourthCategory(fileType) -> {
                fileOperation?.takeIf { it != null }?.also { item ->
                    val renameCallback = activity as? RenameCallback
                    val destPath = File(File(filePath).parent, pendingFileName).absolutePath
                    renameCallback?.onRenameFile(destPath, item)
                }

            }
            CategoryHelper.isOtherCategory(fileType) -> {
                val renameCallback = activity as? RenameCallback
                renameCallback?.onRenameLabel(pendingName, labelId)
            }
        }
    }


    /**
     * Always returns true, and the label work continues asynchronously. If the trimmed name
     * already exists as a label, a popup is shown while still editing and focus is kept. If no
     * label has the old name, the hint still shows pendingName, but name stays unchanged and no
     * callback is made.
     */
    fun renameShortcut(): Boolean {
        if (this.isEdit && name != text.toString()) {
            dismissPopup()
            // Empty or blank input restores the old name instead of renaming.
            if (text != null && text!!.isBlank()) {
                setText(name)
                clearFocus()
                return true
            }
            // Surrounding spaces are dropped, so "  Work " is stored as "Work".
            pendingName = text.toString().trim()
            activity?.lifecycle?.coroutineScope?.launch(Dispatchers.IO) {
                if (FileLabelDbHelper.getLabelByName(pendingName) != null) {
                    withContext(Dispatchers.Main) {
                        if (this@SideEditText.isEdit) {
                            showPopup(resources.getString(FileManagerStringIds.toast_label_exist))
                        }
                    }
                    return@launch
                }
                val query = FileLabelDbHelper.getLabelByName(name)
                query?.also { base ->
                    FileLabelDbHelper.renameLabel(base, pendingName)
                    name = pendingName
                }
                withContext(Dispatchers.Main) {
                    hint = pendingName
                    query?.let {
                        performRename(it.entityId)
                    }
                    clearFocus()
                }
            }
        }
        return true
    }

    /**
     * Only the fourth category renames; other types just log and clear focus. result stays -1 on
     * timeout, on an exception or when fileServiceAction is null. Example: with name "Docs", the
     * text "Docs " trims to "Docs", so the destination exists at the same path and result stays
     * -1. showErrorMessage(-1) shows nothing, and the method returns without clearing focus.
     */
    fun renameFile(): Boolean {
        if (this.isEdit && name != text.toString()) {
            dismissPopup()
            fileOperation = BaseFileBean().apply {
                path = filePath
            }
            fileOperation?.localType = 2
            if (CategoryHelper.isFourthCategory(fileType)) {
                var result = -1
                if (text?.toString().isNullOrEmpty()) {
                    setText(name)
                    clearFocus()
                } else {
                    pendingFileName = text.toString().trim()
                    // Blocks until the rename finishes or the one second timeout expires
                    runBlocking {
                        launch(Dispatchers.IO) {
                            FileLogger.debugWithTag(TAG, "renameShortCutFolder start")
                            try {
                                withTimeout(1000) {
                                    val originalFile = File(fileOperation?.path)
                                    val destFile = File(originalFile.parent, pendingFileName)
                                    if (!destFile.exists()) {
                                        // copyFile renames the entry in place through the file service.
                                        result = fileServiceAction?.copyFile(context, originalFile, destFile) ?: -1
                                    } else if (destFile.absolutePath != originalFile.absolutePath) {
                                        result = 9
                                    }
                                    // 200 means the rename succeeded
                                    if (result == 200) {
                                        name = pendingFileName
                                        filePath = destFile.absolutePath
                                    }
                                }
                            } catch (e: Throwable) {
                                // Catching Throwable also covers the timeout cancellation, and
                                // result keeps whatever value was set before it.
                                FileLogger.debugWithTag(TAG, "renameShortCutFolder timeout")
                            }
                        }
                    }
                }
                // On failure the method returns before clearFocus, so the field keeps the typed
                // text and focus for correction.
                if (result != 200) {
                    showErrorMessage(result)
                    return true
                } else {
                    performRename()
                }
            } else {
                FileLogger.debugWithTag(TAG, "cannot rename file")
            }
            clearFocus()
        }
        return true
    }

    /**
     * Unknown codes, including -1, map to an empty message and show no popup. Code 300 also puts
     * the committed name back into the field.
     */
    fun showErrorMessage(errorCode: Int) {
        val message = when (errorCode) {
            9 -> {
                context.resources.getString(FileManagerStringIds.toast_folder_exist)
            }
            102 -> {
                context.resources.getString(FileManagerStringIds.name_invalid_empty)
            }
            101,
            105 -> {
                context.resources.getString(FileManagerStringIds.toast_file_not_exist)
            }
            300 -> {
                setText(name)
                context.resources.getString(FileManagerStringIds.toast_rename_folder_error)
            }
            else -> ""
        }
        if (message.isNotEmpty()) {
            showPopup(message)
        }
    }


    /**
     * Returns false when fileType matches neither category; otherwise it returns the result of the
     * chosen rename, which is always true.
     */
    fun rename(): Boolean {
        return when {
            CategoryHelper.isFourthCategory(fileType) -> renameFile()
            CategoryHelper.isOtherCategory(fileType) -> renameShortcut()
            else -> false
        }
    }

    private fun clearBackground() {
        setBackground(null)
    }


    /**
     * Passes the code to InputErrorUtils for the message text; the filter uses 1 for illegal
     * characters, 2 for emoji and 8 for the length limit.
     */
    fun showMessage(code: Int) {
        val resources = context.resources ?: return
        val errorMessage = InputErrorUtils.getErrorMessage(code, resources)
        showPopup(errorMessage)
    }


}
