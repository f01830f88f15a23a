/*
 * Adapts the audio category screen for a picker flow, where the host activity, if it implements
 * PickerHost, supplies mime filters and selected keys and receives the chosen files. onAttach
 * captures the host. createViewModel marks the view model as a picker, applies the filters and
 * wires a picker file-operate controller. initData seeds the host's keys before base setup, posts
 * a recycler padding pass and starts observing host selection changes. Item clicks of type 0
 * either hand one file straight to the host or toggle multi-selection through it, while type 1
 * opens the file through the controller.
 */
package com.oplus.filemanager.category.audiovideo.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.FileManagerRecyclerView
import data.MediaFileWrapper
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.PikerFileOperateController
import com.oplus.filemanager.category.audiovideo.AudioVideoMenus
import com.oplus.filemanager.category.audiovideo.AudioVideoViewIds
import com.oplus.filemanager.category.audiovideo.adapter.CategoryAudioAdapter
import com.oplus.filemanager.category.audiovideo.adapter.PickerCategoryAudioAdapter
import app.base.BaseFileBean
import app.grid.GridConfig
import app.menu.MenuItemSelectListener
import app.loader.ExposureInfo
import app.loader.PickerHost
import app.search.GlobalSearchLauncher
import app.sort.SortChangeListener
import app.sort.SortRecordModeFactory
import java.util.Locale

class PickerCategoryAudioFragment : CategoryAudioFragment(), MenuItemSelectListener, ExposureInfo {

    /**
     * Set only in onAttach, when the activity implements PickerHost; while null, every host call
     * below is skipped through safe calls.
     */
    private var pickerHost: PickerHost? = null

    override fun getMenuResId(): Int = AudioVideoMenus.picker_category_audio_menu

    /**
     * The same key is passed to the sort popup as record_mode, so the popup and this fragment
     * share one record mode.
     */
    override fun getSortRecordMode(): String = SortRecordModeFactory.getPickerCategorySortKey(categoryType)

    override fun getGridSpanCount(width: Int): Int {
        return GridConfig.computeColumnCountWithCap(activity, width, 8, categoryType, true)
    }

    override fun createViewModel(): CategoryAudioViewModelImpl {
        val viewModel = ViewModelProvider(this).get(CategoryAudioViewModelImpl::class.java)
        // With no host attached, filterTypes becomes null. listModel starts at 2, the value that
        // the select-cancel action checks before switching to mode 1.
        viewModel.isPicker = true
        viewModel.filterTypes = pickerHost?.getMimeTypes()
        viewModel.selectionState4.listModel.value = 2
        // Stored in fileOperateController, which onItemClick type 1 later uses to open files. Its
        // result listener reports back into the same view model.
        val controller = PikerFileOperateController(lifecycle, categoryType, viewModel)
        controller.setResultListener(FileOperatorListenerImpl(viewModel))
        fileOperateController = controller
        return viewModel
    }

    override fun createAdapter(activity: FragmentActivity): CategoryAudioAdapter =
        PickerCategoryAudioAdapter(activity, categoryType, lifecycle)

    /**
     * Left empty; selection here is driven by toggleSelection and the host's selection live data
     * instead.
     */
    override fun initSelectionTracker() {
        // Nothing to do.
    }

