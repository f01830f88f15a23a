/*
 * Shows the document list inside a file picker. It reuses DocumentFragment but switches off its
 * own selection tracker, empty state, back handling and PC connect, and sends item taps to a
 * PickerHost taken from the attaching activity. The host owns the selection. observeSelection
 * copies the host's selected keys into the view model's selection model, then posts that model
 * again so the list redraws. onAttach has to run before initData, or host is still null when
 * pickedKeys is seeded and when the selection observer is registered.
 */
package com.oplus.filemanager.category.document.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFileBean
import app.base.FileListModel
import app.loader.ExposureInfo
import app.loader.PickerHost
import app.search.GlobalSearchLauncher
import app.sort.SortChangeListener
import app.sort.SortRecordModeFactory
import com.velvatra.common.IdResources
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import data.MediaFileWrapper
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.PikerFileOperateController
import com.oplus.filemanager.category.document.DocumentViewIds
import com.oplus.filemanager.category.document.adapter.DocListAdapter
import com.oplus.filemanager.category.document.adapter.PickerDocListAdapter
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference
import java.util.Locale

class PickerDocumentFragment : DocumentFragment(), ExposureInfo {

    companion object {
        private const val TAG = "PickerDocumentFragment"
    }

    /**
     * Set only in onAttach, and only when the activity implements PickerHost. Every use is
     * null-safe, so without a host, taps and selection sync do nothing.
     */
    private var host: PickerHost? = null

    override fun observeListSelectMode() {
        // Do nothing
    }

    override fun shouldHideEmptyState(categoryAudioUiModel: FileListModel): Boolean {
        return true
    }

    override fun createViewModel(): PickerDocumentViewModel {
        // The key includes the tab position, so each tab gets its own view model in this
        // fragment's store. The operate controller built here reports results back to this same
        // view model.
        return ViewModelProvider(this)[getTabPosition().toString(), PickerDocumentViewModel::class.java].apply vm@{
            mimeTypes = arguments?.getStringArray("file mine type multiple")
            isPicker = true
            selectionMode.listModel.value = 2
            this@PickerDocumentFragment.setFileOperateController(PikerFileOperateController(this@PickerDocumentFragment.lifecycle, 3, this).apply {
                setResultListener(FileOperatorListenerImpl(this@vm))
            })
        }
    }

    override fun pressBack(): Boolean {
        return false
    }

