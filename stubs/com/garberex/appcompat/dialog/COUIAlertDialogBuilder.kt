// Stand-in for the widget library's alert dialog builder: the androidx AlertDialog.Builder that also
// places the dialog's window (gravity, animation), may blur what lies behind it, and remembers the
// last dialog it showed; the count-edit style's dialog holds an input field. The short member names
// are the ones the code calls besides the long ones.
package com.garberex.appcompat.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.edittext.COUIInputView
import com.oplus.filemanager.R

open class COUIAlertDialogBuilder @JvmOverloads constructor(
    context: Context?,
    themeResId: Int = 0
) : AlertDialog.Builder(context!!, themeResId) {

    private var windowAnimStyle = 0
    private var windowGravity = 0
    private var blurBackground = false
    private var canceledOnTouchOutside: Boolean? = null
    private var negativeKeepsDialog: DialogInterface.OnClickListener? = null

    init {
        // The count-edit style's dialog holds an input field (input_first) its callers type in.
        if (themeResId == R.style.COUIAlertDialog_CountEdit) {
            val padding = (INPUT_PADDING_DP * getContext().resources.displayMetrics.density).toInt()
            setView(COUIInputView(getContext()).apply { id = R.id.input_first; setPadding(padding, 0, padding, 0) })
        }
    }

    /** The dialog last made by create() or show(). */
    var dialog: AlertDialog? = null
        private set

    /** Adjusts the dialog's views once it shows; the androidx dialog needs nothing more. */
    fun updateViewAfterShown() = Unit

    /** The window animation the built dialog shows and hides with. */
    fun setWindowAnimStyle(style: Int): COUIAlertDialogBuilder = apply { windowAnimStyle = style }

    fun setDialogAnimStyle(style: Int): COUIAlertDialogBuilder = setWindowAnimStyle(style)

    fun getDialogAnimStyle(): Int = windowAnimStyle

    /** setWindowAnimStyle. */
    fun f0(style: Int): COUIAlertDialogBuilder = setWindowAnimStyle(style)

    /** Where the built dialog's window sits (a Gravity value; 0 leaves the theme's place). */
    fun setWindowGravity(gravity: Int): COUIAlertDialogBuilder = apply { windowGravity = gravity }

    fun setDialogGravity(gravity: Int): COUIAlertDialogBuilder = setWindowGravity(gravity)

    fun getDialogGravity(): Int = windowGravity

    /** setWindowGravity. */
    fun g0(gravity: Int): COUIAlertDialogBuilder = setWindowGravity(gravity)

    /** Whether what lies behind the dialog is blurred (where the platform can blur windows). */
    fun setBlurBackground(blur: Boolean): COUIAlertDialogBuilder = apply { blurBackground = blur }

    /** setBlurBackground. */
    fun J(blur: Boolean): COUIAlertDialogBuilder = setBlurBackground(blur)

    /** Closes the dialog on a button click; the androidx dialog does so already. */
    fun setAutoDismiss(autoDismiss: Boolean): COUIAlertDialogBuilder = this

    fun setCanceledOnTouchOutside(cancel: Boolean): COUIAlertDialogBuilder = apply { canceledOnTouchOutside = cancel }

    fun setMessageRes(messageId: Int): COUIAlertDialogBuilder = apply { setMessage(messageId) }

    /** The line under the title. */
    fun setSummary(summaryId: Int): COUIAlertDialogBuilder = apply { setMessage(summaryId) }

    fun setSummary(summary: CharSequence?): COUIAlertDialogBuilder = apply { setMessage(summary) }

    /**
     * The negative button; with [dismissOnClick] false a tap only tells [listener] and the dialog
     * stays until the listener closes it.
     */
    fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?, dismissOnClick: Boolean): COUIAlertDialogBuilder = apply {
        setNegativeButton(textId, listener)
        negativeKeepsDialog = if (dismissOnClick) null else listener
    }

    /** Marks the dialog as one of the library's styled dialogs; the androidx dialog lays it out the same. */
    fun setDialogStyleFlag(@Suppress("UNUSED_PARAMETER") flag: Boolean): COUIAlertDialogBuilder = this

    /** setMessage. */
    fun Q(messageId: Int): COUIAlertDialogBuilder = apply { setMessage(messageId) }

    /** setItems, from an array resource. */
    fun O(itemsId: Int, listener: DialogInterface.OnClickListener?): COUIAlertDialogBuilder = apply { setItems(itemsId, listener) }

    /** setItems. */
    fun P(items: Array<CharSequence>?, listener: DialogInterface.OnClickListener?): COUIAlertDialogBuilder =
        apply { setItems(items, listener) }

    // The androidx setters again, answering this builder so that chains reach the members above.
    override fun setTitle(titleId: Int): COUIAlertDialogBuilder = apply { super.setTitle(titleId) }

    override fun setTitle(title: CharSequence?): COUIAlertDialogBuilder = apply { super.setTitle(title) }

    override fun setMessage(messageId: Int): COUIAlertDialogBuilder = apply { super.setMessage(messageId) }

    override fun setMessage(message: CharSequence?): COUIAlertDialogBuilder = apply { super.setMessage(message) }

    override fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?): COUIAlertDialogBuilder =
        apply { super.setPositiveButton(textId, listener) }

    override fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): COUIAlertDialogBuilder =
        apply { super.setPositiveButton(text, listener) }

    override fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?): COUIAlertDialogBuilder =
        apply { super.setNegativeButton(textId, listener) }

    override fun setNegativeButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): COUIAlertDialogBuilder =
        apply { super.setNegativeButton(text, listener) }

    override fun setNeutralButton(textId: Int, listener: DialogInterface.OnClickListener?): COUIAlertDialogBuilder =
        apply { super.setNeutralButton(textId, listener) }

    override fun setCancelable(cancelable: Boolean): COUIAlertDialogBuilder = apply { super.setCancelable(cancelable) }

    override fun setView(view: android.view.View?): COUIAlertDialogBuilder = apply { super.setView(view) }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?): COUIAlertDialogBuilder =
        apply { super.setOnCancelListener(listener) }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?): COUIAlertDialogBuilder =
        apply { super.setOnDismissListener(listener) }

    override fun setOnKeyListener(listener: DialogInterface.OnKeyListener?): COUIAlertDialogBuilder =
        apply { super.setOnKeyListener(listener) }

    override fun create(): AlertDialog = super.create().also { built ->
        built.window?.let { window ->
            if (windowAnimStyle != 0) window.setWindowAnimations(windowAnimStyle)
            if (windowGravity != 0) window.setGravity(windowGravity)
            if (blurBackground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
                window.attributes = window.attributes.apply { blurBehindRadius = BLUR_RADIUS }
            }
        }
        canceledOnTouchOutside?.let(built::setCanceledOnTouchOutside)
        negativeKeepsDialog?.let { listener ->
            built.setOnShowListener {
                built.getButton(DialogInterface.BUTTON_NEGATIVE)?.setOnClickListener {
                    listener.onClick(built, DialogInterface.BUTTON_NEGATIVE)
                }
            }
        }
        dialog = built
    }

    /** Dismisses the dialog last shown. */
    fun dismiss() {
        dialog?.dismiss()
    }

    companion object {
        private const val BLUR_RADIUS = 60
        private const val INPUT_PADDING_DP = 24
    }
}