    override fun initToolbar() {
        super.initToolbar()
        // Runs when operateListener is null or reports the menu disabled, clearing only the top
        // padding. initView repeats the check, so the top padding is cleared after both base
        // steps.
        if (operateListener?.isMenuEnabled() != true) {
            rootView?.setPadding(
                rootView!!.paddingLeft, 0, rootView!!.paddingRight, rootView!!.paddingBottom
            )
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        if (operateListener?.isMenuEnabled() != true) {
            rootView?.setPadding(
                rootView!!.paddingLeft, 0, rootView!!.paddingRight, rootView!!.paddingBottom
            )
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Assigned before super.initData so the view model already holds the host's keys when base
        // data setup starts.
        fragmentViewModel?.pickerSelectedKeys = pickerHost?.getSelectedKeys()
        super.initData(savedInstanceState)
        adapter?.setOnPickerRecyclerItemClickListener(this)
        fragmentRecyclerView?.let { recyclerView ->
            toolbar?.post {
                applyRecyclerPadding(this, recyclerView)
            }
        }
        observePickerSelected()
    }

    private fun observePickerSelected() {
        // Bound to this fragment's lifecycle; each emission re-reads the keys from the host.
        pickerHost?.getSelectionLiveData()?.observe(this) {
            fragmentViewModel?.let { viewModel ->
                viewModel.pickerSelectedKeys = pickerHost?.getSelectedKeys()
                // Keep only the selected keys that still exist in the current list
                val res = viewModel.pickerSelectedKeys?.mapNotNull { key ->
                    if (viewModel.selectionLiveData.value?.keyMap?.get(key) != null) {
                        return@mapNotNull key
                    }
                    return@mapNotNull null
                }

                // selectedItems is mutated in place: cleared, then refilled with a copy of res.
                viewModel.selectionLiveData.value?.selectedItems?.apply {
                    clear()
                    addAll(ArrayList(res!!))
                }
                FileLogger.debugWithTag(
                    "CategoryAudioFragment",
                    "startObservePickerSelected selectKeys.size = ${res?.size}"
                )
                // Reassigning the same object notifies observers, which would otherwise miss the
                // in-place change to selectedItems.
                viewModel.selectionLiveData.value?.let { viewModel.selectionLiveData.value = it }
            }
        }
    }

    override fun updateToolbarSelection(toolbar: COUIToolbar) {
        // Do Nothing.
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        // Clicks arriving too fast for id 101 are reported as unhandled.
        if (FileManagerUtils.isClickTooFastAt(101)) {
            return false
        }
        when (item.itemId) {
            android.R.id.home -> {
                baseActivity?.onBackPressed()
            }

            AudioVideoViewIds.actionbar_search -> {
                val searchLauncher = Injector.injectFactory<GlobalSearchLauncher>()
                searchLauncher?.startPickerGlobalSearch(activity, categoryType, null, null)

                // A null title is mapped as an empty string.
                val mappingHeaderName = OptimizeStatisticsUtil.mapSignalToPage(title.orEmpty())
                OptimizeStatisticsUtil.reportPageSearch(mappingHeaderName)
                StatisticsUtils.reportPageExposure(activity, "", "search", mappingHeaderName)
            }

            AudioVideoViewIds.actionbar_edit -> {

                fragmentViewModel?.setSelectionMode(2)

                val mappingHeaderName = OptimizeStatisticsUtil.mapSignalToPage(title.orEmpty())
                OptimizeStatisticsUtil.reportPageEdit(mappingHeaderName)
            }

            AudioVideoViewIds.navigation_sort -> {
                baseActivity?.let {
                    StatisticsUtils.reportEvent(it, "sequence_action")
                    val mappingHeaderName = OptimizeStatisticsUtil.mapSignalToPage(title.orEmpty())
                    OptimizeStatisticsUtil.reportPageSort(mappingHeaderName)
                    // Carries the current temporary sort type and order and flags the request as
                    // coming from the picker page.
                    val bundle = Bundle().apply {
                        putInt("TEMP_SORT_TYPE", tempSortType)
                        putInt("TEMP_SORT_DESC", tempSortDesc)
                        putBoolean("from_picker_page", true)
                        putString("record_mode", getSortRecordMode())
                    }
                    val anchorView = view?.findViewById<View>(IdResources.sort_entry_anchor)
                    sortPopupController.showPopup(it, anchorView, bundle, object : SortChangeListener {
                        override fun onSortChanged(changed: Boolean, sortType: Int, sortDesc: Boolean) {
                            // The loader is reloaded only when the popup reports an actual change.
                            if (changed) {
                                sortEntryView?.setSortOrder(sortType, sortDesc)
                                fragmentViewModel?.reloadLoader()
                            }
                        }

                        override fun onDismiss() {
                            // The sort entry is reset on every dismiss, changed or not.
                            sortEntryView?.reset()
                        }
                    })
                }
            }

            AudioVideoViewIds.actionbar_scan_mode -> {
                baseActivity?.let { fragmentViewModel?.toggleSwitch(it) }
            }

            IdResources.action_select_all -> {
                fragmentViewModel?.updateSelectionState()
            }

            IdResources.action_select_cancel -> {
                // Cancel only moves mode 2 back to mode 1; in other modes it does nothing but
                // still reports the item as handled.
                if (fragmentViewModel?.selectionState4?.listModel?.value == 2) {
                    fragmentViewModel?.setSelectionMode(1)
                }
            }

            else -> {
                return false
            }
        }
        return true
    }

    override fun switchDisplayModeOf(
        viewModule: CategoryAudioFragmentViewModel,
        currentListMode: Int
    ) {
        // Do nothing.
    }

    private fun toggleSelection(item: BaseFileBean) {
        // Single-choice mode, or no host: the file goes straight to onFileChosen and no selection
        // state is touched.
        if (pickerHost?.isMultipleAllowed() != true) {
            pickerHost?.onFileChosen(item)
            return
        }

        fragmentViewModel?.let { model ->
            model.selectionLiveData.value?.let { selection ->
                val id = item.path?.lowercase(Locale.getDefault())?.hashCode() ?: 0
                if (!selection.selectedItems.contains(id)) {
                    // A new item is added only when the host's hasSelection returns true.
                    // Otherwise the method returns early and skips both the adapter refresh and
                    // updateEditCount.
                    if (pickerHost?.hasSelection() == true) {
                        pickerHost?.onItemSelected(id, item)
                    } else {
                        return
                    }
                } else {
                    // An already selected item is deselected without any host check.
                    pickerHost?.onItemDeselected(id, item)
                }
                // Re-feeds the adapter the list and selection so it redraws; the list is cast to a
                // MediaFileWrapper list.
                adapter?.setData(selection.fileList as ArrayList<MediaFileWrapper>, selection.selectedItems)
            }
        }
        // Reached after either branch in multi mode, and also when the view model is null.
        pickerHost?.updateEditCount()
    }

    override fun shouldAttachPcConnect(): Boolean {
        return false
    }

    override fun onItemClick(view: View, position: Int, type: Int) {
        fragmentViewModel?.selectionLiveData?.value?.let { selection ->
            val items = selection.fileList

            // A null list counts as size 0, so every position is rejected then.
            if (position !in 0 until (items?.size ?: 0)) {
                FileLogger.debugWithTag("CategoryAudioFragment", "onItemClick: position IndexOutOfBounds")
                return
            }

            val item = items?.get(position) as? BaseFileBean

            // Nothing is selected or opened while the host is picking a document tree.
            if (item == null || pickerHost?.getPickerAction() == Intent.ACTION_OPEN_DOCUMENT_TREE) {
                return
            }
            // Type 0 toggles selection, type 1 opens the file; any other type is ignored.
            when (type) {
                0 -> {
                    toggleSelection(item)
                }

                1 -> {
                    val context = activity ?: return
                    // The statistics source is set before the click so the open is attributed to
                    // this page.
                    fileOperateController?.setStatisticsSource(OptimizeStatisticsUtil.mapSignalToPage(title.orEmpty()))
                    fileOperateController?.onFileClick(context, item, null)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null) {
            // A non-PickerHost activity leaves pickerHost null.
            this.pickerHost = activity as? PickerHost
        }
        // If the adapter does not exist yet at attach time, choiceMode is not set here.
        adapter?.choiceMode = pickerHost?.isMultipleAllowed() ?: false
    }

    companion object {
        private fun applyRecyclerPadding(
            fragment: PickerCategoryAudioFragment,
            recyclerView: FileManagerRecyclerView
        ) {
            // Runs from a posted runnable, so it returns if the fragment was detached in the
            // meantime.
            if (!fragment.isAdded) return
            val option: Int
            val bottom: Int
            // A zero bottom padding is replaced by a dimension resource; a non-zero one is kept.
            // option is 0 in both branches.
            if (recyclerView.paddingBottom == 0) {
                bottom = MyApplication.getContext().resources.getDimensionPixelSize(
                    DimenResources.ftp_text_margin_bottom
                )
                option = 0
            } else {
                bottom = recyclerView.paddingBottom
                option = 0
            }
            // The top padding equals the app bar's total height, which places the first row below
            // the bar.
            recyclerView.setPadding(
                recyclerView.paddingLeft,
                ViewUtils2.getAppBarTotalHeight(fragment.appBarLayout, option),
                recyclerView.paddingRight,
                bottom
            )

            // Writing the current layout mode back to itself re-emits it, so observers lay out
            // again with the new padding.
            fragment.fragmentViewModel?.getLayoutMode()?.let { it.value = it.value }
        }
    }
}
