/*
 * Shows one directory level inside a picker activity, where the user taps folders to go deeper and
 * picks files or folders for the host. onAttach reads the launch arguments and builds the adapter.
 * initView and initData then wire the toolbar, sort entry, grid layout manager and path bar, and a
 * picker host that is a PickerHost supplies and receives selection. startObserve posts the
 * observers: view-model state feeds the adapter, position data moves the path bar and restores
 * scroll, and the host's selection LiveData is merged back into the list. Selection everywhere is
 * keyed by the hashCode of the lowercased file path, so the host, the view model and the adapter
 * agree on keys.
 */
package com.oplus.filebrowser

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.ActionMenuItem
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.animation.RecyclerLayoutAnimator
import app.animation.SpanChangeListener
import app.animation.TouchListener
import app.animation2.FadeSlideItemAnimator
import app.base.BaseFileBean
import app.base.FileListModel
import app.base.BaseItemDecoration
import app.base.BaseVMFragment
import com.oplus.filemanager.R.color as ColorRes2
import com.oplus.filemanager.R.drawable as CouiDrawables
import app.grid.GridConfig
import ui.hooks.ActivityHook.SelectionListener
import app.loader.BackPressHandler
import app.loader.ExposureInfo
import app.loader.PickerHost
import app.search.GlobalSearchLauncher
import app.sort.SortChangeListener
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.SortPopupController
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.HighlightUtil
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.BrowserPathBar
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.common.view.fastscrolll.RecyclerViewFastScroller
import com.velvatra.fileoperate.PikerFileOperateController
import com.oplus.filebrowser.adapter.PickerFileBrowserAdapter
import com.oplus.selectdir.ViewIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import kotlinx.coroutines.withContext

/**
 * 文件目录浏览器，点击目录跳转到下一级目录。用于文件目录选择。
 */
