/*
 * Shows the compressed-file category list inside a picker, where the hosting activity, when it
 * implements PickerHost, owns the selection and this fragment mirrors it. onAttach takes the host,
 * createViewModel seeds the ViewModel with the host's keys and builds the file controller, and
 * initData wires item clicks and starts watching the host's selection. Taps either go to the host
 * through toggleItemSelection or open the file through the controller. When the host's selection
 * changes, its keys are filtered against this list's keyMap, copied into selectedItems, and the
 * same value is set on selectionLiveData again.
 */
package com.velvatra.categorycompress.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFileBean
import app.base.FileListModel
import com.velvatra.categorycompress.R
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.LazyResolver
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.velvatra.fileoperate.PikerFileOperateController
import data.MediaFileWrapper
import app.loader.ExposureInfo
import app.loader.PickerHost
import app.search.GlobalSearchLauncher
import app.sort.SortChangeListener
import app.sort.SortRecordModeFactory
import java.util.Locale

class PickerCategoryCompressFragment : CategoryCompressFragment(), ExposureInfo {

    /**
     * Stays null when the activity is not a PickerHost, and every host call here is then skipped
     * through the safe calls.
     */
    private var pickerHost: PickerHost? = null

    override fun getRecordMode(): String {
        return SortRecordModeFactory.getPickerCategorySortKey(32)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Set before super.initData runs, so anything the base setup reads from
        // pickerSelectedKeyList already holds the host's keys.
        fragmentViewModel?.pickerSelectedKeyList = pickerHost?.getSelectedKeys()

        super.initData(savedInstanceState)
        getAdapter()?.setOnPickerRecyclerItemClickListener(this)

        observePickerSelected()
    }

    override fun onItemClick(
        view: View,
        position: Int,
        clickType: Int
    ) {
        val uiModel = fragmentViewModel?.selectionLiveData?.value ?: return
        val items = uiModel.fileList
        // A null list counts as size 0, so every position is rejected; with 5 items, position 5 or
        // -1 is logged and ignored.
        if (position >= (items?.size ?: 0) || position < 0) {
            FileLogger.debugWithTag(TAG, "onItemClick: position IndexOutOfBounds")
            return
        }
        val mediaFile = uiModel.fileList?.get(position) as? BaseFileBean ?: return
        // Taps do nothing while the host is picking a directory tree.
        if (pickerHost?.getPickerAction() == Intent.ACTION_OPEN_DOCUMENT_TREE) {
            return
        }
        // clickType 0 toggles selection, 1 opens the file; any other value is ignored.
        when (clickType) {
            0 -> toggleItemSelection(mediaFile)
            1 -> activity?.let { fileOperateController?.onFileClick(it, mediaFile, null) }
        }
    }

    override fun interceptSelectModeToolbar(categoryAudioUiModel: FileListModel): Boolean {
        return true
    }

    fun showSortPopup() {
        baseActivity?.let { activity ->
            val data = Bundle()
            data.putInt("TEMP_SORT_TYPE", getSortType())
            data.putInt("TEMP_SORT_DESC", getSortDesc())
            data.putBoolean("from_picker_page", true)
            data.putString("record_mode", getRecordMode())

            val totalView = this.parentFragment?.view?.findViewById<View>(com.velvatra.common.R.id.sort_entry_anchor)

            sortPopupController.showPopup(activity, totalView, data, object : SortChangeListener {
                override fun onSortChanged(sortChange: Boolean, sortType: Int, sortOrder: Boolean) {
                    if (sortChange) {
                        getSortEntryView()?.setSortOrder(sortType, sortOrder)
                        // Clears the temporary sort values and the paging with -1 before the
                        // reload.
                        tempSortType = -1
                        tempSortDesc = -1
                        fragmentViewModel?.setPaging(-1, -1)
                        fragmentViewModel?.reloadData()
                    }
                }

                override fun onDismiss() {
                    getSortEntryView()?.reset()
                }
            })
        }
    }

    override fun startListSelectModeObserver() {

    }

