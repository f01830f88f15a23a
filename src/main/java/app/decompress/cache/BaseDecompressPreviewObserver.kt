/*
 * Adds preview cases to the decompress observer: code 100 shows a not-supported dialog and ends
 * with a failed dialog result, -1000 is declined, and other codes reach the parent.
 */
package app.decompress.cache

import android.app.Dialog
import android.content.Context
import android.view.ContextThemeWrapper
import app.ui.ToastHelper
import com.velvatra.common.FileManagerStringIds
import com.velvatra.fileoperate.decompress.FileDecompressObserver

abstract class BaseDecompressPreviewObserver(context: ContextThemeWrapper) :
    FileDecompressObserver(context) {
    private var dialog3: Dialog? = null

    override fun isShowing(): Boolean {
        return (super.isShowing() || (dialog3?.isShowing == true))
    }

    override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
        if (result.first == 100) {
            dialog3 = ToastHelper.createDialog(context, FileManagerStringIds.toast_decompress_preview_not_support)
            onDialogResult(false, null)
            return true
        }
        // ValtaNiaTask sends -1000 with the source path and preview data; returning false keeps it
        // from the parent handler.
        if (result.first == -1000) {
            return false
        }
        return super.handleCustomResult(context, result)
    }
}
