package app.ui

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * Short messages of the file operations: toasts, and message dialogs where the text must stay
 * until the user closes it. The dialogs are shown when created and handed back for dismissal.
 */
object ToastHelper {
    @JvmStatic
    fun showToast(context: Context, @StringRes resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showToastText(context: Context, text: CharSequence?) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun createToastDialog(context: Context, @StringRes resId: Int): Dialog =
        createToastDialogText(context, context.getString(resId))

    @JvmStatic
    fun createToastDialogText(context: Context, text: CharSequence?): Dialog =
        AlertDialog.Builder(context)
            .setMessage(text)
            .setPositiveButton(android.R.string.ok, null)
            .show()

    @JvmStatic
    fun createDialog(context: Context, @StringRes resId: Int): Dialog = createToastDialog(context, resId)

    /**
     * An indeterminate progress dialog that the back key does not close.
     */
    @JvmStatic
    fun createLoadingDialog(context: Context): Dialog =
        AlertDialog.Builder(context)
            .setView(ProgressBar(context))
            .setCancelable(false)
            .show()
}
