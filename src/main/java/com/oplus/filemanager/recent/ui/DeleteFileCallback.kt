/*
 * Handles the delete dialog, passing the outcome or a cancellation, each with the affected list,
 * to the view model's action callback.
 */
package com.oplus.filemanager.recent.ui

import app.base.BaseFileBean
import com.velvatra.common.base.BaseVMActivity
import com.oplus.filemanager.main.ui.MainActivity
import ui.hooks.ActionCallback

internal class DeleteFileCallback(
    private val activity: BaseVMActivity,
    private val model: MainRecentViewModel,
    private val list: ArrayList<BaseFileBean>
) : ActionCallback {
    override fun onDialogResult(success: Boolean, extra: Any?) {
        (activity as? MainActivity)?.reloadCategoryFragmentData()
        // Runs after the category reload, which happens only when the host is a MainActivity;
        // other hosts skip it.
        model.actionCallback.onDeleteDone(success, extra, list)
    }

    override fun onDialogClosed() {
        model.actionCallback.onDeleteCancelled(list)
    }

    fun isCancelable(): Boolean = false
}
