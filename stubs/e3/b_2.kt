// Stand-in for the widget library's alert dialog builder under a second shortened name (the one the
// file-open page uses), with that version's short member names.
package e3

import android.content.Context
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

open class b_2 @JvmOverloads constructor(context: Context, themeResId: Int = 0) : COUIAlertDialogBuilder(context, themeResId) {

    /** setWindowGravity. */
    fun H(gravity: Int) = setWindowGravity(gravity)

    /** setWindowAnimStyle. */
    fun G(style: Int) = setWindowAnimStyle(style)
}
