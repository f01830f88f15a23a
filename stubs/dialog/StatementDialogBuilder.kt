// Stand-in for the widget library's statement dialog builder: a message, a check box whose label
// carries the statement and privacy words, and two buttons telling a listener which was tapped and
// whether the box was ticked; cancelling runs the cancel action.
package dialog

import android.content.Context
import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

open class StatementDialogBuilder(context: Context) : COUIAlertDialogBuilder(context) {

    private val builderContext = context
    private var message: CharSequence? = null
    private var checkBoxLabel: CharSequence? = null
    private var checkBoxChecked = false
    private var positiveText: CharSequence? = null
    private var negativeText: CharSequence? = null
    private var checkBoxListener: ((Int, Boolean) -> Unit)? = null
    private var cancelAction: (() -> Unit)? = null

    override fun setMessage(message: CharSequence?): StatementDialogBuilder = apply { this.message = message }

    override fun setMessage(messageId: Int): StatementDialogBuilder = setMessage(builderContext.getText(messageId))

    fun setPositiveButtonText(textId: Int): StatementDialogBuilder = apply { positiveText = builderContext.getText(textId) }

    fun setNegativeButtonText(textId: Int): StatementDialogBuilder = apply { negativeText = builderContext.getText(textId) }

    fun setCheckBoxListener(listener: (which: Int, isChecked: Boolean) -> Unit): StatementDialogBuilder =
        apply { checkBoxListener = listener }

    /** The box's label: the statement text with the privacy words as its argument. */
    fun setCheckBoxLabels(statementId: Int, privacyId: Int): StatementDialogBuilder = apply {
        checkBoxLabel = builderContext.getString(statementId, builderContext.getString(privacyId))
    }

    fun setCheckBoxChecked(checked: Boolean): StatementDialogBuilder = apply { checkBoxChecked = checked }

    fun setOnCancelAction(action: () -> Unit): StatementDialogBuilder = apply { cancelAction = action }

    override fun create(): AlertDialog {
        val padding = (PADDING_DP * builderContext.resources.displayMetrics.density).toInt()
        val box = CheckBox(builderContext).apply {
            text = checkBoxLabel
            isChecked = checkBoxChecked
        }
        setView(LinearLayout(builderContext).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, 0)
            message?.let { text ->
                addView(TextView(builderContext).apply {
                    this.text = text
                    movementMethod = LinkMovementMethod.getInstance()
                })
            }
            if (checkBoxLabel != null) addView(box)
        })
        val onClick = DialogInterface.OnClickListener { _, which -> checkBoxListener?.invoke(which, box.isChecked) }
        positiveText?.let { setPositiveButton(it, onClick) }
        negativeText?.let { setNegativeButton(it, onClick) }
        setOnCancelListener { cancelAction?.invoke() }
        return super.create()
    }

    companion object {
        private const val PADDING_DP = 24
    }
}
