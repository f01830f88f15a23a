// Stand-in for the widget library's check-box alert dialog builder under its shortened name: the
// check-box builder with the short member names the code calls.
package r4

import android.content.Context
import dialog.CheckboxAlertDialogBuilder

open class f_2(context: Context) : CheckboxAlertDialogBuilder(context) {

    /** Told which button was tapped and whether the box was ticked. */
    fun interface g_2 : OnSelectListener {
        fun a(which: Int, isChecked: Boolean)

        override fun onSelect(which: Int, isChecked: Boolean) = a(which, isChecked)
    }

    /** setCheckboxChecked. */
    fun A0(checked: Boolean) = setCheckboxChecked(checked)

    /** setCheckboxVisible. */
    fun B0(visible: Boolean) = setCheckboxVisible(visible)

    /** setCheckboxText. */
    fun z0(textId: Int) = setCheckboxText(textId)

    /** setLinkMessageEnabled. */
    fun H0(enabled: Boolean) = setLinkMessageEnabled(enabled)

    /** setNegativeText. */
    fun C0(textId: Int) = setNegativeText(textId)

    /** setPositiveText. */
    fun G0(textId: Int) = setPositiveText(textId)

    /** setOnSelectListener. */
    fun F0(listener: g_2?) = setOnSelectListener(listener)
}
