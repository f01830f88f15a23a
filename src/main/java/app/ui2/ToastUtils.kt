/*
 * Shows a short toast, first cancelling any toast this helper showed before.
 */
package app.ui2

import android.content.Context
import android.widget.Toast

var toast: Toast? = null

fun showToast(context: Context, text: String?) {
    if (toast != null) {
        toast?.cancel()
    }
    toast = Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT)
    toast?.show()
}
