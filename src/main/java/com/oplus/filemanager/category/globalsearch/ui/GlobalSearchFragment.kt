/*
 * Shows one category's global search results in a list with a selection mode, a filter bar, an
 * empty page and file actions. The host is either GlobalSearchActivity or a parent
 * GlobalSearchContainerFragment, reached through getSearchController, which supplies the header,
 * filter data, search text and reloads. createViewModel picks a view model and a file-operate
 * controller from the host's category type, and initView builds the list and adapter. startObserve
 * then posts the observers, so each selectionState emission feeds the adapter, navigation bar, tab
 * listener and empty page. Downloading a drive file is split in two: a path dialog is opened with
 * request code 14, and its answer comes back through fromSelectPathResult.
 */
package com.oplus.filemanager.category.globalsearch.ui

import android.content.res.Configuration
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.ArrayMap
import android.view.DragEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cloud2.CloudDriveNavigator as ICloudDrive
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.MyApplication
import com.velvatra.common.R as CommonR
import app.base.BaseFileBean
import com.velvatra.common.base.BaseVMActivity
import app.base.DriveFileWrapper
import app.animation2.FadeSlideItemAnimator as FileItemAnimator
import app.base.MediaFileBean as IdFileWrapper
import app.base.RemoteFileBean
import app.base.RecallFileBean as SearchSubFileBean
import app.base.PercentWidthSelectionFragment as SelectionVMFragment
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.navigation.NavigationType
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.fileutils.FileMediaHelper as OpenFileHelper
import com.velvatra.common.utils.ClickUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Log
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.DragScrollHelper as RecyclerViewDragHelper
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.DisplayUtils as ViewPaddingUtils
import com.velvatra.common.view.FileManagerPercentWidthRecyclerView
import com.velvatra.fileoperate.NormalFileOperateController
import com.velvatra.fileoperate.FileOperatorListenerImpl as NormalFileOperateListener
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.category.globalsearch.R
import com.oplus.filemanager.category.globalsearch.adapter.GlobalSearchAdapter
import com.oplus.filemanager.category.globalsearch.adapter.SearchSpaceItemDecoration as SearchItemDecoration
import com.oplus.filemanager.category.globalsearch.bean.SearchResultBean2 as SearchCardBean
import com.oplus.filemanager.category.globalsearch.bean.SearchDfmFileWrapper as SearchExtraFileBean
import com.oplus.filemanager.category.globalsearch.bean.SearchLabelBean as SearchSpecialFileBean
import com.oplus.filemanager.category.globalsearch.controller.GlobalSearchFilterController
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterItem
import com.oplus.filemanager.interfaze.touchshare.TouchShareFragmentSupplier
import com.oplus.filemanager.interfaze.touchshare.TouchShareSupplier
import app.fileaction.FileActionProvider as IFileOperateFactory
import ui.hooks.ActivityHook as IFileOperate
import app.loader.ActivityResultHandler
import app.loader.BackPressHandler
import app.loader.GenericMotionListener
import app.loader.ScanModeSwitch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.navigation.NavigationGate as INavigationItemProvider
import app.navigation.NavigationItemController as INavigationToolActivity
import search.menu.SearchMenuEnabler as SelectedFilesProvider
import searchcontroller.ISearchController
import java.util.ArrayList

/**
 * Also serves as the host's back-press handler, the listener for navigation bar items and the
 * touch listener of its own list.
 */
