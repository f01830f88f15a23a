package com.oplus.filemanager.shortcutfolder.ui

import app.fold.FoldConfig
import android.content.res.Configuration
import android.os.Bundle
import android.view.DragEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.addfile.ContentsListener
import app.animation.RecyclerLayoutAnimator
import app.base.BaseFileBean
import app.base.FileListModel
import app.base.ToolbarSelectionFragment
import app.grid.GridConfig
import app.loader.BackPressHandler
import app.navigation.NavigationItemController
import app.search.GlobalSearchLauncher
import app.shortcut.res.IdRes
import app.shortcut.res.LayoutRes
import app.shortcut.res.MenuRes
import app.ui.toolbar.ToolbarListener
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.addfilepanel.AddFileController
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MenuResources
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import data.PathFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import ui.hooks.ActivityHook
import java.io.File

/**
 * A pinned folder of the side navigation: lists the folder's files in a list or a grid, opens
 * sub-folders in the file browser and files with their app, runs the selection operations of the
 * bottom navigation, and adds files to the folder through the add-file panel.
 */
class ShortcutFolderFragment : ToolbarSelectionFragment<ShortcutFolderViewModel>(), BackPressHandler,
    NavigationBarView.OnItemSelectedListener, FilePreviewView, KoinComponent {

    private var folderAdapter: ShortcutFolderAdapter? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private var fileOperateController: NormalFileOperateController? = null
    private var menuListener: FilePreviewMenuListener? = null
    private var loadingController: LoadingController? = null
    private var dragScrollHelper: DragScrollHelper? = null
    private var layoutAnimator: RecyclerLayoutAnimator? = null
    private var addButton: View? = null

    private var title: String = ""
    private var folderPath: String = ""
    private var pendingReload = false

    private val fileBrowserLauncher by lazy(ClickDirInjector(this, null, null))
    private val searchLauncher by lazy(MenuSearchInjector(this, null, null))
    private val toolbarListener by lazy(MenuToolbarInjector(this, null, null))
    internal val folderAnimator by lazy(StateHolderFactory.instance)
    private val itemDecoration by lazy(DataSourceFactory.instance)
    private val fileEmptyController by lazy { FileEmptyController(lifecycle) }
    private val addFileController by lazy { AddFileController() }

    override fun getTagId(): Int = 1007

    override fun getLayoutResId(): Int = LayoutRes.fragment_shortcut_folder

    override fun getPermissionEmptyViewStubId(): Int = IdRes.common_permission_empty

    override fun createViewModel(): ShortcutFolderViewModel {
        val model = ViewModelProvider(this)[ShortcutFolderViewModel::class.java]
        fileOperateController = NormalFileOperateController(lifecycle, getTagId(), model).apply {
            setResultListener(FileOperatorListenerImpl(model, false))
        }
        return model
    }

    override fun initView(view: View) {
        arguments?.let {
            title = it.getString("P_TITLE") ?: ""
            folderPath = it.getString("file_path") ?: ""
        }
        rootView = view.findViewById(IdRes.coordinator_layout)
        appBarLayout = view.findViewById(IdResources.appbar_layout)
        toolbar = view.findViewById(IdResources.toolbar)
        fragmentRecyclerView = view.findViewById(IdRes.recycler_view)
        fastScroller = view.findViewById(IdRes.fastScroller)
        addButton = view.findViewById(IdRes.add_folder_fab)
        addButton?.setOnClickListener { showAddFilePanel() }
        recyclerView?.let {
            layoutAnimator = RecyclerLayoutAnimator(it)
            dragScrollHelper = DragScrollHelper(it)
        }
        toolbar?.let { bar ->
            applyToolbar(bar)
            refreshScanModeItem(bar)
            baseActivity?.setSupportActionBar(bar)
            baseActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        val context = context ?: return
        folderAdapter = ShortcutFolderAdapter(context, lifecycle).apply { setHasStableIds(true) }
        val manager = GridLayoutManager(context, 1)
        gridLayoutManager = manager
        recyclerView?.apply {
            addItemDecoration(itemDecoration)
            clipToPadding = false
            layoutManager = manager
            itemAnimator = folderAnimator
            adapter = folderAdapter
        }
        applyColumnCount(viewModel()?.scanModeLiveData?.value ?: 1)
        onResumeLoadData()
    }

    override fun startObserve() {
        val model = viewModel() ?: return
        model.selectionLiveData.observe(this, FunctionObserver { state -> onListState(state as FileListModel) })
        model.getScanModeState().listModel.observe(this, ToolbarModeObserver(model, this))
        model.scanModeLiveData.observe(this, FunctionObserver { mode -> onScanModeChanged((mode as Number).toInt()) })
        activity?.let { act ->
            loadingController = LoadingController(act, this).apply {
                setLiveData(model.listLiveData, rootView) { (model.getSelectableCount()) > 0 }
            }
        }
    }

    /** A new list: files and selection to the adapter, the empty page, and the toolbar's items. */
    private fun onListState(model: FileListModel) {
        if (isSelectionMode()) {
            ShowListAction(this, model).invoke()
        } else {
            ApplyResultAction(this, model).invoke()
        }
        if (model.fileList.isEmpty()) {
            rootView?.let { root -> baseActivity?.let { fileEmptyController.showEmptyState(it, root) } }
            fileEmptyController.setEmptyTextViewId(FileManagerStringIds.empty_file)
        } else {
            fileEmptyController.hideFileEmptyView()
        }
        currentToolbar()?.let { bar ->
            if (isSelectionMode()) applySelectToolbar(bar) else ToolbarStateUpdater(this, bar, model.fileList.isNotEmpty()).invoke()
        }
    }

    /** List (1) or grid (2): the change of columns runs behind the layout animation. */
    private fun onScanModeChanged(mode: Int) {
        currentToolbar()?.let { refreshScanModeItem(it) }
        val animator = layoutAnimator
        // A list that shows no rows yet (the page opening on its kept mode) has nothing to animate.
        if (animator == null || recyclerView?.childCount == 0) {
            applyColumnCount(mode)
            return
        }
        recyclerView?.mTouchable = false
        animator.startAnimation(ScrollTopCallback(this, mode), TouchEnableCallback(this))
    }

    fun viewModel(): ShortcutFolderViewModel? = fragmentViewModel

    fun recyclerView(): FileManagerRecyclerView? = recyclerView

    fun layoutManager(): GridLayoutManager? = gridLayoutManager

    fun adapter(): ShortcutFolderAdapter? = folderAdapter

    fun currentToolbar(): COUIToolbar? = toolbar

    fun feedbackButton(): View? = addButton

    fun setPendingReload(pending: Boolean) {
        pendingReload = pending
    }

    /** Runs a toolbar or navigation step that belongs to the current list-mode change. */
    fun runInBatch(action: () -> Unit) {
        action()
    }

    fun animateActionMode(toolbar: COUIToolbar, action: Runnable, animate: Boolean = true) {
        changeActionModeAnim(toolbar, action, animate)
    }

    fun applyColumnCount(scanMode: Int) {
        val span = if (scanMode == 2) GridConfig.getColumnCount(activity, scanMode, 0) else 1
        gridLayoutManager?.spanCount = span
        folderAdapter?.snapshotMode = scanMode
        folderAdapter?.let { AdapterNotifier(it).invoke() }
    }

    /** The selection changed: its count in the title and the navigation items it allows. */
    fun filterList(selected: List<BaseFileBean>?) {
        currentToolbar()?.takeIf { isSelectionMode() }?.let { applySelectToolbar(it) }
        val controller = baseActivity as? NavigationItemController ?: return
        FileLogger.debugWithTag(TAG, "filterList ${selected?.size}")
        viewModel()?.updateNavigation(controller)
    }

    fun applyToolbar(toolbar: COUIToolbar) {
        toolbar.menu.clear()
        toolbar.isTitleCenterStyle = false
        toolbar.title = title
        toolbar.inflateMenu(MenuRes.shortcut_folder_menu)
        baseActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun applyEditToolbar(toolbar: COUIToolbar) {
        baseActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        toolbar.menu.clear()
        toolbar.isTitleCenterStyle = true
        toolbar.inflateMenu(MenuResources.menu_edit_mode)
    }

    fun applySelectToolbar(toolbar: COUIToolbar) {
        val model = viewModel() ?: return
        val selected = model.getSelectedItems().size
        ToolbarMenuUtils.updateSelectionTitle(toolbar, selected, selected == model.getSelectableCount())
    }

    /** The list/grid item shows the mode it switches to; edit needs files to select. */
    fun refreshScanModeItem(toolbar: COUIToolbar, hasFiles: Boolean = true) {
        val grid = viewModel()?.scanModeLiveData?.value == 2
        toolbar.menu.findItem(IdRes.actionbar_scan_mode)?.setTitle(
            if (grid) FileManagerStringIds.btn_change_list_mode else FileManagerStringIds.btn_change_grid_mode
        )
        toolbar.menu.findItem(IdRes.actionbar_edit)?.isVisible = hasFiles
    }

    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        val state = viewModel()?.selectionLiveData?.value ?: return true
        if (isSelectionMode() || FileManagerUtils.isClickTooFastAt(TAG_CLICK)) return true
        val file = state.keyMap[item.selectionKey] as? BaseFileBean ?: return true
        val act = baseActivity ?: return true
        if (file.isFolder()) {
            fileBrowserLauncher.startFileBrowserActivity(act, file.path, isFromShortcutFolder = true)
        } else {
            @Suppress("UNCHECKED_CAST")
            fileOperateController?.onFileClick(act, file, e, ArrayList(state.fileList as List<BaseFileBean>))
        }
        return true
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        val act = activity ?: return false
        return fileOperateController?.onNavigationItemSelected(act, menuItem) ?: false
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (FileManagerUtils.isClickTooFastAt(TAG_CLICK)) return false
        val act = baseActivity ?: return false
        when (menuItem.itemId) {
            android.R.id.home -> if (!pressBack()) act.onBackPressed()
            IdRes.actionbar_search -> searchLauncher.startPickerGlobalSearch(act, getTagId(), null, null)
            IdRes.action_add -> showAddFilePanel()
            IdRes.actionbar_scan_mode -> viewModel()?.toggleScanMode(act)
            IdRes.actionbar_edit -> viewModel()?.setSelectionMode(2)
            IdRes.action_setting -> toolbarListener.onResume(act)
            IdResources.action_select_all -> viewModel()?.collectNameHashes()
            IdResources.action_select_cancel -> viewModel()?.setSelectionMode(1)
            else -> return fileOperateController?.onMenuItemSelected(act, menuItem) ?: false
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(MenuRes.shortcut_folder_menu, menu)
    }

    /**
     * Copies the files picked in the add-file panel into this folder; the result is reported as
     * 200 when every file was copied.
     */
    private fun showAddFilePanel() {
        val act = baseActivity ?: return
        addFileController.currentPath = folderPath
        addFileController.setSelectListener(ContentsListener { picked ->
            lifecycleScope.launch(Dispatchers.IO) {
                val copied = picked.filterIsInstance<BaseFileBean>().count { bean ->
                    val source = bean.path?.let { File(it) } ?: return@count false
                    runCatching { source.copyRecursively(File(folderPath, source.name)) }.getOrDefault(false)
                }
                val result = if (copied > 0 && copied == picked.size) 200 else -1
                withContext(Dispatchers.Main) { AddResultNotifier(result, this@ShortcutFolderFragment).run() }
            }
        })
        addFileController.showPanel(title, act.supportFragmentManager, lifecycle)
    }

    override fun onResumeLoadData() {
        if (!isAdded || folderPath.isEmpty()) return
        if (checkShowPermissionEmpty(false)) return
        viewModel()?.setPathAndLoad(folderPath, LoaderViewModel.getLoaderController(this))
    }

    override fun onResume() {
        super.onResume()
        if (folderPath.isEmpty()) return
        lifecycleScope.launch(Dispatchers.IO) { CheckAndRefreshTask(PathFileWrapper(folderPath), this@ShortcutFolderFragment).run() }
    }

    /** A folder picked in the select-path dialog: the operation waiting for it goes on there. */
    fun onPathSelected(path: String) {
        val act = activity ?: return
        fileOperateController?.onSelectPathReturn(act, 0, listOf(path))
    }

    /** A file of this folder was written elsewhere: the list reloads and marks it. */
    fun postDelayedAction(path: String, tag: Int) {
        FileLogger.debugWithTag(TAG, "postDelayedAction $tag")
        handler.post {
            StateApplier(this).invoke(PathFileWrapper(path))
            onResumeLoadData()
        }
    }

    override fun updateItems(position: Int, list: List<*>?) {
        val act = activity ?: return
        fileOperateController?.onSelectPathReturn(act, position, list?.filterIsInstance<String>())
    }

    override fun handleDragEvent(dragEvent: DragEvent): Boolean {
        dragScrollHelper?.onDragEvent(dragEvent)
        dragScrollHelper?.updateDragPosition(dragEvent)
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun getFileList(): ArrayList<BaseFileBean>? =
        viewModel()?.selectionLiveData?.value?.fileList?.let { ArrayList(it as List<BaseFileBean>) }

    override fun getCurrentPath(): String = folderPath

    override fun getCurrentPosition(): Int = gridLayoutManager?.findFirstVisibleItemPosition() ?: 0

    override fun saveState() {
        arguments?.putString("file_path", folderPath)
    }

    override fun onRestoreState(bundle: Bundle?) {
        if (bundle != null) arguments = bundle
    }

    override fun showMessage(msg: String) {
        FileLogger.debugWithTag(TAG, "showMessage $msg")
    }

    override fun pressBack(): Boolean = viewModel()?.exitGridMode() ?: false

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        fileOperateController?.onConfigurationChanged(context?.resources?.configuration)
        viewModel()?.scanModeLiveData?.value?.let { applyColumnCount(it) }
    }

    override fun createSelectionHandler(activityInfoProvider: ActivityHook.ActivityInfoProvider): ActivityHook.SelectionListener? =
        fileOperateController?.listener

    override fun getPreviewAdapter(): ActivityHook? = fileOperateController

    override fun dismissDialogs() {
        folderAdapter?.let { AdapterNotifier(it).invoke() }
    }

    override fun asFragment(): Fragment = this

    override fun isDataLoaded(): Boolean = viewModel()?.getScanModeState()?.isInitState == true

    override fun isSelectionMode(): Boolean = viewModel()?.isSelectMode() == true

    override fun toggleSearchMode(enable: Boolean): Boolean = false

    override fun setToolbar2(toolbar: COUIToolbar) {
        this.toolbar = toolbar
    }

    override fun setMenuListener(filePreviewMenuListener: FilePreviewMenuListener) {
        menuListener = filePreviewMenuListener
    }

    override fun collapseAll() {
        if (isSelectionMode()) viewModel()?.setSelectionMode(1)
    }

    override fun showLoading() {
        loadingController?.show()
    }

    override fun hideLoading() {
        loadingController?.dismiss()
    }

    override fun refreshToolbar() {
        currentToolbar()?.let { refreshScanModeItem(it, viewModel()?.getSelectableCount() != 0) }
    }

    override fun onViewReady() {
        recyclerView?.resetScrollPosition()
    }

    override fun setEditable(editable: Boolean) {
        viewModel()?.setSelectionMode(if (editable) 2 else 1)
    }

    override fun refreshMenu() {
        refreshToolbar()
    }

    override fun refreshData() {
        viewModel()?.reloadLoader()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fileOperateController?.onConfigurationChanged(newConfig)
    }

    companion object {
        private const val TAG = "ShortcutFolderFragment"
        private const val TAG_CLICK = 101
    }
}

internal fun adapterOf(fragment: ShortcutFolderFragment): ShortcutFolderAdapter? = fragment.adapter()

internal fun folderAnimatorOf(fragment: ShortcutFolderFragment) = fragment.folderAnimator

internal fun viewModelOf(fragment: ShortcutFolderFragment): ShortcutFolderViewModel? = fragment.viewModel()

internal fun filterListOf(fragment: ShortcutFolderFragment, selected: List<BaseFileBean>?) = fragment.filterList(selected)
