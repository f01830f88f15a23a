/*
 * Matches the plain decompress observer: the dialog result forwards success to the decompress-done
 * callback, and both dismissal and dialog closing only log the same cancellation message.
 */
package com.oplus.filemanager.recent.ui

import androidx.activity.ComponentActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.fileoperate.decompress.FileDecompressObserver

internal class DecompressFileRetryObserver(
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
