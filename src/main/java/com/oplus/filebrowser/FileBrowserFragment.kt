package com.oplus.filebrowser

import app.animation.VolumeEnvironment
import app.fold.FoldConfig
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.DragEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.menu.ActionMenuItem
import androidx.core.view.doOnLayout
import app.activity.ActivityCallbacks
import com.velvatra.common.utils.Injector
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import app.animation.RecyclerLayoutAnimator
import app.animation2.FadeSlideItemAnimator
import app.base.BaseFileBean
import app.base.BaseItemDecoration
import app.base.ToolbarSelectionFragment
import app.grid.GridConfig
import app.loader.BackPressHandler
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filebrowser.adapter.FileBrowserAdapter
import com.oplus.filemanager.suggest.CustomScanManager
import com.oplus.filemanager.suggest.LocalScanEnum
import com.oplus.selectdir.ViewIds
import com.velvatra.common.IdResources
import com.velvatra.common.MenuResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.Releasable
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.HighlightUtil
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.BrowserPathBar
import com.velvatra.common.view.FeedbackFloatingButton
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import suggest.OnSuggestClickListener
import ui.hooks.ActivityHook
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * 文件浏览：逐级浏览一个目录，点击文件夹进入下一级，点击文件打开；选择模式下的底部导航交给
 * NormalFileOperateController 执行复制、剪切、删除、重命名、压缩、发送、详情等操作。
 */
