/*
 * Shows one tab of the compressed-file category as a list or grid inside a parent
 * CompressParentFragment, which supplies the sort entry, the scan-mode ViewModel and file preview.
 * onAttach reads the launch arguments and builds the adapter, and createViewModel builds a
 * ViewModel keyed by tab name together with its file operate controller. initView and initData
 * then wire up the views and the RecyclerView. startObserve posts the registration of every
 * observer, so selection mode, list data, scroll position and scan mode changes all flow from the
 * ViewModels into the adapter, toolbar, bottom navigation and parent preview. Shared flags such as
 * hasShowEmpty, isInitialLayout and the temporary sort values coordinate the lifecycle callbacks,
 * menu handling and layout switches.
 */
package com.velvatra.categorycompress.ui

import app.fold.FoldConfig

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.categorycompress.R
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.SortPopupController
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.FileManagerRecyclerView
import data.MediaFileWrapper
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.interfaze.touchshare.TouchShareSupplier
import app.animation.RecyclerLayoutAnimator
import app.animation.SpanChangeListener
import app.animation.TouchListener
import app.animation2.FadeSlideItemAnimator
import app.animation2.SideNavigationGridController
import app.base.BaseFileBean
import app.base.BaseItemDecoration
import app.base.FileListModel
import app.base.ToolbarSelectionFragment
import app.grid.GridConfig
import app.loader.BackPressHandler
import app.loader.GenericMotionListener
import app.loader.ScanModeSwitch
import app.activity.ActivityCallbacks
import androidx.core.view.doOnLayout
import app.navigation.NavigationItemController as NavigationInterface
import app.search.GlobalSearchLauncher
import app.sort.SortChangeListener
import app.sort.SortRecordModeFactory
import app.ui.toolbar.ToolbarListener

