/*
 * Shows an AddFilePanelFragment inside a dialog. showAddFilePanel creates the panel or reuses it,
 * then passes it the title, the lifecycle, this fragment and the click listener before showing the
 * dialog under a fixed tag. After that, updateFileList feeds loaded items and selected positions
 * to the panel and its adapter, and the no-file helpers switch the panel's empty view.
 * setAddFileClickListener must be called before showAddFilePanel, because the listener is copied
 * into the panel only at that point. Refreshing, recreation from saved state and destruction all
 * dismiss the dialog.
 */
package com.oplus.filemanager.filelabel.controller

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import app.base.BaseFileBean
import com.garberex.appcompat.panel.f_2
import com.velvatra.common.utils.FileLogger

class AddFileDialogFragment : f_2(), FileLabelRefresher {
    private var panelFragment: AddFilePanelFragment? = null
    private var addFileClickListener: FileLabelListener? = null

    @SuppressLint("NotifyDataSetChanged")
    fun updateFileList(data: List<Any?>, selectionArray: List<Int>) {
        // Kept for a panel whose list is built after the files are loaded.
        panelFragment?.files = data to selectionArray
        panelFragment?.showLoadingView(false)
        // The selection is handed over as a mutable copy, so the adapter can change its own list
        // freely.
        panelFragment?.adapter?.setData(data, selectionArray.toMutableList())
        panelFragment?.adapter?.notifyDataSetChanged()
    }

    fun showAddFilePanel(title: String, manager: FragmentManager, lifecycle: Lifecycle,) {
        FileLogger.d(TAG, "showAddFilPanelFragment title: $title")
        if (panelFragment == null) {
            panelFragment = AddFilePanelFragment()
        }
        panelFragment?.lifeCycle = lifecycle
        panelFragment?.title = title
        panelFragment?.addFileDialogInterface = this
        panelFragment?.addFileClickListener = addFileClickListener

        P1(panelFragment)
        // DialogFragment.show commits a fragment transaction, and committing after state is saved
        // throws. In that case the dialog is simply not shown.
        if (!manager.isStateSaved) {
            show(manager, ADD_FILE__DIALOG_FRAGMENT_TAG)
        }
    }

    override fun refresh() {
        dialog?.dismiss()
    }

    fun hideNoFileView() {
        panelFragment?.hideNoFileView()
    }

    fun showNoFileView() {
        panelFragment?.showNoFileView()
    }

    fun setAddFileClickListener(addFileClickListener: FileLabelListener) {
        this.addFileClickListener = addFileClickListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FileLogger.d(TAG, "onCreate savedInstanceState: $savedInstanceState")
        // A dialog recreated from saved state would not have the panel wiring from
        // showAddFilePanel, so it is dismissed instead of restored.
        if (savedInstanceState != null) {
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        FileLogger.d(TAG, "onDestroy")
        dismiss()
        onDestroyView()
        // Clearing the panel means the next showAddFilePanel builds a fresh one.
        panelFragment = null
    }
    companion object {
        private const val TAG ="AddFileDialogFragment"
        private const val ADD_FILE__DIALOG_FRAGMENT_TAG = "ADD_FILE__DIALOG_FRAGMENT_TAG"
    }

}
