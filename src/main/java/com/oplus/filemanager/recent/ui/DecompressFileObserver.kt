/*
 * Observes a decompress operation: only the dialog result has an effect, sending success to the
 * view model's decompress-done callback, while dismissal and dialog closing each just write the
 * same cancellation log.
 */
package com.oplus.filemanager.recent.ui

import androidx.activity.ComponentActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.fileoperate.decompress.FileDecompressObserver

internal class DecompressFileObserver(
    activity: ComponentActivity,
    private val model: MainRecentViewModel
) : FileDecompressObserver(activity) {
    override fun onDismissed() {
        FileLogger.debugWithTag("MainRecentViewModel", "onDecompress onActionCancelled ")
    }

    override fun onDialogResult(success: Boolean, extra: Any?) {
        model.actionCallback.onDecompressDone(success)
    }

    override fun onDialogClosed() {
        FileLogger.debugWithTag("MainRecentViewModel", "onDecompress onActionCancelled ")
    }
}