open class CategoryCompressFragment :
    ToolbarSelectionFragment<CategoryCompressViewModel>(), BackPressHandler, NavigationBarView.c_2 {

    /**
     * Shown through showEmptyView and hidden whenever the list or the loading callback reports
     * data.
     */
    val mFileEmptyController by lazy { FileEmptyController(lifecycle) }
    val sortPopupController by lazy { SortPopupController(lifecycle) }
    /**
     * Shared with setGridMode, which updates its span count together with the layout manager's so
     * that item spacing matches the column count.
     */
    val itemDecoration: BaseItemDecoration by lazy {
        GridConfig.createItemDecoration(6)
    }
    /**
     * Installed as the RecyclerView's item animator in initData; its skipChecker is set to the
     * loading controller in initLoadingController and cleared in onDestroyView.
     */
    val mFolderTransformAnimator by lazy { FadeSlideItemAnimator() }

    /** 扫描模式切换接口 */
    private var tabListener: ScanModeSwitch? = null

    /** 附着后是否立即加载数据，来自启动参数 */
    private var loadDataOnResume = false

    /** 标记空视图是否已展示 */
    private var hasShowEmpty = false

    /** 侧边导航栏展开/收起时的列表动画辅助类 */
    private var sideNavigationHelper: SideNavigationGridController? = null

    /** 父页面提供的排序入口 */
    private var sortEntryView: SortEntryView? = null

    /** 压缩分类的适配器 */
    private var adapter: CategoryCompressAdapter? = null

    /** 列表/网格切换动画 */
    private var recyclerScrollHelper: RecyclerLayoutAnimator? = null

    /** 父页面的 ViewModel，持有扫描模式 */
    @get:JvmName("parentViewModelField")
    protected var parentViewModel: ComponentListener? = null

    /** 当前 Tab 名称 */
    private var tabName: String = "all"

    /** 初始加载标志 */
    private var isInitialLayout = true

    /** 临时排序方向，来自启动参数 */
    protected var tempSortDesc = -1

    /** 临时排序类型，来自启动参数 */
    protected var tempSortType = -1

    /** 文件操作控制器 */
    var fileOperateController: NormalFileOperateController? = null

    /**
     * Built in initLoadingController once the observers are registered.
     */
    private var loadingController: LoadingController? = null

    override fun getLayoutResId(): Int {
        return R.layout.category_compress_fragment
    }

    override fun getTagId(): Int {
        // The same value 32 is passed to NormalFileOperateController, the global search launcher
        // and SortRecordModeFactory.
        return 32
    }

    override fun getPermissionEmptyViewStubId(): Int {
        return R.id.common_permission_empty
    }

    /**
     * The parent's ViewModel is read here, but the observers are registered in a posted runnable,
     * which is why observeAll checks isAdded again.
     */
    override fun startObserve() {
        val parentFragment = parentFragment as? CompressParentFragment
        parentViewModel = parentFragment?.viewModel
        fragmentRecyclerView?.post { observeAll(this) }
    }

    override fun initData(savedInstanceState: Bundle?) {
        fragmentRecyclerView?.apply {
            addItemDecoration(itemDecoration)
            setNestedScrollingEnabled(true)
            setClipToPadding(false)
            // Starts with a span count of 1; setGridMode later replaces it with the count from
            // GridConfig.
            setLayoutManager(FileGridLayoutManager(this@CategoryCompressFragment.context, 1))
            itemAnimator = mFolderTransformAnimator
            // The add, move, remove and change animations all use the same 100 ms duration.
            itemAnimator?.apply {
                setAddDuration(100L)
                setMoveDuration(100L)
                setRemoveDuration(100L)
                setChangeDuration(100L)
            }
            // The adapter exists only if onAttach found an activity and arguments; otherwise the
            // RecyclerView is left without one.
            this@CategoryCompressFragment.adapter?.let { fragmentRecyclerView!!.adapter = it }
            // Posted on the toolbar so that the app bar height is read after layout;
            // applyRecyclerPadding uses that height as the top padding.
            toolbar?.post { applyRecyclerPadding(this@CategoryCompressFragment, this@apply) }
        }

        // loadDataOnResume comes from the "loaddata" argument and triggers a load as soon as the
        // view is set up.
        if (loadDataOnResume) {
            onResumeLoadData()
        }

        // Without storage permission, the sort entry count is forced to 0 because no load will
        // fill it.
        if (!hasStoragePermission()) {
            sortEntryView?.setCountText(0)
        }

        TouchShareSupplier.attachFragment(this, fileOperateController)
    }

    /**
     * Returns silently when the fragment is detached. When the permission empty view is shown it
     * zeroes the count, and otherwise it loads the compress type for tabName and applies the
     * launch sort (-1, -1 when none was given).
     */
    override fun onResumeLoadData() {
        if (!isAdded) return
        if (checkShowPermissionEmpty()) {
            sortEntryView?.setCountText(0)
            return
        }
        fragmentViewModel?.setCompressTypeAndLoad(LoaderViewModel.getLoaderController(baseActivity ?: this), tabName)
        fragmentViewModel?.setPaging(tempSortType, tempSortDesc)
    }

    override fun createViewModel(): CategoryCompressViewModel {
        // Keyed by tabName; if this runs before onAttach reads the arguments, the key is the
        // default "all".
        val viewModel = ViewModelProvider(this)[tabName, CategoryCompressViewModel::class.java]
        fileOperateController = NormalFileOperateController(lifecycle, 32, viewModel)
        // The result listener wraps the same ViewModel, so file operation results go back to this
        // tab's data.
        fileOperateController?.setResultListener(FileOperatorListenerImpl(viewModel))
        return viewModel
    }

    /**
     * 创建 [CategoryCompressAdapter] 适配器实例，子类可覆写。
     *
     * @param activity 所属的 [FragmentActivity]。
     * @return 新的 [CategoryCompressAdapter] 实例。
     */
    open fun createAdapter(activity: FragmentActivity): CategoryCompressAdapter =
        CategoryCompressAdapter(activity, lifecycle).apply { setHasStableIds(true) }

    /**
     * Returns null when there is no ViewModel or no selection state has been emitted yet.
     */
    fun getCurrentList() = fragmentViewModel?.selectionState?.value?.fileList

    fun getSelectedItems() = fragmentViewModel?.getSelectedItems()

    override fun initView(view: View) {
        rootView = view.findViewById(R.id.root_view)
        fastScroller = view.findViewById(R.id.fastScroller)
        fragmentRecyclerView = view.findViewById<FileManagerRecyclerView>(R.id.recycler_view)
        fragmentRecyclerView?.setOnGenericMotionListener(GenericMotionListener())
        // The !! throws if the layout has no recycler_view.
        recyclerScrollHelper = RecyclerLayoutAnimator(fragmentRecyclerView!!)

        val parent = parentFragment as? CompressParentFragment
        sortEntryView = parent?.sortEntryView
        // The default order for the record mode is always applied first. A launch sort type other
        // than -1 then overrides it, passing true as the second argument only when tempSortDesc is
        // 0.
        sortEntryView?.setDefaultOrder(getRecordMode())

        if (tempSortType != -1) {
            sortEntryView?.setSortOrder(tempSortType, tempSortDesc == 0)
        } else {
            sortEntryView?.setDefaultOrder(getRecordMode())
        }
    }

    /**
     * Arguments are read only when an activity exists and arguments were supplied. Otherwise
     * tabName stays "all", the temporary sort values stay -1 and the adapter stays null, which
     * makes every adapter call in this class a no-op.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let { currentActivity ->
            val bundle = arguments ?: return
            tabName = bundle.getString("TAB_POSITION", "all")
            loadDataOnResume = bundle.getBoolean("loaddata", false)
            tempSortDesc = bundle.getInt("TEMP_SORT_DESC", -1)
            tempSortType = bundle.getInt("TEMP_SORT_TYPE", -1)
            adapter = createAdapter(currentActivity)
        }
    }

    /**
     * 初始化侧边导航栏动画辅助类，仅在尚未创建时创建。
     */
    fun initMotionHelper() {
        // The helper is built only once both the RecyclerView and the side navigation bar exist;
        // if either is missing it stays null and the next call tries again.
        if (sideNavigationHelper == null) {
            fragmentRecyclerView?.let { recyclerView ->
                baseActivity?.sideNavigationBar?.let { bar ->
                    sideNavigationHelper = SideNavigationGridController(recyclerView, bar)
                }
            }
        }
    }

    /**
     * 侧边导航栏展开/收起时触发列表动画。
     *
     * @return 列表模式下返回 false，否则返回是否已处理。
     */
    fun onSideNavigationClicked(isOpen: Boolean): Boolean {
        // drawerWidth stays 0 when there is no side navigation bar.
        var drawerWidth = 0
        // In scan mode 1 no animation is run and the click is reported as not handled.
        if (parentViewModel?.scanModeLiveData?.value == 1) {
            return false
        }
        initMotionHelper()
        val helper = sideNavigationHelper ?: return false
        // A click during a running animation is consumed without starting another.
        if (helper.isDoingAnimation()) {
            return true
        }
        val screenWidth = ViewUtils2.getScreenSize(activity).x
        baseActivity?.sideNavigationBar?.let { bar ->
            drawerWidth = bar.drawerViewWidth
        }
        sideNavigationHelper?.doOpenOrCloseAnim(isOpen, screenWidth, drawerWidth, 6)
        return true
    }

    /**
     * 刷新排序条和适配器。
     */
    fun refreshSortAndAdapter() {
        val scanMode = parentViewModel?.scanModeLiveData?.value ?: 1
        if (scanMode == 1) adapter?.notifyDataSetChanged()
        sortEntryView?.applyMargins()
    }

    /**
     * Only type 8 is forwarded to the base class; all other types are ignored.
     */
    override fun bringToFront(type: Int) {
        if (8 == type) {
            super.bringToFront(type)
        }
    }

    override fun onDestroy() {
        FileLogger.debugWithTag(TAG, "onDestroy")
        super.onDestroy()
        // Nulled after destroy so that a later initMotionHelper call would build a fresh helper.
        sideNavigationHelper?.destroy()
        sideNavigationHelper = null
    }

    override fun onDestroyView() {
        FileLogger.infoWithTag(TAG, "onDestroyView")
        // Undoes the skipChecker assignment made in initLoadingController before the view is torn
        // down.
        mFolderTransformAnimator.clearSkipChecker()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag lets onResume and showEmptyView evaluate the empty state again after
        // the fragment returns.
        hasShowEmpty = false
    }

    override fun onResume() {
        super.onResume()
        FileLogger.debugWithTag(TAG, "onResume hasShowEmpty:$hasShowEmpty")

        if (hasShowEmpty) return

        // If the last emitted list is empty, the empty view is shown again.
        fragmentViewModel?.selectionState?.value?.fileList?.let { list ->
            if (list.isEmpty()) {
                showEmptyView()
            }
        }

        // In scan mode 2 the grid column count is recomputed each time the fragment resumes.
        parentViewModel?.scanModeLiveData?.value?.let { scanMode ->
            if (scanMode == 2) {
                setGridMode(2)
            }
        }
    }

    /**
     * Runs from a posted runnable, so the fragment may already be detached. The loading controller
     * is created last, after every observer is registered.
     */
    private fun observeAll(fragment: CategoryCompressFragment) {
        if (!fragment.isAdded) return
        fragment.startListSelectModeObserver()
        fragment.startUIDataStateObserver()
        fragment.startScrollToPositionObserver()
        fragment.startScanModeObserver()
        fragment.initLoadingController()
    }

    /**
     * 监听列表的选择模式，切换适配器、父页面、底部导航与 Toolbar 的状态。
     */
    open fun startListSelectModeObserver() {
        val viewModule = fragmentViewModel ?: return
        viewModule.initStateModel.listModel.observe(this, object : Observer<Any> {
            override fun onChanged(value: Any) {
                // Acts only once the initial state is set and this tab is the parent's current
                // tab; in any other case it only marks the toolbar animation tag.
                if (viewModule.initStateModel.initState && isCurrentTab()) {
                    FileLogger.debugWithTag(TAG, "startListSelectModeObserver: mListModel=$value")
                    // List model 2 is treated as selection mode, and any other value as normal
                    // mode.
                    val selectModel = value == 2
                    adapter?.switchChoiceMode(selectModel)
                    if (selectModel) {
                        (parentFragment as? CompressParentFragment)?.disableViewPagerScroll()
                        (parentFragment as? CompressParentFragment)?.previewFiles(
                            fragmentViewModel?.getSelectedItems()
                        )
                    } else {
                        (parentFragment as? CompressParentFragment)?.previewFile(
                            fragmentViewModel?.extraLiveData?.value,
                            fragmentViewModel?.extraLiveData
                        )
                    }
                    fragmentRecyclerView?.let { recyclerView ->
                        var bottomView: View? = null
                        baseActivity?.let { currentActivity ->
                            bottomView = if (baseActivity is CategoryCompressActivity) {
                                currentActivity.findViewById(R.id.navigation_tool)
                            } else {
                                LazyResolver.injectFactory<ActivityCallbacks>()?.getRootView(currentActivity)
                            }
                        }
                        // Selection mode pads the list for the bottom bar, and normal mode uses
                        // the fixed ftp_text_margin_bottom dimension; the fast scroller track gets
                        // the same margin.
                        val paddingBottom = if (selectModel) {
                            ViewUtils2.getListBottomPadding(recyclerView, bottomView)
                        } else {
                            MyApplication.context.resources.getDimensionPixelSize(
                                com.velvatra.common.R.dimen.ftp_text_margin_bottom
                            )
                        }
                        recyclerView.setPadding(
                            recyclerView.paddingLeft,
                            recyclerView.paddingTop,
                            recyclerView.paddingRight,
                            paddingBottom
                        )
                        fastScroller?.trackMarginBottom = paddingBottom
                        // The bar is shown after this (the home's has no height yet): once it is laid out, both take its height.
                        if (selectModel) bottomView?.doOnLayout {
                            val padding = ViewUtils2.getListBottomPadding(recyclerView, it)
                            recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight, padding)
                            fastScroller?.trackMarginBottom = padding
                        }
                    }
                    (baseActivity as? NavigationInterface)?.let { navigation ->
                        if (selectModel) {
                            navigation.reset()
                            viewModule.updateNavigation(baseActivity as NavigationInterface)
                        } else {
                            navigation.refresh()
                        }
                    }
                    // The third argument is false only until the tag has been set once, so the
                    // first mode change on this toolbar is handled differently from later ones.
                    toolbar?.let { currentToolbar ->
                        changeActionModeAnim(
                            currentToolbar,
                            Runnable { updateToolbarForMode(selectModel, viewModule) },
                            currentToolbar.getTag(com.velvatra.common.R.id.toolbar_animation_id) == true
                        )
                        currentToolbar.setTag(com.velvatra.common.R.id.toolbar_animation_id, true)
                    }
                    return
                }
                toolbar?.setTag(com.velvatra.common.R.id.toolbar_animation_id, true)
            }
        })
    }

    /**
     * In selection mode the listener gets the real file count, the number of selected items (0
     * when there is no state) and the selected items. Otherwise it is told whether the list is
     * empty and asked to refresh the scan mode icon.
     */
    private fun updateToolbarForMode(selectModel: Boolean, viewModule: CategoryCompressViewModel) {
        if (selectModel) {
            tabListener?.onSelectionChanged(
                true,
                viewModule.getRealFileSize(),
                viewModule.selectionState.value?.selectedList?.size ?: 0,
                viewModule.getSelectedItems()
            )
        } else {
            tabListener?.let { listener ->
                val hasData = viewModule.selectionState.value?.fileList?.isNotEmpty() == true
                listener.onSelectModeChanged(true, !hasData)
                listener.refreshScanModeItemIcon()
            }
        }
    }

    /**
     * 监听列表数据，刷新排序条、空视图、Toolbar 与适配器。
     */
    @Suppress("UNCHECKED_CAST")
    fun startUIDataStateObserver() {
        // The !! throws if there is no ViewModel when the observers are registered.
        fragmentViewModel?.selectionState!!.observe(this) { uiModel ->
            FileLogger.debugWithTag(
                TAG,
                "startUIDataStateObserver: total=" + uiModel.fileList.size + ",select=" +
                    uiModel.selectedList.size + ", keyword=" + uiModel.keyWord
            )
            val realFileSize = fragmentViewModel?.getRealFileSize() ?: 0
            // The count shown in the sort entry comes from getRealFileSize, not from the size of
            // fileList.
            sortEntryView?.setCountText(realFileSize)
            val isEmpty = uiModel.fileList.isEmpty()
            // An empty list shows the empty view, hides the sort entry and makes the fast scroller
            // invisible; a non-empty list reverses all three and clears hasShowEmpty so a later
            // empty list can show the view again.
            if (isEmpty) {
                showEmptyView()
                sortEntryView?.visibility = View.GONE
                fastScroller?.visibility = View.INVISIBLE
            } else {
                hasShowEmpty = false
                mFileEmptyController.hideFileEmptyView()
                sortEntryView?.visibility = View.VISIBLE
                fastScroller?.visibility = View.VISIBLE
            }
            // Any list model other than 2 is handled as normal mode.
            if (uiModel.stateModel.listModel.value != 2) {
                (parentFragment as? CompressParentFragment)?.previewFile(
                    fragmentViewModel?.extraLiveData?.value,
                    fragmentViewModel?.extraLiveData
                )
                tabListener?.let { listener ->
                    listener.onSelectModeChanged(false, isEmpty)
                    listener.refreshScanModeItemIcon()
                }
                // Only ArrayList instances reach the adapter; any other list type leaves the
                // adapter's data unchanged.
                if (uiModel.fileList is ArrayList) {
                    adapter?.updateData(
                        uiModel.fileList as ArrayList<MediaFileWrapper>,
                        uiModel.selectedList
                    )
                }
            } else {
                // Subclasses can take over the selection toolbar by returning true from
                // interceptSelectModeToolbar.
                if (!interceptSelectModeToolbar(uiModel)) {
                    tabListener?.onSelectionChanged(
                        false,
                        realFileSize,
                        uiModel.selectedList.size,
                        fragmentViewModel!!.getSelectedItems()
                    )
                }
                if (uiModel.fileList is ArrayList) {
                    adapter?.updateData(
                        uiModel.fileList as ArrayList<MediaFileWrapper>,
                        uiModel.selectedList
                    )
                    (parentFragment as? CompressParentFragment)?.previewFiles(
                        fragmentViewModel?.getSelectedItems()
                    )
                }
            }
        }
        // Each change of the extra file is forwarded to the adapter.
        fragmentViewModel?.extraLiveData?.observe(this) { file ->
            adapter?.setBean(file)
        }
    }

    fun startScrollToPositionObserver() {
        // Null positions are ignored, and scrolling happens only when the layout manager is a
        // GridLayoutManager.
        fragmentViewModel?.scrollPosition?.observe(this) { position ->
            if (position != null) {
                (fragmentRecyclerView?.layoutManager as? GridLayoutManager)?.scrollToPosition(position)
            }
        }
    }

    fun startScanModeObserver() {
        // Every scan mode value from the parent goes through changeGrid, including the first one
        // delivered on registration.
        parentViewModel?.scanModeLiveData?.observe(this) { scanMode ->
            changeGrid(scanMode)
        }
    }

    fun initLoadingController() {
        activity?.let { currentActivity ->
            val controller = LoadingController(currentActivity, this)
            // The callback reports whether getRealFileSize is above 0, and when it is, also hides
            // the empty view and clears hasShowEmpty.
            controller.setLiveData(fragmentViewModel?.listLiveData, rootView) {
                val isNotEmpty = (fragmentViewModel?.getRealFileSize() ?: 0) > 0
                FileLogger.debugWithTag(TAG, "isNotEmpty $isNotEmpty")
                if (isNotEmpty) {
                    hasShowEmpty = false
                    mFileEmptyController.hideFileEmptyView()
                }
                isNotEmpty
            }
            // The same controller also decides when the item animator skips animations.
            mFolderTransformAnimator.skipChecker = controller
            loadingController = controller
        }
    }

    /**
     * 子类可覆写以自行处理选择模式下的 Toolbar，返回 true 表示已处理。
     */
    open fun interceptSelectModeToolbar(categoryAudioUiModel: FileListModel): Boolean {
        return false
    }

    /**
     * Does nothing once the empty view is shown. The flag is set only when both the activity and
     * the root view exist, so a call without them can show the view on a later attempt.
     */
    private fun showEmptyView() {
        if (hasShowEmpty) return
        if (baseActivity != null && rootView != null) {
            mFileEmptyController.showFileEmptyView(baseActivity!!, rootView!!)
            hasShowEmpty = true
            (parentFragment as? CompressParentFragment)?.closePreview()
        }
        FileLogger.debugWithTag(TAG, "showEmptyView")
    }

    /**
     * 处理菜单项点击：返回、搜索、编辑、排序、扫描模式、设置、全选及取消选择。
     *
     * @param menuItem 被点击的菜单项实例，可能为 null。
     * @return 返回 true 表示已处理，false 表示未处理。
     */
    open fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        // A null item or a click throttled by isClickTooFastAt(101) returns false. Unknown ids
        // also return false through the else branch, and every matched id returns true.
        var result = false

        if (menuItem != null && !FileManagerUtils.isClickTooFastAt(101)) {
            val menuItemId = menuItem.itemId

            when {
                menuItemId == android.R.id.home -> {
                    baseActivity?.onBackPressed()
                }
                menuItemId == R.id.actionbar_search -> {
                    val globalSearchLauncher = LazyResolver.injectFactory<GlobalSearchLauncher>()
                    globalSearchLauncher?.startGlobalSearch(activity, 32, null, null)
                    OptimizeStatisticsUtil.reportPageSearch("compress")
                    StatisticsUtils.reportPageExposure(activity, "", "search", "category_compress")
                }
                menuItemId == R.id.actionbar_edit -> {
                    fragmentViewModel?.setSelectionMode(2)
                    OptimizeStatisticsUtil.reportPageEdit("compress")
                }
                menuItemId == R.id.navigation_sort -> {
                    showSortPopup()
                }
                menuItemId == R.id.actionbar_scan_mode -> {
                    // The pending flag is set on the tab listener before the parent ViewModel
                    // toggles the scan mode.
                    tabListener?.setPendingFlag(true)
                    baseActivity?.let { parentViewModel?.toggleArchivesSwitch(it) }
                }
                menuItemId == R.id.action_setting -> {
                    LazyResolver.injectFactory<ToolbarListener>()?.onResume(activity)
                    OptimizeStatisticsUtil.reportPageSetting("compress")
                    StatisticsUtils.reportPageExposure(activity, "", "setting", "category_compress")
                }
                menuItemId == R.id.action_select_all -> {
                    fragmentViewModel?.toggleSelectAll()
                }
                menuItemId == com.velvatra.common.R.id.action_select_cancel -> {
                    // Cancel only switches to mode 1 when the list model is 2, but it still counts
                    // as handled in any mode.
                    val currentMode = fragmentViewModel?.initStateModel?.listModel?.value
                    if (currentMode == 2) {
                        fragmentViewModel?.setSelectionMode(1)
                    }
                }
                else -> {
                    return result
                }
            }

            result = true
        }

        return result
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Uses the same throttle key 101 as menu clicks, so a menu click followed quickly by a
        // navigation click is rejected.
        if (FileManagerUtils.isClickTooFastAt(101)) {
            return false
        }

        val currentActivity = activity
        return if (currentActivity != null) {
            fileOperateController?.onNavigationItemSelected(currentActivity, item) ?: false
        } else {
            false
        }
    }

    /**
     * Always returns true. Clicks act only in list model 1 and when not throttled; a key with no
     * BaseFileBean is consumed silently. The parent's preview gets the first chance, and the file
     * operate controller opens the file only when the preview did not return true.
     */
    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        fragmentViewModel?.selectionState?.value?.let { uiModel ->
            if (uiModel.stateModel.listModel.value == 1 && !FileManagerUtils.isClickTooFastAt(101)) {
                val baseFile = uiModel.keyMap[item.selectionKey] as? BaseFileBean
                FileLogger.debugWithTag(TAG, "onItemClick baseFile=$baseFile")
                if (baseFile == null) {
                    return true
                }
                activity?.let { currentActivity ->
                    val parent = parentFragment as? CompressParentFragment
                    val handled = parent?.previewFile(baseFile, fragmentViewModel?.extraLiveData)
                    if (handled != true) {
                        fileOperateController?.onFileClick(currentActivity, baseFile, e)
                    }
                }
            }
        }
        return true
    }

    /**
     * The layout mode is stored even when there is no toolbar, but nothing is redrawn in that
     * case. The first call applies the span count directly. Later calls block touch and stop
     * scrolling, then let the animator scroll to the top and apply the new span count; touch is
     * restored when the animator's TouchListener completes.
     */
    fun changeGrid(scanMode: Int) {
        fragmentViewModel?.layoutMode = scanMode

        if (toolbar != null) {
            if (consumeFirstLayout()) {
                setGridMode(scanMode)
            } else {
                fragmentRecyclerView?.let { listView ->
                    listView.mTouchable = false
                    listView.stopScroll()
                }

                recyclerScrollHelper?.startAnimation(
                    object : SpanChangeListener {
                        override fun onComplete() {
                            (fragmentRecyclerView?.layoutManager as? GridLayoutManager)?.scrollToPosition(0)
                            setGridMode(scanMode)
                        }
                    },
                    object : TouchListener {
                        override fun onComplete() {
                            fragmentRecyclerView?.mTouchable = true
                        }
                    }
                )
            }
        }
    }

    fun isInSelectMode(): Boolean = fragmentViewModel?.isSelectMode() == true

    fun exitSelectModeIfNeeded() {
        if (isInSelectMode()) fragmentViewModel?.setSelectionMode(1)
    }

    /** 当前 Tab 是否为父页面正在展示的 Tab */
    fun isCurrentTab(): Boolean {
        // Returns false when there is no CompressParentFragment parent.
        val parent = parentFragment as? CompressParentFragment
        return parent != null && parent.currentTabKey() == tabName
    }

    fun hasShowEmptyView(): Boolean = hasShowEmpty

    /** An archive tab has no expanded groups, so there is nothing to collapse. */
    fun collapseAll() {
    }

    fun updateToolbar(toolbar: COUIToolbar?) {
        this.toolbar = toolbar
    }

    /**
     * The result always goes to the file operate controller, and selection mode is then reset to 1
     * unless the request code is 5 or 10.
     */
    fun fromSelectPathResult(requestCode: Int, paths: List<String>?) {
        activity?.let { currentActivity ->
            fileOperateController?.onSelectPathReturn(currentActivity, requestCode, paths)
        }
        if (requestCode != 5 && requestCode != 10) {
            fragmentViewModel?.setSelectionMode(1)
        }
    }

    /**
     * App bar padding is posted after the permission empty view is created.
     */
    override fun createPermissionEmptyView(rootView: ViewGroup?) {
        super.createPermissionEmptyView(rootView)
        super.postAppBarPadding()
    }

    /**
     * Ignores configuration changes that UIConfigMonitor does not mark as relevant.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        if (UIConfigMonitor.isRelevantChange(configList)) {
            // A missing scan mode is treated as 1, so the grid is only recomputed in mode 2.
            val scanMode = parentViewModel?.scanModeLiveData?.value ?: 1

            if (scanMode == 2) {
                setGridMode(scanMode)
            }

            if (baseActivity != null) mFileEmptyController.showEmptyView()

            // Any open sort popup is dismissed on relevant configuration changes.
            sortPopupController.dismiss()

            fileOperateController?.onConfigurationChanged(
                context?.resources?.configuration
            )

            // Selection mode 2 is set again when it is current; mode 1 is left untouched.
            fragmentViewModel?.initStateModel?.listModel?.value?.let { mode ->
                if (mode == 2) {
                    fragmentViewModel?.setSelectionMode(2)
                }
            }

            refreshSortAndAdapter()
        }
    }

    /**
     * Returns false when there is no ViewModel.
     */
    override fun pressBack(): Boolean = fragmentViewModel?.resetToNormalModeIfNeeded() ?: false

    fun getTabName(): String = tabName

    /**
     * Uses the category sort key for 32, the same value as getTagId.
     */
    open fun getRecordMode(): String = SortRecordModeFactory.getCategorySortKey(32)

    fun getSortType(): Int = tempSortType

    fun getSortDesc(): Int = tempSortDesc

    /**
     * Get the sort entry view.
     *
     * @return The [SortEntryView] instance or null.
     */
    fun getSortEntryView(): SortEntryView? = sortEntryView

    fun getAdapter(): CategoryCompressAdapter? = adapter

    fun getParentViewModel(): ComponentListener? = parentViewModel

    /**
     * 获取Tab数据监听器
     *
     * @return 扫描模式切换接口
     */
    fun getTabListener(): ScanModeSwitch? = tabListener

    fun setTabListener(tabListener: ScanModeSwitch) {
        this.tabListener = tabListener
    }

    /**
     * 控制一次性初始布局逻辑。
     * 第一次调用返回 true 并置标志为 false，之后调用均返回 false。
     */
    fun consumeFirstLayout(): Boolean {
        val first = isInitialLayout
        isInitialLayout = false
        return first
    }

    /**
     * The span count comes from GridConfig for the given scan mode and 6. If the layout manager is
     * not a GridLayoutManager, only the decoration and the adapter view type change.
     * skipAnimations is set before the full refresh so that the animator can leave the rebind
     * unanimated.
     */
    private fun setGridMode(column: Int) {
        val spanCount = GridConfig.getColumnCount(activity, column, 6)
        val gridLayoutManager = fragmentRecyclerView?.layoutManager as? GridLayoutManager

        gridLayoutManager?.setSpanCount(spanCount)
        itemDecoration.setSpanCount(spanCount)
        adapter?.let { adp ->
            adp.setViewType(column)
            mFolderTransformAnimator.skipAnimations = true
            adp.notifyDataSetChanged()
        }
    }

    /**
     * Does nothing without an activity. The anchor view is null if the parent has no view or no
     * sort_entry_anchor.
     */
    private fun showSortPopup() {
        baseActivity?.let { anchor ->
            StatisticsUtils.reportEvent(anchor, "sequence_action")
            OptimizeStatisticsUtil.reportPageSort("compress")
            val sortBundle = Bundle().apply {
                putInt("TEMP_SORT_TYPE", tempSortType)
                putInt("TEMP_SORT_DESC", tempSortDesc)
                putString("record_mode", getRecordMode())
            }
            val anchorView = parentFragment?.view?.findViewById<View>(com.velvatra.common.R.id.sort_entry_anchor)
            sortPopupController.showPopup(anchor, anchorView, sortBundle, object : SortChangeListener {
                override fun onSortChanged(sortChanged: Boolean, sortType: Int, withAnim: Boolean) {
                    // After a sort change the launch sort values are reset to -1 and paging is
                    // cleared before reloading, so onResumeLoadData later passes -1, -1 instead of
                    // reapplying the launch sort.
                    if (sortChanged) {
                        sortEntryView?.setSortOrder(sortType, withAnim)
                        tempSortType = -1
                        tempSortDesc = -1
                        fragmentViewModel?.setPaging(-1, -1)
                        fragmentViewModel?.reloadData()
                    }
                }

                override fun onDismiss() {
                    // Dismissing the popup resets the sort entry whether or not the sort changed.
                    sortEntryView?.reset()
                }
            })
        }
    }

    companion object {
        private const val TAG = "CategoryCompressFragment"

        /**
         * Returns early when the fragment is detached. An existing bottom padding is kept, and
         * only 0 is replaced by ftp_text_margin_bottom. The top padding is the parent's app bar
         * total height, computed from a null layout when there is no parent.
         */
        private fun applyRecyclerPadding(
            fragment: CategoryCompressFragment,
            recyclerView: FileManagerRecyclerView
        ) {
            if (!fragment.isAdded) return
            val paddingBottom =
                if (recyclerView.paddingBottom == 0) {
                    MyApplication.context.resources.getDimensionPixelSize(
                        com.velvatra.common.R.dimen.ftp_text_margin_bottom
                    )
                } else {
                    recyclerView.paddingBottom
                }
            val parent = fragment.parentFragment as? CompressParentFragment
            val paddingTop =
                ViewUtils2.getAppBarTotalHeight(
                    parent?.dividerAppBarLayout,
                    0
                )

            recyclerView.setPadding(
                recyclerView.paddingLeft,
                paddingTop,
                recyclerView.paddingRight,
                paddingBottom
            )
        }
    }
}
