/*
 * Observes a copy operation: the copy-done callback with the target path and file list fires when
 * the dialog is dismissed, while the dialog result is only logged.
 */
package com.oplus.filemanager.recent.ui

import androidx.fragment.app.FragmentActivity
import app.base.BaseFileBean
import com.velvatra.common.utils.FileLogger
import com.velvatra.fileoperate.copy.FileCopyObserver

internal class CopyFileObserver(
    activity: FragmentActivity,
    private val model: MainRecentViewModel,
    private val path: String,
    private val list: ArrayList<BaseFileBean>
) : FileCopyObserver(activity) {
    override fun onDismissed() {
        // The done callback is driven by dismissal, not by the result, so the success flag never
        // reaches it.
        model.actionCallback.onCopyPathsDone(path, list)
    }

    override fun onDialogResult(success: Boolean, extra: Any?) {
        FileLogger.debugWithTag(MainRecentViewModel.TAG, "copyFile onActionDone $success;$extra")
    }
}
