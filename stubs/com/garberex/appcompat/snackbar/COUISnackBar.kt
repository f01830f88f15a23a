// Stand-in for the widget library's snack bar. material's Snackbar cannot be extended, so this holds
// one and shows its text and action through it.
package com.garberex.appcompat.snackbar

import android.view.View
import com.google.android.material.snackbar.Snackbar

class COUISnackBar private constructor(private val snackbar: Snackbar) {

    /** Sets the action button from a string resource. */
    fun y(actionRes: Int, listener: View.OnClickListener?) {
        snackbar.setAction(actionRes, listener)
    }

    /** Sets the action button. */
    fun t(actionText: CharSequence?, listener: View.OnClickListener?) {
        snackbar.setAction(actionText, listener)
    }

    fun show() = snackbar.show()

    /** show. */
    fun A() = show()

    /** show. */
    fun u() = show()

    fun dismiss() = snackbar.dismiss()

    /** dismiss. */
    fun i() = dismiss()

    companion object {
        @JvmStatic
        fun make(view: View, text: CharSequence, durationMillis: Int): COUISnackBar =
            COUISnackBar(Snackbar.make(view, text, durationMillis))

        /** make. */
        @JvmStatic
        fun q(view: View, text: CharSequence, durationMillis: Int): COUISnackBar = make(view, text, durationMillis)
    }
}