open class PickerFileBrowserFragment : BaseVMFragment<FileBrowserViewModel>(), BackPressHandler,
    SelectionListener, ExposureInfo {
    /**
     * 进度圈控制器
     */
    private var loadingController: LoadingController? = null

    /**
     * 选择器宿主
     */
    private var pickerHost: PickerHost? = null

    /**
     * 从快捷方式进入文件夹
     */
    private var isFromShortcutFolder: Boolean = false

    /**
     * 当前展示列表是否为空白布局
     */
    private var emptyViewShown: Boolean = false

    /**
     * 是否从详情界面进入选择器
     */
    private var fromDetail: Boolean = false

    /**
     * 路径导航栏视图
     */
    private var pathBar: BrowserPathBar? = null

    private var recyclerView: FileManagerRecyclerView? = null

    private var fastScroller: RecyclerViewFastScroller? = null

    /**
     * Wraps recyclerView to play the column-change animation in observeScanMode; it stays null
     * when the layout has no recycler view.
     */
    private var recyclerViewHelper: RecyclerLayoutAnimator? = null

    private var sortEntryView: SortEntryView? = null

    /**
     * 当前的 path
     */
    private var currentPath: String? = null

    /**
     * 是否在初始化时加载数据
     */
    private var loadDataOnResume: Boolean = false

    /**
     * 标题
     */
    var titleText: String? = null

    /**
     * 服务于 recyclerview 适配器
     */
    private var multipleSelect = false

    /**
     * Read in onAttach from the "file mine type multiple" argument; the adapter gets an empty
     * array when it is absent.
     */
    private var mimeTypes: Array<String>? = null

    /**
     * 列表适配器
     */
    private var adapter: PickerFileBrowserAdapter? = null

    /**
     * 选择器 viewmodel
     */
    private var viewModel: FileBrowserViewModel? = null

    /**
     * 网格布局管理器
     */
    private var layoutManager: FileGridLayoutManager? = null

    /**
     * 下一次收到展示方式时是否直接应用，不播放切换动画。
     */
    private var pendingScanModeUpdate = true

    /**
     * Built with 3 and later kept equal to the layout manager's span count by applyGridSpan, so
     * spacing matches the column count.
     */
    private val itemDecoration: BaseItemDecoration by lazy {
        GridConfig.createItemDecoration(3)
    }

    /**
     * One shared animator: loading controller as skipChecker, skipAnimations on span changes,
     * slideFromRight per state; restoreScrollPosition may detach it and reinstall this same
     * instance.
     */
    private val mFolderTransformAnimator: FadeSlideItemAnimator by lazy {
        FadeSlideItemAnimator()
    }

    /**
     * Lazy and bound to the fragment lifecycle; used both for the missing-path case in
     * onResumeLoadData and for empty lists in showEmptyView.
     */
    val emptyController: FileEmptyController by lazy {
        FileEmptyController(lifecycle)
    }
    private val sortPopupController: SortPopupController by lazy {
        SortPopupController(lifecycle)
    }
    /**
     * Built on first use (first operate-menu click), so getViewModel() must be non-null by then.
     * The sort type is read once, from the preference key of the path current at that moment.
     */
    val fileOperateController: PikerFileOperateController by lazy {
        PikerFileOperateController(
            lifecycle,
            1006,
            getViewModel()!!,
            SortPrefs.getSortType(
                MyApplication.getContext(),
                SortRecordModeFactory.getPickerBrowserKey(getCurrentPath())
            )
        ).apply {
            // Registers this fragment as the controller's result listener.
            setResultListener(this@PickerFileBrowserFragment)
        }
    }

    /**
     * Same tag value that is passed to the file-operate controller and to the picker global
     * search.
     */
    override fun getTagId() = 1006

    override fun getLayoutResId(): Int {
        return FilebrowserLayoutIds.picker_filebrowser_fragment
    }

    /**
     * currentPath was set from the arguments in onAttach, so the sort entry's default order is
     * keyed to the directory being opened.
     */
    override fun initView(view: View) {
        rootView = view.findViewById(FilebrowserViewIds.coordinator_layout)
        pathBar = view.findViewById(ViewIds.path_bar)
        fastScroller = view.findViewById(FilebrowserViewIds.fastScroller)
        recyclerView = view.findViewById(FilebrowserViewIds.recycler_view)
        // The animator helper only exists if the recycler view was found.
        recyclerViewHelper = recyclerView?.let { RecyclerLayoutAnimator(it) }
        initToolbar(view)
        sortEntryView = view.findViewById(IdResources.sort_entry_view)
        // 设置排序
        sortEntryView?.setDefaultOrder(SortRecordModeFactory.getPickerBrowserKey(currentPath))

        // The sort entry goes through triggerMenuAction, so it shares onMenuItemSelected's
        // fast-click guard and sort handling with the toolbar item.
        sortEntryView?.setClickSortListener {
            handleSortClick(it)
        }
    }

    private fun handleSortClick(view: View) {
        triggerMenuAction(FilebrowserViewIds.navigation_sort)
    }

    /**
     * initViewModel must run first because every later step dereferences viewModel. The keys it
     * seeded from getSelectedKeys are then replaced by keys derived from the host's files: a file
     * with path "/A/B.txt" becomes "/a/b.txt".hashCode(), and files with a null path are dropped.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initViewModel()
        viewModel?.setFromShortcutFolder(isFromShortcutFolder)
        viewModel?.setPickerSelectedKeys(pickerHost?.getSelectedFiles()?.mapNotNull { it.path?.lowercase(Locale.getDefault())?.hashCode() })

        recyclerView?.let {
            layoutManager =
                FileGridLayoutManager(context, 1).apply {
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            val currentViewType = adapter?.getItemViewType(position)
                            // With 4 columns an item of view type 101 or 103 returns 4 and spans
                            // the row, while every other item returns 1.
                            return if (currentViewType == 101 || currentViewType == 103) {
                                // 这两种类型占满一整行
                                this@apply.spanCount
                            } else {
                                1
                            }
                        }
                    }
                }

            it.addItemDecoration(itemDecoration)
            it.isNestedScrollingEnabled = true
            it.setClipToPadding(false)
            it.layoutManager = layoutManager!!
            it.itemAnimator = mFolderTransformAnimator
            // The shared animator gets 100 ms for add, move, remove and change.
            val animator: RecyclerView.ItemAnimator? = it.itemAnimator
            if (animator != null) {
                animator.setAddDuration(100)
                animator.setMoveDuration(100)
                animator.setRemoveDuration(100)
                animator.setChangeDuration(100)
            }
            // The adapter is created in onAttach; if arguments were missing it is null and the
            // list stays without an adapter.
            adapter?.apply {
                it.adapter = this
                setPickerItemClickListener(this@PickerFileBrowserFragment)
            }

            // The fast scroller's top padding must equal the app bar's total height so the thumb
            // track starts below the bar. The height is only correct after layout, so it is
            // applied at once if the bar is already laid out, otherwise on the bar's next layout
            // change.
            val appBar = appBarLayout
            if (appBar != null) {
                if (appBar.isLaidOut && !appBar.isLayoutRequested) {
                    if (isAdded) {
                        fastScroller?.setPadding(
                            fastScroller!!.paddingLeft,
                            ViewUtils2.getAppBarTotalHeight(appBarLayout),
                            fastScroller!!.paddingRight,
                            fastScroller!!.paddingBottom
                        )
                    }
                } else {
                    // 添加布局变化监听器
                    appBar.addOnLayoutChangeListener(object :
                        View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View?,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            // Removes itself on the first callback so the padding is set once, not
                            // on every later app bar layout.
                            view?.removeOnLayoutChangeListener(this)
                            // 现在布局完成后的高度就是正确的
                            if (isAdded) {
                                fastScroller?.setPadding(
                                    fastScroller!!.paddingLeft,
                                    ViewUtils2.getAppBarTotalHeight(appBarLayout),
                                    fastScroller!!.paddingRight,
                                    fastScroller!!.paddingBottom
                                )
                            }
                        }
                    })
                }
            }
            it.setLoadStateForScroll(this)
        }


        initPathBar()

        // Set from the "loaddata" argument; when true the first load happens here instead of
        // waiting for a resume.
        if (loadDataOnResume) {
            onResumeLoadData()
        }

        // Without storage permission the sort entry is reset to order 0, not reversed.
        if (!hasStoragePermission()) {
            sortEntryView?.setSortOrder(0, false)
        }
        // needScroll mirrors fromDetail; onPathTitleChanged and handleUiState read it, and
        // restoreScrollPosition clears it after the first restore.
        viewModel?.setNeedScroll(fromDetail)
    }

    /**
     * Creates the view model only once, scoped to this fragment by ViewModelProvider(this); a
     * model injected earlier through setViewModel is kept. Open so subclasses can supply their
     * own.
     */
    open fun initViewModel() {
        if (viewModel == null) {
            viewModel = ViewModelProvider(this).get(FileBrowserViewModel::class.java).apply {
                setPickerMode(true)
                setPickerSelectedKeys(pickerHost?.getSelectedKeys())
            }
        }
    }

    /**
     * 返回 viewmodel
     */
    fun getViewModel(): FileBrowserViewModel? {
        return viewModel
    }

    /**
     * 返回目前显示的路径
     */
    fun getCurrentPath(): String? {
        return currentPath
    }

    /**
     * 返回选择器宿主
     */
    fun getPickerHost(): PickerHost? {
        return pickerHost
    }

    /**
     * 返回排序入口视图
     */
    fun getSortEntryView(): SortEntryView? {
        return sortEntryView
    }

    /**
     * Posting to the recycler view delays observer setup until after the view's queued work; with
     * no recycler view no observer is ever registered.
     */
    override fun startObserve() {
        recyclerView?.post {
            startObservers()
        }
    }

    /**
     * 开启数据和行为观察
     */
    private fun startObservers() {
        // The fragment may have been detached between post and run, so it checks isAdded again.
        val viewModel = viewModel ?: return
        if (!isAdded) return
        viewModel.state.observe(this) { uiState ->
            handleUiState(uiState, viewModel)

        }
        //列表位置观察，位置改变会联动更新列表
        viewModel.getPositionData().observe(this) { positionModel ->
            handlePositionModel(viewModel, positionModel)

        }
        //列表展示方式
        observeScanMode()
        //初始化进度圈
        initLoadingController()
        //新建文件夹
        observeCreateFolder()
        //选中项
        observePickerSelection()
    }

    /**
     * 初始化进度圈
     */
    private fun initLoadingController() {
        // Needs an activity; without one no loading controller is created and the animator keeps
        // its previous skip checker.
        val currentActivity = activity ?: return
        val loadingColor: Int? =
            context?.resources?.getColor(ColorRes2.coui_color_background_with_card)
        // The lambda returns true only when a loader manager exists and is not auto-loading, and
        // false when there is no loader manager; the controller waits 500 ms and shows without
        // animation.
        loadingController =
            LoadingController(currentActivity, this).apply {
                setLiveData(
                    viewModel?.listLiveData, rootView
                ) {
                    val loaderManager = getViewModel()?.getLoaderManager()
                    if (loaderManager == null) {
                        false
                    } else {
                        !loaderManager.isAutoLoad
                    }
                }
                loadingColor?.let { setBackgroundColor(it) }
                setDelay(500)
                setAnimateShow(false)
            }
        // The item animator uses the loading controller as its skip checker.
        loadingController?.apply {
            mFolderTransformAnimator.skipChecker = this
        }
    }

    /**
     * 观察用户选择的数据
     */

    private fun observePickerSelection() {
        // On each host selection change the keys are rebuilt from the host's files and filtered to
        // those in the current directory's keyMap. If the host holds 3 files and 2 are listed
        // here, selectedList ends with those 2 keys.
        pickerHost?.getSelectionLiveData()?.observe(this) {
            val viewModel = getViewModel() ?: return@observe
            viewModel.setPickerSelectedKeys(getPickerHost()?.getSelectedFiles()?.mapNotNull { it.path?.lowercase(Locale.getDefault())?.hashCode() })
            val selectedKeys = viewModel.getPickerSelectedKeys()?.filter { key ->
                viewModel.state.value?.keyMap?.get(key)?.let {
                    true
                } ?: false
            }
            //更新选中项
            viewModel.state.value?.selectedList?.apply {
                // selectedList is changed in place so handleUiState passes the same list object to
                // the adapter.
                clear()
                addAll(ArrayList(selectedKeys))
            }
            FileLogger.debugWithTag(
                TAG, "startObservePickerSelected selectKeys.size = ${selectedKeys?.size}"
            )
            // Assigning the current value back to itself re-emits the state, so handleUiState runs
            // again and the adapter redraws the checks.
            viewModel.state.value?.let { uiState ->
                viewModel.state.value = uiState
            }
        }
    }

    /**
     * 观察新建文件夹
     */

    private fun observeCreateFolder() {
        // Reacts to the position of a newly created folder, only while the filter state is
        // initial; NO_POSITION is the reset value this observer posts itself, so that emission is
        // ignored.
        val viewModel = viewModel ?: return
        viewModel.getPendingScrollLive().observe(this) { position ->
            if (!viewModel.getFilterState().isInitState) return@observe
            if (position != null && position == RecyclerView.NO_POSITION) return@observe
            //先停止列表滚动
            if (recyclerView?.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView?.stopScroll()
            }
            val currentScrollState = recyclerView?.scrollState
            FileLogger.debugWithTag(
                TAG,
                "startCreateFolderObserve position:$position, current scroll state:$currentScrollState"
            )
            // A negative offset of the sort-list padding total places the target item that far
            // relative to the list's top edge.
            val scrollDistance = -ViewUtils2.getSortListPaddingTotal()
            layoutManager?.scrollToPositionWithOffset(position!!, scrollDistance)
            // Waits 300 ms off the main thread, then highlights and rebinds only that item via the
            // payload on the main thread.
            lifecycleScope.launch(Dispatchers.Default) {
                delay(300)
                withContext(Dispatchers.Main) {
                    HighlightUtil.setHighlightedPosition(position!!)
                    // 刷新item
                    adapter?.notifyItemChanged(position!!, NOTIFY_UPDATE_HIGHLIGHT_PAYLOAD)
                    // 刷新后清除状态
                    viewModel.getPendingScrollLive().value = RecyclerView.NO_POSITION
                }
            }
        }
    }

    /**
     * 设置 viewmodel
     */
    fun setViewModel(viewModel: FileBrowserViewModel?) {
        this.viewModel = viewModel
    }

    /**
     * 观察用户列表展示方式
     */

    private fun observeScanMode() {
        // Resetting the flag each time observers start makes the first layout-mode emission apply
        // columns directly; later emissions animate.
        pendingScanModeUpdate = true
        val viewModel = viewModel ?: return
        // Nothing happens until the toolbar exists, and the flag is consumed only inside that
        // branch.
        viewModel.getLayoutModeData().observe(this) { scanMode ->
            toolbar?.let { toolbar ->
                val isFirstUpdate = takePendingScanModeUpdate()
                if (isFirstUpdate) {
                    applyGridSpan(scanMode)
                } else {
                    // Touch is disabled and scrolling stopped while the span animation runs; the
                    // TouchListener re-enables touch when it completes.
                    recyclerView?.apply {
                        mTouchable = false
                        stopScroll()
                    }

                    recyclerViewHelper?.startAnimation(object : SpanChangeListener {

                        // After the animation the list returns to the top before the new column
                        // count is applied.
                        override fun onComplete() {
                            layoutManager?.scrollToPosition(0)
                            applyGridSpan(scanMode)
                        }
                    }, object : TouchListener {
                        override fun onComplete() {
                            recyclerView?.mTouchable = true
                        }
                    })
                }
                delay {
                    refreshScanModeItemIcon(toolbar, isFirstUpdate)
                }
            }
        }
    }

    /**
     * Column count comes from GridConfig for this layout mode. Layout manager and decoration get
     * the same value, the adapter learns the mode, animations are skipped for the full rebind, and
     * notifyDataSetChanged is posted to the adapter's main handler so it runs after the current
     * frame.
     */
    private fun applyGridSpan(scanMode: Int) {
        val spanCount: Int = GridConfig.getColumnCount(activity, scanMode, 3)
        layoutManager?.setSpanCount(spanCount)
        itemDecoration.setSpanCount(spanCount)
        adapter?.let {
            it.snapshotMode = scanMode
            mFolderTransformAnimator.skipAnimations = true
            it.mainHandler.post {
                it.notifyDataSetChanged()
            }
        }

    }

    /**
     * 更新标题
     */

    private fun onPathTitleChanged(currentFocusText: String) {
        // Animates the title when needScroll is set (entered from detail), otherwise sets it
        // directly.
        titleText = currentFocusText
        if (viewModel?.isNeedScroll() == true) {
            AnimationUtils2.animateTitleChange(toolbar, titleText)
        } else {
            toolbar?.setTitle(titleText)
        }
    }

    //init menu item
    private fun initToolbar(view: View) {
        // OPEN_DOCUMENT_TREE and CREATE_DOCUMENT get the tree menu; any other action, including no
        // host or a null action, gets the file browser menu.
        toolbar = view.findViewById(IdResources.toolbar)
        appBarLayout = view.findViewById(IdResources.appbar_layout)
        toolbar?.apply {
            title = titleText
            titleMarginStart = 0
            setIsTitleCenterStyle(false)
            val action = pickerHost?.getPickerAction()
            val menuId = if (action != Intent.ACTION_OPEN_DOCUMENT_TREE
                && action != Intent.ACTION_CREATE_DOCUMENT
            ) {
                FilebrowserMenuIds.picker_file_browser_menu
            } else {
                FilebrowserMenuIds.picker_open_file_tree_menu
            }
            inflateMenu(menuId)
            setNavigationIcon(CouiDrawables.coui_back_arrow)
            setNavigationOnClickListener { view -> handleBackClick(view) }
            setOnMenuItemClickListener { item -> handleToolbarMenuItemClick(item) }
        }
    }

    private fun handleBackClick(view: View) {
        baseActivity?.onBackPressed()
    }

    private fun handleToolbarMenuItemClick(item: MenuItem?): Boolean {
        return onMenuItemSelected(item!!)
    }

    /**
     * 当前fragment是否从快捷方式进入
     */
    fun isFromShortcutFolder(): Boolean = isFromShortcutFolder

    /**
     * 退出快捷方式文件夹模式
     */
    fun exitShortcutFolderMode() {
        // The flag is also cleared in the arguments, because onResumeLoadData re-reads
        // "fromShortcutFolder" from them and would otherwise restore shortcut mode.
        val args = arguments
        args?.putBoolean("fromShortcutFolder", false)
        isFromShortcutFolder = false
        viewModel?.setFromShortcutFolder(false)
        pathBar?.setIsFromShortcutFolder(false)
        currentPath?.let { pathBar?.setCurrentPath(it, true) }
    }

    /**
     * 更新toolbar菜单项图标
     */
    private fun refreshScanModeItemIcon(toolbar: COUIToolbar, needRefreshItemIcon: Boolean = true) {
        // Does nothing if the inflated menu lacks the scan-mode item. Layout mode 1 shows the grid
        // icon with the palace_view description; any other value, including null, shows the list
        // icon.
        val scanModeMenuItem = toolbar.menu.findItem(FilebrowserViewIds.actionbar_scan_mode)
        if (scanModeMenuItem != null) {
            val scanMode = viewModel?.getLayoutModeData()?.value
            val contentDescription: String
            val iconResource: Int
            if (scanMode == 1) {
                contentDescription =
                    MyApplication.getContext().getString(FileManagerStringIds.palace_view)
                iconResource =
                    DrawableResources.color_tool_menu_ic_mode_grid
            } else {
                contentDescription =
                    MyApplication.getContext().getString(FileManagerStringIds.list_view)
                iconResource =
                    DrawableResources.color_tool_menu_ic_mode_list
            }
            scanModeMenuItem.contentDescription = contentDescription
            scanModeMenuItem.setIcon(iconResource)

        }
    }

    /**
     * 处理UI状态更新
     */

    private fun handleUiState(
        uiState: FileListModel,
        viewModel: FileBrowserViewModel
    ) {
        // Every state emission re-keys the sort entry, cancels any highlight animation, toggles
        // the empty view and refreshes the mode icon, before the adapter is touched.
        FileLogger.debugWithTag(
            TAG,
            "UiModel mUiState =${uiState.fileList.size},${uiState.selectedList.size},${uiState.stateModel.model.value}"
        )

        sortEntryView?.setDefaultOrder(SortRecordModeFactory.getPickerBrowserKey(currentPath))
        HighlightUtil.cancelAnimation()
        if (uiState.fileList.isEmpty()) {
            showEmptyView()
        } else {
            hideEmptyView()
        }
        toolbar?.let { toolbar ->
            refreshScanModeItemIcon(toolbar)
        }
        // 检查数据类型是否一致
        if (uiState.fileList !is java.util.ArrayList<*>) return
        adapter?.let {

            // Slide-from-right is used only for the view model's initial load.
            mFolderTransformAnimator.slideFromRight = viewModel.isInitialLoad()

            // 更新适配器数据
            (uiState.fileList as? java.util.ArrayList<BaseFileBean>)?.let { files ->
                it.setData(files, uiState.selectedList, viewModel.isNeedScroll())
            }
        }
    }

    /**
     * 处理位置数据模型
     */
    private fun handlePositionModel(
        viewModel: FileBrowserViewModel,
        positionModel: FileBrowserViewModel.PositionModel
    ) {
        // Ignored unless the filter state is initial. The path bar is updated only when its path
        // differs, and the host is told about every path change.
        if (!viewModel.getFilterState().isInitState) return
        HighlightUtil.cancelAnimation()
        pathBar?.let {
            if (it.currentPath != positionModel.getCurrentPath()) {
                it.setCurrentPath(positionModel.getCurrentPath())
            }
        }
        pickerHost?.updateCurrentPath(positionModel.getCurrentPath())
        // Posting with zero delay queues the restore behind already queued main-thread work.
        appBarLayout?.postDelayed({
            restoreScrollPosition(positionModel, this, viewModel)
        }, 0)
    }

    /**
     * 恢复滚动位置，并清除已记录的位置
     */
    private fun restoreScrollPosition(
        positionModel: FileBrowserViewModel.PositionModel,
        fragment: PickerFileBrowserFragment,
        viewModel: FileBrowserViewModel
    ) {
        /// 只在 offset 为 0 时启用动画
        if (positionModel.getOffset() != 0) {
            FileLogger.debugWithTag(TAG, "itemAnimator set null")
            fragment.recyclerView?.setItemAnimator(null)
        } else {
            // 确保动画器已设置（可能之前被移除）
            if (fragment.recyclerView?.getItemAnimator() == null) {
                FileLogger.debugWithTag(TAG, "itemAnimator set mFolderTransformAnimator")
                fragment.recyclerView?.setItemAnimator(fragment.mFolderTransformAnimator)
            }
        }
        // Example: position 12 with offset -40 places item 12 so its top is 40 px above the list's
        // top edge.
        fragment.layoutManager?.scrollToPositionWithOffset(
            positionModel.getPosition(), positionModel.getOffset()
        )
        // Position and offset are reset to 0 and needScroll is cleared, so a later emission of the
        // same model does not scroll again.
        viewModel.getPositionData().value?.setOffset(0)
        viewModel.getPositionData().value?.setPosition(0)
        viewModel.setNeedScroll(false)
    }

    /**
     * Builds a throwaway ActionMenuItem with the given id so non-menu views reuse
     * onMenuItemSelected; without an activity nothing happens.
     */
    private fun triggerMenuAction(menuItemId: Int) {
        val activity = baseActivity ?: return
        val action = ActionMenuItem(activity, 0, menuItemId, 0, 0, "")
        onMenuItemSelected(action)
    }


    /**
     * 监听 item 的点击事件
     */
    override fun onItemClick(view: View, dataPosition: Int, itemType: Int) {
        // Returns quietly without a view model or state and logs an out-of-range position.
        val viewModel = viewModel ?: return
        val uiState = viewModel.state.value ?: return
        if (dataPosition < 0 || dataPosition >= uiState.fileList.size) {
            FileLogger.debugWithTag(TAG, "onItemClick: position IndexOutOfBounds")
            return
        }
        val fileBean = uiState.fileList[dataPosition] as? BaseFileBean ?: return
        // For a folder the first visible item and its offset below the top padding go to openFile,
        // so the spot can be restored later. First visible 8 with top 120 and padding 100 gives
        // offset 20; with no view the offset is 0.
        if (fileBean.isFolder()) {
            recyclerView?.let {
                val viewPaddingTop = it.paddingTop
                val position = layoutManager?.findFirstVisibleItemPosition() ?: 0
                val view = layoutManager?.findViewByPosition(position)
                val offset = view?.top ?: viewPaddingTop
                viewModel.openFile(
                    baseActivity, fileBean, position, offset - viewPaddingTop
                )
            }
            return
        }
        // In create or tree mode only folders can be picked, so taps on files stop here.
        if (pickerHost?.isCreateOrTreeMode() == true) {
            return
        }
        // Item type 0 goes to selection and type 1 opens the operate menu; any other type is
        // ignored.
        when (itemType) {
            0 -> {
                handleItemSelection(fileBean)
            }

            1 -> {
                showItemOperateMenu(fileBean)
            }
        }

    }

    /**
     * 处理item选择
     */

    private fun handleItemSelection(fileBean: BaseFileBean) {
        // In multi-select the key uses the same lowercase-path hash as the rest of the file; a key
        // already in selectedList is deselected through the host, and the host's edit count is
        // refreshed afterwards.
        if (pickerHost?.isMultipleAllowed() == true) {

            //多选逻辑
            val uiState = viewModel?.state?.value
            if (uiState != null) {
                val key = fileBean.path?.lowercase(Locale.getDefault()).hashCode()
                if (!uiState.selectedList.contains(key)) {
                    if (pickerHost?.hasSelection() == true) {
                        pickerHost?.onItemSelected(key, fileBean)
                    } else {
                        return
                    }
                } else {
                    pickerHost?.onItemDeselected(key, fileBean)
                }
            }
            //更新确认按钮状态
            pickerHost?.updateEditCount()
        } else {
            //更新列表点击状态
            pickerHost?.onFileChosen(fileBean)
        }
    }

    /**
     * 显示操作菜单
     */
    private fun showItemOperateMenu(fileBean: BaseFileBean) {
        // The first call here builds fileOperateController.
        activity?.let {
            fileOperateController.onFileClick(it, fileBean, null, null)

        }
    }

    override fun onSelectionChanged(actionType: Int) {
        super.onSelectionChanged(actionType)
    }

    /**
     * Action type 14 triggers a full reload through onResumeLoadData.
     */
    override fun onItemChecked(actionType: Int, result: Boolean, data: Any?) {
        super.onItemChecked(actionType, result, data)
        if (actionType == 14) {
            onResumeLoadData()
        }
    }

    override fun onItemRemoved(actionType: Int) {
        super.onItemRemoved(actionType)
    }

    override fun shouldAttachPcConnect(): Boolean {
        return false
    }

    /**
     * The host activity must be a BaseVMActivity or the cast throws; pickerHost is null when it is
     * not a PickerHost, and every host call is then skipped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val currentActivity = activity ?: return
        baseActivity = activity as BaseVMActivity
        // Without arguments the method returns here, leaving currentPath null and the adapter
        // unbuilt.
        val bundle = arguments ?: return
        pickerHost = baseActivity as? PickerHost
        // 获取当前浏览目录
        currentPath = bundle.getString("CurrentDir")
        loadDataOnResume = bundle.getBoolean("loaddata", false)
        multipleSelect = bundle.getBoolean("P_MULTIPLE_SELECT", false)
        mimeTypes = bundle.getStringArray("file mine type multiple")
        titleText = bundle.getString("P_TITLE")

        // Stable ids are turned on, and only folders are selectable when the host is in create or
        // tree mode.
        adapter = PickerFileBrowserAdapter(
            currentActivity,
            lifecycle,
            multipleSelect,
            mimeTypes ?: arrayOf()
        ).apply {
            setHasStableIds(true)
            setOnlySelectFolder(pickerHost?.isCreateOrTreeMode() ?: false)
        }

        isFromShortcutFolder = bundle.getBoolean("fromShortcutFolder")
        fromDetail = bundle.getBoolean("fromDetail")

    }

    /**
     * Shared by the toolbar, the sort entry and triggerMenuAction. A click inside the fast-click
     * window returns false (not handled), and an unknown id also returns false.
     */
    fun onMenuItemSelected(item: MenuItem): Boolean {
        // 防快速点击
        if (FileManagerUtils.isClickTooFastAt(101)) {
            return false
        }

        val id = item.itemId

        if (id == android.R.id.home) {
            baseActivity?.onBackPressed()
            return true
        }

        // 处理搜索菜单项
        if (id == FilebrowserViewIds.actionbar_search) {
            // The search launcher is resolved lazily; a resolve failure is logged and search is
            // skipped, but the click still counts as handled.
            var globalSearchLauncher: GlobalSearchLauncher? = null
            runCatching {
                globalSearchLauncher = LazyResolver.resolve<GlobalSearchLauncher>()
            }.onFailure {
                FileLogger.errorWithTag("Injector", "inject has error:${it.message}")
            }
            globalSearchLauncher?.startPickerGlobalSearch(activity, 1006, null, null)
            return true
        } else if (id == FilebrowserViewIds.navigation_sort) {
            // The sort popup is not shown while the list live data holds 0.
            if (viewModel?.listLiveData?.value == 0) {
                FileLogger.debugWithTag(
                    TAG,
                    "onMenuItemSelected navigation_sort mFileLoadState = STATE_START"
                )
                return true
            }
            val activity = baseActivity ?: return true
            StatisticsUtils.reportEvent(activity, "sequence_action")
            OptimizeStatisticsUtil.reportPageSort("phone_storage")
            val anchorView = view?.findViewById<View>(IdResources.sort_entry_anchor)
            sortPopupController.showPopup(
                activity,
                -1,
                anchorView,
                SortRecordModeFactory.getPickerBrowserKey(currentPath),
                object : SortChangeListener {
                    // Only a change reported with show true updates the sort entry and reloads the
                    // list; dismissing resets the entry.
                    override fun onSortChanged(show: Boolean, sortType: Int, isReverse: Boolean) {
                        if (show) {
                            getSortEntryView()?.setSortOrder(sortType, isReverse)
                            getViewModel()?.reloadFileList()
                        }
                    }

                    override fun onDismiss() {
                        getSortEntryView()?.reset()
                    }
                },
                fromPickerPage = true
            )
            return true
        } else if (id == FilebrowserViewIds.navigation_new_folder) {
            // Without permission it asks for it and stops; the folder is only created once the
            // view model knows a current path.
            if (!hasStoragePermission()) {
                baseActivity?.checkAndRequestPermission()
                return true
            }
            if (viewModel?.getPositionData()?.value == null ||
                viewModel!!.getPositionData().value?.getCurrentPath() == null
            ) return true
            baseActivity?.let {
                // The first visible position and its top are handed to createDirectory, which
                // falls back to the top padding, then 0, when no view is found.
                val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
                val view = layoutManager?.findViewByPosition(firstVisibleItemPosition)
                val top = view?.top ?: recyclerView?.paddingTop ?: 0
                viewModel?.createDirectory(it, null, firstVisibleItemPosition, top)
            }
            return true
        } else if (id == FilebrowserViewIds.actionbar_scan_mode) {
            // 切换列表展示样式
            viewModel?.toggleSdcardSwitch(baseActivity)
            return true
        }

        return false
    }

    /**
     * Returns false without an activity or view model, leaving back handling to the activity.
     */
    override fun pressBack(): Boolean {
        if (activity == null) return false
        return viewModel?.pressBack() ?: false
    }


    /**
     * With the permission empty state shown, the path bar is hidden and sort reset and nothing
     * loads; otherwise the path bar is shown again.
     */
    override fun onResumeLoadData() {
        if (!isAdded) return

        if (checkShowPermissionEmpty(false)) {
            sortEntryView?.setSortOrder(0, false)
            pathBar?.visibility = View.GONE
            return
        }
        pathBar?.visibility = View.VISIBLE
        val args = arguments ?: return
        var current = currentPath
        val lastShortcutFolderMode: Boolean = isFromShortcutFolder
        // Re-reads the shortcut flag from the arguments; comparing it with the previous value
        // detects a switch out of shortcut mode.
        isFromShortcutFolder = args.getBoolean("fromShortcutFolder")
        if (!current.isNullOrBlank()) {
            val lastPath = viewModel?.getPositionData()?.value?.getCurrentPath()
            FileLogger.debugWithTag(
                TAG,
                "onResumeLoadData isFromShortcutFolder=$isFromShortcutFolder current:$current lastPath:$lastPath"
            )
            // A path the user already navigated to wins over the argument path: opened at "/a" and
            // moved into "/a/b", the load resumes at "/a/b".
            if (lastPath != null) {
                current = lastPath
            }
            currentPath = current
            //当前地址跟路径栏内的地址不相同时，更新路径栏
            pathBar?.let {
                if (current != it.currentPath) {
                    it.setCurrentPath(current)
                }
            }
            pickerHost?.updateCurrentPath(current)

            // Leaving shortcut mode clears the flag, then re-roots navigation at the current path
            // before the loader starts.
            if (lastShortcutFolderMode && !isFromShortcutFolder) {
                FileLogger.debugWithTag(TAG, "change exit shortcut mode")
                exitShortcutFolderMode()
                navigateToPath(currentPath!!)
            }
            viewModel?.initLoader(
                LoaderViewModel.getLoaderController(this), currentPath!!
            )
        } else {
            FileLogger.warnWithTag(TAG, "onResumeLoadData mCurrentPath is null or empty")
            if (baseActivity != null && rootView != null) {
                emptyController.showEmptyState(baseActivity!!, rootView!!)
            }
        }
        // Runs after both the normal and the missing-path branches, but not after the permission
        // or missing-arguments returns.
        viewModel?.reloadFileList()
    }

    /**
     * 返回 pathBar
     */
    fun getPathBar(): BrowserPathBar? {
        return pathBar
    }

    /**
     * 导航到指定路径
     *
     * @param currentPath 目标路径
     */
    fun navigateToPath(currentPath: String) {
        // Stores the path, recomputes the shortcut root for it, re-roots the path helper, then
        // tells the view model, in that order.
        this.currentPath = currentPath
        val shortcutFolderRootPath = viewModel?.computeShortcutRootPath(currentPath)
        viewModel?.getPathHelper()?.updateRootPath(currentPath, shortcutFolderRootPath)
        viewModel?.setCurrentPathFromOtherSide(currentPath)
    }

    /**
     * 初始化路径导航栏
     */
    open fun initPathBar() {
        // Does nothing without a path bar or with a null or empty current path. Bar clicks become
        // onPathBarClick(index) on the view model, and focused-segment text becomes the toolbar
        // title.
        pathBar?.let { pathBar ->
            FileLogger.debugWithTag(TAG, "initPathBar mCurrentPath = $currentPath")
            val path = currentPath ?: return
            if (path.isNotEmpty()) {
                viewModel?.updateNavigationPath(path)
                pathBar.setPathHelper(viewModel?.getPathHelper())
                pathBar.setPathChangeListener(object : BrowserPathBar.PathChangeListener {
                    override fun onPathChanged(index: Int, path: String?) {
                        getViewModel()?.onPathBarClick(index)
                    }
                }).setCurrentPathListener(object : BrowserPathBar.CurrentPathListener {
                    override fun onCurrentPathChanged(currentFocusText: String) {
                        onPathTitleChanged(currentFocusText)
                    }
                }).show()
                pathBar.setIsFromShortcutFolder(isFromShortcutFolder)
                // The shortcut root is passed only when the view model computes one for this path.
                viewModel?.computeShortcutRootPath(path)?.let { rootPath ->
                    pathBar.setShortcutFolderRootPath(rootPath)
                }
                pathBar.setCurrentPath(path)
            }
        }
    }

    /**
     * 显示空页面
     */


    private fun showEmptyView() {
        // Skipped until position data holds a current path, so an empty emission before any
        // navigation shows no empty page; INVISIBLE keeps the list and sort entry laid out.
        if (baseActivity != null && rootView != null) {
            if (viewModel?.getPositionData()?.value?.getCurrentPath() == null) {
                return
            }
            emptyController.showEmptyState(baseActivity!!, rootView!!)
            emptyController.setEmptyTextViewId(FileManagerStringIds.empty_file)
            sortEntryView?.setVisibility(View.INVISIBLE)
            recyclerView?.setVisibility(View.INVISIBLE)

            this.emptyViewShown = true
            FileLogger.debugWithTag(TAG, "showEmptyView")
        }
    }

    /**
     * 隐藏空页面
     */

    private fun hideEmptyView() {
        // Always restores the sort entry and list to visible, whatever their state was before.
        emptyController.hideFileEmptyView()
        sortEntryView?.setVisibility(View.VISIBLE)
        recyclerView?.setVisibility(View.VISIBLE)
    }

    companion object {
        private const val TAG = "PickerFileBrowserFragment"

        /**
         * 高亮刷新的 payload
         */
        private const val NOTIFY_UPDATE_HIGHLIGHT_PAYLOAD: Int = 0
    }


    /**
     * Returns the flag and clears it, so it yields true once after each observeScanMode call and
     * false afterwards.
     */
    private fun takePendingScanModeUpdate(): Boolean {
        return pendingScanModeUpdate.also { pendingScanModeUpdate = false }
    }
}
