/*
 * Passes each panel request (showing the panel, list data, the click listener, empty-state
 * toggles, refresh) to one lazily created AddFileDialogFragment, which does the work; the
 * controller keeps no other state.
 */
package com.oplus.filemanager.filelabel.controller

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.velvatra.common.controller.BaseLifeController
import com.velvatra.common.utils.FileLogger

class AddFileController : BaseLifeController {

    companion object {
        private const val TAG: String = "AddFileController"
    }

    // Created on first use and reused for every call below
    val presenter: AddFileDialogFragment by lazy {
        AddFileDialogFragment()
    }

    fun resetNoFileState() {
        presenter.refresh()
    }

    fun hideNoFileView() {
        presenter.hideNoFileView()
    }

    fun setAddFileClickListener(addFileClickListener: FileLabelListener) {
        presenter.setAddFileClickListener(addFileClickListener)
    }

    /**
     * Logs the call, then passes the data and selection lists to the presenter unchanged.
     */
    fun setData(data: List<Any?>, selectionArray: List<Int>) {
        FileLogger.d(TAG, "setData")
        presenter.updateFileList(data, selectionArray)
    }

    fun showPanel(title: String, fragmentManager: FragmentManager, lifecycle: Lifecycle) {
        presenter.showAddFilePanel(title, fragmentManager, lifecycle)
    }

    fun showNoFileView() {
        presenter.showNoFileView()
    }

    /**
     * Only logs; it does not call into the presenter.
     */
    override fun onDestroy() {
        FileLogger.d(TAG, "onDestroy")
    }
}
