/*
 * Observes a compress operation: dismissal and closing do nothing, and every dialog result,
 * successful or not, calls setLoadType(1) on the view model.
 */
package com.oplus.filemanager.recent.ui

import androidx.activity.ComponentActivity
import com.velvatra.fileoperate.compress.FileCompressObserver

internal class CompressFileObserver(
    activity: ComponentActivity,
    private val model: MainRecentViewModel
) : FileCompressObserver(activity) {
    override fun onDismissed() {}

    override fun onDialogClosed() {}

    override fun onDialogResult(success: Boolean, extra: Any?) {
        model.setLoadType(1)
    }
}
