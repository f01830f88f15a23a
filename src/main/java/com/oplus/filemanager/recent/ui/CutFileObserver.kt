/*
 * Observes a cut operation: cancellation sends the path and file list to one view-model callback,
 * and the final result, with the remote-list flag, goes to another.
 */
package com.oplus.filemanager.recent.ui

import androidx.fragment.app.FragmentActivity
import app.base.BaseFileBean
import com.velvatra.fileoperate.cut.FileCutObserver

internal class CutFileObserver(
    activity: FragmentActivity,
    private val model: MainRecentViewModel,
    private val list: ArrayList<BaseFileBean>,
    private val isRemoteFileList: Boolean,
    private val path: String
) : FileCutObserver(activity) {
    /**
     * Reached only when the cut is cancelled; the page refreshes through its cancel callback.
     */
    override fun onDismissed() {
        model.actionCallback.onCopyPathsCancelled(path, list)
    }

    override fun onDialogResult(success: Boolean, extra: Any?) {
        // Success, extra, the file list and the remote flag are passed through unchanged.
        model.actionCallback.onCutDone(success, extra, list, isRemoteFileList)
    }
}