open class GlobalSearchFragment : SelectionVMFragment<GlobalSearchFragmentViewModel>(), BackPressHandler,
    NavigationBarView.OnItemSelectedListener, View.OnTouchListener {

    companion object {
        /**
         * Resolved once, on first use, to the absolute path of the public Downloads directory, and
         * then reused as the start path of every drive download dialog.
         */
        val downloadPath: String by lazy {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
        }
    }

    private var mHeaderView: View? = null

    private var mAdapter: GlobalSearchAdapter? = null

    /**
     * 当前列表模式
     */
    private var mListMode: Int = 1

    private var mRootView: ViewGroup? = null

    /**
     * 分类
     */
    private var mCategory: Int = Int.MIN_VALUE

    /**
     * 文件操作控制器
     */
    private var mFileOperateController: IFileOperate? = null

    /**
     * Set through setTabListener; while it is null, selection counts and mode changes are simply
     * not reported.
     */
    private var mTabListener: ScanModeSwitch? = null

    /**
     * 空页面控制器
     */
    private val emptyControllerLazy: Lazy<FileEmptyController> = lazy { FileEmptyController(lifecycle) }

    /**
     * Lazy, so the controller is only built, bound to this fragment's lifecycle, when
     * filterController is first read.
     */
    private val filterControllerLazy: Lazy<GlobalSearchFilterController> =
        lazy { GlobalSearchFilterController(lifecycle) }

    /**
     * 上次加载数据的时间
     */
    private var mLastLoadTime: Long = 0L

    /**
     * Main-looper handler used for the delayed empty-page check; onDestroy clears it so a pending
     * check never runs after destruction.
     */
    private var mHandler: Handler? = Handler(Looper.getMainLooper())

    /**
     * 是否首次onResume
     */
    private var mIsFirstResume: Boolean = true

    /**
     * Created in initView only once an adapter exists; until then onDragEvent returns false.
     */
    private var mDragHelper: RecyclerViewDragHelper? = null

    /**
     * 是否刚切换过tab
     */
    private var mIsAfterTabSelected = false

    /**
     * onResume reads this flag to skip one reload right after a tab switch, and then clears it.
     */
    fun setAfterTabSelected(afterTabSelected: Boolean) {
        mIsAfterTabSelected = afterTabSelected
    }

    /**
     * The lambda reads the selection at call time, so the activity always sees the current
     * selected items rather than a snapshot.
     */
    private var mNavigationItemProvider: INavigationItemProvider =
        SelectedFilesProvider { viewModel?.getSelectedItems() }

    val adapter: GlobalSearchAdapter?
        get() = mAdapter

    val filterController: GlobalSearchFilterController
        get() = filterControllerLazy.value

    /**
     * Does nothing unless the hosting activity is a GlobalSearchActivity.
     */
    private fun refreshActivityState() {
        (this.mActivity as? GlobalSearchActivity)?.refresh()
    }

    /**
     * Pads the root by the header height, or 0 if there is no header yet. When addFilterView
     * returns null, the scroller rule and the recycler attachment are both skipped.
     */
    private fun layoutFastScroller(activity: BaseVMActivity) {
        mRootView?.setPadding(0, mHeaderView?.height ?: 0, 0, 0)
        val filterView = filterController.addFilterView(activity, mRootView, mCategory) ?: return
        (mRecyclerViewFastScroller?.layoutParams as? RelativeLayout.LayoutParams)
            ?.addRule(RelativeLayout.BELOW, filterView.id)
        mRootView?.findViewById<RecyclerView>(R.id.recycler_view)?.let {
            filterController.attachRecyclerView(it)
        }
    }

    /**
     * Compares by reference with the host's current fragment; with no host it is false, so
     * observers ignore updates for tabs that are not showing.
     */
    private fun isCurrentFragmentActive(): Boolean = getSearchController()?.getFragment() == this

    private fun notifyAdapterChanged() {
        mAdapter?.notifyDataSetChanged()
    }

    private fun getMFileEmptyController(): FileEmptyController = emptyControllerLazy.value

    /**
     * 获取当前大分类
     *
     * @return [mCategory]
     */
    fun getCategory(): Int = mCategory

    /**
     * The activity is checked first, so a GlobalSearchActivity host wins even if the parent is
     * also a container fragment.
     */
    fun getSearchController(): ISearchController? {
        return if (baseActivity is GlobalSearchActivity) {
            baseActivity as GlobalSearchActivity
        } else if (parentFragment is GlobalSearchContainerFragment) {
            parentFragment as GlobalSearchContainerFragment
        } else {
            null
        }
    }

    override fun getTagId(): Int {
        return 1002
    }

    /**
     * Forwards the event to the drag helper, then returns whether the helper reports an edge
     * scroll, or false before initView has made the helper.
     */
    fun onDragEvent(event: DragEvent): Boolean {
        this.mDragHelper?.onDragEvent(event)
        return this.mDragHelper?.scrollIfInEdge() ?: false
    }

    /**
     * Handles only a single selected DriveFileWrapper with the download or rename item. For
     * example, two selected drive files return false, so onNavigationItemSelected falls through to
     * the next handler.
     */
    fun handleDriveFileSelect(activity: ComponentActivity, item: MenuItem, select: ArrayList<BaseFileBean>?): Boolean {
        if (select == null || select.size != 1) {
            return false
        }
        val selected = select[0]
        Log.d("GlobalSearchFragment", "handleSelectDriveFile select : $selected")
        if (selected !is DriveFileWrapper) {
            return false
        }
        if (item.itemId == CommonR.id.navigation_download) {
            downloadCloudFile(activity, selected)
        } else {
            if (item.itemId != CommonR.id.navigation_rename) {
                return false
            }
            renameCloudFile(activity, selected)
        }
        return true
    }

    /**
     * Every selected item must be a RemoteFileBean, so one local file in the selection gives
     * false. Only the download item is handled here.
     */
    fun handleRemoteFileSelect(activity: ComponentActivity, item: MenuItem, select: ArrayList<BaseFileBean>?): Boolean {
        Log.d("GlobalSearchFragment", "handleSelectRemoteFile select : ${select?.size ?: "null"}")
        if (select == null || select.size == 0) {
            return false
        }
        if (select.filterNot { it is RemoteFileBean }.isNotEmpty()) {
            return false
        }
        if (item.itemId == CommonR.id.navigation_download) {
            viewModel?.downloadRemoteFile(activity, false, select)
            return true
        }
        return false
    }

    /**
     * The category comes from a GlobalSearchActivity host, or is 1002 for any other host;
     * Int.MIN_VALUE falls back to the mCategory read from the arguments.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val category = (getActivity() as? GlobalSearchActivity)?.getCategoryType() ?: 1002
        Log.d("GlobalSearchFragment", "initData category:$category fragment:$mCategory")
        val currentCategory = if (category == Int.MIN_VALUE) mCategory else category
        TouchShareSupplier.attach(
                this,
                TouchShareFragmentSupplier(currentCategory, baseActivity, viewModel, mFileOperateController)
            )
    }

    /**
     * 设置列表模式
     *
     * @param integer 列表模式
     */
    fun setListMode(integer: Int?) {
        // A null or unchanged mode is ignored; on a real change, only refreshSearchData runs,
        // which hides the soft keyboard.
        if (integer == null || integer == mListMode) {
            return
        }
        mListMode = integer
        refreshSearchData()
    }

    /**
     * Hides the empty page, turns the filter state off and forces mode 1, but only writes it when
     * it differs, so no extra mode change is triggered.
     */
    fun resetSearchState() {
        getMFileEmptyController().hideFileEmptyView()
        filterController.updateFilterState(false)
        val viewModel = viewModel ?: return
        if (viewModel.loadState.listModel.value != 1) {
            viewModel.setSelectionMode(1)
        }
    }

    /**
     * The keyword defaults to the result's title. The touch listener is installed again so that a
     * touch on the list keeps hiding the keyboard.
     */
    fun onSearchDataUpdate(data: GlobalSearchViewModel.GlobalSearchResult?, keyword: String? = data?.title) {
        viewModel?.onSearchDataUpdate(data, keyword)
        fragmentRecyclerView?.setOnTouchListener(this)
    }

    /**
     * The controller's UI is updated before the view model refilters; restoreLastState passes
     * false to skip notification while restoring.
     */
    fun onSelectedFilterChange(select: ArrayMap<Int, FilterItem>, isNotify: Boolean = true) {
        filterController.updateSelectedFilter(select)
        viewModel?.onFilterSelectUpdate(select, isNotify)
    }

    /**
     * Replays the host's stored filter map, without notifying, and then its last result into this
     * view model, so a recreated tab shows the previous state.
     */
    private fun restoreLastState() {
        getSearchController()?.getSearchViewModel()?.let { searchViewModel ->
            searchViewModel.filterMap.value?.let {
                onSelectedFilterChange(it, false)
            }
            searchViewModel.searchResultLiveData.value?.let {
                viewModel?.onSearchDataUpdate(it)
            }
        }
    }

    /** The result page's filter panel is the bar above the results: its text comes back with a result. */
    fun showFilterPanel() {
        filterController.updateFilterState(true)
    }

    fun hideFilterPanel() {
        filterController.hidePanel()
    }

    fun clearFilter() {
        filterController.clearSelectedFilter()
    }

    /**
     * Second step of a drive download, reached through fromSelectPathResult with request code 14.
     * It stops on a missing activity, a null path, a missing view model or a selection judged
     * local, and only the first selected drive file goes to the dialog.
     */
    fun realDownloadCloudFile(targetPath: String?) {
        val activity = getActivity() ?: return
        if (targetPath == null) {
            Log.w("GlobalSearchFragment", "realDownloadCloudFile targetPath is null")
            return
        }
        val select = viewModel?.getSelectedItems() ?: return
        val isLocalFile = viewModel?.containsSearchItem(select) ?: false
        Log.d("GlobalSearchFragment", "realDownloadCloudFile select localFile: $isLocalFile")
        if (isLocalFile) {
            Log.w("GlobalSearchFragment", "realDownloadCloudFile local file don't need download")
            return
        }
        // If no cloud-drive implementation is injected, nothing is shown and nothing is reloaded.
        val cloudDrive = Injector.injectFactory<ICloudDrive>()
        val driveFiles = select.map { it as DriveFileWrapper }
        cloudDrive?.showCloudDialog(activity, driveFiles[0], targetPath) { code ->
            if (code == -1000 || code == 100) {
                onResumeLoadData()
            }
        }
    }

    /**
     * Reports the rename, then shows the dialog and reads its answer as a Pair. When the first
     * value is -1000, it leaves selection mode and renames the adapter row in place, using the
     * second value as the new name.
     */
    fun renameCloudFile(activity: ComponentActivity, file: DriveFileWrapper) {
        Log.d("GlobalSearchFragment", "renameCloudFile $file")
        OptimizeStatisticsUtil.reportMenuRename("", listOf(file), true)
        val cloudDrive = Injector.injectFactory<ICloudDrive>()
        cloudDrive?.showSignInDialog(activity, file) { renamed ->
            val result = renamed as Pair<*, *>
            if (result.first == -1000) {
                viewModel?.setSelectionMode(1)
                mAdapter?.renameFile(file, result.second as String)
            }
        }
    }

    /**
     * Writes the same flag as setAfterTabSelected.
     */
    fun setAfterTabSelectedFlag(flag: Boolean) {
        mIsAfterTabSelected = flag
    }

    /**
     * Entering selection mode reports the total, the selected count and the items with first
     * argument true. Leaving it refreshes the activity and sends onSelectModeChanged(true, false).
     * The host hears of the change last.
     */
    fun setBarSelectModel(selectModel: Boolean) {
        showNavigation(selectModel)
        if (!selectModel) {
            refreshActivityState()
        }
        Log.i("GlobalSearchFragment", "notifySelectModel FROM setBarSelectModel")
        if (selectModel) {
            mTabListener?.let { listener ->
                val totalCount = viewModel!!.getRealFileSize()
                val selectedCount = viewModel!!.selectionState.value?.selectedList?.size ?: 0
                listener.onSelectionChanged(true, totalCount, selectedCount, viewModel!!.getSelectedItems())
            }
        } else {
            mTabListener?.onSelectModeChanged(true, false)
        }
        getSearchController()?.onSelectModeChanged(selectModel)
    }

    /**
     * 获取拖拽选中文件对应的可见View
     *
     * @return arraylist of view.
     */
    fun getVisibleItemViews(): ArrayList<View>? {
        // For each dragged file it finds the position in fileList and keeps the item view only
        // when a view holder is bound at that position. For example, 3 dragged files with one
        // scrolled off screen give 2 views. The result is null when there is no list.
        val selectedFiles = DragUtils.dragFileList
        val views = ArrayList<View>()
        val list = viewModel
            ?.selectionState
            ?.value
            ?.fileList ?: return null
        val itemCount = list.size
        selectedFiles?.forEach { bf ->
            val index = viewModel
                ?.selectionState
                ?.value
                ?.fileList
                ?.indexOf(bf) ?: return null
            // An index of -1 means the dragged file is not in this tab's list, so it is skipped.
            if (index < 0 || index >= itemCount) {
                return@forEach
            }
            val view = fragmentRecyclerView
                ?.findViewHolderForAdapterPosition(index)
                ?.itemView ?: return@forEach
            views.add(view)
        }
        return views
    }

    fun setCategory(category: Int) {
        mCategory = category
    }

    /**
     * The adapter switches choice mode first, then the list is padded. In selection mode the
     * bottom padding is measured against the navigation tool view so the last rows stay above the
     * bar; otherwise it is a fixed dimension.
     */
    fun updateListLayout(isSelectMode: Boolean) {
        mAdapter?.apply {
            selectAllFlag = this@GlobalSearchFragment.viewModel?.remoteSelectionState
            switchChoiceMode(isSelectMode)
            onChoiceModeChanged(isSelectMode)
        }
        fragmentRecyclerView?.run {
            val resources = MyApplication.appContext.resources
            val paddingBottom =
                if (isSelectMode) {
                    ViewPaddingUtils.getListBottomPadding(this, baseActivity?.findViewById<View>(R.id.navigation_tool))
                } else {
                    resources.getDimensionPixelSize(CommonR.dimen.ftp_text_margin_bottom)
                }
            setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                paddingBottom
            )
            // The fast scroller's track stops at the same bottom margin as the list padding.
            mRecyclerViewFastScroller?.trackMarginBottom = paddingBottom
            // The fading edge is set only on entering selection mode and is left as it is on exit.
            if (isSelectMode) {
                setFadingEdgeLength(resources.getDimensionPixelSize(CommonR.dimen.list_fading_edge_height))
            }
        }
    }

    /**
     * Rebinds only the rows of dragged files found in fileList; files that are not in it are
     * ignored.
     */
    fun notifyVisibleItemsChanged() {
        val visibleItems = DragUtils.dragFileList
        val items = viewModel?.selectionState?.value?.fileList ?: return
        val totalCount = items.size
        visibleItems?.forEach {
            val index = items.indexOf(it)
            if (index >= 0 && index < totalCount) {
                getRecyclerView()?.adapter?.notifyItemChanged(index)
            }
        }
    }

    /**
     * Stores the listener that the selection observers and setBarSelectModel report to.
     */
    fun setTabListener(tabListener: ScanModeSwitch) {
        this.mTabListener = tabListener
    }

    /**
     * The host's category is Int.MIN_VALUE when there is no host, and the type is DEFAULT without
     * a view model. The item provider is set on every call, but only on a GlobalSearchActivity
     * host.
     */
    fun showNavigation(isSelectMode: Boolean) {
        val activity = mActivity as? GlobalSearchActivity
        val searchController = getSearchController()
        val category = searchController?.getCategoryType() ?: Int.MIN_VALUE

        val navigationType = viewModel
                ?.getNavigationType(category)
                ?: NavigationType.DEFAULT
        Log.d("GlobalSearchFragment", "showNavigation category:$category -> navType:$navigationType")
        if (isSelectMode) {
            activity?.showNavigationBar(navigationType)
        } else {
            activity?.hideNavigationBar(navigationType, true)
        }
        activity?.setNavigationItemProvider(this.mNavigationItemProvider)
    }

    /**
     * Only ever hides the panel, and only when the mode is 1; it never shows it.
     */
    fun showOrHidePanel() {
        val listMode = viewModel?.loadState?.listModel?.value
        Log.d("GlobalSearchFragment", "showOrHidePanel: listMode=$listMode")
        viewModel?.loadState?.listModel?.value?.let { listMode1 ->
            if (listMode1 == 1) {
                filterController.hidePanel()
            }
        }
    }

    /**
     * Each file event reloads the search, but only while the search bar text is non-blank, so an
     * empty query never starts a search.
     */
    private fun startRefreshObserver() {
        val viewModel = viewModel ?: return
        viewModel.fileEvent.observe(this) {
            getSearchController()?.let { controller ->
                val query = controller.getSearchBar().getSearchText()
                if (!query.isNullOrBlank()) {
                    controller.reloadData()
                }
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.search_fragment

    /**
     * Request code 14 resumes a drive download with the first chosen path. Any other code goes to
     * the controller when it is a NormalFileOperateController.
     */
    fun fromSelectPathResult(requestCode: Int, path: List<String>?) {
        Log.d("GlobalSearchFragment", "fromSelectPathResult requestCode:$requestCode path: $path")
        getActivity()?.let { activity ->
            if (requestCode == 14) {
                realDownloadCloudFile(path?.getOrNull(0))
            } else {
                (mFileOperateController as? NormalFileOperateController)?.onSelectPathReturn(activity, requestCode, path)
            }
        }
        // Selection mode is cleared for every code except 5 and 10, which keep the selection; this
        // runs even without an activity.
        if (requestCode != 5 && requestCode != 10) {
            viewModel?.setSelectionMode(1)
        }
    }

    /**
     * The list uses a one-column grid with top padding 0, because the header offset is applied to
     * the root later in layoutFastScroller.
     */
    override fun initView(view: View) {
        mHeaderView = getSearchController()?.getHeaderView()
        mRootView = view.findViewById(R.id.root_view)
        mRecyclerViewFastScroller = view.findViewById(R.id.fastScroller)
        (view.findViewById<RecyclerView>(R.id.recycler_view) as FileManagerPercentWidthRecyclerView).apply {
            this.setNestedScrollingEnabled(true)
            this.setClipToPadding(false)
            val context = this.context
            this.setLayoutManager(FileGridLayoutManager(context, 1))
            val animator = FileItemAnimator()
            this.itemAnimator = animator
            animator.setSupportsChangeAnimations(false)
            // Fixed size lets adapter changes skip a full relayout of the RecyclerView itself.
            this.setHasFixedSize(true)
            this.setPadding(
                this.paddingLeft,
                0,
                this.paddingRight,
                this.resources.getDimensionPixelSize(CommonR.dimen.ftp_text_margin_bottom)
            )
            this.setOnTouchListener(this@GlobalSearchFragment)
            this.setOnGenericMotionListener(GenericMotionListener())
            this.setForceDarkAllowed(false)
            this.setPercentIndentEnabled(false)
            this@GlobalSearchFragment.fragmentRecyclerView = this
        }
        // Without a base activity, neither the fast scroller layout nor the adapter is set up.
        val workActivity = baseActivity ?: return
        // 初始化FastScroller
        mRecyclerViewFastScroller?.post {
            layoutFastScroller(workActivity)
        }
        // The adapter and drag helper are only created when a search host exists.
        getSearchController()?.let { filterHost ->
            filterController.setFilterData(filterHost.getFilterData())
            val adapter = GlobalSearchAdapter(workActivity, lifecycle, filterHost.getCategoryType()).apply {
                // Stable ids must be switched on before the adapter is attached, so this is done
                // inside apply, before the assignment below.
                this.setHasStableIds(true)
            }
            fragmentRecyclerView?.adapter = adapter
            this.mAdapter = adapter
            // Tapping the adapter's clickable item starts a deep search, but only on a
            // GlobalSearchActivity host.
            adapter.itemClickListener = View.OnClickListener {
                (workActivity as? GlobalSearchActivity)?.startDeepSearch()
            }
            fragmentRecyclerView?.let {
                // The activity's shared view pool is used only by a GlobalSearchActivity host;
                // other hosts keep a per-list pool.
                if (baseActivity is GlobalSearchActivity) {
                    it.setRecycledViewPool((baseActivity as GlobalSearchActivity).getSharedRecycledViewPool())
                }
                it.addItemDecoration(SearchItemDecoration(context = workActivity))
                this.mDragHelper = RecyclerViewDragHelper(it)
            }
        }
    }

    fun switchToNormalMode() {
        Log.i("GlobalSearchFragment", "switchToNormalMode")
        viewModel?.setSelectionMode(1)
    }

    /**
     * Updates the filter count, then shows the panel unless there is no host or the host disables
     * it.
     */
    fun applyFilterMode(newMode: Int) {
        filterController.updateFilterCount(newMode)
        val searchController = getSearchController()
        if (searchController != null && !searchController.isFilterPanelDisabled()) {
            showFilterPanel()
        }
    }

    /**
     * Bottom items are enabled only when something is selected and no drag is in progress; the
     * other two flags come from checks on the selected files.
     */
    fun showNavigationForMode() {
        val owner = (getActivity() as? ComponentActivity) ?: return
        // Runs on the main thread in the activity's lifecycle scope, so it is cancelled if the
        // activity is destroyed first.
        owner.lifecycle.coroutineScope.launch(Dispatchers.Main) {
            val fileList = viewModel?.getSelectedItems()
            val len = fileList?.size ?: 0
            (baseActivity as? INavigationToolActivity)?.setNavigateItemAble(
                len > 0 && !DragUtils.isDragInProgress,
                FileUtils2.hasFlaggedFile(fileList),
                AndroidDataHelper.containsAndroidDataPath(fileList),
            )
        }
    }

    /**
     * The filter panel is relaid out only while it is showing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.i("GlobalSearchFragment", "onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
        if (getActivity() != null && filterController.isPanelShowing()) {
            filterController.refreshPanelLayout()
        }
        // The full adapter rebind is deferred by 100 ms and posted on the list, so it runs through
        // the list's message queue.
        fragmentRecyclerView?.postDelayed({
            notifyAdapterChanged()
        }, 100L)
        (mFileOperateController as? NormalFileOperateController)?.onConfigurationChanged(newConfig)
    }

    /**
     * Passing null removes every pending callback and message on the handler, including the
     * delayed empty-page check.
     */
    override fun onDestroy() {
        Log.i("GlobalSearchFragment", "onDestroy this $this")
        mHandler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Returns true to consume without opening when there is no state, the mode is not 1, or the
     * click is too fast. Returns false for card items or an unknown key. Otherwise the file opens
     * from a coroutine.
     */
    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        val searchUIBean = viewModel?.selectionState?.value ?: return true
        if (isCardItemClicked(item)) {
            return false
        }
        if (searchUIBean.stateModel.listModel.value != 1) {
            return true
        }
        if (ClickUtils.isFastClick(101)) {
            return true
        }
        val itemDetailsSelectKey = item.selectionKey
        // The file is looked up by selection key; a missing key returns false.
        val baseFile = searchUIBean.keyMap[itemDetailsSelectKey] as BaseFileBean? ?: return false
        val uri = baseFile.localFileUri
        Log.d("GlobalSearchFragment", "onItemClick 1 baseFile=$baseFile, uri $uri")
        getActivity()?.let { validActivity ->
            val fileList = ArrayList<String>()
            // Ids are collected off the main thread only when the file has a media id. Otherwise
            // fileList reaches onFileClick empty. withContext makes the main-thread step run after
            // collection finishes.
            lifecycleScope.launch(Dispatchers.IO) {
                // Example: a sibling of localType 4 with size 0, or one that is a
                // SearchExtraFileBean, adds no id; only non-folder IdFileWrapper files with a
                // positive size do.
                if (OpenFileHelper.hasMediaId(baseFile)) {
                    viewModel?.selectionState?.value?.fileList?.filterIsInstance<BaseFileBean>()?.forEach { file ->
                        if (!file.isFolder() && file.localType == 4 && file.size > 0L) {
                            if (file !is SearchExtraFileBean && file !is SearchSubFileBean && file is IdFileWrapper) {
                                fileList.add(file.id.toString())
                            }
                        }
                    }
                    OpenFileHelper.trimMediaIds(baseFile, fileList)
                }
                withContext(Dispatchers.Main) {
                    mFileOperateController?.onFileClick(validActivity, baseFile, e, fileList)
                    // Files of localType 2 and SearchSpecialFileBean items are opened but not
                    // reported.
                    if (baseFile.localType != 2 && baseFile !is SearchSpecialFileBean) {
                        OptimizeStatisticsUtil.reportClickSearchResultFileType(baseFile, getCategory())
                    }
                }
            }
        }
        return true
    }

    /**
     * Null or fast-clicked items return false; any other id returns true, even if it matches no
     * branch.
     */
    fun onMenuItemSelected(item: MenuItem?): Boolean {
        if (item == null || ClickUtils.isFastClick(101)) {
            return false
        }
        // Cancel only leaves selection mode when it is in mode 2; in any other mode the item is
        // consumed with no effect.
        when (item.itemId) {
            android.R.id.home -> {
                baseActivity?.finish()
            }
            R.id.action_select_all -> {
                viewModel?.selectAll()
            }
            CommonR.id.action_select_cancel -> {
                if (viewModel?.loadState?.listModel?.value == 2) {
                    viewModel?.setSelectionMode(1)
                }
            }
        }
        return true
    }

    /**
     * Order matters: drive files first, then remote files, and only then the normal controller;
     * any other controller type gives false.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (ClickUtils.isFastClick(101)) {
            return false
        }
        val activity = getActivity() ?: return false
        val select = viewModel?.getSelectedItems()
        if (handleDriveFileSelect(activity, item, select)) {
            Log.d("GlobalSearchFragment", "onNavigationItemSelected select drive file")
            return true
        } else if (handleRemoteFileSelect(activity, item, select)) {
            Log.d("GlobalSearchFragment", "onNavigationItemSelected select remote file")
            return true
        }
        return (mFileOperateController as? NormalFileOperateController)?.onNavigationItemSelected(activity, item) ?: false
    }

    /**
     * A non-empty list first gets the keyboard hidden. Later resumes reload data and filters
     * unless a tab was just switched or the last load was within 1000 ms.
     */
    override fun onResume() {
        super.onResume()
        val adapter = this.mAdapter
        if (adapter != null && adapter.itemCount > 0) {
            this.refreshSearchData()
        }
        Log.d("GlobalSearchFragment", "onResume isAfterTabSelectedFlag $mIsAfterTabSelected")
        // The first resume returns here without clearing mIsAfterTabSelected, so the flag still
        // applies to the next resume.
        if (mIsFirstResume) {
            mIsFirstResume = false
            return
        }
        // mLastLoadTime is only set in onResumeLoadData; for example, a load at 5000 ms and a
        // resume at 5600 ms gives 600, which is not over 1000, so only the empty page is checked.
        if (!mIsAfterTabSelected && SystemClock.elapsedRealtime() - mLastLoadTime > 1000) {
            Log.i("GlobalSearchFragment", "onResume reloadData")
            getSearchController()?.reloadData()
            filterController.reloadFilter()
        } else {
            checkNeedShowEmptyView()
        }
        mIsAfterTabSelected = false
    }

    override fun onResumeLoadData() {
        Log.i("GlobalSearchFragment", "onResumeLoadData")
        mLastLoadTime = SystemClock.elapsedRealtime()
        getSearchController()?.reloadData()
    }

    /**
     * A finger down on the list hides the keyboard; returning false lets the list still handle the
     * touch.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            this.refreshSearchData()
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.i("GlobalSearchFragment", "onViewCreated this $this")
        super.onViewCreated(view, savedInstanceState)
        // Posted so the previous search state is restored after the view has been created and
        // attached.
        view.post { restoreLastState() }
    }

    /**
     * An open filter panel consumes back first; otherwise the view model decides, and no view
     * model means the host handles back.
     */
    override fun pressBack(): Boolean {
        if (filterController.isPanelShowing()) {
            filterController.hidePanel()
            return true
        }
        return viewModel?.tryResetLoadState() ?: false
    }

    /**
     * 将列表的触摸等交互交由搜索宿主处理
     */
    private fun refreshSearchData() {
        // Only asks the host to hide the soft keyboard; no data is reloaded here.
        getSearchController()?.hideSoftInput()
    }

    /**
     * Resolves the item through the adapter position, so a card item is detected before
     * onItemClick opens anything.
     */
    fun isCardItemClicked(details: ItemDetailsLookup.ItemDetails<Int>): Boolean {
        val isCard = getClickedItem(details) is SearchCardBean
        Log.i("GlobalSearchFragment", "checkClickCard result $isCard")
        return isCard
    }

    /**
     * Posted on the list, so no observer is registered when there is no list.
     */
    override fun startObserve() {
        fragmentRecyclerView?.post { observeUiState() }
    }

    private fun observeUiState() {
        // The post may run after the fragment was removed, so nothing is observed unless it is
        // still added.
        if (isAdded) {
            observeSelectModel()
            startRefreshObserver()
            startUIDataStateObserver()
        }
    }

    private fun observeSelectModel() {
        val viewModel = viewModel ?: return
        // The observer keeps a reference to this fragment and does nothing until the load state is
        // initialised.
        viewModel.getModeLiveData().observe(this, SelectModeObserver(viewModel, this))
    }

    /**
     * On each emission, the active tab updates navigation, the tab listener and the filter
     * enabling. Every tab then updates its empty page, filter count and adapter data.
     */
    private fun startUIDataStateObserver() {
        val viewModel = viewModel ?: return
        viewModel.selectionState.observe(this) { uiModel ->
            Log.d(
                "GlobalSearchFragment",
                "category ${getCategory()} \$ startUIDataStateObserver: total=${uiModel.fileList.size}" +
                    ",select=${uiModel.selectedList.size}, keyword=${uiModel.keyWord}"
            )
            val isSelectMode = uiModel.stateModel.listModel.value == 2
            if (isCurrentFragmentActive()) {
                Log.i("GlobalSearchFragment", "startUIDataStateObserver category ${getCategory()} selectModel $isSelectMode")
                if (isSelectMode) {
                    showNavigation(true)
                    mTabListener?.let { listener ->
                        val selectedCount = viewModel.selectionState.value?.selectedList?.size ?: 0
                        listener.onSelectionChanged(false, viewModel.getRealFileSize(), selectedCount, viewModel.getSelectedItems())
                    }
                } else {
                    mTabListener?.onSelectModeChanged(false, false)
                }
                filterController.setFilterEnabled(!isSelectMode)
                // When selection mode is left with no files, writing 1 directly ends it, since
                // nothing is left to select.
                if (uiModel.fileList.isEmpty() && isSelectMode) {
                    viewModel.loadState.listModel.value = 1
                }
            }
            checkNeedShowEmptyView()
            applyFilterMode(viewModel.getSelectedCountLimit())
            // setData takes an ArrayList, so a fileList of any other List type is not pushed to
            // the adapter.
            if (uiModel.fileList is ArrayList<*>) {
                adapter?.let {
                    it.selectAllFlag = this.viewModel?.remoteSelectionState
                    it.searchKey = uiModel.keyWord
                    @Suppress("UNCHECKED_CAST")
                    it.setData(uiModel.fileList as ArrayList<BaseFileBean>, uiModel.selectedList)
                }
            }
        }
    }

    /**
     * 检查需要展示搜索结果还是空页面
     */
    fun checkNeedShowEmptyView() {
        val viewModel = viewModel ?: return
        val searchViewModel = getSearchController()?.getSearchViewModel()
        val loading = searchViewModel?.isSearchLoading() ?: false
        Log.d("GlobalSearchFragment", "checkNeedShowEmptyView is loading:$loading")
        val list = viewModel.selectionState.value?.fileList
        // Items or an ongoing search show the list; an empty, idle list waits 30 ms and checks
        // again, so a result arriving in that window never flashes the empty page.
        if (!list.isNullOrEmpty() || loading) {
            getMFileEmptyController().hideFileEmptyView()
            mRecyclerViewFastScroller?.visibility = View.VISIBLE
        } else {
            // The fast scroller is hidden at once, but the empty page is only shown if the list is
            // still empty when this runs.
            mHandler?.postDelayed({
                val fileList = viewModel.selectionState.value?.fileList
                if (fileList.isNullOrEmpty()) {
                    // A clickable deep-search link is offered only if deep search is allowed, this
                    // key differs from the last deep-search key, and the host is a
                    // GlobalSearchActivity; otherwise the text is plain.
                    val emptyTips: CharSequence = if (searchViewModel != null && searchViewModel.isDeepSearchAllowed()
                        && viewModel.searchKey != searchViewModel.deepSearchResult?.key
                        && baseActivity is GlobalSearchActivity
                    ) {
                        AndroidDataHelper.buildClickableMessage(
                            baseActivity!!,
                            CommonR.string.search_empty_deep_search_tips_1,
                            CommonR.string.deep_search
                        ) {
                            (baseActivity as? GlobalSearchActivity)?.startDeepSearch()
                        }
                    } else {
                        MyApplication.appContext.resources.getString(CommonR.string.no_search_results)
                    }
                    mRootView?.let { root ->
                        // 若最后一个子View是筛选栏，空页面插入到它之前
                        val index = if (root.childCount > 0
                            && root.getChildAt(root.childCount - 1).id == R.id.search_filter_root_layout
                        ) {
                            // Index of the filter bar, so the empty page is placed before it; -1
                            // is passed when the filter bar is not the last child.
                            root.childCount - 1
                        } else {
                            -1
                        }
                        baseActivity?.let { activity ->
                            getMFileEmptyController().showTitleState(activity, root, "empty_search.json", emptyTips, index)
                        }
                    }
                }
            }, 30L)
            mRecyclerViewFastScroller?.visibility = View.INVISIBLE
        }
    }

    /**
     * The view model is keyed by the category string, so each category gets its own instance
     * within this fragment's store.
     */
    override fun createViewModel(): GlobalSearchFragmentViewModel {
        // Bundle.getInt returns 0 for a missing key, so Int.MIN_VALUE only results from null
        // arguments.
        mCategory = arguments?.getInt("CATEGORY_TYPE") ?: Int.MIN_VALUE
        val searchController = getSearchController()
        val category = searchController?.getCategoryType()

        // Host category 1001 selects the extended view model; any other value, including null for
        // no host, selects the normal one.
        val viewModel = if (category != 1001) {
            ViewModelProvider(this).get(
                mCategory.toString(),
                GlobalSearchNormalViewModel::class.java
            )
        } else {
            ViewModelProvider(this).get(
                mCategory.toString(),
                GlobalSearchExtendViewModel::class.java
            )
        }
        // Gives the view model a callback that reloads through the host, plus this tab's category.
        viewModel.configure({ getSearchController()?.reloadData() }, mCategory)
        val fileOperateListener = NormalFileOperateListener(viewModel)
        var fileOperateController: IFileOperate? = null
        // Non-1001 hosts get a NormalFileOperateController built with 2054 for that category and
        // 1002 otherwise, with the view model as interceptor.
        if (category != 1001) {
            val controller = if (category != 2054) {
                NormalFileOperateController(lifecycle, 1002, viewModel)
            } else {
                NormalFileOperateController(lifecycle, 2054, viewModel)
            }
            controller.setInterceptor(viewModel)
            controller.setResultListener(fileOperateListener)
            controller.setIsFromSearch(true)
            fileOperateController = controller
        } else {
            // For 1001 the controller comes from an injected factory; if none is injected,
            // mFileOperateController stays null and clicks open nothing.
            Injector.injectFactory<IFileOperateFactory>()?.bindLifecycle(lifecycle, viewModel)?.let {
                it.addInterceptor(viewModel)
                it.addSelectionListener(fileOperateListener)
                fileOperateController = it
            }
        }
        mFileOperateController = fileOperateController
        return viewModel
    }

    /**
     * Applies mode changes in a fixed order: list layout, bar and navigation, filter enabling,
     * then the stored list mode.
     */
    private class SelectModeObserver(
        private val model: GlobalSearchFragmentViewModel,
        private val fragment: GlobalSearchFragment
    ) : Observer<Int> {
        override fun onChanged(listMode: Int) {
            // Ignores emissions before the load state is initialised and for tabs that are not
            // currently shown.
            if (!model.loadState.isInitState || !fragment.isCurrentFragmentActive()) {
                return
            }
            Log.d("GlobalSearchFragment", "startListSelectModeObserver: mListModel=$listMode")
            val isSelectMode = listMode == 2
            fragment.updateListLayout(isSelectMode)
            fragment.setBarSelectModel(isSelectMode)
            fragment.filterController.setFilterEnabled(!isSelectMode)
            fragment.setListMode(listMode)
        }
    }

    /**
     * First step of a drive download: folders and unsupported formats get a toast and stop here.
     * Otherwise a path dialog opens at downloadPath with request 14, and the answer returns
     * through fromSelectPathResult.
     */
    fun downloadCloudFile(activity: ComponentActivity, bean: DriveFileWrapper) {
        Log.d("GlobalSearchFragment", "downloadCloudFile $bean")
        if (bean.isFolder()) {
            Log.d("GlobalSearchFragment", "downloadCloudFile -> selected file is folder, not support download.")
            ToastUtils.showShortToast(CommonR.string.download_folder_not_supported)
            return
        }
        // A file that fails the format check is not downloaded.
        if (!bean.isNotTencentDoc()) {
            Log.d("GlobalSearchFragment", "downloadCloudFile -> selected file format not support download.")
            ToastUtils.showShortToast(CommonR.string.download_format_not_supported)
            return
        }
        OptimizeStatisticsUtil.reportMenuDownloadDrive("", listOf(bean), true)
        // The dialog only opens when the activity implements ActivityResultHandler; otherwise the
        // download silently ends after the report.
        if (activity is ActivityResultHandler) {
            activity.showSelectPathDialog(14, downloadPath)
        }
    }

    /**
     * Reads the adapter item at the clicked position; the result is null when there is no adapter.
     */
    fun getClickedItem(details: ItemDetailsLookup.ItemDetails<Int>): BaseFileBean? {
        val position = details.position
        val item = mAdapter?.getItem(position) as BaseFileBean?
        Log.i("GlobalSearchFragment", "getClickItemBean positin $position, bean $item")
        return item
    }

    /**
     * Reports the panel state that pressBack also checks.
     */
    fun isFilterShowing(): Boolean {
        return filterController.isPanelShowing()
    }
}