    override fun initSelectionTracker() {
        // picker select mode
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null) {
            host = activity as? PickerHost
        }
        // Passes true only when a host exists and allows multiple picks. If listAdapter is still
        // null at attach time, no mode is switched.
        listAdapter?.switchChoiceMode(host?.isMultipleAllowed() == true)
    }

    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        var handled = false
        // Ignores a null item and clicks that arrive too fast, returning false for both.
        if (item != null && !FileManagerUtils.isClickTooFastAt(101)) {
            val id = item.itemId
            if (id == android.R.id.home) {
                baseActivity?.onBackPressed()
                handled = true
            } else if (id == DocumentViewIds.actionbar_search) {
                val globalSearchLauncher: GlobalSearchLauncher? = Injector.injectFactory()
                globalSearchLauncher?.startPickerGlobalSearch(activity, 3, null, null)
                handled = true
            } else if (id == DocumentViewIds.navigation_sort) {
                showSortPopup()
                handled = true
            } else if (id == DocumentViewIds.actionbar_scan_mode) {
                // The tab listener's pending flag is raised before the parent's document view
                // model toggles scan mode.
                getTabListener()?.setPendingFlag(true)
                (parentFragment as? DocParentFragment)?.getDocViewModel()?.toggleScanMode(baseActivity)
                handled = true
            }
        }
        return handled
    }

    override fun onItemClick(view: View, index: Int, viewType: Int) {
        val uiModel = this.fragmentViewModel?.selectionLiveData?.value ?: return
        // Sorted the same way as the shown list, so the index matches the tapped row. An
        // out-of-range index is logged and ignored.
        val sortedFileList = sortFileList(uiModel.fileList as ArrayList<MediaFileWrapper>) as ArrayList<MediaFileWrapper>
        if (index < 0 || index >= sortedFileList.size) {
            FileLogger.debugWithTag(TAG, "onItemClick: position IndexOutOfBounds")
            return
        }
        val data = sortedFileList[index] ?: return
        // With no host the action is an empty string, which falls to the else branch. Taps are
        // ignored for the open-document-tree action.
        val action = this.host?.getPickerAction() ?: ""
        when (action) {
            Intent.ACTION_OPEN_DOCUMENT_TREE -> {
                //do nothing
            }
            else -> {
                // viewType 0 toggles the pick and 1 opens the file through the operate controller.
                // Any other value is ignored.
                when (viewType) {
                    0 -> {
                        toggleSelection(data)
                    }
                    1 -> {
                        activity?.let { activity ->
                            getFileOperateController()?.onFileClick(activity, data, null)
                        }
                    }
                }
            }
        }
    }

    private fun showSortPopup() {
        val activity = baseActivity ?: return
        val globalSearch =
            this.fragmentViewModel?.isRecursive ?: false
        // Category 10 is used while the list is recursive, otherwise -1.
        val category = if (globalSearch) 10 else -1

        this.sortPopupController.showPopup(
            activity, category, this.parentFragment?.view?.findViewById(IdResources.sort_entry_anchor), getSortOrder(),
            object : SortChangeListener {
                override fun onDismiss() {
                    getSortEntryView()?.reset()
                }

                override fun onSortChanged(isChecked: Boolean, sortBy: Int, isAscending: Boolean) {
                    // Only a checked choice acts. It clears the last-open-time flag and recursion,
                    // updates the sort entry view, then reloads.
                    if (isChecked) {
                        setLastOpenTimeFlag(false)
                        fragmentViewModel?.isRecursive = false
                        getSortEntryView()?.setSortOrder(sortBy, isAscending)
                        fragmentViewModel?.resetLoader()
                    }
                }
            }, false, false, true
        )
    }

    private fun toggleSelection(data: BaseFileBean) {
        val host = this.host
        // Single-pick mode, or no host, hands the file straight to the host. With no host this
        // does nothing.
        if (host == null || !host.isMultipleAllowed()) {
            host?.onFileChosen(data)
        } else {
            this.fragmentViewModel?.selectionLiveData?.value?.let { model ->
                val selectedKey = data.path?.lowercase(Locale.getDefault()).hashCode()
                if (!model.selectedItems.contains(selectedKey)) {
                    // A new pick is refused unless host.hasSelection() is true. This return leaves
                    // toggleSelection itself, so the list update and updateEditCount are skipped
                    // too.
                    if (!host.hasSelection()) {
                        return
                    }
                    host.onItemSelected(selectedKey, data)
                } else {
                    host.onItemDeselected(selectedKey, data)
                }
                // Passes the list in the same sort order as onItemClick, along with the current
                // selected set, so the adapter redraws the change.
                val listAdapterList = sortFileList(model.fileList as ArrayList<MediaFileWrapper>) as ArrayList<MediaFileWrapper>
                this.listAdapter?.updateData(
                    listAdapterList,
                    model.selectedItems,
                    this.fragmentViewModel?.isRecursive
                )
            }
            host.updateEditCount()
        }
    }

    override fun onDocUiModelChanged(uiModel: FileListModel, viewModule: DocumentViewModel) {
        super.onDocUiModelChanged(uiModel, viewModule)
        (parentFragment as? DocumentTabsFragment)?.startPostponedEnterTransition()
    }

    override fun initData(args: Bundle?) {
        // Seeded from the host before super.initData runs, so earlier picks are already in the
        // view model.
        this.fragmentViewModel?.pickedKeys = this.host?.getSelectedKeys()
        super.initData(args)
        this.listAdapter?.setOnPickerRecyclerItemClickListener(this)
        observeSelection()
    }

    private fun observeSelection() {
        this.host?.getSelectionLiveData()?.observe(this) {
            val viewModel = this.fragmentViewModel ?: return@observe
            viewModel.pickedKeys = this.host?.getSelectedKeys()
            // Keeps only keys whose keyMap entry is non-null, that is, files in this tab's loaded
            // list. Keys picked elsewhere are dropped here.
            val selectKeys = viewModel.pickedKeys?.filter {
                viewModel.selectionLiveData.value?.keyMap?.get(it) != null
            }
            viewModel.selectionLiveData.value?.selectedItems?.apply {
                clear()
                // Replaces the contents in place. A null result leaves the set empty.
                addAll(ArrayList(selectKeys ?: emptyList()))
            }
            FileLogger.debugWithTag(TAG, "startObservePickerSelected selectKeys.size = ${selectKeys?.size}")
            viewModel.selectionLiveData.value?.let {
                // Assigning the same model again fires its observers, so the list redraws with the
                // new selection.
                viewModel.selectionLiveData.value = it
            }
        }
    }

    override fun createListAdapter(activity: FragmentActivity): DocListAdapter {
        return PickerDocListAdapter(activity, WeakReference(this@PickerDocumentFragment.parentFragment), lifecycle)
    }

    override fun shouldAttachPcConnect(): Boolean {
        return false
    }

    override fun getSortOrder(): String = SortRecordModeFactory.getPickerCategorySortKey(3)
}
