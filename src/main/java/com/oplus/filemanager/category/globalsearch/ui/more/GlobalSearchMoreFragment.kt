/*
 * Shows the full result list of one search category inside GlobalSearchMoreActivity, with pull-up
 * load-more through BounceLayout, a filter panel, an empty-state view and a selection (edit) mode
 * that drives the activity's bottom navigation. The activity pushes results and filters in through
 * setSearchFilter and applySelectedFilters, which forward them to the view model.
 * startUIDataStateObserver watches selectionState and feeds the adapter, the empty view, the
 * bounce reset and the filter count. A second observer turns loadState.model changes (1 normal, 2
 * edit) into padding, toolbar and filter-enable changes. Item clicks and menu items end in the
 * NormalFileOperateController built in createViewModel, so createViewModel must run before
 * initData and any click.
 */
package com.oplus.filemanager.category.globalsearch.ui.more

import android.content.res.Configuration
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.category.globalsearch.GlobalSearchDimens
import com.oplus.filemanager.category.globalsearch.GlobalSearchLayouts
import com.oplus.filemanager.category.globalsearch.GlobalSearchViewIds
import com.oplus.filemanager.category.globalsearch.adapter.GlobalSearchAdapter
import com.oplus.filemanager.category.globalsearch.adapter.SearchSpaceItemDecoration
import com.oplus.filemanager.category.globalsearch.bean.SearchDfmFileWrapper
import com.oplus.filemanager.category.globalsearch.bean.SearchLabelBean
import com.oplus.filemanager.category.globalsearch.controller.FilterListener
import com.oplus.filemanager.category.globalsearch.controller.GlobalSearchFilterController
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterItem
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchFragmentViewModel
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchNormalViewModel
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchViewModel
import com.oplus.filemanager.category.globalsearch.view.refresh.BounceLayout
import com.oplus.filemanager.interfaze.touchshare.TouchShareFragmentSupplier
import com.oplus.filemanager.interfaze.touchshare.TouchShareSupplier
import app.base.BaseFileBean
import app.base.DriveFileWrapper
import app.base.MediaFileBean
import androidx.recyclerview.widget.DefaultItemAnimator as NoChangeItemAnimator
import app.base.PercentWidthSelectionFragment
import app.base.RecallFileBean
import app.base.RemoteFileBean
import app.loader.ActivityResultHandler
import app.loader.BackPressHandler
import app.navigation.NavigationGate
import app.navigation.NavigationItemController
import app.scroll.BounceCallBack as BounceCallback
import app.refresh.PullUpRefreshFooter
import app.refresh.ViewScrollChecker
import search.menu.SearchMenuEnabler
import ui.hooks.ActivityHook
import cloud2.CloudDriveNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GlobalSearchMoreFragment : PercentWidthSelectionFragment<GlobalSearchFragmentViewModel>(), BackPressHandler,
    NavigationBarView.OnNavigationItemSelectedListener {
    /**
     * Starts at 2055 and is replaced in createViewModel by the CATEGORY_TYPE argument. It decides
     * whether load-more stays enabled and whether the adapter's select-all flag is set, and it is
     * passed to the filter panel, touch share and click statistics.
     */
    private var categoryType = 2055
    // 1：普通模式，2：编辑模式
    private var listMode = 1
    /**
     * Assigned in initView only when mActivity is non-null; while it is null, the data, rename and
     * choice-mode updates below do nothing.
     */
    private var adapter: GlobalSearchAdapter? = null
    private var bounceLayout: BounceLayout? = null
    val filterController: GlobalSearchFilterController by lazy { GlobalSearchFilterController(lifecycle) }
    private val fileEmptyController: FileEmptyController by lazy { FileEmptyController(lifecycle) }
    private var pullDownRefreshRoot: FrameLayout? = null
    /**
     * Holds the NormalFileOperateController created in createViewModel under the ActivityHook
     * type; it is cast back where path-selection results and configuration changes need that
     * class's own methods.
     */
    private var operateController: ActivityHook? = null
    /**
     * Runs the delayed empty-view recheck and the delayed bounce reset on the main thread.
     */
    private var mainHandler: Handler? = Handler(Looper.getMainLooper())

    /**
     * Passed to the activity's setMenuEnable while in select mode; the lambda reads the view
     * model's selected items each time it is called, so it reflects the selection at that moment
     * rather than a saved copy.
     */
    private var cloudFileListProvider: NavigationGate = SearchMenuEnabler {
        getCurrentViewModel()?.getSelectedItems()
    }

    companion object {
        private const val TAG = "GlobalSearchMoreFragment"

        /**
         * Computed once on first access and shared by all instances; used as the starting folder
         * of the download path dialog.
         */
        val downloadPath: String by lazy {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
        }

        /**
         * The category is stored under CATEGORY_TYPE and read back in createViewModel with 2055 as
         * the fallback.
         */
        fun newInstance(categoryType: Int, searchWord: String): GlobalSearchMoreFragment {
            val fragment = GlobalSearchMoreFragment()
            val bundle = Bundle()
            bundle.putInt("CATEGORY_TYPE", categoryType)
            bundle.putString("search_word", searchWord)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Gets the view model under the TAG key, so repeated calls for this fragment return the same
     * instance. Configures it with a callback that reloads through the activity. Then builds the
     * operate controller with the view model as interceptor and as the source of the result
     * listener. Setting operateController here is a side effect that initData and the click
     * handlers depend on.
     */
    override fun createViewModel(): GlobalSearchFragmentViewModel {
        categoryType = arguments?.getInt("CATEGORY_TYPE", 2055) ?: 2055
        val viewModel = ViewModelProvider(this).get(TAG, GlobalSearchNormalViewModel::class.java)
        viewModel.configure({
            (mActivity as? GlobalSearchMoreActivity)?.reloadData()
        }, Int.MIN_VALUE, categoryType, true)
        val listener = FileOperatorListenerImpl(viewModel)
        val controller = NormalFileOperateController(lifecycle, 1002, viewModel)
        controller.setInterceptor(viewModel)
        controller.setResultListener(listener)
        controller.setIsFromSearch(true)
        operateController = controller
        return viewModel
    }

    override fun getTagId(): Int {
        return 1002
    }

    /**
     * Ignores null and an unchanged value; only a real mode change resets the activity's search
     * popups.
     */
    fun setListMode(listModel: Int?) {
        if (listModel != null && listModel != listMode) {
            listMode = listModel
            dismissPopups()
        }
    }

    /**
     * Binds a scroll checker to the recycler view and puts the pull-up footer into
     * pullDownRefreshRoot, so it needs both views from initView. The forwarding helper always
     * returns true. Load-more is turned off unless the category is 2056 or 1010000; with the
     * default 2055 it is off from the start.
     */
    fun initBounceLayout() {
        bounceLayout?.let { bounceLayout ->
            val scrollChecker = ViewScrollChecker()
            bounceLayout.bind(scrollChecker, getRecyclerView())
            val context = bounceLayout.context
            bounceLayout.attachFooter(PullUpRefreshFooter(context), pullDownRefreshRoot)
            bounceLayout.setEventForwardingHelper { _, _, _, _ ->
                true
            }
            if (categoryType != 2056 && categoryType != 1010000) {
                bounceLayout.setDisableLoadMore(true)
            }
            // On each pull-up, only an explicit false from the activity view model's canLoadMore
            // disables further load-more and ends the refresh 100 ms later; a null result (no
            // activity or view model) leaves the layout untouched.
            bounceLayout.setBounceCallBack(object : BounceCallback {
                override fun onBounce() {
                    FileLogger.d(TAG, "startRefresh")
                    val load = (mActivity as? GlobalSearchMoreActivity)?.getViewModel()?.canLoadMore()
                    FileLogger.d(TAG, "startRefresh load $load")
                    if (load == false) {
                        bounceLayout.setDisableLoadMore(true)
                        mainHandler?.postDelayed( {
                            this@GlobalSearchMoreFragment.resetBounce()
                        }, 100)
                    }
                }
            })
        }
    }

    /**
     * Registers touch sharing with the category, activity, view model and operate controller;
     * operateController is non-null here only because createViewModel has already run.
     */
    override fun initData(savedInstanceState: Bundle?) {
        TouchShareSupplier.attach(
            this,
            TouchShareFragmentSupplier(
                categoryType,
                baseActivity,
                getCurrentViewModel(),
                operateController
            )
        )
    }

    /**
     * Runs from the post in initView, after the root view has been padded below the app bar. When
     * a panel is added, the bounce layout gets a BELOW rule so the list starts under it, and the
     * panel's recycler view (looked up from its root view) is handed to the controller. The panel
     * starts hidden. Filter changes and reloaded filter lists go to the activity, and clearing
     * resets popups and toggles the panel.
     */
    fun initFilterPanel() {
        val mActivity = mActivity ?: return
        val panel =
            filterController.addFilterView(mActivity, rootView, categoryType)
        if (panel != null) {
            val rlpLayout = bounceLayout?.layoutParams
            (rlpLayout as? RelativeLayout.LayoutParams)?.addRule(
                RelativeLayout.BELOW,
                panel.id
            )
            val recyclerView =
                panel.rootView?.findViewById<RecyclerView>(GlobalSearchViewIds.recycler_view)
            if (recyclerView != null) {
                filterController.attachRecyclerView(recyclerView)
            }
        }
        filterController.hidePanel()
        filterController.setFilterListener(object : FilterListener {
            override fun onFilterChanged(item: FilterItem) {
                FileLogger.d(TAG, "onFilterClick: ${item.desc}")
                (mActivity as? GlobalSearchMoreActivity)?.applyFilter(item)
            }

            override fun onFilterCleared() {
                FileLogger.d(TAG, "onChangeFilterPanel")
                dismissPopups()
                showOrHidePanel()
            }

            override fun onFilteredListLoaded(itemList: List<FilterItem>) {
                FileLogger.d(TAG, "onFileterItemRemoved: $itemList")
                (mActivity as? GlobalSearchMoreActivity)?.updateItemList(itemList)
            }
        })
    }

    /**
     * Toggles the panel only in normal mode (model 1); in edit mode, or while the model is still
     * null, nothing happens.
     */
    fun showOrHidePanel() {
        val mListModel = getCurrentViewModel()?.loadState?.model?.value
        FileLogger.d(TAG, "showOrHidePanel: listMode=$mListModel")
        getCurrentViewModel()?.loadState?.let { loadState ->
            if (loadState.model.value == 1) {
                filterController.showOrHideFilterPanel()
            }
        }
    }

    /**
     * When the list is empty and the activity is not loading, it waits 30 ms and checks the list
     * again before showing anything. A non-empty list, or an ongoing load, hides the empty view at
     * once.
     */
    private fun checkNeedShowEmptyView() {
        val viewModel = getCurrentViewModel() ?: return

        val fragmentActivity = mActivity as? GlobalSearchMoreActivity
        val activityViewModel = fragmentActivity?.getViewModel()

        val loading = activityViewModel?.isLoading() ?: false
        FileLogger.d(TAG, "checkNeedShowEmptyView loading: $loading")
        val data = viewModel.selectionState.value?.fileList
        if (data.isNullOrEmpty() && !loading) {
            mainHandler?.postDelayed( {
                val newData = viewModel.selectionState.value?.fileList
                if (newData.isNullOrEmpty()) {
                    // The clickable deep-search tip is used only when Android data access is
                    // allowed and this view model's searchKey differs from the key of the
                    // activity's search cache; every other case shows the plain no-results text.
                    val emptyText = if (AndroidDataHelper.isAndroidDataAccessAllowed() == true) {
                        if (viewModel.searchKey != activityViewModel?.getSearchCache()?.key) {
                            AndroidDataHelper.buildClickableMessage(mActivity!!,
                                FileManagerStringIds.search_empty_deep_search_tips_1, FileManagerStringIds.deep_search
                            ) {
                                (mActivity as? GlobalSearchMoreActivity)?.startDeepSearch()
                            }
                        } else {
                            MyApplication.getContext().resources
                                .getString(FileManagerStringIds.no_search_results)
                        }
                    } else {
                        MyApplication.getContext().resources
                            .getString(FileManagerStringIds.no_search_results)
                    }
                    val rootView = rootView
                    if (rootView != null) {
                        // Stays -1 unless the root's last child is the filter root layout; for
                        // example, with 3 children and the filter layout last, position becomes 2
                        // and is passed to showTitleState.
                        var position = -1
                        // 存在filter布局 且为EmptyView为根布局的最后一个子布局
                        if (rootView.childCount > 0 && rootView.getChildAt(
                                rootView.childCount - 1
                            ).id == GlobalSearchViewIds.search_filter_root_layout
                        ) {
                            position = rootView.childCount - 1
                        }
                        baseActivity?.let {
                            fileEmptyController.showTitleState(
                                it,
                                rootView, "empty_search.json", emptyText, position
                            )
                        }
                    }
                }
            }, 30)
        } else {
            fileEmptyController.hideFileEmptyView()
        }
    }

    /**
     * Hides the empty view, clears the filter state and forces normal mode whenever the model is
     * anything but 1, including null.
     */
    fun resetSearchState() {
        fileEmptyController.hideFileEmptyView()
        filterController.updateFilterState(false)
        getCurrentViewModel()?.let { viewModel ->
            val model = viewModel.loadState.model.value
            if (model == null || model != 1) {
                viewModel.setSelectionMode(1)
            }
        }
    }

    override fun getLayoutResId(): Int {
        return GlobalSearchLayouts.fragment_global_search_more
    }

    /**
     * title falls back to the result's own title, and becomes null when searchResult is null.
     */
    fun setSearchFilter(searchResult: GlobalSearchViewModel.GlobalSearchResult?, title: String? = searchResult?.title) {
        getCurrentViewModel()?.onSearchDataUpdate(searchResult, title)
    }

    /**
     * Updates the panel UI first and then the view model; reload defaults to true, so callers must
     * pass false to update the selection without reloading.
     */
    fun applySelectedFilters(select: ArrayMap<Int, FilterItem>, reload: Boolean = true) {
        filterController.updateSelectedFilter(select)
        getCurrentViewModel()?.onFilterSelectUpdate(select, reload)
    }

    /** The navigation bar's items follow the selection of the new results. */
    fun refreshNavigator() {
        val navigation = mActivity as? NavigationItemController ?: return
        getCurrentViewModel()?.updateNavigation(navigation)
    }

    fun hideFilterPanel() {
        filterController.hidePanel()
    }

    /**
     * Ends the footer's refresh animation; called after every selectionState update and 100 ms
     * after load-more turns out to be exhausted.
     */
    fun resetBounce() {
        bounceLayout?.onRefreshCompleted()
    }

    /**
     * 编辑模式切换：更新适配器选择状态及列表底部间距
     */
    private fun updateListLayout(isSelectMode: Boolean) {
        adapter?.let {
            it.switchChoiceMode(isSelectMode)
            it.markChoiceAnimator(isSelectMode)
        }
        val recyclerView = getRecyclerView() ?: return
        // In edit mode the bottom padding comes from the navigation tool view so the last item can
        // scroll clear of it; in normal mode a fixed dimension is used, matching what
        // initRecyclerView sets.
        val signleSelectViewPading: Int
        val context = MyApplication.getAppContext()
        val resources = context.resources
        signleSelectViewPading = if (isSelectMode) {
            val bottomNavigationView: View? = mActivity?.findViewById(GlobalSearchViewIds.navigation_tool)
            ViewUtils2.getListBottomPadding(recyclerView, bottomNavigationView)
        } else {
            resources.getDimensionPixelSize(DimenResources.ftp_text_margin_bottom)
        }
        recyclerView.setPadding(
            recyclerView.paddingLeft,
            recyclerView.paddingTop, recyclerView.paddingRight, signleSelectViewPading
        )
        // The fading edge length is only set when entering edit mode and is not changed again on
        // leaving it.
        if (isSelectMode) {
            //编辑模式下，底部控件出现，需要增加对应padding值使得顶部和底部出现限定边界（避免直接在下方底部控件后被遮挡）
            val fadingEdgeHeight = resources.getDimensionPixelSize(DimenResources.list_fading_edge_height)
            recyclerView.setFadingEdgeLength(fadingEdgeHeight)
        }
    }

    private fun startListSelectModeObserver() {
        // Changes are ignored until loadState.isInitState is true. Model 2 means edit mode, and
        // any other value means normal mode. setListMode runs last, so popups are reset only after
        // the list, toolbar and filter have switched.
        getCurrentViewModel()?.loadState?.model?.observe(this) { model ->
            if (!getCurrentViewModel()!!.loadState.isInitState) {
                return@observe
            }
            FileLogger.d(TAG, "startListSelectModeObserver: mListModel=$model")
            val isSelectMode = model == 2
            updateListLayout(isSelectMode)
            updateSelectModeBar(isSelectMode)
            filterController.setFilterEnabled(!isSelectMode)
            setListMode(model as? Int)
        }
    }

    /**
     * Reloads through the activity; also used after the cloud download dialog reports result code
     * -1000 or 101.
     */
    override fun onResumeLoadData() {
        (mActivity as? GlobalSearchMoreActivity)?.reloadData()
    }

    //重命名
    private fun renameCloudFile(activity: ComponentActivity, file: DriveFileWrapper) {
        // The sign-in dialog callback gets a Pair; on result code -1000 it leaves edit mode and
        // renames the row in the adapter, using the pair's second value as the new name.
        FileLogger.d(TAG, "renameCloudFile $file")
        val cloudDriveNavigator = Injector.injectFactory<CloudDriveNavigator>()
        cloudDriveNavigator?.showSignInDialog(activity, file) {
            it as Pair<*, *>
            if (it.first as Int == -1000) {
                getCurrentViewModel()?.setSelectionMode(1)
                adapter?.renameFile(file, it.second as String)
            }
        }
    }

    /**
     * Reached from fromSelectPathResult with the first chosen folder, or null when none was
     * chosen. It stops when containsSearchItem reports the selection as local. Every selected item
     * is cast to DriveFileWrapper, but only the first one is passed to the download dialog.
     */
    private fun realDownloadCloudFile(targetPath: String?) {
        val activity = getActivity() ?: return
        if (targetPath == null) {
            FileLogger.w(TAG, "realDownloadCloudFile targetPath is null")
            return
        }
        val selectFile = getCurrentViewModel()?.getSelectedItems()
        if (selectFile != null) {
            val localFile = getCurrentViewModel()?.containsSearchItem(selectFile) ?: false
            FileLogger.d(TAG, "realDownloadCloudFile select localFile: $localFile")
            if (localFile) {
                FileLogger.w(TAG, "realDownloadCloudFile local file don't need download")
                return
            }
            val driveList = ArrayList<DriveFileWrapper>(selectFile.size)
            for (file in selectFile) {
                driveList.add(file as DriveFileWrapper)
            }
            val cloudDriveNavigator = Injector.injectFactory<CloudDriveNavigator>()
            cloudDriveNavigator?.showCloudDialog(
                activity,
                driveList[0],
                targetPath
            ) { r ->
                if (r == -1000 || r == 101) {
                    // 下载列表需要更新
                    onResumeLoadData()
                }
            }
        }
    }

    /**
     * Rejects folders, and files for which isNotTencentDoc() returns false, with a toast.
     * Otherwise it opens the path picker with request code 14 starting at the Downloads folder;
     * the picked path comes back through fromSelectPathResult.
     */
    private fun downloadCloudFile(activity: ComponentActivity, file: DriveFileWrapper) {
        FileLogger.d(TAG, "downloadCloudFile $file")
        if (file.isFolder()) {
            FileLogger.d(TAG, "downloadCloudFile -> selected file is folder, not support download.")
            ToastUtils.showShortToast(FileManagerStringIds.download_folder_not_supported)
            return
        }
        if (!file.isNotTencentDoc()) {
            FileLogger.d(TAG, "downloadCloudFile -> selected file format not support download.")
            ToastUtils.showShortToast(FileManagerStringIds.download_format_not_supported)
            return
        }
        if (activity is ActivityResultHandler) {
            activity.showSelectPathDialog(14, downloadPath)
        }
    }

    /**
     * Routes the picked paths while the fragment is attached. Afterwards it leaves edit mode for
     * every request code except 5 and 10, even when the activity is gone.
     */
    fun fromSelectPathResult(requestCode: Int, paths: List<String>?) {
        FileLogger.d(TAG, "fromSelectPathResult requestCode:$requestCode path: $paths")
        activity?.let {
            // 14：选择下载目录的请求码
            if (requestCode == 14) {
                realDownloadCloudFile(paths?.getOrNull(0))
            } else {
                (operateController as? NormalFileOperateController)?.onSelectPathReturn(it, requestCode, paths)
            }
        }
        // Codes 5 and 10 keep the current selection mode; all other codes, including 14 for
        // downloads, return the list to normal mode.
        if (requestCode != 5 && requestCode != 10) {
            getCurrentViewModel()?.setSelectionMode(1)
        }
    }

    /**
     * Views are looked up before initBounceLayout and initRecyclerView, because both read
     * recyclerView and pullDownRefreshRoot. adjustBounceDistance runs after the footer is
     * attached. The adapter is created only when mActivity is non-null.
     */
    override fun initView(view: View) {
        appBarLayout = mActivity?.findViewById(GlobalSearchViewIds.appbar_layout)
        rootView = view.findViewById(GlobalSearchViewIds.root_view)
        bounceLayout = view.findViewById(GlobalSearchViewIds.bounce_layout)
        pullDownRefreshRoot = view.findViewById(GlobalSearchViewIds.pull_down_refresh_root)
        recyclerView = view.findViewById(GlobalSearchViewIds.recycler_view)
        initBounceLayout()
        initRecyclerView()
        adjustBounceDistance()

        val mActivity = mActivity
        if (mActivity != null) {
            // 需要对齐搜索栏，故在布局加载完成后进行
            bounceLayout?.post {
                // The app bar height is read inside the post so the layout has already been
                // measured; for example, a 120 px bar gives the root a 120 px top padding.
                rootView?.setPadding(0, appBarLayout?.height ?: 0, 0, 0)
                initFilterPanel()
            }
            val adapter = GlobalSearchAdapter(mActivity, lifecycle, 1002)
            adapter.setHasStableIds(true)
            // Select-all is flagged only for category 1010000.
            adapter.selectAllFlag = 1010000 == categoryType
            getRecyclerView()?.adapter = adapter
            // The listener answers the deep-search tip row.
            adapter.itemClickListener = View.OnClickListener {
                (mActivity as? GlobalSearchMoreActivity)?.startDeepSearch()
            }
            this.adapter = adapter
        }
    }

    /**
     * Uses a one-column FileGridLayoutManager and turns off change animations, so rows refreshed
     * through setData don't cross-fade. clipToPadding is false, so rows scroll into the bottom
     * padding area.
     */
    fun initRecyclerView() {
        val recyclerView = getRecyclerView()
        if (recyclerView != null) {
            recyclerView.isNestedScrollingEnabled = true
            recyclerView.clipToPadding = false
            recyclerView.layoutManager = FileGridLayoutManager(recyclerView.context, 1)
            val itemAnimator = NoChangeItemAnimator()
            recyclerView.itemAnimator = itemAnimator
            itemAnimator.supportsChangeAnimations = false
            recyclerView.addItemDecoration(SearchSpaceItemDecoration(context = mActivity!!))
            recyclerView.setHasFixedSize(true)
            recyclerView.setPadding(
                recyclerView.paddingLeft, 0, recyclerView.paddingRight,
                recyclerView.resources.getDimensionPixelSize(DimenResources.ftp_text_margin_bottom)
            )
            recyclerView.setForceDarkAllowed(false)
            // Returning false leaves scrolling and selection to the recycler view; ACTION_DOWN
            // only resets the activity's search popups.
            recyclerView.setOnTouchListener { _, event ->
                if (event != null && event.actionMasked == MotionEvent.ACTION_DOWN) {
                    dismissPopups()
                }
                false
            }
        }
    }

    /**
     * Re-lays out the filter panel only while it is showing, then rebinds every row 100 ms later
     * so items re-measure for the new configuration, and finally forwards the change to the
     * operate controller.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (activity != null && filterController.isPanelShowing()) {
            filterController.refreshPanelLayout()
        }
        val recyclerView = getRecyclerView()
        if (recyclerView != null) {
            recyclerView.postDelayed({
                adapter?.notifyDataSetChanged()
            }, 100)
        }
        (operateController as? NormalFileOperateController)?.onConfigurationChanged(newConfig)
    }

    /** 处理网盘远程文件的菜单事件 */
    private fun handleSelectRemoteFile(
        activity: ComponentActivity,
        item: MenuItem,
        select: ArrayList<BaseFileBean>?
    ): Boolean {
        // Returns false for a null or empty selection, or when any selected item is not a
        // RemoteFileBean. Only download is handled, and it passes the whole selection to the view
        // model.
        FileLogger.d(TAG, "handleSelectRemoteFile select : ${select?.size}")
        if (select == null) {
            return false
        }
        val size = select.size
        if (size == 0) {
            return false
        }
        val remoteSelect = select.filter { it !is RemoteFileBean }
        if (remoteSelect.isNotEmpty()) {
            return false
        }
        return when (item.itemId) {
             IdResources.navigation_download -> {
                 getCurrentViewModel()?.downloadRemoteFile(activity, false, select)
                 true
             }

            else -> false
        }
    }

    /**
     * Throttled by isClickTooFastAt(101). The single-drive-file handler runs before the remote
     * handler, so one selected DriveFileWrapper goes to the path dialog for download. Items that
     * neither handler consumes go to the operate controller, and the result is true only when it
     * returns true.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (FeatureUtils.isClickTooFastAt(101)) {
            return false
        }
        val activity = activity ?: return false
        val selectList = getCurrentViewModel()?.getSelectedItems()
        if (handleSelectDriveFile(activity, item, selectList)) {
            FileLogger.d(TAG, "onNavigationItemSelected select drive file")
            return true
        }
        if (handleSelectRemoteFile(activity, item, selectList)) {
            FileLogger.d(TAG, "onNavigationItemSelected select remote file")
            return true
        }

        return operateController?.onMenuItemSelected(activity, item) == true
    }

    /** 处理网盘文件的菜单事件 */
    private fun handleSelectDriveFile(
        activity: ComponentActivity,
        item: MenuItem,
        select: ArrayList<BaseFileBean>?
    ): Boolean {
        // Handles only a selection of exactly one item that is a DriveFileWrapper, consuming
        // rename and download; any other count, type or menu id returns false so the caller tries
        // the next handler.
        if (select == null) {
            return false
        }
        val size = select.size
        if (size != 1) {
            return false
        }
        val file = select[0]
        FileLogger.d(TAG, "handleSelectDriveFile select : $file")
        if (file !is DriveFileWrapper) {
            return false
        }
        return when (item.itemId) {
            IdResources.navigation_rename -> {
                renameCloudFile(activity, file)
                true
            }

            IdResources.navigation_download -> {
                downloadCloudFile(activity, file)
                true
            }

            else -> {
                false
            }
        }
    }

    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        // Returns true (consumed) when state is missing, when not in normal mode (1) or when
        // throttled, so edit mode leaves clicks to selection. It returns false only when the
        // selection key maps to no bean.
        val viewModel = getCurrentViewModel() ?: return true
        val value = viewModel.selectionState.value ?: return true
        if (value.stateModel.model.value != 1) {
            return true
        }
        if (FeatureUtils.isClickTooFastAt(101)) {
            return true
        }
        val baseFile: BaseFileBean? = value.keyMap[item.selectionKey] as BaseFileBean?
        FileLogger.d(TAG, "onItemClick baseFile=$baseFile")
        if (baseFile == null) {
            return false
        }
        val activity = activity
        if (activity != null) {
            val filtered = arrayListOf<String>()
            lifecycleScope.launch(Dispatchers.IO) {
                // Runs on IO. For a clicked item that has a media id, it collects the ids of list
                // entries that are non-folder, localType 4, larger than zero and MediaFileBean,
                // but are not SearchDfmFileWrapper or RecallFileBean wrappers. trimMediaIds then
                // works on that list relative to the clicked file.
                if (FileMediaHelper.hasMediaId(baseFile)) {
                    this@GlobalSearchMoreFragment.getCurrentViewModel()?.selectionLiveData?.value?.fileList?.filterIsInstance<BaseFileBean>()?.forEach {
                        with (it) {
                            if (!isFolder() && localType == 4 && size > 0) {
                                if (this !is SearchDfmFileWrapper && this !is RecallFileBean && this is MediaFileBean) {
                                    filtered.add(id.toString())
                                }
                            }
                        }
                    }
                    FileMediaHelper.trimMediaIds(baseFile, filtered)
                }
                // The file is opened on the main thread, after the id list is complete. Statistics
                // are skipped for localType 2 and for label entries.
                withContext(Dispatchers.Main) {
                    operateController?.onFileClick(activity, baseFile, e, filtered)
                    if (baseFile.localType != 2 && baseFile !is SearchLabelBean) {
                        OptimizeStatisticsUtil.reportClickSearchResultFileType(
                            baseFile, categoryType
                        )
                    }
                }
            }
        }

        return true
    }

    /**
     * home finishes the activity, select-all selects every item, and cancel leaves edit mode only
     * when the model is 2. Any non-null item that is not throttled returns true, even an unknown
     * id.
     */
    fun onMenuItemSelected(item: MenuItem?): Boolean {
        if (item == null) {
            return false
        }
        if (FeatureUtils.isClickTooFastAt(101)) {
            return false
        }
        val id = item.itemId
        if (id == android.R.id.home) {
            mActivity?.finish()
        } else if (id == IdResources.action_select_all) {
            getCurrentViewModel()?.selectAll()
        } else if (id == IdResources.action_select_cancel) {
            getCurrentViewModel()?.let { viewModel ->
                val model = viewModel.loadState?.model?.value
                if (model != null && model == 2) {
                    viewModel.setSelectionMode(1)
                }
            }
        }
        return true
    }

    /**
     * Entering edit mode resets the activity bar, installs the menu gate and reports counts with
     * true as the first argument. Leaving refreshes the bar and calls onSelectModeChanged(true,
     * false). notifySelectModel runs between these in both cases.
     */
    private fun updateSelectModeBar(enterSelectMode: Boolean) {
        val globalSearchMoreActivity = mActivity as? GlobalSearchMoreActivity
        if (enterSelectMode) {
            globalSearchMoreActivity?.reset()
            globalSearchMoreActivity?.setMenuEnable(cloudFileListProvider)
        } else {
            globalSearchMoreActivity?.refresh()
        }

        globalSearchMoreActivity?.notifySelectModel(enterSelectMode)
        if (enterSelectMode) {
            globalSearchMoreActivity?.onSelectionChanged(
                true  // 设置底部工具栏状态
                ,getCurrentViewModel()!!.getSelectedItems()!!.size,
                getCurrentViewModel()!!.selectionState.value?.selectedList?.size ?: 0,
                getCurrentViewModel()!!.getSelectedItems()
            )
        } else {
            globalSearchMoreActivity?.onSelectModeChanged(true, false)
        }
    }

    override fun startObserve() {
        // Observers are attached inside a post, so they start after the first layout pass; if the
        // fragment was detached by then, none are attached.
        getRecyclerView()?.post {
            if (!isAdded) {
                return@post
            }
            startListSelectModeObserver()
            startUIDataStateObserver()
        }

    }

    /**
     * Hides the footer root by a negative bottom margin of footer height plus top padding, and
     * needs height plus both paddings of drag to trigger. For example, height 40, top 10 and
     * bottom 6 give a margin of -50 and a threshold of 56.
     */
    fun adjustBounceDistance() {
        val rlp = pullDownRefreshRoot?.layoutParams as RelativeLayout.LayoutParams
        val height = resources.getDimensionPixelSize(GlobalSearchDimens.default_footer_loading_height)
        val topP = resources.getDimensionPixelOffset(GlobalSearchDimens.pull_refresh_head_top_padding)
        val bottomP = resources.getDimensionPixelOffset(GlobalSearchDimens.pull_refresh_head_bottom_padding)
        val maxTopPadding = resources.getDimensionPixelOffset(GlobalSearchDimens.pull_refresh_down_fragment_max_drag_distance)
        rlp.bottomMargin = -(height + topP)
        bounceLayout?.dragDistanceThreshold = height + bottomP + topP
        bounceLayout?.maxDragDistance = maxTopPadding
        FileLogger.d(TAG, "adjustDistance height:$height top:$topP bottom:$bottomP maxTop:$maxTopPadding")
    }

    private fun startUIDataStateObserver() {
        val viewModel = getCurrentViewModel() ?: return
        // Each emission pushes counts to the activity in edit mode (with false as the first
        // argument) or calls notifySelectModel(false, false) otherwise. The filter is disabled in
        // edit mode. The footer is reset and the empty-view check is run.
        viewModel.selectionState?.observe(this) { value ->
            val total = value.fileList.size
            val postSize = getCurrentViewModel()?.getSelectedItems()?.size
            val selected: Int = value.selectedList.size
            val searchWord = value.keyWord
            FileLogger.d(
                TAG, "startUIDataStateObserver: total=$total, real:$postSize " +
                        "select=$selected, keyword=$searchWord"
            )
            val isSelectMode = value.stateModel.model.value == 2
            val globalSearchMoreActivity = mActivity as? GlobalSearchMoreActivity
            if (isSelectMode) {
                if (globalSearchMoreActivity != null) {
                    globalSearchMoreActivity.onSelectionChanged(
                        false  // 设置底部工具栏状态
                        ,getCurrentViewModel()!!.getSelectedItems()!!.size,
                        getCurrentViewModel()!!.selectionState.value?.selectedList?.size ?: 0,
                        getCurrentViewModel()!!.getSelectedItems()
                    )
                }
                globalSearchMoreActivity?.setMenuEnable(cloudFileListProvider)
            } else {
                globalSearchMoreActivity?.notifySelectModel(false, false)
            }
            filterController.setFilterEnabled(!isSelectMode)
            // An emptied list cannot stay in edit mode, so the model is set back to 1, which the
            // mode observer then applies.
            if (value.fileList.isEmpty() && isSelectMode) {
                getCurrentViewModel()!!.loadState.model.value = 1
            }
            resetBounce()
            checkNeedShowEmptyView()
            // The filter count comes from getSelectedCountLimit, falling back to 0 when there is
            // no view model.
            updateFilterPanelState(getCurrentViewModel()?.getSelectedCountLimit() ?: 0)

            val fileList = value.fileList
            // The adapter is updated only when fileList is an ArrayList. Other list types leave
            // the displayed data unchanged.
            if (fileList is ArrayList<*>) {
                adapter?.apply {
                    searchKey = value.keyWord
                    @Suppress("UNCHECKED_CAST")
                    setData(fileList as ArrayList<BaseFileBean>, value.selectedList)
                }
            }
        }
    }

    /**
     * Hides the panel only when the activity explicitly reports that it is not loading; a null
     * activity or a null result keeps it showing.
     */
    private fun updateFilterPanelState(size: Int) {
        filterController.updateFilterCount(size)
        val fragmentActivity = mActivity
        if ((fragmentActivity as? GlobalSearchMoreActivity)?.isSearchLoading()
            == false
        ) {
            hideFilterPanel()
        }
    }

    /**
     * An open filter panel takes the back press first. Otherwise the view model's
     * tryResetLoadState decides, and the press is not consumed when there is no view model.
     */
    override fun pressBack(): Boolean {
        if (filterController.isPanelShowing()) {
            filterController.showOrHideFilterPanel()
            return true
        }
        val viewModel = getCurrentViewModel()
        return viewModel?.tryResetLoadState() ?: false
    }

    /**
     * Delegates to the activity's resetSearch. It runs on every touch-down, when the filters are
     * cleared and when the list mode changes.
     */
    private fun dismissPopups() {
        (activity as? GlobalSearchMoreActivity)?.resetSearch()
    }
}
