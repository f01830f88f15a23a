// Stand-in for the widget library's check-box dialog builder under its shortened name (the one the
// file-open page uses): an alert dialog with a "do not ask again" check box under its message.
package e3

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import com.oplus.filemanager.R

open class d_2(context: Context) : b_2(context) {

    private val builderContext = context
    private var checked = false
    private var hasCheckBox = true
    private var showStatement = false
    private var checkedListener: ((CompoundButton, Boolean) -> Unit)? = null

    /** Whether the box starts ticked. */
    fun Y(checked: Boolean) = apply { this.checked = checked }

    /** Whether the dialog has the check box. */
    fun Z(hasCheckBox: Boolean) = apply { this.hasCheckBox = hasCheckBox }

    /** Whether the statement line shows above the box; this dialog has no statement text. */
    fun f0(showStatement: Boolean) = apply { this.showStatement = showStatement }

    /** Told when the box is ticked or cleared. */
    fun d0(listener: (CompoundButton, Boolean) -> Unit) = apply { checkedListener = listener }

    override fun create(): AlertDialog {
        if (hasCheckBox) {
            val padding = (PADDING_DP * builderContext.resources.displayMetrics.density).toInt()
            setView(CheckBox(builderContext).apply {
                setText(R.string.coui_check_box_do_not_ask)
                isChecked = checked
                setPadding(padding, 0, padding, 0)
                visibility = View.VISIBLE
                setOnCheckedChangeListener { button, isChecked -> checkedListener?.invoke(button, isChecked) }
            })
        }
        return super.create()
    }

    companion object {
        private const val PADDING_DP = 8
    }
}