class FileBrowserFragment : ToolbarSelectionFragment<FileBrowserViewModel>(), BackPressHandler,
    NavigationBarView.OnItemSelectedListener, FilePreviewView {

    @get:JvmName("getBrowserRecyclerView")
    var mRecyclerView: FileManagerRecyclerView? = null
    var mLayoutManager: FileGridLayoutManager? = null
    var mAdapter: FileBrowserAdapter? = null

    private var fileOperateController: NormalFileOperateController? = null
    private var operateHandler: FilePreviewMenuListener? = null
    private var loadingController: LoadingController? = null
    private var dragScrollHelper: DragScrollHelper? = null
    private var layoutAnimator: RecyclerLayoutAnimator? = null
    private var toolbarView: COUIToolbar? = null
    private var pathBar: BrowserPathBar? = null
    private var addFolderButton: FeedbackFloatingButton? = null

    private var currentDir: String? = null
    private var currentFilePath: String? = null
    private var title: String? = null
    private var fromDetail = false
    private var fromShortcutFolder = false

    /** Whether the page was opened from a shortcut folder and still shows it that way. */
    val isFromShortcutFolderState: Boolean
        get() = fromShortcutFolder
    private var emptyShown = false
    private var shownListModel = 1
    private var suggestRequested = false

    private val folderAnimator by lazy(StateHolderFactory)
    private val itemDecoration by lazy(ProviderFactory)
    private val fileEmptyController by lazy { FileEmptyController(lifecycle) }

    override fun getTagId(): Int = 1006

    override fun getLayoutResId(): Int = FilebrowserLayoutIds.filebrowser_fragment

    override fun getPermissionEmptyViewStubId(): Int = FilebrowserViewIds.common_permission_empty

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mAdapter = FileBrowserAdapter(context, lifecycle).apply { setHasStableIds(true) }
        val bundle = arguments
        // No folder given (the home screen's phone storage card): the internal storage root.
        currentDir = bundle?.getString("CurrentDir").takeUnless { it.isNullOrEmpty() }
            ?: VolumeEnvironment.resolveExternalSdDir(context)
        bundle ?: return
        currentFilePath = bundle.getString("CurrentFilePath")
        title = bundle.getString("P_TITLE")
        fromDetail = bundle.getBoolean("fromDetail")
        fromShortcutFolder = bundle.getBoolean("fromShortcutFolder")
    }

    override fun createViewModel(): FileBrowserViewModel {
        val model = ViewModelProvider(this).get(FileBrowserViewModel::class.java)
        model.setFromShortcutFolder(fromShortcutFolder)
        fileOperateController = NormalFileOperateController(lifecycle, 1006, model).apply {
            setResultListener(FileOperatorListenerImpl(model, false))
        }
        return model
    }

    override fun initView(view: View) {
        rootView = view.findViewById(FilebrowserViewIds.coordinator_layout)
        appBarLayout = view.findViewById(IdResources.appbar_layout)
        pathBar = view.findViewById(ViewIds.path_bar)
        if (operateHandler?.isMenuEnabled != true) {
            toolbarView = view.findViewById(IdResources.toolbar)
        }
        toolbar = toolbarView
        mRecyclerView = view.findViewById(FilebrowserViewIds.recycler_view)
        fragmentRecyclerView = mRecyclerView
        mRecyclerView?.let { layoutAnimator = RecyclerLayoutAnimator(it) }
        addFolderButton = view.findViewById(FilebrowserViewIds.add_folder_fab)
        addFolderButton?.setOnClickListener {
            performMenuAction(FilebrowserViewIds.navigation_new_folder)
        }
        dragScrollHelper = DragScrollHelper(mRecyclerView)
        toolbarView?.let { bar ->
            bar.title = title
            bar.inflateMenu(FilebrowserMenuIds.file_browser_menu)
            baseActivity?.setSupportActionBar(bar)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        val recyclerView = mRecyclerView ?: return
        val layoutManager = FileGridLayoutManager(context, 1)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = mAdapter?.getItemViewType(position)
                // header-like rows span the whole grid line
                return if (viewType == 101 || viewType == 103) layoutManager.spanCount else 1
            }
        })
        mLayoutManager = layoutManager
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.setClipToPadding(false)
        recyclerView.layoutManager = layoutManager
        recyclerView.setItemAnimator(folderAnimator)
        mAdapter?.let { recyclerView.adapter = it }
        // The app bar lies over the list: the first row starts below it, once the bar is measured.
        appBarLayout?.post { adjustListPadding(recyclerView) }
        initPathBar()
        onResumeLoadData()
    }

    private fun adjustListPadding(recyclerView: FileManagerRecyclerView) {
        if (!isAdded) return
        recyclerView.setPadding(
            recyclerView.paddingLeft, ViewUtils2.getAppBarTotalHeight(appBarLayout), recyclerView.paddingRight, recyclerView.paddingBottom
        )
    }

    private fun initPathBar() {
        val bar = pathBar ?: return
        val dir = currentDir ?: return
        fragmentViewModel?.updateNavigationPath(dir)
        bar.setPathHelper(fragmentViewModel?.getPathHelper())
        bar.setPathChangeListener(object : BrowserPathBar.PathChangeListener {
            override fun onPathChanged(index: Int, path: String?) {
                fragmentViewModel?.onPathBarClick(index)
            }
        })
        bar.setCurrentPath(dir)
    }

    override fun startObserve() {
        val model = fragmentViewModel ?: return
        // The position model is the page's lasting state (the view model reads it back), so it is
        // followed here, not cleared after use.
        model.getPositionData().observe(this) { position -> position?.let { onPositionChanged(model, it) } }
        model.getLayoutModeData().observe(this, FunctionObserver(ScanModeObserver(this, model)))
        val selectionObserver = SelectionObserver(this, model)
        model.selectionLiveData.observe(this) { (it as? FileBrowserViewModel.PickerState)?.let(selectionObserver) }
        model.getPendingScrollLive().observe(this, FunctionObserver(CreateFolderObserver(model, this)))
        // The phone manager's clean-up tip heads the storage root's list; its button opens the clean-up.
        model.getPhoneSuggestData().observe(this) { result ->
            mAdapter?.run {
                scanResult = result
                updateSuggestItem(result)
                notifyDataSetChanged()
            }
        }
        mAdapter?.suggestButtonListener = object : OnSuggestClickListener {
            override fun onDealClick(position: Int, localScanEnum: LocalScanEnum) {
                context?.let { CustomScanManager.getJumpIntent(it, localScanEnum) }?.let(::startActivity)
            }

            override fun onIgnoreClick(position: Int, localScanEnum: LocalScanEnum) {
                model.getPhoneSuggestData().value = null
                val key = if (localScanEnum.typeName == "unused_app") "main_close_time_unused_app" else "main_close_time_trash"
                PreferenceUtils.put("pref_phone_suggest", key, System.currentTimeMillis())
            }
        }
        model.getFilterState().listModel.observe(this) { mode ->
            // Entering select mode brings the bottom bar up; leaving it takes the bar away.
            val navigation = baseActivity as? app.navigation.NavigationItemController
            if (mode == 2) navigation?.reset() else if (shownListModel == 2) navigation?.refresh()
            // The rows show their check boxes in select mode, and drop them after it.
            if (mode == 2 || shownListModel == 2) mAdapter?.switchChoiceMode(mode == 2)
            // The toolbar follows: the selection's count and select all, then the page's menu again.
            if (mode == 2 || shownListModel == 2) toolbarView?.let { refreshToolbar(it, true) }
            // The home's bar lies over the list (the page's own activity sets it below): while choosing, the list ends above it.
            val homeBar = baseActivity?.let { Injector.injectFactory<ActivityCallbacks>()?.getRootView(it) }
            val list = mRecyclerView
            if (homeBar != null && list != null && (mode == 2 || shownListModel == 2)) homeBar.doOnLayout {
                list.setPadding(list.paddingLeft, list.paddingTop, list.paddingRight, if (mode == 2) ViewUtils2.getListBottomPadding(list, homeBar) else 0)
            }
            shownListModel = mode as? Int ?: 1
        }
        activity?.let { act ->
            loadingController = LoadingController(act, this).apply {
                val loading = this
                model.listLiveData.observe(this@FileBrowserFragment) { result ->
                    LoadingController.handleResult({ !model.getLoaderManager().isAutoLoad }, rootView, loading, result)
                }
            }
        }
    }

    /**
     * 列表数据变化：空目录显示空页面，选择模式刷新标题和底部导航
     */
    fun renderUiState(uiState: FileBrowserViewModel.PickerState, model: FileBrowserViewModel) {
        val files = uiState.fileList
        mAdapter?.setData(files, uiState.selectedItems, model.isNeedScroll())
        if (!suggestRequested) {
            suggestRequested = true
            model.loadPhoneSuggestData(MyApplication.getContext(), lifecycle)
        }
        if (files.isEmpty()) {
            showEmptyView()
        } else {
            emptyShown = false
            fileEmptyController.hideFileEmptyView()
            mRecyclerView?.visibility = View.VISIBLE
        }
        if (uiState.modelState.listModel.value == 2) {
            toolbarView?.let { refreshToolbar(it, true) }
            (baseActivity as? app.navigation.NavigationItemController)?.setNavigateItemAble(
                uiState.selectedItems.isNotEmpty() && !DragUtils.isDragInProgress, false,
                AndroidDataHelper.containsAndroidDataPath(model.getSelectedItems())
            )
        }
        currentFilePath?.let { path ->
            currentFilePath = null
            mAdapter?.scrollToFile(path)
        }
    }

    private fun showEmptyView() {
        val act = baseActivity ?: return
        val root = rootView ?: return
        fileEmptyController.showEmptyState(act, root)
        mRecyclerView?.visibility = View.INVISIBLE
        emptyShown = true
    }

    fun onPositionChanged(model: FileBrowserViewModel, result: FileBrowserViewModel.PositionModel) {
        val path = result.getCurrentPath()
        currentDir = path
        if (pathBar?.currentPath != path) {
            pathBar?.setCurrentPath(path)
        }
        mLayoutManager?.scrollToPositionWithOffset(result.getPosition(), result.getOffset())
        (activity as? FileBrowserActivity)?.currentDir = path
    }

    fun onListModeChanged(model: FileBrowserViewModel, mode: Int) {
        val animator = layoutAnimator
        // The rows take the mode at once and the layout animation brings them in; a list that shows no rows yet
        // (a page opening on the kept mode) has nothing to animate.
        applyGridSpan(mode)
        if (animator == null || mRecyclerView?.childCount == 0) return
        mRecyclerView?.mTouchable = false
        animator.startAnimation(ScrollAndScanAction(this, mode), TouchEnableAction(this))
    }

    fun applyGridSpan(scanMode: Int) {
        val span = GridConfig.getColumnCount(activity, scanMode, resources.configuration.screenWidthDp)
        mLayoutManager?.setSpanCount(span)
        itemDecoration.setSpanCount(span)
        mAdapter?.snapshotMode = scanMode
        mAdapter?.notifyDataSetChanged()
    }

    fun refreshToolbar(toolbar: COUIToolbar, shouldUpdate: Boolean) {
        toolbar.menu.clear()
        if (fragmentViewModel?.isSelectMode() == true) {
            toolbar.inflateMenu(MenuResources.menu_edit_mode)
            ToolbarMenuUtils.updateSelectionTitle(
                toolbar,
                fragmentViewModel?.getSelectedItems()?.size ?: 0,
                fragmentViewModel?.getRealFileSize() == fragmentViewModel?.getSelectedItems()?.size
            )
        } else {
            toolbar.inflateMenu(FilebrowserMenuIds.file_browser_menu)
            toolbar.title = title ?: activity?.title
            if (shouldUpdate) {
                operateHandler?.prepareMenu(toolbar.menu)
            }
        }
    }

    fun clearHighlight() {
        HighlightUtil.cancelAnimation()
        mAdapter?.clearHighlight()
    }

    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        val model = fragmentViewModel ?: return true
        val state = model.selectionLiveData.value ?: return true
        if (state.modelState.listModel.value != 1 || FileManagerUtils.isClickTooFastAt(TAG_CLICK)) {
            return true
        }
        val file = state.keyMap[item.selectionKey] as? BaseFileBean ?: return true
        val act = activity ?: return true
        if (file.isFolder()) {
            val first = mLayoutManager?.findFirstVisibleItemPosition() ?: 0
            val top = mLayoutManager?.findViewByPosition(first)?.top ?: 0
            model.openFile(baseActivity, file, first, top - (mRecyclerView?.paddingTop ?: 0))
        } else {
            onFileClick(act, file, e)
        }
        return true
    }

    private fun onFileClick(act: FragmentActivity, file: BaseFileBean, e: MotionEvent) {
        // The preview pane beside the list gets the first chance to show the file.
        if (operateHandler?.onMenuActionSelected(file, fragmentViewModel?.extraLiveData) == true) return
        val ref = Ref.ObjectRef<ArrayList<BaseFileBean>?>()
        lifecycleScope.launch(Dispatchers.IO) {
            SelectionHandlingSuspend(file, ref, this@FileBrowserFragment, act, e).invoke()
        }
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        val act = activity ?: return false
        return fileOperateController?.onNavigationItemSelected(act, menuItem) ?: false
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (FileManagerUtils.isClickTooFastAt(TAG_CLICK)) return false
        val act = baseActivity ?: return false
        return when (menuItem.itemId) {
            android.R.id.home -> pressBack() || run { act.onBackPressed(); true }
            FilebrowserViewIds.navigation_new_folder -> {
                currentDir?.let { fileOperateController?.createFolder(act, it) }
                true
            }
            FilebrowserViewIds.actionbar_edit -> {
                fragmentViewModel?.setSelectionMode(2)
                true
            }
            FilebrowserViewIds.actionbar_scan_mode -> {
                fragmentViewModel?.toggleSdcardSwitch(act)
                true
            }
            IdResources.action_select_cancel -> {
                fragmentViewModel?.setSelectionMode(1)
                true
            }
            FilebrowserViewIds.action_select_all -> {
                fragmentViewModel?.refreshSelectionHashes()
                true
            }
            else -> fileOperateController?.onMenuItemSelected(act, menuItem) ?: false
        }
    }

    private fun performMenuAction(id: Int) {
        val host = baseActivity ?: return
        onMenuItemSelected(ActionMenuItem(host, 0, id, 0, 0, ""))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(FilebrowserMenuIds.file_browser_menu, menu)
    }

    override fun onResumeLoadData() {
        if (!isAdded) return
        if (!hasStoragePermission()) return
        val dir = currentDir ?: return
        fragmentViewModel?.initLoader(LoaderViewModel.getLoaderController(this), dir)
    }

    fun reloadFileList() {
        fragmentViewModel?.reloadFileList()
    }

    fun onDataChangedFor(path: String, category: Int) {
        if (category == 1006 && path == getCurrentPath()) {
            onResumeLoadData()
        }
    }

    fun onFileCreated(path: String) {
        currentFilePath = path
        reloadFileList()
    }

    /**
     * 选择目录返回：复制、剪切或解压到所选目录
     */
    override fun updateItems(position: Int, list: List<*>?) {
        val act = activity ?: return
        fileOperateController?.onSelectPathReturn(act, position, list?.filterIsInstance<String>())
    }

    override fun handleDragEvent(dragEvent: DragEvent): Boolean {
        dragScrollHelper?.onDragEvent(dragEvent)
        return dragScrollHelper?.scrollIfInEdge() ?: false
    }

    override fun getFileList(): ArrayList<BaseFileBean>? =
        fragmentViewModel?.selectionLiveData?.value?.fileList?.let { ArrayList(it.filterIsInstance<BaseFileBean>()) }

    override fun getRecyclerView(): FileManagerRecyclerView? = mRecyclerView

    override fun getCurrentPath(): String = fragmentViewModel?.getPositionData()?.value?.getCurrentPath() ?: currentDir ?: ""

    override fun getCurrentPosition(): Int = fragmentViewModel?.getLayoutModeData()?.value ?: 1

    override fun saveState() {
        fragmentViewModel?.setScrollPosition(mLayoutManager?.findFirstVisibleItemPosition() ?: 0)
    }

    override fun onRestoreState(bundle: Bundle?) {
        arguments = bundle
    }

    fun exitSelectionMode() {
        fragmentViewModel?.setSelectionMode(1)
    }

    fun exitShortcutMode() {
        fromShortcutFolder = false
        fragmentViewModel?.setFromShortcutFolder(false)
    }

    override fun showMessage(msg: String) {
        currentDir = msg
        fragmentViewModel?.setCurrentPathFromOtherSide(msg)
    }

    override fun pressBack(): Boolean {
        if (fragmentViewModel?.isSelectMode() == true) {
            fragmentViewModel?.setSelectionMode(1)
            return true
        }
        return fragmentViewModel?.pressBack() ?: false
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        fileOperateController?.onConfigurationChanged(context?.resources?.configuration)
        fragmentViewModel?.getLayoutModeData()?.value?.let { applyGridSpan(it) }
    }

    override fun createSelectionHandler(activityInfoProvider: ActivityHook.ActivityInfoProvider): ActivityHook.SelectionListener? =
        fileOperateController?.listener

    override fun getPreviewAdapter(): ActivityHook? = fileOperateController

    override fun dismissDialogs() {
        mAdapter?.notifyDataSetChanged()
    }

    override fun asFragment(): Fragment = this

    override fun isDataLoaded(): Boolean = fragmentViewModel?.isInitialLoad() == false

    override fun isSelectionMode(): Boolean = fragmentViewModel?.isSelectMode() == true

    override fun toggleSearchMode(enable: Boolean): Boolean {
        fragmentViewModel?.setSearchMode(enable)
        return true
    }

    override fun setToolbar2(toolbar: COUIToolbar) {
        toolbarView = toolbar
    }

    override fun setMenuListener(filePreviewMenuListener: FilePreviewMenuListener) {
        operateHandler = filePreviewMenuListener
    }

    override fun collapseAll() {
        if (isSelectionMode()) fragmentViewModel?.setSelectionMode(1)
    }

    override fun showLoading() {
        loadingController?.showInActivity()
    }

    override fun hideLoading() {
        loadingController?.dismiss(true)
    }

    override fun refreshToolbar() {
        toolbarView?.let { ToolbarUpdateAction(this, it, true).invoke() }
    }

    override fun onViewReady() {
        mRecyclerView?.resetScrollPosition()
    }

    override fun setEditable(editable: Boolean) {
        fragmentViewModel?.setSelectionMode(if (editable) 2 else 1)
    }

    override fun refreshMenu() {
        refreshToolbar()
    }

    override fun refreshData() {
        reloadFileList()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fileOperateController?.onConfigurationChanged(newConfig)
    }

    override fun onDestroyView() {
        HighlightUtil.cancelAnimation()
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "FileBrowserFragment"
        private const val TAG_CLICK = 101

        @JvmStatic
        fun resetSelectionOf(fragment: FileBrowserFragment) {
            fragment.clearHighlight()
        }

        @JvmStatic
        fun fileOperateControllerOf(fragment: FileBrowserFragment): NormalFileOperateController? =
            fragment.fileOperateController

        @JvmStatic
        fun recyclerViewOf(fragment: FileBrowserFragment): FileManagerRecyclerView? = fragment.mRecyclerView

        @JvmStatic
        fun layoutManagerOf(fragment: FileBrowserFragment): FileGridLayoutManager? = fragment.mLayoutManager

        @JvmStatic
        fun adapterOf(fragment: FileBrowserFragment): FileBrowserAdapter? = fragment.mAdapter

        @JvmStatic
        fun viewModelOf(fragment: FileBrowserFragment): FileBrowserViewModel? = fragment.fragmentViewModel
    }
}