    fun toggleItemSelection(mediaFile: BaseFileBean) {
        // Without a host or with single choice, the file goes straight to the host (a no-op if the
        // host is null) and no local selection or edit count update happens.
        if (pickerHost == null || !pickerHost!!.isMultipleAllowed()) {
            pickerHost?.onFileChosen(mediaFile)
            return
        }
        fragmentViewModel?.selectionLiveData?.value?.let { uiModel ->
            val key = mediaFile.path?.lowercase(Locale.getDefault()).hashCode()
            if (key !in uiModel.selectedItems) {
                // A new item is forwarded only when hasSelection() is true; otherwise the method
                // returns before the adapter refresh and updateEditCount.
                if (pickerHost?.hasSelection() != true) return
                pickerHost?.onItemSelected(key, mediaFile)
            } else {
                pickerHost?.onItemDeselected(key, mediaFile)
            }
            // Redraws the adapter from the current list and the selectedItems set.
            getAdapter()?.updateData(
                uiModel.fileList as ArrayList<MediaFileWrapper>,
                uiModel.selectedItems
            )
        }
        pickerHost?.updateEditCount()
    }

    fun observePickerSelected() {
        pickerHost?.getSelectionLiveData()?.observe(this
        ) { _ ->
            run {
                fragmentViewModel?.let { viewModel ->

                    viewModel.pickerSelectedKeyList = pickerHost?.getSelectedKeys()
                    // Keep only the pending keys that exist in this category
                    val selectKeys = viewModel.pickerSelectedKeyList?.let { keys ->
                        val selected = ArrayList<Int>()
                        // Keeps only host keys that this category's keyMap knows, so host keys [a,
                        // b] with only a in keyMap give [a].
                        for (key in keys) {
                            if (viewModel.selectionLiveData?.value?.keyMap?.get(key) != null) {
                                selected.add(key)
                            }
                        }
                        selected
                    }
                    val selectedItems = viewModel.selectionLiveData?.value?.selectedItems
                    // Refills selectedItems in place, so the set held by the current LiveData
                    // value now carries the filtered keys.
                    selectedItems?.apply {
                        clear()
                        addAll(ArrayList(selectKeys))
                    }
                    FileLogger.debugWithTag(TAG, "startObservePickerSelected selectKeys.size = ${selectKeys?.size}")
                    // Setting the unchanged value again makes LiveData notify its observers of the
                    // in-place edit.
                    viewModel.selectionLiveData.value?.let {
                        viewModel.selectionLiveData.value = it
                    }
                }
            }
        }
    }

    override fun initSelectionTracker() {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null) {
            // A safe cast, so an activity that is not a PickerHost leaves pickerHost null.
            pickerHost = activity as? PickerHost
        }
        // Multiple-choice mode is on only when a host exists and allows multiple choice.
        getAdapter()?.switchChoiceMode(pickerHost?.isMultipleAllowed() == true)
    }

    override fun createViewModel(): CategoryCompressViewModel {
        // Keyed by tab name, so each tab gets its own ViewModel in this fragment's store.
        return ViewModelProvider(this).get(
            getTabName(),
            CategoryCompressViewModel::class.java
        ).apply {
            hasLimit = true
            initStateModel.listModel.value = 2
            pickerSelectedKeyList = pickerHost?.getSelectedKeys()
            // The controller is stored on the fragment, where onItemClick uses it to open files.
            val controller: NormalFileOperateController = PikerFileOperateController(lifecycle, 32, this)
            controller.setResultListener(FileOperatorListenerImpl(this))
            this@PickerCategoryCompressFragment.fileOperateController = controller
        }
    }

    override fun createAdapter(activity: FragmentActivity): CategoryCompressAdapter {
        return PickerCategoryCompressAdapter(activity, lifecycle).apply { this.setHasStableIds(true) }
    }

    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        // A null item or a click judged too fast returns false without acting.
        if (item == null || FileManagerUtils.isClickTooFastAt(101)) {
            return false
        }
        when (item.itemId) {
            R.id.navigation_sort -> showSortPopup()
            R.id.actionbar_search -> LazyResolver.injectFactory<GlobalSearchLauncher>()?.startPickerGlobalSearch(activity, 32, null, null)
            R.id.actionbar_scan_mode -> {
                // The pending flag is set before the archives switch is toggled on the parent
                // ViewModel.
                getTabListener()?.setPendingFlag(true)
                baseActivity?.let { getParentViewModel()?.toggleArchivesSwitch(it) }
            }
            android.R.id.home -> baseActivity?.onBackPressed()
            else -> return false
        }
        return true
    }

    /**
     * Returns false, so this fragment never takes the back press itself.
     */
    override fun pressBack(): Boolean {
        return false
    }

    override fun shouldAttachPcConnect(): Boolean {
        return false
    }

    companion object {
        private const val TAG = "PickerCategoryCompressFragment"
    }
}
