// Stand-in for the widget library's alert dialog builder: the androidx AlertDialog.Builder.
package com.garberex.appcompat.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

open class COUIAlertDialogBuilder @JvmOverloads constructor(
    context: Context?,
    themeResId: Int = 0
) : AlertDialog.Builder(context!!, themeResId) {

    private var windowAnimStyle = 0
    private var gravity = 0

    /** Adjusts the dialog's views once it shows; the androidx dialog needs nothing more. */
    fun updateViewAfterShown() = Unit

    /** The window animation the built dialog shows and hides with. */
    fun setWindowAnimStyle(style: Int): COUIAlertDialogBuilder = apply { windowAnimStyle = style }

    /** The window gravity the built dialog shows at (0 keeps the default). */
    fun setWindowGravity(gravity: Int): COUIAlertDialogBuilder = apply { this.gravity = gravity }

    /** Blurs what lies behind the dialog; the androidx dialog only dims it, so nothing more is done. */
    fun setBlurBackground(enable: Boolean): COUIAlertDialogBuilder = this

    /** Closes the dialog on a button click; the androidx dialog does so already. */
    fun setAutoDismiss(autoDismiss: Boolean): COUIAlertDialogBuilder = this

    override fun create(): AlertDialog = super.create().also { dialog ->
        if (windowAnimStyle != 0) dialog.window?.setWindowAnimations(windowAnimStyle)
        if (gravity != 0) dialog.window?.setGravity(gravity)
    }
}
