// Stand-in for the widget library's check-box alert dialog builder: a message (optionally with a
// tappable link word), a check box and two buttons; a tap on a button tells the select listener which
// button and whether the box was ticked.
package dialog

import android.content.Context
import android.content.DialogInterface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

open class CheckboxAlertDialogBuilder(context: Context) : COUIAlertDialogBuilder(context) {

    /** Told which button was tapped (a DialogInterface.BUTTON_* value) and whether the box is ticked. */
    fun interface OnSelectListener {
        fun onSelect(which: Int, isChecked: Boolean)
    }

    private val builderContext = context
    private var message: CharSequence? = null
    private var linkMessageEnabled = false
    private var linkClickListener: (() -> Unit)? = null
    private var checkboxText: CharSequence? = null
    private var checkboxVisible = true
    private var checkboxChecked = false
    private var positiveText: CharSequence? = null
    private var negativeText: CharSequence? = null
    private var selectListener: OnSelectListener? = null
    private var buttonStyleEnabled = false
    private var windowStyleEnabled = false

    override fun setMessage(message: CharSequence?): CheckboxAlertDialogBuilder = apply { this.message = message }

    override fun setMessage(messageId: Int): CheckboxAlertDialogBuilder = setMessage(builderContext.getText(messageId))

    fun setLinkMessageEnabled(enabled: Boolean): CheckboxAlertDialogBuilder = apply { linkMessageEnabled = enabled }

    /** The message [messageId] with [linkId]'s text (its %s argument) made tappable. */
    fun setLinkMessage(messageId: Int, linkId: Int): CheckboxAlertDialogBuilder = apply {
        val link = builderContext.getString(linkId)
        val text = builderContext.getString(messageId, link)
        val start = text.indexOf(link)
        message = SpannableStringBuilder(text).apply {
            if (start >= 0) {
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        linkClickListener?.invoke()
                    }
                }, start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    fun setOnLinkClickListener(listener: () -> Unit): CheckboxAlertDialogBuilder = apply { linkClickListener = listener }

    fun setCheckboxText(textId: Int): CheckboxAlertDialogBuilder = apply { checkboxText = builderContext.getText(textId) }

    fun setCheckboxVisible(visible: Boolean): CheckboxAlertDialogBuilder = apply { checkboxVisible = visible }

    fun setCheckboxChecked(checked: Boolean): CheckboxAlertDialogBuilder = apply { checkboxChecked = checked }

    fun setPositiveText(textId: Int): CheckboxAlertDialogBuilder = apply { positiveText = builderContext.getText(textId) }

    fun setNegativeText(textId: Int): CheckboxAlertDialogBuilder = apply { negativeText = builderContext.getText(textId) }

    fun setOnSelectListener(listener: OnSelectListener?): CheckboxAlertDialogBuilder = apply { selectListener = listener }

    /** Whether the buttons take the library's button style; the androidx buttons keep theirs. */
    fun setButtonStyleEnabled(enabled: Boolean): CheckboxAlertDialogBuilder = apply { buttonStyleEnabled = enabled }

    /** Whether the window sits at the bottom of the screen as the library's dialogs do. */
    fun setWindowStyleEnabled(enabled: Boolean): CheckboxAlertDialogBuilder = apply {
        windowStyleEnabled = enabled
        if (enabled) setWindowGravity(android.view.Gravity.BOTTOM)
    }

    override fun create(): AlertDialog {
        val padding = (PADDING_DP * builderContext.resources.displayMetrics.density).toInt()
        val box = CheckBox(builderContext).apply {
            text = checkboxText
            isChecked = checkboxChecked
            visibility = if (checkboxVisible) View.VISIBLE else View.GONE
        }
        setView(LinearLayout(builderContext).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, 0)
            message?.let { text ->
                addView(TextView(builderContext).apply {
                    this.text = text
                    if (linkMessageEnabled) movementMethod = LinkMovementMethod.getInstance()
                })
            }
            addView(box)
        })
        val onClick = DialogInterface.OnClickListener { _, which -> selectListener?.onSelect(which, box.isChecked) }
        positiveText?.let { setPositiveButton(it, onClick) }
        negativeText?.let { setNegativeButton(it, onClick) }
        return super.create()
    }

    companion object {
        private const val PADDING_DP = 24
    }
}
