/*
 * Shows the files that carry one label as a list or grid, fed by LabelListViewModel.
 * registerObserver attaches two observers: UiStateObserver rebuilds the screen from each
 * FileListModel, and AdapterItemObserver pushes single beans into the adapter. UiStateObserver
 * branches on the model state. Outside state 2 it runs any pending operate-tap, toggles the empty
 * view, refreshes the toolbar and submits the list once the adapter's animation ends; in state 2
 * it updates the selection toolbar and submits the list. sortSpan sets the recycler and
 * layout-manager span counts for a scan mode and drives the folder animator. Companion helpers
 * give the nested classes access to fragment fields.
 */
package com.oplus.filemanager.filelabel.list

import android.util.Log
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.animation.SpanChangeListener
import app.animation.TouchListener
import com.garberex.appcompat.toolbar.COUIToolbar
import app.base.BaseFileBean
import com.velvatra.common.base.BaseFileListAdapter
import app.base.FileListModel
import com.velvatra.common.base.FileSelectionViewModel
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.view.FileManagerRecyclerView

class LabelFileListFragment(
    override val mOptionToolBarCallback: OptionToolBarListener,
    override val mCheckboxListener: CheckBoxStateListener?
) : BaseFileListFragment(mOptionToolBarCallback, mCheckboxListener) {

    /**
     * Fragment-scoped view model whose UI and adapter-item LiveData streams are observed in
     * registerObserver and whose loadFiles starts the first load.
     */
    private val viewModel: LabelListViewModel by viewModels()
    override var startEditFrom = 0
    override var adapter: LabelFileListAdapter? = null
    /**
     * Starts at -1 and is passed to getLabelFileListTitle whenever an empty list arrives.
     */
    override var curFileId = -1
    override var mTargetDir: TargetFilesEntity? = null
    override lateinit var mSortRecordKey: String
    override var gridLayoutManager: WrapContentGridLayoutManager? = null
    override var isFromUI = false
    override lateinit var mNavigationBarManager: NavigationBarManager

    override fun getTAG(): String {
        return "LabelListFragment"
    }

    override fun getFilterPageId(): Int? {
        return 1001
    }

    override fun registerObserver() {
        // Both observers use this fragment as lifecycle owner, so they receive updates only while
        // it is at least started and are removed when it is destroyed.
        viewModel.getUiLiveData().observe(this, UiStateObserver(this, viewModel))
        viewModel.getAdapterItemLiveData().observe(this, AdapterItemObserver(this))
    }

    override fun getItemDecoration(): androidx.recyclerview.widget.RecyclerView.ItemDecoration? {
        return LabelItemDecoration(this.requireContext(), false)
    }

    override fun initView() {
        // Set before the base initialization runs, so the flag is already true during
        // super.initView.
        hitDragEvent = true
        super.initView()
    }

    override fun initEmptyView() {
        super.initEmptyView()
        emptyController.setCenterTip(R.string.file_label_empty_tip)
        emptyController.setCenterTitle(R.string.file_label_empty_title)
    }

    override fun finishLoadFolder() {
        // Does nothing until the UI LiveData holds a model; otherwise it hands the latest model to
        // the base implementation.
        viewModel.getUiLiveData().value?.let { uiModel -> super.finishLoadFolder(uiModel) }
    }

    override fun initFirstLoadData() {
        // When clearHelperIfNeeded reports true, the first load is skipped and loadFiles is never
        // called.
        if (clearHelperIfNeeded()) {
            return
        }
        viewModel.loadFiles()
    }

    override fun getFilterPage(): Int {
        return 6
    }

    override fun init() {
        super.init()
        TrackerTools.trackEvent("cv_all", "category_browse")
    }

    override fun getCategoryType(): Int {
        return 13
    }

    /**
     * Mode 1 gives the recycler one column with scrolling on, mode 4 gives four, mode 8 gives
     * eight, and mode 6 gives one column with scrolling off; any other value leaves the recycler
     * as it was. The layout manager and the adapter then receive realSpanCount rather than these
     * fixed counts.
     */
    override fun sortSpan(scanMode: Int, bUserAction: Boolean, gridSpanCount: Int) {
        val isCurrentGridMode = BaseFileListAdapter.isCurrentGridMode(scanMode)
        val isGrid = isGrid()
        val realSpanCount = BaseFileListAdapter.getRealSpanCount(scanMode, gridSpanCount)
        // Captured before the span change so that a user-triggered switch can return to it; it is
        // 0 when there is no layout manager.
        val position = gridLayoutManager?.findFirstVisibleItemPosition() ?: 0
        // Column count for the 4/8 branch: stays 8 unless scanMode is 4.
        var i = 8
        when (scanMode) {
            1 -> {
                recyclerView?.spanCount = 1
                recyclerView?.setHeadViewSpanSize()
                BaseToolbarMenuBridge.setScrollEnable(recyclerView, true)
            }
            4, 8 -> {
                if (scanMode == 4) {
                    i = 4
                }
                recyclerView?.spanCount = i
                recyclerView?.setHeadViewSpanSize()
                BaseToolbarMenuBridge.setScrollEnable(recyclerView, true)
            }
            6 -> {
                recyclerView?.spanCount = 1
                recyclerView?.setHeadViewSpanSize()
                BaseToolbarMenuBridge.setScrollEnable(recyclerView, false)
            }
        }
        // isGrid was read before any change, so on a user action the animator flips away from the
        // current mode (grid to list, list to grid). A non-user call only records list mode as
        // !isGrid, without animating.
        if (bUserAction) {
            if (isGrid) {
                getFolderAnimatorOf(this).switchToListMode(true)
            } else {
                getFolderAnimatorOf(this).switchToGridMode(true)
            }
        } else {
            getFolderAnimatorOf(this).setIsListMode(!isGrid)
        }
        gridLayoutManager?.setSpanCount(realSpanCount)
        switchAdapterScanMode(realSpanCount, isCurrentGridMode, gridSpanCount)
        // Only user actions scroll back to the earlier first visible item at offset 0 and update
        // the span lookup.
        if (bUserAction) {
            gridLayoutManager?.scrollToPositionWithOffset(position, 0)
            fileGridSpanSizeLookup.setSpanCount(windowThinWideFold, realSpanCount, gridSpanCount)
        }
    }

    override fun setSlidePoint() {
    }

    override fun updateTitleOnUiModelUpdate(value: FileListModel) {
        // The title is recomputed only for an empty list, with the class's simple name passed as
        // the fallback title.
        if (value.fileList.isEmpty()) {
            val defaultTitle = LabelFileListFragment::class.java.simpleName
            mTitle = utils.getLabelFileListTitle(this, curFileId, defaultTitle)
        }
    }

    override fun updateSortSpanMode(scanMode: Int) {
        // Grid modes pass headSpanCount as the grid span count and other modes pass 1;
        // isClickSortScan tells sortSpan whether to treat the change as a user action.
        if (BaseFileListAdapter.isCurrentGridMode(scanMode)) {
            sortSpan(scanMode, isClickSortScan, headSpanCount)
        } else {
            sortSpan(scanMode, isClickSortScan, 1)
        }
    }

    override fun getFragmentLayoutResId(): Int {
        return R.layout.file_list_fragment
    }

    /**
     * Margins are reset first. Only when fileListContainer exists is the empty view attached and
     * the recycler hidden, so a null container leaves the recycler visible.
     */
    override fun showEmptyView() {
        emptyController.initThreeParamMargin()
        emptyController.setTopMargin(0)
        emptyController.setBottomMargin(0)
        val activity = requireActivity()
        val container = fileListContainer
        container?.let {
            emptyController.init(activity, it)
            recyclerView?.visibility = View.GONE
            emptyController.setEmptyStyle(84)
        }
    }

    override fun getCoordinatorLayoutResId(): Int {
        return R.layout.frame_file_list_coordinator_layout
    }

    /**
     * Returns at once for a null extra. The target URI comes from the "targetUri" argument,
     * otherwise from the selection view model's header; with no URI, or no file found for it,
     * nothing happens.
     */
    override fun handleOperateTap(
        extra: BaseFileBean?,
        extraLiveData: LiveData<BaseFileBean>?
    ) {
        if (extra == null) {
            return
        }
        // Filled only when the argument is missing and fetched again below if still null, so
        // curPage always comes from the selection view model.
        var viewModel: FileSelectionViewModel? = null
        val savedUri = arguments?.getString("targetUri") ?: run {
            viewModel = getViewModelOf(this)
            viewModel?.header?.uri
        }
        val uri = savedUri ?: return
        val file = this.viewModel.getFileByUri(uri) ?: return
        if (viewModel == null) {
            viewModel = getViewModelOf(this)
        }
        FileOperateHelper.handleOperateTap(
            this.requireActivity(),
            file,
            listOf(extra),
            viewModel?.curPage,
            true,
            isFromBackup = this.isFromBackup(),
            filterPageId = this.getFilterPageId(),
            finishAfterSelect = this.mFinishAfterSelect,
            correctSelectSize = this.viewModel.getRealFileSize()
        ) { result ->
            when (result) {
                // Results 0, 1, 3 and 4 finish the fragment, 2 only logs a cancel, and any other
                // value is ignored.
                0, 1, 3, 4 -> {
                    finish()
                    Log.d(this.getTAG(), "Selected Finish")
                    return@handleOperateTap
                }
                2 -> {
                    Log.d(this.getTAG(), "Selected Cancel")
                    return@handleOperateTap
                }
                else -> {
                    return@handleOperateTap
                }
            }
        }
    }

    override fun onListLongPress(
        view: View,
        folderModeBean: FolderModeBean,
        position: Int
    ): Boolean {
        // mFiltePageId is force-unwrapped, so it must be set before a long press arrives or this
        // call throws.
        return FileLongClickInterceptHelper.onListLongPress(
            view,
            folderModeBean,
            position,
            mFiltePageId!!,
            adapter,
            fileListEditBarController?.menuListener
        )
    }

    override fun onListEditClick(
        p0: View?,
        p1: FolderModeBean?,
        displayMode: Int,
        position: Int,
        isLongPress: Boolean
    ): Boolean {
        var handled = true
        val filePath = p1?.getPath()

        if (handled) {
            // A null bean or null path rejects the click. Any non-null path records entry into
            // edit mode and switches to it, passing the long-press flag through.
            when (filePath) {
                null -> return false
                else -> {
                    TrackHelper.enterFileEditMode(false)
                    navigateToEditMode(handled, isLongPress)
                    return true
                }
            }
        }
        return false
    }

    override fun onListClick(
        p0: View?,
        p1: FolderModeBean?,
        displayMode: Int,
        position: Int
    ): Boolean {
        // The && short-circuits, so the bean is converted and checked only outside edit state. A
        // match starts managing that file and consumes the click; otherwise the base click
        // handling runs.
        val isDstPage = !mDataAdapter.isEditState &&
                FilePage.getDstFilePage()
                    .isDstPage(ConvertUtils.convertToFileBean(p1))

        if (isDstPage) {
            FilePage.getDstFilePage().startManageFile(ConvertUtils.convertToFileBean(p1))
            return true
        }

        return super.onListClick(p0, p1, displayMode, position)
    }

    override fun getSelectFileCount(): Int {
        val selectedItems = viewModel.selectedItems
        // Returns 0 when the view model has no selection list.
        return selectedItems?.size ?: 0
    }

    /**
     * Static helpers the nested observer and callback classes use to read fragment fields and
     * apply toolbar and span updates.
     */
    companion object {
        fun getViewModelOf(fragment: LabelFileListFragment): FileSelectionViewModel? {
            return fragment.mSelectionViewModel
        }

        fun getRecyclerViewOf(fragment: LabelFileListFragment): FileManagerRecyclerView? {
            return fragment.recyclerView
        }

        fun getToolbarOf(fragment: LabelFileListFragment): COUIToolbar? {
            return fragment.mFileToolbar
        }

        fun getFolderAnimatorOf(fragment: LabelFileListFragment): FolderAnimatorHelper {
            return fragment.mFolderAnimator
        }

        /**
         * Resolves the target URI the same way as handleOperateTap (argument first, then header)
         * and looks up its file; a missing URI or file ends it early.
         */
        fun handleOperateList(
            fragment: LabelFileListFragment,
            list: MutableList<BaseFileBean>?
        ) {
            val savedUri = fragment.arguments?.getString("targetUri")

            fun proceed(uri: String) {
                val target = fragment.viewModel.getFileByUri(uri) ?: return
                val viewModel = LabelFileListFragment.getViewModelOf(fragment)
                viewModel?.curPage
            }

            if (savedUri != null) proceed(savedUri) else {
                LabelFileListFragment.getViewModelOf(fragment)?.header?.uri?.let { proceed(it) }
            }
        }

        /**
         * Reapplies a scan mode with the span from getRealSpanCount(span), using isClickSortScan
         * as the user-action flag.
         */
        fun applySpanCountFor(fragment: LabelFileListFragment, span: Int) {
            fragment.sortSpan(span, fragment.isClickSortScan, BaseFileListAdapter.getRealSpanCount(span))
        }

        fun updateToolbarItems(
            fragment: LabelFileListFragment,
            toolbar: COUIToolbar,
            isEdit: Boolean = false
        ) {
            val adapter = fragment.adapter
            // Toolbar items are refreshed only once an adapter exists, because its edit state
            // decides which items show.
            if (adapter != null) {
                val editState = adapter.isEditState
                fragment.mFileToolbarBridge?.updateToolbarItems(
                    toolbar, editState, fromBackup = fragment.isFromBackup, fragment.requireContext()
                )
            }
        }

        fun refreshEditItemFor(fragment: LabelFileListFragment, toolbar: COUIToolbar) {
            fragment.mFileToolbarBridge?.refreshEditItem(
                fragment.isFromBackup, fragment.adapter, fragment.requireContext(), toolbar
            )
        }

        fun updateEditItemFor(fragment: LabelFileListFragment, toolbar: COUIToolbar, isEdit: Boolean) {
            fragment.mFileToolbarBridge?.updateEditItem(toolbar)
        }
    }

    /**
     * Turns each FileListModel into screen updates. The model state picks between the normal path
     * and the selection path, and both defer list submission until the adapter's running animation
     * ends.
     */
    private class UiStateObserver(
        private val fragment: LabelFileListFragment,
        private val viewModel: LabelListViewModel
    ) : Observer<FileListModel> {
        override fun onChanged(value: FileListModel) {
            handleUiState(value)
        }

        fun handleUiState(value: FileListModel) {
            FileLogger.debugWithTag(
                "LabelListFragment",
                "UiModel mUiState =${value.fileList.size},${value.selectedItems.size}," +
                        "${value.keyWord}"
            )
            // The count text comes from the view model's real file size, not from
            // value.fileList.size.
            fragment.sortEntryView?.setCountText(viewModel.getRealFileSize())
            val state = value.modelState.liveData.value
            // state 2 is the selection (edit) mode
            if (state != 2) {
                // Any pending extra from the selection view model is processed on every
                // non-selection update; handleOperateTap returns at once when that extra is null.
                fragment.handleOperateTap(
                    getViewModelOf(fragment)?.extraLiveData?.value,
                    getViewModelOf(fragment)?.extraLiveData
                )
                if (!value.fileList.isEmpty()) {
                    fragment.emptyController.hideFileEmptyView()
                    LabelFileListFragment.getRecyclerViewOf(fragment)?.visibility = View.VISIBLE
                } else {
                    fragment.showEmptyView()
                }
                val toolbar = getToolbarOf(fragment)
                if (toolbar != null) {
                    updateToolbarItems(fragment, toolbar)
                    refreshEditItemFor(fragment, toolbar)
                    updateEditItemFor(fragment, toolbar, fragment.isChildDisplayMode)
                }
                // Only an ArrayList is submitted, since submitList takes that type. The key and
                // list-mode switch are applied inside the deferred block, just before submission.
                if (value.fileList is ArrayList) {
                    fragment.adapter?.runAfterAnimation {
                        fragment.adapter?.let { adapter ->
                            adapter.setKey(value.keyWord)
                            getFolderAnimatorOf(fragment).switchToListMode(true)
                            adapter.submitList(value.fileList as ArrayList<BaseFileBean>, value.selectedItems)
                        }
                    }
                }
            } else {
                val toolbar = getToolbarOf(fragment)
                if (toolbar != null) {
                    fragment.updateSelectionToolbar(toolbar)
                }
                // Here the animator switches to list mode before waiting for the animation, and
                // handleOperateList runs after the submit inside the same deferred block.
                if (value.fileList is ArrayList) {
                    getFolderAnimatorOf(fragment).switchToListMode(true)
                    fragment.adapter?.runAfterAnimation {
                        fragment.adapter?.let { adapter ->
                            adapter.submitList(value.fileList as ArrayList<BaseFileBean>, value.selectedItems)
                        }
                        handleOperateList(fragment, getViewModelOf(fragment)?.selectedItems)
                    }
                }
            }
        }
    }

    /**
     * Forwards each bean emitted by getAdapterItemLiveData to the adapter; the bean is dropped
     * while the adapter is null.
     */
    private class AdapterItemObserver(
        private val fragment: LabelFileListFragment
    ) : Observer<BaseFileBean> {
        override fun onChanged(value: BaseFileBean) {
            forwardItem(value)
        }

        fun forwardItem(value: BaseFileBean) {
            fragment.adapter?.setBean(value)
        }
    }

    /**
     * Turns touch back on for the recycler when the listener reports that touch is enabled.
     */
    private class TouchableCallback(
        private val fragment: LabelFileListFragment
    ) : TouchListener {
        override fun onTouchEnabled() {
            LabelFileListFragment.getRecyclerViewOf(fragment)?.mTouchable = true
        }
    }

    /**
     * Scrolls to the top before reapplying the stored scan mode, so the new span layout starts at
     * position 0.
     */
    private class ScanModeCallback(
        private val fragment: LabelFileListFragment,
        private val scanMode: Int
    ) : SpanChangeListener {
        override fun onSpanChanged() {
            fragment.gridLayoutManager?.scrollToPosition(0)
            applySpanCountFor(fragment, scanMode)
        }
    }

    /**
     * Function object that refreshes the toolbar items for one fixed toolbar each time it is
     * invoked.
     */
    private class ToolbarRefreshAction(
        private val fragment: LabelFileListFragment,
        private val toolbar: COUIToolbar
    ) : () -> Unit {
        override fun invoke() {
            updateToolbarItems(fragment, toolbar)
        }
    }
}
