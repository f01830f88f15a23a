// Stand-in for the widget library's progress dialog builder: an alert dialog that shows a spinning
// progress bar under its title while a job runs.
package dialogs

import android.content.Context
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

open class ProgressDialogBuilder @JvmOverloads constructor(
    context: Context,
    title: CharSequence? = null
) : COUIAlertDialogBuilder(context) {

    init {
        if (title != null) setTitle(title)
        setView(ProgressBar(context).apply { isIndeterminate = true })
    }

    /** The dialog, built and not yet shown. */
    fun build(): AlertDialog = create()
}
