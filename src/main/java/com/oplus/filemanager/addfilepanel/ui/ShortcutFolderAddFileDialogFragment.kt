/*
 * Hosts the add-file flow as a panel dialog with two child panels, one for browsing and choosing
 * files and one listing the chosen files. showAddFilePanel creates or reuses the browse panel,
 * gives it the title, lifecycle, current path and result callback, and shows the dialog. A change
 * to the items then opens the selected panel, and onActionTriggered goes back and refreshes the
 * browse panel. Results reach callers only through addFileCallback. showAddFilePanel must run
 * before showSelectedPanel, because the latter reads mLifecycle.
 */
package com.oplus.filemanager.addfilepanel.ui

import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.panel.f_2
import com.velvatra.common.utils.FileLogger
import settings.entry.ConfigEntry as AddFileBean
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShortcutFolderAddFileDialogFragment : f_2(), AddFileListView, AddFilePanelActionListener {

    private var addFilePanelFragment: AddFilePanelFragment? = null
    private var selectedFilePanelFragment: SelectedFilePanelFragment? = null

    var addFileCallback: (List<AddFileBean>) -> Unit = {}
    /**
     * Delegates.notNull throws if this is read before showAddFilePanel sets it.
     */
    private var mLifecycle: Lifecycle by Delegates.notNull()
    var title: String = ""
    var mCurrentPath: String = ""

    fun showAddFilePanel(
        title: String,
        fragmentManager: FragmentManager,
        viewLifecycleOwner: Lifecycle,
        limitCount: Int = 0,
        isExternalStorageSrouce: Boolean = false,
    ) {
        FileLogger.debugWithTag(
            TAG,
            "showAddFilPanelFragment title: $title"
        )
        // limitCount and the external flag are set only when the panel is first created; later
        // calls keep the old values.
        if (addFilePanelFragment == null) {
            addFilePanelFragment = AddFilePanelFragment().also {
                it.limitCount = limitCount
            }
            addFilePanelFragment?.isExternalReference = isExternalStorageSrouce
        }
        // Wrapped in a lambda that reads addFileCallback when called, so a later reassignment
        // still reaches the panel.
        addFilePanelFragment?.addFileClickCallback = { addFileCallback(it) }
        addFilePanelFragment?.lifeCycle = viewLifecycleOwner
        addFilePanelFragment?.title = title
        addFilePanelFragment?.setAddFileDialogInterface(this)
        addFilePanelFragment?.mCurrentPath = mCurrentPath
        P1(addFilePanelFragment)
        // Showing the dialog after the manager has saved state would throw, so in that case the
        // dialog is not shown, though the panel is still set up.
        if (!fragmentManager.isStateSaved) {
            show(fragmentManager, TAG_ADD_FILE_FRAGMENT)
        }
        mLifecycle = viewLifecycleOwner
    }

    fun showSelectedPanel(isPopBackStack: Boolean) {
        if (isPopBackStack) {
            B1()
        } else {
            if (selectedFilePanelFragment == null) {
                selectedFilePanelFragment = SelectedFilePanelFragment()
            }
            selectedFilePanelFragment?.addFileClickCallback = { addFileCallback(it) }
            selectedFilePanelFragment?.setAddFileDialogInterface(this)
            selectedFilePanelFragment?.lifeCycle = mLifecycle
            selectedFilePanelFragment?.mCurrentPath = mCurrentPath
            selectedFilePanelFragment?.title = title
            K1(selectedFilePanelFragment)
        }
    }

    override fun onItemsChanged(selectData: List<*>?) {
        showSelectedPanel(false)
    }

    override fun onRefresh() {
        dialog?.dismiss()
    }

    override fun onActionTriggered() {
        showSelectedPanel(true)
        addFilePanelFragment?.notifyUpdate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Panels and callbacks are set in code, not restored from the bundle, so a recreated
        // instance dismisses itself.
        if (savedInstanceState != null) {
            dismiss()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        FileLogger.debugWithTag(TAG, "onDestroy")
        dismiss()
        onDestroyView()
        addFilePanelFragment = null
        selectedFilePanelFragment = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The host activity is finished only when it is the add-file activity, launched on the
        // main dispatcher in that activity's lifecycle scope.
        activity?.let { activity ->
            if (activity.componentName.className == "com.oplus.filemanager.filechoose.ui.addFile.AddFileActivity") {
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    activity.finish()
                }
            }
        }
    }

    companion object {
        private const val TAG = "ShortcutFolderAddFileDialogFragment"
        private const val TAG_ADD_FILE_FRAGMENT = "ADD_FILE_DIALOG_FRAGMENT_TAG"
    }
}
