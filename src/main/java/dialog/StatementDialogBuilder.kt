package dialog

import android.content.Context
import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * Builds the statement dialog shown before the first use: a title, a message, a checkbox with its
 * label and a second line of text under it, and two buttons. Each button reports which one was
 * pressed and whether the checkbox is checked; cancelling the dialog runs the cancel action.
 */
class StatementDialogBuilder(private val context: Context) {
    private var titleRes = 0
    private var message: CharSequence? = null
    private var cancelable = true
    private var canceledOnTouchOutside = true
    private var positiveTextRes = 0
    private var negativeTextRes = 0
    private var checkBoxListener: ((which: Int, isChecked: Boolean) -> Unit)? = null
    private var checkBoxLabelRes = 0
    private var secondLabelRes = 0
    private var checked = false
    private var cancelAction: (() -> Unit)? = null

    fun setTitle(titleRes: Int) = apply { this.titleRes = titleRes }

    fun setMessage(message: CharSequence?) = apply { this.message = message }

    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun setCanceledOnTouchOutside(cancel: Boolean) = apply { canceledOnTouchOutside = cancel }

    fun setPositiveButtonText(textRes: Int) = apply { positiveTextRes = textRes }

    fun setNegativeButtonText(textRes: Int) = apply { negativeTextRes = textRes }

    fun setCheckBoxListener(listener: (which: Int, isChecked: Boolean) -> Unit) =
        apply { checkBoxListener = listener }

    fun setCheckBoxLabels(checkBoxLabelRes: Int, secondLabelRes: Int) = apply {
        this.checkBoxLabelRes = checkBoxLabelRes
        this.secondLabelRes = secondLabelRes
    }

    fun setCheckBoxChecked(checked: Boolean) = apply { this.checked = checked }

    fun setOnCancelAction(action: () -> Unit) = apply { cancelAction = action }

    fun create(): AlertDialog {
        val checkBox = CheckBox(context).apply {
            if (checkBoxLabelRes != 0) setText(checkBoxLabelRes)
            isChecked = checked
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(checkBox)
            if (secondLabelRes != 0) {
                addView(TextView(context).apply { setText(secondLabelRes) })
            }
        }
        val builder = AlertDialog.Builder(context)
            .setMessage(message)
            .setView(content)
            .setCancelable(cancelable)
            .setOnCancelListener { cancelAction?.invoke() }
        if (titleRes != 0) builder.setTitle(titleRes)
        if (positiveTextRes != 0) {
            builder.setPositiveButton(positiveTextRes) { _, _ ->
                checkBoxListener?.invoke(DialogInterface.BUTTON_POSITIVE, checkBox.isChecked)
            }
        }
        if (negativeTextRes != 0) {
            builder.setNegativeButton(negativeTextRes) { _, _ ->
                checkBoxListener?.invoke(DialogInterface.BUTTON_NEGATIVE, checkBox.isChecked)
            }
        }
        return builder.create().apply { setCanceledOnTouchOutside(canceledOnTouchOutside) }
    }
}
