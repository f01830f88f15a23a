package dialog

import r4.f_2

/**
 * The encryption reminder: the widget check-box dialog that asks before files are encrypted
 * (FileSecurityEncryptObserver builds and shows it).
 */
object EncryptRemindDialog {

    /** Told which button closed the reminder and whether "do not remind again" was ticked. */
    interface DialogCallback : f_2.g_2 {
        fun onDialogResult(resultCode: Int, isChecked: Boolean)

        override fun a(which: Int, isChecked: Boolean) = onDialogResult(which, isChecked)
    }
}
