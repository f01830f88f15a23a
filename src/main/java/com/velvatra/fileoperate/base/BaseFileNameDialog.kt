/*
 * Base for dialogs in which the user types a file name: a subclass assigns alertDialog and calls
 * setupDialog, which finds the input view, attaches the filter and text watcher, and wires the
 * positive button. Input is checked three ways: charFilter rejects emoji and illegal characters as
 * typed, onTextChanged removes text that pushes past the char or byte limit, and the positive
 * button refuses names matching illegalCharPattern. The instance observes the context's lifecycle
 * from construction until dismissDialog, refocusing the field on resume. dismissWithSavedText and
 * restoreSavedText carry typed text across a dismissal.
 */
package com.velvatra.fileoperate.base

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import app.animation.DisplayUtils

import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.edittext.COUIInputView
import com.velvatra.common.IdResources
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.InputErrorUtils
import com.velvatra.common.utils.TextPatterns

import java.nio.charset.StandardCharsets
import java.util.regex.Pattern

import res.AlertDialogIds

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder

/**
 * Base dialog for file name input
 */
abstract class BaseFileNameDialog(val context: Context) : LifecycleObserver,
    TextWatcher {

    /**
     * setupDialog looks up the input view and buttons through this, so it must be assigned before
     * that call.
     */
    var alertDialog: AlertDialog? = null
    var inputView: COUIInputView? = null
        private set
    var editText: EditText? = null
        private set
    /**
     * Holds text captured by dismissWithSavedText until restoreSavedText puts it back.
     */
    var savedText: String? = null
    /**
     * Only checked for null: dismissWithSavedText does nothing while it is unset.
     */
    var confirmCallback: AlertDialogBuilder? = null

    // Compared against getMaxCharLength() to choose between the char and the byte limit
    var limitMode: Int = 0

    open fun getMaxCharLength(): Int = 50

    /**
     * Counted in UTF-8 bytes, while getMaxCharLength counts chars.
     */
    open fun getMaxByteLength(): Int = 255

    open fun getInputName(): String {
        return getTrimmedText()
    }

    open fun onDialogDismissed() = Unit

    /**
     * Matches a whole string containing any of \ / * : ? < > | or a double quote.
     */
    val illegalCharPattern: Pattern = Pattern.compile(".*[\\\\/*:?<>|\"]+?.*")

    /**
     * Returns true for "." and "..", or for any name the pattern matches, and the positive click
     * treats true as rejection: "a:b" posts notice 2, "report" proceeds.
     */
    fun isValidName(name: String): Boolean {
        return if (name == "." || name == "..") {
            true
        } else {
            illegalCharPattern.matcher(name).matches()
        }
    }

    /**
     * Registers only when the context is a LifecycleOwner; ON_RESUME then reaches
     * onActivityResume.
     */
    init {
        (context as? LifecycleOwner)?.lifecycle?.addObserver(this)
    }

    fun isDialogShowing(): Boolean? = alertDialog?.isShowing

    open fun applyMaxCount() {
        inputView?.setMaxCount(getMaxCharLength())
    }

    open fun dismissDialog() {
        try {
            alertDialog?.dismiss()
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "Failed to dismiss dialog: ${e.message}")
        }
        // Remove lifecycle observer
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onActivityResume() {
        // Does nothing until setupDialog has set editText.
        editText?.let { requestFocusAndSoftInput(it) }
    }

    fun dismissWithSavedText() {
        if (alertDialog == null) return
        if (alertDialog?.isShowing != true) return
        if (confirmCallback == null) return

        // Animations are turned off and the text is captured at once; the dismissal and
        // onDialogDismissed hook are posted to the decor view so they run on a later pass of the
        // UI loop.
        alertDialog?.window?.setWindowAnimations(0)

        savedText = editText?.text?.toString()
        alertDialog?.window?.decorView?.post {
            alertDialog?.dismiss()
            onDialogDismissed()
        }
    }

    /**
     * Returns true only when text was waiting, and clears it so it is restored once.
     */
    fun restoreSavedText(): Boolean {
        if (savedText != null) {
            editText?.setText(savedText)
            savedText = null
            return true
        }
        return false
    }

    fun adjustPanelsForScreen() {
        val window = alertDialog ?: return
        if (!window.isShowing) return
        if (window.window == null) return
        // A missing window manager gives 0, which leads into the short-screen branch.
        val originScreenHeight: Int = if (AndroidVersionChecks.isAtLeastApi30()) {
            window.window?.windowManager?.currentWindowMetrics?.bounds?.height() ?: 0
        } else {
            window.window?.windowManager?.defaultDisplay?.height ?: 0
        }
        val screenHeight = DisplayUtils.pxToDp(context, originScreenHeight)
        val message = window.findViewById<TextView>(android.R.id.message)
        val isNotEmpty = message != null && !TextUtils.isEmpty(message.text)

        // Below 300 dp, such as a 280 dp window, the scroll and custom panels get weight 1 each to
        // share the height and a non-empty message panel is hidden; otherwise weights go to 0 and
        // the panel is shown.
        if (screenHeight < 300) {
            // On short screens the scroll and custom panels share the height by weight
            window.findViewById<View>(AlertDialogIds.scrollView)
                ?.let { setLayoutWeight(it, 1.0f) }
            window.findViewById<View>(AlertDialogIds.customPanel)
                ?.let { setLayoutWeight(it, 1.0f) }
            if (isNotEmpty) {
                window.findViewById<View>(AlertDialogIds.contentPanel)?.visibility =
                    View.GONE
            }
        } else {
            window.findViewById<View>(AlertDialogIds.scrollView)
                ?.let { setLayoutWeight(it, 0.0f) }
            window.findViewById<View>(AlertDialogIds.customPanel)
                ?.let { setLayoutWeight(it, 0.0f) }
            if (isNotEmpty) {
                window.findViewById<View>(AlertDialogIds.contentPanel)?.visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Posted so it runs after the dialog's current layout work; setupDialog calls it last.
     */
    fun scheduleLayoutAdjust() {
        alertDialog?.window?.decorView?.post {
            adjustPanelsForScreen()
        }
    }

    fun setLayoutWeight(view: View, weight: Float) {
        view.layoutParams.let {
            if (it is LinearLayout.LayoutParams) {
                it.weight = weight
            }
            if (it is LinearLayoutCompat.LayoutParams) {
                it.weight = weight
            }
            // Reassigning the params makes the view lay out again with the new weight.
            view.layoutParams = it
        }
    }

    fun addInputFilter(editText: EditText, inputFilter: InputFilter) {
        // Appends, keeping any filters already on the field.
        editText.filters = editText.filters + inputFilter
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Limits are checked only when characters were inserted; the deletion below re-enters with
        // count 0 and skips the check.
        if (count > 0) {
            val charCount = s.toString().length
            val byteLen = s.toString().toByteArray(StandardCharsets.UTF_8).size
            FileLogger.debugWithTag(
                TAG,
                "onTextChanged charLen = $charCount, bytesLen = $byteLen"
            )
            checkLengthLimit(charCount, byteLen, limitMode) {
                val editable = editText?.text
                val exitNum = if (editable != null) {
                    editable.length
                } else {
                    0
                }
                // Deletes from start+before to start+count, keeping as many new chars as were
                // replaced, so the length returns to its prior value: pasting 5 chars at 48 with
                // before 0 deletes 48..53.
                if (start + count <= exitNum && (count >= before)) editText?.text?.delete(
                    before + start,
                    start + count
                )
            }
        }
        // Enabled whenever any text remains, including after a trimming deletion.
        setPositiveEnabled(s.isNotEmpty())
    }

    override fun afterTextChanged(editable: Editable) {
    }

    private fun checkLengthLimit(
        charCount: Int,
        byteLen: Int,
        limitMode: Int,
        action: () -> Unit
    ) {
        // limitMode picks the rule: the default 0 (at most 50) checks chars only, exactly 50
        // checks both, and above 50 checks bytes only.
        val isCharLimit =
            (limitMode <= getMaxCharLength()) && charCount > getMaxCharLength()
        val isByteLimit =
            (limitMode >= getMaxCharLength()) && byteLen > getMaxByteLength()
        if (isCharLimit || isByteLimit) {
            action.invoke()
            postNotice(8)
        }
    }

    fun requestFocusAndSoftInput(editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        // Keeps the soft keyboard shown whenever this dialog window has focus.
        alertDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /**
     * Codes used here: 1 for emoji, 2 for illegal characters, 8 for length; the message goes to
     * inputView on its UI queue.
     */
    private fun postNotice(notice: Int) {
        context.resources?.let { r ->
            val msg = InputErrorUtils.getErrorMessage(notice, r)
            inputView?.post { inputView?.J(msg) }
        }
    }

    fun hideKeyboard(editText: EditText) {
        val inputMethodManager =
            editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    // Rejects unsupported or illegal input by keeping the replaced text unchanged
    val charFilter = InputFilter { source, _, _, dest, dstart, dend ->
        if (TextPatterns.containsEmoji(source)) {
            postNotice(1)
            if (dest != null) {
                // Returning the replaced slice of dest leaves the text unchanged, dropping the
                // insertion; emoji are checked first, so input with both gets notice 1.
                return@InputFilter dest.subSequence(dstart, dend)
            }
        } else if (TextPatterns.containsIllegalFileNameChars(source)) {
            postNotice(2)
            if (dest != null) {
                return@InputFilter dest.subSequence(dstart, dend)
            }
        }
        // Accepted input, or rejected input when dest is null, is inserted as typed.
        source
    }

    fun setupDialog(clickPositive: () -> Unit) {
        inputView =
            alertDialog?.findViewById(IdResources.inputViewDialogFileName)
        editText = inputView?.editText
        editText?.let {
            requestFocusAndSoftInput(it)
            addInputFilter(it, charFilter)
            DisplayUtils.setLargeTextSize(it.context, it)
            it.addTextChangedListener(this)
        }
        // Called after the field is set up so subclasses overriding it can rely on inputView.
        applyMaxCount()
        val editText = inputView?.editText
        editText?.g(object : COUIEditText.i_2 {
            override fun a(errorState: Boolean) {
                inputView?.let {
                    val editText = it.editText
                    // Places the cursor after the last character; the !! throws if the edit text
                    // is missing.
                    editText?.setSelection(inputView?.editText?.length()!!)
                }
            }

            override fun b(errorState: Boolean) {
                FileLogger.debugWithTag(TAG, "onErrorStateChanged errorState = $errorState")
            }
        })

        alertDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            // Uses getInputName, which subclasses may override; by default the trimmed text.
            if (isValidName(getInputName())) {
                postNotice(2)
            } else {
                clickPositive()
            }
        }

        scheduleLayoutAdjust()
    }

    /**
     * Trims the ends, then strips CR and LF anywhere: "  a\nb " becomes "ab"; "" when no field
     * exists.
     */
    fun getTrimmedText(): String {
        return editText?.text?.toString()
            ?.trim()
            ?.replace("\n", "")
            ?.replace("\r", "") ?: ""
    }

    fun setPositiveEnabled(enable: Boolean) {
        alertDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.let {
            it.isEnabled = enable
        }
    }

    /**
     * which defaults to the negative button and inputText to null, so callers may omit both.
     */
    interface DialogClickListener {
        fun onClick(
            dialog: AlertDialog,
            which: Int = DialogInterface.BUTTON_NEGATIVE,
            inputText: String? = null
        )
    }

    companion object {
        private val TAG = BaseFileNameDialog::class.java.simpleName
    }
}
