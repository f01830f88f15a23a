/*
 * Shows the files attached to one label in a RecyclerView whose column count follows a layout
 * mode, with a toolbar that swaps between a normal menu and a selection menu. onAttach reads the
 * label id, title and flags from the arguments. createViewModel and onResumeLoadData push those
 * into LabelListViewModel and start its loader. The view model's selectionState LiveData then
 * feeds the adapter, the empty view and the toolbar, and its listModel switches the screen between
 * browsing (1) and selecting (2). File actions go through a NormalFileOperateController built
 * together with the view model. An add-file panel is filled from recent files that arrive in
 * loadSucc, attaches labels through AddLabelViewModel and then reloads the list.
 */
package com.oplus.filemanager.filelabel.list

import app.fold.FoldConfig
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.DragEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.menu.ActionMenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.SortPopupController
import app.navigation.NavigationItemController as NavigationInterface
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.filepreview.PreviewCombineFragment
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.KtViewUtils
import com.velvatra.common.utils.FileLogger as LogUtils
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.filelabel.controller.AddFileController
import com.oplus.filemanager.filelabel.controller.FileLabelListener
import com.oplus.filemanager.interfaze.touchshare.TouchShareSupplier
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.parentchild.ui.MainCombineFragment
import com.oplus.filemanager.provider.FileLabelMappingDBHelper
import com.oplus.filemanager.recent.task.RecentLoadCallback
import com.oplus.filemanager.recent.utils.RecentFileObserver
import com.oplus.labelmanager.AddLabelViewModel
import app.animation.RecyclerLayoutAnimator
import app.animation.SpanChangeListener
import app.animation.TouchListener
import app.base.BaseFileBean
import app.base.BaseItemDecoration
import app.base.ToolbarSelectionFragment
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import interfaces.IFileChangeCallback
import ui.hooks.ActivityHook
import com.oplus.filebrowser.FileBrowserApi
import filelabel.R
import app.animation2.FadeSlideItemAnimator
import app.animation2.SideNavigationGridController
import app.grid.GridConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.loader.BackPressHandler
import app.result.ExpandGroupItemEntity
import app.result.RecentFileEntity
import app.search.GlobalSearchLauncher
import com.oplus.filemanager.action.SettingAction
import app.sort.SortChangeListener
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import java.io.File
import com.velvatra.common.R as CommonR
import com.oplus.labelmanager.R as LabelManagerR
import uires.R as UiR
import androidx.fragment.app.FragmentActivity
import app.base.FileListModel
import app.navigation.NavigationItemController
import app.res.ViewIds
import app.ui.toolbar.ToolbarListener
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ViewUtils2
import file.browser.FileBrowserLauncher
import kotlin.jvm.internal.Ref
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Also acts as back-press handler, bottom-navigation listener, recent-file load callback, preview
 * target and file-change callback, so hosts and controllers call into it through those interfaces
 * as well as through its public members.
 */
open class LabelFileListFragment : ToolbarSelectionFragment<LabelListViewModel>(), BackPressHandler,
    NavigationBarView.OnItemSelectedListener, RecentLoadCallback, FilePreviewView, IFileChangeCallback {

    /**
     * Read from the "P_TITLE" argument in onAttach and again in onResumeLoadData, so a new value
     * written into the arguments by onLabelRenamed shows on the next load.
     */
    private var title: String? = null
    /**
     * Label whose files are listed: copied into the view model's folderId in createViewModel and
     * onResumeLoadData, and a value of 0 stops onResumeLoadData before any loader starts.
     */
    var labelId: Long = 0L
        private set
    /**
     * Read from "is_filter" and copied once into the view model's selectMode when it is created.
     */
    var isFilter: Boolean = false
        private set
    private var isFromSearch: Boolean = false
    private var mToolbar: COUIToolbar? = null
    var sortEntryView: SortEntryView? = null
        private set
    var adapter: LabelFileListAdapter? = null
        private set
    var gridLayoutManager: FileGridLayoutManager? = null
        private set
    /**
     * -1 means no category was given; getFragmentCategoryType then reports 5000000 instead.
     */
    private var categoryType: Int = -1
    /**
     * Shared by the recycler view and updateSpanCount, which sets its span count to the same value
     * as the grid layout manager so spacing matches the columns.
     */
    private val decoration by lazy { BaseItemDecoration() }
    private var recyclerController: RecyclerLayoutAnimator? = null
    /**
     * The recycler's item animator; updateSpanCount sets skipAnimations before a full rebind, and
     * the loading controller may register itself as its skip checker.
     */
    private val folderTransformAnimator by lazy { FadeSlideItemAnimator() }
    val fileEmptyController by lazy { FileEmptyController(lifecycle) }
    val sortPopupController by lazy { SortPopupController(lifecycle) }
    var fileOperateController: NormalFileOperateController? = null
    private var loadingController: LoadingController? = null
    /**
     * Taken from the "loaddata" argument; when true, initData calls onResumeLoadData straight
     * after the list is set up.
     */
    private var loadDataOnResume: Boolean = false
    /**
     * True when the list sits inside a combined parent layout: the back arrow and the settings
     * item are hidden and the scan-mode and search items are placed differently. Set from
     * "childdisplay" or by setEditable.
     */
    var isChildDisplay: Boolean = false
        private set
    /**
     * Set by showEmptyView and cleared in onPause, so it only tells whether the empty view was
     * shown since the last resume.
     */
    var hasShowEmpty: Boolean = false
    private var dragScrollHelper: DragScrollHelper? = null
    /**
     * True while SelectionModeObserver is handling selection mode (2), reset to false when it
     * leaves it.
     */
    var needSkipRefresh: Boolean = false
    private var addFileController: AddFileController? = null
    private var addFileViewModel: AddLabelViewModel? = null
    /**
     * One-shot request from "show_add_file_dialog": onResume clears it before posting the panel,
     * so a later resume does not open it again.
     */
    private var showAddFileDialog = false
    /**
     * Set when the user confirms labels in the add panel and cleared after the success handling,
     * so a load state of 2 from any other cause reloads nothing and shows no toast.
     */
    private var addingFiles: Boolean = false
    private val recentFilesHelper = RecentFileObserver()
    /**
     * Stays false until the first side-navigation status arrives; that first emission skips the
     * scan-mode icon refresh and only later ones redraw it.
     */
    private var sideNavigationExpanded = false
    /**
     * True only while a block passed to withInOperateScope runs.
     */
    private var inOperateScope = false
    var previewOperate: FilePreviewMenuListener? = null
        private set
    private var folderPanel: SideNavigationGridController? = null
    /**
     * Consumed by the first layout-mode emission so the first span count is applied at once,
     * without the layout animation.
     */
    private var initialLoad = true

    /**
     * Reached two parent levels up, through a PreviewCombineFragment; null when either parent has
     * another type.
     */
    private val mainCombineFragment: MainCombineFragment?
        get() = (parentFragment as? PreviewCombineFragment)?.parentFragment as? MainCombineFragment

    val labelIdValue: Long
        get() = labelId

    /**
     * Registers every observer inside a post on the recycler view, so they start on a later
     * main-thread pass and do nothing if the view model is gone or the fragment was detached by
     * then.
     */
    override fun startObserve() {
        fragmentRecyclerView?.post {
            val viewModel = fragmentViewModel ?: return@post
            if (!isAdded) return@post
            startSelectionModeObserver()
            // Each list update chooses between the empty view and the visible list, hands the
            // files, the selection and the mode to the adapter, then refreshes the toolbar for the
            // current mode.
            viewModel.selectionState.observe(this) { uiModel ->
                if (uiModel.fileList.isEmpty()) {
                    showEmptyView()
                } else {
                    fragmentRecyclerView?.visibility = View.VISIBLE
                }
                // The adapter gets the whole state on every emission, so a changed selection alone
                // also rebinds through setData.
                adapter?.setData(uiModel.fileList, uiModel.selectedList, viewModel.isSelectMode())
                mToolbar?.let { toolbar ->
                    if (viewModel.isSelectMode()) {
                        updateSelectionToolbar(toolbar)
                    } else {
                        updateEditItemVisibility(toolbar)
                    }
                }
            }
            startScanModeObserver()
            initLoadingController()
            startSideNavigationStatusObserver()
            // Any click published by the view model sends the current selection to the preview;
            // the emitted value itself is not read.
            viewModel.previewClickFileLiveData?.observe(this) {
                notifySelectionToPreview(viewModel.getSelectedItems())
            }
        }
    }

    /**
     * Builds a fresh loading indicator bound to listLiveData; its lambda reports real content once
     * getRealFileSize is above 0, with a missing view model counted as 0.
     */
    private fun initLoadingController() {
        val activity = activity ?: return
        val backgroundColor = context?.resources?.getColor(UiR.color.coui_color_background_with_card)
        val controller = LoadingController(activity, this)
        controller.setLiveData(fragmentViewModel?.listLiveData, rootView) {
            (fragmentViewModel?.getRealFileSize() ?: 0) > 0
        }
        backgroundColor?.let { controller.setBackgroundColor(it) }
        // The indicator appears only if loading lasts longer than 500 ms, so fast loads show no
        // flash.
        controller.setDelay(500L)
        controller.setAnimateShow(true)
        controller.setAnimateDismiss(true)
        controller.setDeleteAfterDismiss(false)
        // If the item animator still uses the old controller as its skip checker, that link is
        // cleared before the controller is replaced so the animator does not keep consulting a
        // discarded one.
        loadingController?.let { if (folderTransformAnimator.skipChecker === it) folderTransformAnimator.clearSkipChecker() }
        loadingController = controller
    }

    /**
     * Reacts to every layout-mode change: the adapter's view cache is cleared, the column count
     * changes at once the first time and after an animation later, and the toolbar items are
     * refreshed afterwards.
     */
    private fun startScanModeObserver() {
        fragmentViewModel?.layoutMode?.observe(this) { scanMode ->
            adapter?.viewCache?.clear()
            // With no toolbar the emission stops here, after the cache clear, so the span count is
            // not updated either.
            val toolbar = mToolbar ?: return@observe
            // The first emission applies the columns directly; there is no earlier layout to
            // animate from.
            if (consumeInitialLoadFlag()) {
                updateSpanCount(scanMode)
            } else {
                // Touch and scrolling are frozen during the animation; the touch listener
                // re-enables touch when the animator reports completion.
                fragmentRecyclerView?.let {
                    it.mTouchable = false
                    it.stopScroll()
                }
                // The span count is applied by the first callback when the layout animation
                // completes; the second callback only restores touch.
                recyclerController?.startAnimation(
                    object : SpanChangeListener { override fun onComplete() = updateSpanCount(scanMode) },
                    object : TouchListener { override fun onComplete() { fragmentRecyclerView?.mTouchable = true } },
                )
            }
            // Toolbar icon updates are deferred through delay so they run after the current layout
            // work.
            delay {
                refreshScanModeItemIcon(toolbar)
                updateEditItemVisibility(toolbar)
            }
        }
    }

    /**
     * Follows the host's side-navigation state: search and edit items are re-placed on every state
     * change, and the scan-mode icon from the second change on.
     */
    private fun startSideNavigationStatusObserver() {
        baseActivity?.getSideNavigationStatus()?.observe(this) { status ->
            LogUtils.d(TAG, "sideNavigationStatus observe: $status")
            val toolbar = toolbar ?: return@observe
            // When inside a parent layout, needSkipAnimation is true and the icon is swapped
            // without animation; otherwise the change animates.
            if (sideNavigationExpanded) {
                refreshScanModeItemIcon(toolbar, isChildDisplay)
            }
            // From here on every later state change also refreshes the scan-mode icon.
            sideNavigationExpanded = true
            updateSearchItem(status, isChildDisplay)
            hideEditItemIcon(toolbar, isChildDisplay)
        }
    }

    /**
     * The edit item is visible only when the current list has at least one file; a missing state
     * counts as empty and hides it.
     */
    private fun updateEditItemVisibility(toolbar: COUIToolbar) {
        toolbar.menu.findItem(R.id.actionbar_edit)?.run {
            isVisible = fragmentViewModel?.selectionState?.value?.fileList?.isNotEmpty() == true
        }
    }

    /**
     * Returns true only on its first call; every later call returns false.
     */
    private fun consumeInitialLoadFlag(): Boolean {
        val first = initialLoad
        initialLoad = false
        return first
    }

    /**
     * Creates the side-navigation grid controller lazily; if the recycler view or the side bar is
     * missing it stays null and the next call tries again.
     */
    private fun initFolderPanel() {
        if (folderPanel == null) {
            val recyclerView = fragmentRecyclerView ?: return
            val sideNavigationBar = baseActivity?.sideNavigationBar ?: return
            folderPanel = SideNavigationGridController(recyclerView, sideNavigationBar)
        }
    }

    /**
     * Restores the normal (non-selection) toolbar: back arrow unless inside a parent layout,
     * left-aligned title, the normal menu and its visibility rules, and the preview's own menu
     * entries.
     */
    private fun setupToolbar(toolbar: COUIToolbar) {
        if (isChildDisplay) {
            toolbar.navigationIcon = null
        } else {
            toolbar.setNavigationIcon(UiR.drawable.coui_back_arrow)
            toolbar.setNavigationOnClickListener { handleBack() }
        }
        // The menu is cleared before inflating so switching modes never leaves items from both
        // menus side by side.
        toolbar.menu.clear()
        toolbar.setIsTitleCenterStyle(false)
        toolbar.title = title
        toolbar.inflateMenu(getMenuResId())
        updateMenuVisibility(toolbar)
        hideEditItemIcon(toolbar, isChildDisplay)
        updateEditItemVisibility(toolbar)
        previewOperate?.prepareMenu(toolbar.menu)
        baseActivity?.run { ToolbarMenuUtils.tagToolbarDropButtons(toolbar, this) }
    }

    /**
     * Selection-mode toolbar: centered title and the shared edit-mode menu; updateSelectionToolbar
     * fills in the count afterwards.
     */
    private fun setupEditToolbar(toolbar: COUIToolbar) {
        // Inside a parent layout there is no back arrow to remove, so the navigation icon is only
        // cleared for a standalone screen.
        if (!isChildDisplay) {
            toolbar.navigationIcon = null
            toolbar.setNavigationOnClickListener(null)
        }
        toolbar.menu.clear()
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(CommonR.menu.menu_edit_mode)
        baseActivity?.run { ToolbarMenuUtils.tagToolbarDropButtons(toolbar, this) }
    }

    /**
     * One-time toolbar setup from initView, using the title read in onAttach and the current
     * side-navigation status.
     */
    private fun initToolbar() {
        mToolbar?.let {
            with(it) {
                setTitle(this@LabelFileListFragment.title)
                setTitleMarginStart(0)
                setIsTitleCenterStyle(false)
                inflateMenu(getMenuResId())
                setToolbarMinHeight(this)
                updateMenuVisibility(this)
                hideEditItemIcon(this, isChildDisplay)
                updateSearchItem(baseActivity?.getSideNavigationStatus()?.value, isChildDisplay)
                // Menu clicks are routed to onMenuItemSelected only when no enabled preview menu
                // handles them; otherwise the preview owns the toolbar.
                if (previewOperate == null || previewOperate?.isMenuEnabled() != true) {
                    setOnMenuItemClickListener { item ->
                        onMenuItemSelected(item)
                    }
                }
            }
        }
        // The same condition sets the root view's top padding from the value computed from
        // baseActivity, keeping the other three sides.
        if (previewOperate == null || previewOperate?.isMenuEnabled() != true) {
            rootView?.run { setPadding(paddingLeft, com.garberex.appcompat.panel.m_2.l(baseActivity), paddingRight, paddingBottom) }
        }
        updateNavigationIcon()
    }

    /**
     * Hands recent files to the add panel with the selection given as positions in that list; an
     * entry missing from the list maps to -1. The panel's no-file view follows whether the list is
     * empty.
     */
    private fun addRecentFiles(recentFiles: MutableList<RecentFileEntity>, recentSelectionFiles: MutableList<RecentFileEntity>) {
        // The list is copied so the panel does not share the caller's list; when called from
        // loadSucc the selection list is empty, so no positions are passed.
        addFileController?.setData(recentFiles.toMutableList(), recentSelectionFiles.map { recentFiles.indexOf(it) })
        if (recentFiles.size > 0) {
            addFileController?.hideNoFileView()
        } else {
            addFileController?.showNoFileView()
        }
    }

    /**
     * The controller learns whether the preview is open before the preview is asked; the result is
     * whether the preview accepted the files, false with no preview.
     */
    private fun notifySelectionToPreview(files: List<BaseFileBean>?): Boolean {
        fileOperateController?.setPreviewOpen(isPreviewOpen())
        return previewOperate?.canHandleItems(files) ?: false
    }

    /**
     * Sets the grid's column count for a layout mode and rebinds everything so each item takes the
     * matching layout, then re-places the search and edit items.
     */
    private fun updateSpanCount(scanMode: Int) {
        // Columns come from GridConfig for the activity width, the mode and 13; initData's span
        // lookup then lets item types 101, 103 and 104 span all of them.
        val mSpanCount = GridConfig.getColumnCount(activity, scanMode, 13)
        gridLayoutManager?.spanCount = mSpanCount
        decoration.setSpanCount(mSpanCount)
        adapter?.let {
            it.snapshotMode = scanMode
            // Skipping item animations here keeps the full rebind from playing change animations
            // on every row.
            folderTransformAnimator.skipAnimations = true
            BaseSelectionRecycleAdapter.runSafely { it.notifyDataSetChanged() }
        }
        updateSearchItem(baseActivity?.getSideNavigationStatus()?.value, isChildDisplay)
        toolbar?.let { hideEditItemIcon(it, isChildDisplay) }
    }

    /**
     * Padding only changes when hosted by LabelFileListActivity; top and bottom padding are kept.
     */
    private fun updateRecyclerPadding(recyclerView: FileManagerRecyclerView) {
        if ((activity as? LabelFileListActivity) != null) {
            // In a large window the list gets a 16 dp inset on the left and right; other window
            // types get 0.
            if (UIConfigMonitor.getWindowType() == UIConfig.WindowType.LARGE) {
                recyclerView.setPadding(MyApplication.getContext().resources.getDimensionPixelSize(LabelManagerR.dimen.dp_16), recyclerView.paddingTop, MyApplication.getContext().resources.getDimensionPixelSize(LabelManagerR.dimen.dp_16), recyclerView.paddingBottom)
            } else {
                recyclerView.setPadding(0, recyclerView.paddingTop, 0, recyclerView.paddingBottom)
            }
        }
    }

    /**
     * Places the search item: hidden in the overflow with no icon only in the single case below,
     * otherwise shown as an icon on the bar.
     */
    private fun updateSearchItem(sideNavigationState: Int?, isChildDisplay: Boolean) {
        val rootMenu = toolbar?.menu ?: return
        rootMenu.findItem(R.id.actionbar_search)?.run {
            // All three must hold: side-navigation state 2, layout mode 1 and display inside a
            // parent layout. The return leaves the whole method, not just the run block.
            if (sideNavigationState == 2
                && fragmentViewModel?.layoutMode?.value == 1
                && isChildDisplay
            ) {
                icon = null
                setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                return
            }
            // Every other combination restores the search icon, collapsing its action view.
            setIcon(CommonR.drawable.color_tool_menu_ic_search)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        }
    }

    /**
     * Whatever the flag, the edit item loses its icon and always goes to the overflow.
     */
    private fun hideEditItemIcon(toolbar: COUIToolbar, isChildDisplay: Boolean) {
        toolbar.menu.findItem(R.id.actionbar_edit)?.run {
            icon = null
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }
    }

    /**
     * Opens the add-file panel for this label; the recent-file content arrives later through
     * loadSucc.
     */
    fun showAddFileDialog() {
        // The recent load starts before the checks below, so it runs even when the title or
        // activity is missing and no panel opens.
        loadRecentData()
        val title = title ?: return
        val fragmentManager = activity?.supportFragmentManager ?: return
        addFileController?.showPanel(title, fragmentManager, lifecycle)
    }

    /**
     * Both observers on the list mode fire on each change: SelectionModeObserver handles the list
     * and host, the second swaps the toolbar menus.
     */
    open fun startSelectionModeObserver() {
        val viewModel = fragmentViewModel ?: return
        // The list's check boxes, padding and the host's bar follow the mode.
        viewModel.selectState.listModel.observe(this, SelectionModeObserver(viewModel, this))
        // Mode 2 gets the selection toolbar with its count; every other value gets the normal
        // toolbar.
        viewModel.selectState.listModel.observe(this) { mode ->
            val toolbar = mToolbar ?: return@observe
            if (mode == 2) {
                setupEditToolbar(toolbar)
                updateSelectionToolbar(toolbar)
            } else {
                setupToolbar(toolbar)
            }
        }
    }

    /**
     * Reports mode 1 while the view model or its layout mode is not set.
     */
    fun getScanMode(): Int {
        return fragmentViewModel?.layoutMode?.value ?: 1
    }

    /**
     * For example, no category given (-1) reports 5000000, and a given 7 reports 7.
     */
    fun getFragmentCategoryType(): Int {
        return if (categoryType == -1) 5000000 else categoryType
    }

    /**
     * The host is cast to BaseVMActivity without a check, so this assumes the screen runs in such
     * an activity.
     */
    override fun onRetryPermission() {
        super.onRetryPermission()
        LogUtils.d(TAG, "getInstallPerMission")
        (baseActivity as BaseVMActivity).checkAndRequestPermission()
    }

    /**
     * Lets callers mark a stretch of navigation updates; the flag is set just for the duration of
     * the block.
     */
    fun withInOperateScope(block: () -> Unit) {
        inOperateScope = true
        block.invoke()
        inOperateScope = false
    }

    /**
     * Sets up the grid, its span rules, item animation and padding, attaches the adapter and then
     * optionally starts loading.
     */
    override fun initData(savedInstanceState: Bundle?) {
        fragmentRecyclerView?.run {
            // Starts with one column; the first layout-mode emission sets the real count.
            val manager = FileGridLayoutManager(context, 1)
            // Item types 101, 103 and 104 fill a whole row, others take one cell: with 4 columns a
            // type-101 item spans 4 and a file takes 1.
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val itemType = this@LabelFileListFragment.adapter?.getItemViewType(position)
                    return if (itemType == 101 || itemType == 103 || itemType == 104) {
                        manager.spanCount
                    } else {
                        1
                    }
                }
            }
            gridLayoutManager = manager
            addItemDecoration(decoration)
            setNestedScrollingEnabled(true)
            clipToPadding = false
            layoutManager = gridLayoutManager!!
            itemAnimator = folderTransformAnimator
            itemAnimator?.apply {
                moveDuration = ANIMATION_TIME_MOVE
                addDuration = ANIMATION_TIME_ADD
                changeDuration = ANIMATION_TIME_CHANGE
                removeDuration = ANIMATION_TIME_REMOVE
            }
            updateRecyclerPadding(this)
            // The adapter only exists if onAttach found arguments; without it the recycler view
            // gets none.
            this@LabelFileListFragment.adapter?.let { adapter = it }
            // Runs once on the first layout of the app bar, then removes itself, so top padding
            // matches the bar's laid-out height.
            appBarLayout?.addOnLayoutChangeListener(
                object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        // Removed first so later layout passes of the bar never adjust the padding
                        // again.
                        view.removeOnLayoutChangeListener(this)
                        if (isAdded) {
                            // A bottom padding of 0 is replaced with ftp_text_margin_bottom; any
                            // non-zero value is kept.
                            val bottomPadding = if (this@run.paddingBottom == 0) {
                                MyApplication.getContext().resources.getDimensionPixelSize(CommonR.dimen.ftp_text_margin_bottom)
                            } else {
                                this@run.paddingBottom
                            }
                            this@run.setPadding(this@run.paddingLeft, KtViewUtils.getRecyclerViewTopPadding(appBarLayout, 0), this@run.paddingRight, bottomPadding)
                        }
                    }
                },
            )
            setLoadStateForScroll(this@LabelFileListFragment)
        }
        // Loading here covers the case where the host asked for data before the resume path would
        // call onResumeLoadData.
        if (loadDataOnResume) {
            onResumeLoadData()
        }
        // Registers this fragment and its operate controller with TouchShareSupplier.
        TouchShareSupplier.attachFragment(this, fileOperateController)
    }

    /**
     * The back arrow first leaves selection mode; only in browse mode does it go back in the
     * activity.
     */
    open fun handleBack() {
        if (fragmentViewModel?.selectState?.listModel?.value == 2) {
            fragmentViewModel?.setSelectionMode(1)
            return
        }
        baseActivity?.onBackPressed()
    }

    fun setFragmentArguments(bundle: Bundle?) {
        arguments = bundle
    }

    open fun createAdapter(activity: Activity): LabelFileListAdapter {
        return LabelFileListAdapter(activity, lifecycle)
    }

    /**
     * Shows the permission empty view only on non-tablet layouts without storage permission;
     * otherwise hides it.
     */
    fun updatePermissionEmpty() {
        if (!WindowUtils.isTabletLayout(context) && !PermissionUtils.hasStoragePermissionNow()) {
            setPermissionEmptyVisible(View.VISIBLE)
            return
        }
        setPermissionEmptyVisible(View.GONE)
    }

    override fun createSelectionHandler(activityInfoProvider: ActivityHook.ActivityInfoProvider): ActivityHook.SelectionListener? {
        return fileOperateController?.listener
    }

    override fun setToolbar2(toolbar: COUIToolbar?) {
        mToolbar = toolbar
    }

    /**
     * Creates the list view model and the file operate controller that share it, seeding it from
     * fields set in onAttach.
     */
    override fun createViewModel(): LabelListViewModel {
        // ViewModelProvider(this) scopes the view model to this fragment, so it survives
        // configuration changes within it.
        val labelViewModel = ViewModelProvider(this)[LabelListViewModel::class.java]
        labelViewModel.folderId.value = labelId
        labelViewModel.selectMode.value = isFilter
        // The saved sort type for the label sort key, falling back to getDefaultOrder when none
        // was stored.
        val sortType = SortPrefs.getSortType(MyApplication.getContext(), getDefaultOrder())
        // The controller is created with 1012, the view model and the sort type; its results go to
        // a listener on the same view model.
        val controller = NormalFileOperateController(lifecycle, 1012, labelViewModel, sortType)
        controller.setResultListener(FileOperatorListenerImpl(labelViewModel, false))
        fileOperateController = controller
        return labelViewModel
    }

    override fun getCurrentPath(): String {
        return ""
    }

    /**
     * Settings is hidden inside a parent layout; add is always visible.
     */
    open fun updateMenuVisibility(toolbar: COUIToolbar) {
        toolbar.menu.findItem(R.id.action_setting)?.isVisible = !isChildDisplay
        toolbar.menu.findItem(R.id.action_add)?.isVisible = true
    }

    /**
     * Sets the back arrow and its handler from the current state, leaving the toolbar untouched in
     * selection mode.
     */
    fun updateNavigationIcon() {
        mToolbar?.let {
            when {
                // In selection mode the edit toolbar owns the navigation icon, so nothing changes
                // here.
                fragmentViewModel?.isSelectMode() == true -> {
                    LogUtils.d(TAG, "current is in select mode")
                }
                isChildDisplay -> {
                    it.navigationIcon = null
                    it.setNavigationOnClickListener(null)
                }
                else -> {
                    it.setNavigationIcon(UiR.drawable.coui_back_arrow)
                    it.setNavigationOnClickListener { handleBack() }
                }
            }
        }
    }

    /**
     * Removes from the given list every recent file already mapped to this label, comparing
     * absolutePath with filePath; a null list does nothing.
     */
    fun removeDuplicateFiles(recentFiles: MutableList<RecentFileEntity>?) {
        LogUtils.d(TAG, "start doDuplicateData")
        // Queries the label's mapped files on the calling thread; each recent file is compared
        // against all of them. For recent [a, b, c] and label files [b], the list becomes [a, c].
        val labelFiles = FileLabelMappingDBHelper.getFileListByLabelId(labelId)
        val iterator = recentFiles?.iterator()
        while (iterator != null && iterator.hasNext()) {
            val recentFile = iterator.next()
            // Removal goes through the iterator, so the list is changed in place while it is
            // walked.
            labelFiles?.forEach { labelFile ->
                if (recentFile.absolutePath == labelFile.filePath) {
                    LogUtils.d(TAG, "remove file path = ${recentFile.absolutePath} filePath = ${labelFile.filePath}")
                    iterator.remove()
                }
            }
        }
    }

    override fun setMenuListener(operate: FilePreviewMenuListener) {
        this.previewOperate = operate
    }

    fun hasShowEmptyView(): Boolean {
        return hasShowEmpty
    }

    /**
     * Passes the drag to the scroll helper; returns whether the list offset moved, false when
     * there is no helper.
     */
    override fun handleDragEvent(event: DragEvent): Boolean {
        dragScrollHelper?.onDragEvent(event)
        return dragScrollHelper?.isOffsetChanged() ?: false
    }

    override fun refreshData() {}

    /**
     * Returns false in layout mode 1, leaving the click to the caller; otherwise it drives the
     * side-panel animation and returns true.
     */
    fun onSideNavigationClicked(isOpen: Boolean): Boolean {
        // In mode 1 no grid panel is created or animated.
        if (fragmentViewModel?.layoutMode?.value == 1) {
            return false
        }
        initFolderPanel()
        val panel = folderPanel ?: return false
        // A click during a running animation is consumed and ignored.
        if (panel.isRunning()) {
            return true
        }
        val screenWidth = KtViewUtils.getScreenSize(activity).x
        val drawerWidth = baseActivity?.sideNavigationBar?.drawerViewWidth ?: 0
        folderPanel?.doOpenOrCloseAnim(isOpen, screenWidth, drawerWidth, 13)
        return true
    }

    fun onPathChanged(path: String, direction: Int) {}

    /**
     * In layout mode 1 the view cache is cleared and every row rebound; in all modes the sort
     * entry returns to the default order.
     */
    override fun dismissDialogs() {
        val scanMode = fragmentViewModel?.layoutMode?.value ?: 1
        if (scanMode == 1) {
            adapter?.viewCache?.clear()
            adapter?.notifyDataSetChanged()
        }
        sortEntryView?.setDefaultOrder(getDefaultOrder())
    }

    open fun getMenuResId(): Int {
        return R.menu.label_list_menu
    }

    override fun asFragment(): Fragment {
        return this
    }

    override fun isSelectionMode(): Boolean {
        return fragmentViewModel?.isSelectMode() ?: false
    }

    /**
     * Collects the on-screen item views of the files being dragged, for the drag's visuals.
     */
    override fun getFileList(): ArrayList<View>? {
        val dragFiles = DragUtils.dragFileList
        val selectedViews = ArrayList<View>()
        // Returns null when there is no list state; an empty drag list gives an empty result.
        val itemCount = fragmentViewModel?.selectionState?.value?.fileList?.size ?: return null
        dragFiles?.forEach { dragFile ->
            val fileList = fragmentViewModel?.selectionState?.value?.fileList ?: return null
            val index = fileList.indexOf(dragFile)
            // Files not in the list (index -1) are skipped, and rows without a bound view holder
            // add no view.
            if (index in 0..<itemCount) {
                val itemView = fragmentRecyclerView?.findViewHolderForAdapterPosition(index)?.itemView
                itemView?.let { view ->
                    selectedViews.add(view)
                }
            }
        }
        return selectedViews
    }

    open fun getDefaultOrder(): String {
        return SortRecordModeFactory.getLabelSortKey()
    }

    override fun createPermissionEmptyView(parent: ViewGroup?) {
        super.createPermissionEmptyView(parent)
        super.updatePermissionEmptyMarginTop()
    }

    /**
     * Rebinds each dragged file's row so its look reflects the drag; files not in the list are
     * skipped.
     */
    fun onDragFileListChanged() {
        val dragFiles = DragUtils.dragFileList
        val itemCount = fragmentViewModel?.selectionState?.value?.fileList?.size ?: return
        val fileList = fragmentViewModel?.selectionState?.value?.fileList ?: return
        dragFiles?.forEach { dragFile ->
            val index = fileList.indexOf(dragFile)
            if (index in 0..<itemCount) {
                adapter?.notifyItemChanged(index)
            }
        }
    }

    /**
     * Called by the host to switch between standalone and parent-layout display, then re-applies
     * the items that depend on it.
     */
    override fun setEditable(editable: Boolean) {
        isChildDisplay = editable
        updateNavigationIcon()
        mToolbar?.let {
            updateMenuVisibility(it)
            hideEditItemIcon(it, isChildDisplay)
            refreshScanModeItemIcon(it)
        }
    }

    override fun refreshToolbar() {
        dragScrollHelper?.resetDragY()
    }

    /**
     * Reads "DIDE_CATEGORY_TYPE" (-1 when absent) and stores it.
     */
    fun updateCategoryType(bundle: Bundle) {
        val type = bundle.getInt("DIDE_CATEGORY_TYPE", -1)
        // The root view is refreshed only when a category was already set and the new one differs;
        // the first assignment from -1 does not refresh.
        if (categoryType != -1 && type != categoryType) {
            rootView?.let { super.refreshRootView(it) }
        }
        categoryType = type
    }

    /**
     * Only a rename of this label matters: the new name goes into the arguments, which the reload
     * reads into the title.
     */
    override fun onLabelRenamed(newName: String, labelId: Long) {
        if (labelId == this.labelId) {
            arguments?.putString("P_TITLE", newName)
            onResumeLoadData()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_label_list
    }

    override fun getPermissionEmptyViewStubId(): Int {
        return R.id.common_permission_empty
    }

    /**
     * Forwards the chosen result to the operate controller, keeping only String entries of the
     * list.
     */
    override fun updateItems(i: Int, fileList: List<*>?) {
        activity?.run {
            fileOperateController?.onSelectPathReturn(this, i, fileList?.filterIsInstance<String>())
        }
        // For codes 5 and 10 the selection stays and no reload happens; any other code leaves
        // selection mode and reloads.
        if (i == 5 || i == 10) return
        fragmentViewModel?.setSelectionMode(1)
        fragmentViewModel?.reloadData()
    }

    override fun onFileRenamed(newName: String, file: BaseFileBean): String {
        return ""
    }

    override fun onPathRefresh(path: String, type: Int) {}

    override fun onPathRemoved(path: String) {}

    /**
     * Finds the views, sets up the toolbar and sort entry, and wires the add-file panel to its
     * view model.
     */
    override fun initView(view: View) {
        // With an enabled preview menu the toolbar is the one given through setToolbar2, not the
        // layout's own.
        if (previewOperate?.isMenuEnabled() != true) {
            mToolbar = view.findViewById(R.id.toolbar)
        }
        toolbar = mToolbar
        rootView = view.findViewById(R.id.coordinator_layout_label_file)
        fragmentRecyclerView = view.findViewById(R.id.recycler_view)
        // Assumes the layout has recycler_view; the layout animator wraps it for span changes.
        recyclerController = RecyclerLayoutAnimator(fragmentRecyclerView!!)
        appBarLayout = view.findViewById(CommonR.id.appbar_layout)
        initToolbar()
        sortEntryView = view.findViewById<SortEntryView>(CommonR.id.sort_entry_view)?.apply {
            visibility = View.VISIBLE
            setDefaultOrder(this@LabelFileListFragment.getDefaultOrder())
            // A tap on the sort entry is routed as a synthetic navigation_sort menu item, so it
            // passes the same checks as the menu.
            setClickSortListener {
                onMenuItemSelected(ActionMenuItem(view.context, 0, R.id.navigation_sort, 0, 0, ""))
            }
        }

        // The panel controller is only created while an activity is attached.
        addFileController = activity?.let {
            AddFileController()
        }
        addFileViewModel = ViewModelProvider(this)[AddLabelViewModel::class.java]
        addFileController?.setAddFileClickListener(object : FileLabelListener {
            override fun onLabelsChanged(labelNames: List<*>, fileList: List<*>) {
                // Non-String labels and non-BaseFileBean files are dropped before the attach
                // starts.
                addingFiles = true
                addFileViewModel?.attachLabelsToFiles(labelNames.filterIsInstance<String>(), fileList.filterIsInstance<BaseFileBean>())
            }
        })
        // Reacts only to state 2 while an add started here is pending.
        addFileViewModel?.loadState?.observe(
            this@LabelFileListFragment,
            Observer<Int> { state ->
                state?.takeIf { it == 2 && addingFiles }?.let {
                    addFileController?.resetNoFileState()
                    // The list reloads 500 ms later on the main looper, after the panel's state
                    // reset.
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            fragmentViewModel?.reloadData()
                        },
                        500L,
                    )
                    ToastUtils.showShortToast(CommonR.string.label_add_files_successed)
                    // Inside a parent layout the main fragment two levels up also refreshes its
                    // items.
                    if (isChildDisplay && parentFragment is PreviewCombineFragment) {
                        mainCombineFragment?.refreshMainItems()
                    }
                    // Cleared last so the next state 2 is ignored until another add starts.
                    addingFiles = false
                }
            },
        )

        dragScrollHelper = DragScrollHelper(recyclerView)
    }

    fun onClickDir(path: String) {
        val fileBrowser = Injector.injectFactory<FileBrowserApi>()
        activity?.let {
            fileBrowser?.toFileBrowserActivity(it, path)
        }
    }

    override fun onViewReady() {
        fragmentRecyclerView?.resetScrollPosition()
    }

    /** A tap on the host's title bar: the list goes back to its first row. */
    fun backToTop() {
        fragmentRecyclerView?.resetScrollPosition()
    }

    fun reselect() {}

    fun notifyPreviewEmpty() {
        previewOperate?.onSelectionEnd()
    }

    override fun loadFail(type: Int, msgObj: Any?) {
        LogUtils.d(TAG, "loadFail type = $type" + "msgObj = $msgObj")
    }

    override fun loadInvalid() {
        LogUtils.d(TAG, "loadInvalid")
    }

    /**
     * Flattens the loaded groups into one list of recent files, fills in missing sizes, drops
     * files already on this label and hands the rest to the add panel.
     */
    override fun loadSucc(type: Int, list: List<*>?) {
        val recentFiles = list?.filterIsInstance<ExpandGroupItemEntity>()
        val recentSelectionFiles = mutableListOf<RecentFileEntity>()
        val newRecentFiles = mutableListOf<RecentFileEntity>()
        if (!recentFiles.isNullOrEmpty()) {
            recentFiles.forEach {
                val children = it.getChildren()
                for (file in children) {
                    if (file == null) continue
                    // A size of 0 triggers a read from the file system; a failure is logged and
                    // the entry is still added.
                    if (file.size == 0L) {
                        try {
                            val itemFile = File(file.absolutePath)
                            file.size = itemFile.length()
                            // Stored in seconds: a lastModified of 5000 ms becomes 5.
                            file.lastModified = itemFile.lastModified() / 1000
                        } catch (e: Exception) {
                            LogUtils.e(TAG, e.message)
                        }
                    }
                    newRecentFiles.add(file)
                }
            }
        }
        LogUtils.d(TAG, "loadSucc recentFiles = ${newRecentFiles.size}")
        // The duplicate check queries the label's mapping on the thread that delivered this
        // callback.
        removeDuplicateFiles(newRecentFiles)
        // The panel is updated on the main looper, after the current message, whatever thread
        // called loadSucc.
        Handler(Looper.getMainLooper()).postDelayed({
            addRecentFiles(newRecentFiles, recentSelectionFiles)
        }, 0L)
    }

    /**
     * The preview counts as open when it allows select-all; false with no preview.
     */
    fun isPreviewOpen(): Boolean {
        return previewOperate?.canSelectAll() ?: false
    }

    /**
     * Loads recent files with mode 1; the outcome arrives in loadSucc, loadFail or loadInvalid.
     */
    fun loadRecentData() {
        LogUtils.d(TAG, "loadRecentData")
        recentFilesHelper.startLoad(1, null, this)
    }

    /**
     * Updates the host's bottom navigation from the selection on the main thread, in the
     * activity's lifecycle scope.
     */
    fun refreshNavigationState() {
        activity?.lifecycle?.coroutineScope?.launch(Dispatchers.Main) {
            val selectedItems = fragmentViewModel?.getSelectedItems()
            val selectedCount = selectedItems?.size ?: 0
            (baseActivity as? NavigationInterface)?.setNavigateItemAble(
                isEnable = selectedCount > 0 && !DragUtils.isDragInProgress,
                hasDrmFile = FileUtils2.hasFlaggedFile(selectedItems),
                hasAndroidDataFile = AndroidDataHelper.containsAndroidDataPath(selectedItems),
            )
        }
    }

    /**
     * Reads the arguments and creates the adapter before any view exists, so initData can attach
     * it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity ?: return
        // The host is assumed to be a BaseVMActivity; the cast has no check.
        baseActivity = getActivity() as BaseVMActivity
        // Without arguments no adapter is created and every field keeps its default.
        arguments?.let {
            title = it.getString("P_TITLE").orEmpty()
            labelId = it.getLong("labelId")
            isFilter = it.getBoolean("is_filter")
            isFromSearch = it.getBoolean("is_from_search")
            showAddFileDialog = it.getBoolean("show_add_file_dialog")
            adapter = createAdapter(activity)
            adapter?.setHasStableIds(true)
            loadDataOnResume = it.getBoolean("loaddata", false)
            isChildDisplay = it.getBoolean("childdisplay", false)
            updateCategoryType(it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(getMenuResId(), menu)
        mToolbar?.apply {
            updateMenuVisibility(this)
            hideEditItemIcon(this, isChildDisplay)
        }
    }

    /**
     * Releases the recent-file observer and the side panel controller; the panel controller is
     * also nulled so it is not used after this.
     */
    override fun onDestroy() {
        super.onDestroy()
        addFileController = null
        recentFilesHelper.release()
        folderPanel?.destroy()
        folderPanel = null
    }

    /**
     * The animator's skip checker is cleared before the view goes away.
     */
    override fun onDestroyView() {
        LogUtils.i(TAG, "onDestroyView")
        folderTransformAnimator.clearSkipChecker()
        super.onDestroyView()
    }

    /**
     * Every path reports the click as handled; directories open the file browser and files go to
     * the preview or are opened.
     */
    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        val uiModel = fragmentViewModel?.selectionState?.value ?: return true
        // Clicks are ignored outside browse mode (1) and when they come too fast after the last
        // one.
        if (uiModel.stateModel.listModel.value != 1 || FileManagerUtils.isClickTooFastAt(101)) {
            return true
        }
        val file = uiModel.keyMap[item.selectionKey] as? BaseFileBean ?: return true
        val activity = activity ?: return true
        // A directory with no data path does nothing here, but its view time is still updated
        // below.
        if (file.isDir) {
            val fileBrowser = Injector.injectFactory<FileBrowserApi>()
            file.data?.let { fileBrowser?.toFileBrowserActivity(activity, it) }
        } else {
            // Files go to the preview first; only when it does not handle them are media ids
            // fetched on IO and the file opened on the main thread.
            if (!previewClickedFile(file, fragmentViewModel?.previewClickFileLiveData)) {
                var mediaImgIds: ArrayList<String>? = null
                // The lookup runs in the view model's scope, so it is cancelled with the view
                // model.
                fragmentViewModel?.viewModelScope?.launch(Dispatchers.IO) {
                    mediaImgIds = fragmentViewModel?.getMediaImgIds(file)
                    withContext(Dispatchers.Main) {
                        @Suppress("UNCHECKED_CAST")
                        fileOperateController?.onFileClick(activity, file, e, mediaImgIds as ArrayList<BaseFileBean>?)
                    }
                }
            }
        }
        // The view time is written for every opened item, directory or file, off the main thread.
        fragmentViewModel?.viewModelScope?.launch(Dispatchers.IO) {
            FileLabelMappingDBHelper.updateFileViewTime(labelId, file.data)
        }
        return true
    }

    /**
     * Handles toolbar and sort-entry actions; returns false for unknown items, for too-fast clicks
     * and while the MainActivity host reports a drag.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        // Non-MainActivity hosts always count as idle.
        val mainActivityIdle = if (baseActivity is MainActivity) {
            (baseActivity as? MainActivity)?.getIsDragging() != true
        } else {
            true
        }
        if (FileManagerUtils.isClickTooFastAt(101) || !mainActivityIdle) return false
        when (item.itemId) {
            R.id.actionbar_search -> {
                val searchLauncher = Injector.injectFactory<GlobalSearchLauncher>()
                searchLauncher?.startGlobalSearch(baseActivity, Int.MIN_VALUE, null, null)
                OptimizeStatisticsUtil.reportPageSearch("label_file")
                StatisticsUtils.reportPageExposure(activity, "", "search", "label_file")
            }
            R.id.actionbar_edit -> {
                // While the list is in load state 0 the edit tap is consumed with no effect.
                if (fragmentViewModel?.listLiveData?.value == 0) {
                    LogUtils.d(TAG, "onMenuItemSelected actionbar_edit mFileLoadState = STATE_START")
                    return true
                }
                StatisticsUtils.reportEvent(activity, "file_browser_edit")
                OptimizeStatisticsUtil.reportPageEdit("label_file")
                fragmentViewModel?.setSelectionMode(2)
            }
            R.id.navigation_sort -> {
                // Sorting is blocked only when loading is at state 0 and nothing is shown yet.
                if (fragmentViewModel?.listLiveData?.value == 0 && (adapter == null || adapter?.itemCount == 0)) {
                    LogUtils.d(TAG, "onMenuItemSelected navigation_sort mFileLoadState = STATE_START")
                    return true
                }
                baseActivity?.let { activity ->
                    StatisticsUtils.reportEvent(activity, "sequence_action")
                    OptimizeStatisticsUtil.reportPageSort("label_file")
                    val sortAnchor = view?.findViewById<View>(CommonR.id.sort_entry_anchor)
                    sortPopupController.showPopup(
                        activity,
                        -1,
                        sortAnchor,
                        getDefaultOrder(),
                        object : SortChangeListener {
                            // Only a confirmed change updates the sort entry and forces a reload.
                            override fun onSortChanged(result: Boolean, order: Int, ascending: Boolean) {
                                if (result) {
                                    sortEntryView?.setSortOrder(order, ascending)
                                    fragmentViewModel?.forceReload()
                                }
                            }

                            // On dismiss the sort entry returns to its resting look, whether or
                            // not the order changed.
                            override fun onDismiss() {
                                sortEntryView?.reset()
                            }
                        },
                    )
                }
            }
            R.id.actionbar_scan_mode -> {
                fragmentViewModel?.run {
                    baseActivity?.let { toggleSdcardSwitch(it) }
                }
            }
            R.id.action_setting -> {
                StatisticsUtils.reportEvent(activity, "file_browser_setting")
                OptimizeStatisticsUtil.reportPageSetting("label_file")
                StatisticsUtils.reportPageExposure(activity, "", "setting", "label_file")
                SettingAction.startSettingActivity(activity)
            }
            CommonR.id.action_select_all -> fragmentViewModel?.toggleSelectAll()
            CommonR.id.action_select_cancel -> {
                // Cancel only acts in selection mode (2).
                if (fragmentViewModel?.selectState?.listModel?.value == 2) {
                    fragmentViewModel?.setSelectionMode(1)
                }
            }
            R.id.action_add -> showAddFileDialog()
            else -> return false
        }
        return true
    }

    /**
     * Returns false for too-fast taps and with no activity; otherwise the operate controller
     * decides.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return !FileManagerUtils.isClickTooFastAt(101) && activity?.let { context ->
            fileOperateController?.onNavigationItemSelected(context, item)
        } ?: false
    }

    /**
     * Clearing the flag makes hasShowEmptyView report only what happened since the next resume.
     */
    override fun onPause() {
        super.onPause()
        hasShowEmpty = false
    }

    /**
     * Re-applies the default sort order and opens a pending add panel once the view is posted.
     */
    override fun onResume() {
        super.onResume()
        LogUtils.d(TAG, "onResume hasShowEmpty:$hasShowEmpty")
        sortEntryView?.setDefaultOrder(getDefaultOrder())
        // The flag is cleared before posting, so the panel is requested only once.
        if (showAddFileDialog) {
            showAddFileDialog = false
            rootView?.post {
                showAddFileDialog()
            }
        }
    }

    /**
     * Reloads from the arguments; each early return below leaves the current list as it is.
     */
    override fun onResumeLoadData() {
        if (!isAdded) return
        // With the permission empty view shown the sort count shows 0 and nothing loads.
        if (checkShowPermissionEmpty(false)) {
            sortEntryView?.setCountText(0)
            return
        }
        val bundle = arguments ?: return
        title = bundle.getString("P_TITLE").orEmpty()
        labelId = bundle.getLong("labelId")
        updateCategoryType(bundle)
        fragmentViewModel?.folderId?.value = labelId
        // In selection mode the toolbar title shows the selection, so the label name is not
        // written into it.
        if (fragmentViewModel?.selectState?.listModel?.value != 2) {
            mToolbar?.title = title
        }
        // Without storage permission the fields are refreshed but no loader starts.
        if (!PermissionUtils.hasStoragePermissionNow()) return
        // A label id of 0 only logs a warning; the loader is not started.
        if (labelId == 0L) {
            LogUtils.w(TAG, "onResumeLoadData mLabelId is zero")
        } else {
            fragmentViewModel?.initLoader(LoaderViewModel.getLoaderController(this))
        }
    }

    /**
     * Only a screen-size change rebuilds columns, empty view, padding and popups; other
     * configuration changes are ignored here.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        if (UIConfigMonitor.isScreenSizeChanged(configList)) {
            val scanMode = fragmentViewModel?.layoutMode?.value ?: 1
            updateSpanCount(scanMode)
            if (baseActivity != null) {
                // The empty animation is reset for the new size, and the empty view is shown again
                // if the list is empty.
                fileEmptyController.setEmptyAnimationByAsset("empty_file.json")
                if (fragmentViewModel?.selectionState?.value?.fileList?.isEmpty() == true) {
                    showEmptyView()
                }
            }
            sortPopupController.dismiss()
            fileOperateController?.onConfigurationChanged(context?.resources?.configuration)
            updatePermissionEmpty()
            fragmentRecyclerView?.let { updateRecyclerPadding(it) }
            dismissDialogs()
        }
    }

    fun previewClickedFile(file: BaseFileBean, clickFileLiveData: MutableLiveData<BaseFileBean?>?): Boolean {
        return previewOperate?.onMenuActionSelected(file, clickFileLiveData) ?: false
    }

    /**
     * Leaving selection via back: true when the view model switched to list mode, after which the
     * preview is told the selection ended.
     */
    override fun pressBack(): Boolean {
        val result = fragmentViewModel?.switchToListMode() ?: false
        if (result) {
            notifySelectionToPreview(null)
        }
        return result
    }

    /**
     * Chooses the scan-mode item's label, icon and place from the layout mode and display context.
     */
    open fun refreshScanModeItemIcon(toolbar: COUIToolbar, needSkipAnimation: Boolean = true) {
        val item = toolbar.menu.findItem(R.id.actionbar_scan_mode) ?: return
        val description: String
        val iconResId: Int
        // Layout mode 1 offers the grid view item; any other mode offers the list view item.
        if (fragmentViewModel?.layoutMode?.value == 1) {
            description = MyApplication.getContext().getString(CommonR.string.palace_view)
            iconResId = CommonR.drawable.color_tool_menu_ic_mode_grid
        } else {
            description = MyApplication.getContext().getString(CommonR.string.list_view)
            iconResId = CommonR.drawable.color_tool_menu_ic_mode_list
        }
        item.contentDescription = description
        // Only inside a parent layout, with no files and not in the side-navigation list case,
        // does the item show as an icon; every other case puts it in the overflow as text.
        if (isChildDisplay) {
            val noFiles = fragmentViewModel?.selectionState?.value?.fileList.isNullOrEmpty()
            val sideNavigationListMode = baseActivity?.getSideNavigationStatus()?.value == 2 &&
                fragmentViewModel?.layoutMode?.value == 1
            // The side-navigation list case is state 2 together with layout mode 1.
            if (noFiles && !sideNavigationListMode) {
                item.title = null
                if (needSkipAnimation) {
                    item.setIcon(iconResId)
                } else {
                    AnimationUtils2.animateIconChange(item, iconResId, baseActivity)
                }
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
                return
            }
            item.icon = null
            item.title = description
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        } else {
            item.icon = null
            item.title = description
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }
    }

    override fun showMessage(msg: String?) {
        LogUtils.d(TAG, "showMessage $msg")
    }

    /**
     * Needs both the host and the root view; without either nothing changes.
     */
    open fun showEmptyView() {
        val activity = baseActivity
        val root = rootView
        if (activity == null || root == null) {
            return
        }
        fileEmptyController.showFileEmptyView(activity, root)
        fileEmptyController.setEmptyTextViewId(CommonR.string.empty_file)
        fileEmptyController.setEmptyDescription(View.VISIBLE, MyApplication.getContext().resources.getString(CommonR.string.add_content_tips))
        // INVISIBLE keeps the list's space in the layout while the empty view shows.
        fragmentRecyclerView?.visibility = View.INVISIBLE
        hasShowEmpty = true
        notifyPreviewEmpty()
        LogUtils.d(TAG, "showEmptyView")
    }

    /**
     * Shows the selection count in the title and enables the host's navigation items for the
     * current selection.
     */
    open fun updateSelectionToolbar(toolbar: COUIToolbar) {
        val selectedCount = fragmentViewModel?.selectionState?.value?.selectedList?.size ?: 0
        val realFileSize = fragmentViewModel?.getRealFileSize()
        val selectedSize = fragmentViewModel?.selectionState?.value?.selectedList?.size
        // The all-selected flag is true when the real file count equals the selected count; if
        // both are null it is also true.
        ToolbarMenuUtils.updateSelectionTitle(toolbar, selectedCount, realFileSize == selectedSize)
        // Navigation items are enabled only with a selection and no drag running.
        val hasSelection = fragmentViewModel?.selectionState?.value?.selectedList?.isNotEmpty() == true &&
            !DragUtils.isDragInProgress
        if (baseActivity is NavigationInterface) {
            withInOperateScope {
                (baseActivity as NavigationInterface).setNavigateItemAble(
                    isEnable = hasSelection,
                    hasDrmFile = FileUtils2.hasFlaggedFile(fragmentViewModel?.getSelectedItems()),
                    hasAndroidDataFile = AndroidDataHelper.containsAndroidDataPath(fragmentViewModel?.getSelectedItems()),
                )
            }
        }
    }

    /**
     * Any expand state is left by returning to browse mode from selection.
     */
    override fun collapseAll() {
        if (fragmentViewModel?.isSelectMode() == true) {
            fragmentViewModel?.setSelectionMode(1)
        }
    }

    /** A folder was picked for an operation of this list (copy, move, decompress): it runs there. */
    fun onSelectPathResult(requestCode: Int, path: String?) {
        // A null path is passed as an empty list.
        activity?.let { fileOperateController?.onSelectPathReturn(it, requestCode, listOfNotNull(path)) }
    }

    fun getSelectedFileCount(): Int = fragmentViewModel?.getSelectedItems()?.size ?: 0

    /** The selection's navigation items follow it unless a drag is running. */
    fun isNavigationEnabled(): Boolean = !DragUtils.isDragInProgress

    /**
     * True only when the selection state reports its init state; false with no view model.
     */
    override fun isDataLoaded(): Boolean = fragmentViewModel?.selectState?.isInitState == true

    /**
     * The first visible adapter position, or 0 without a layout manager.
     */
    override fun getCurrentPosition(): Int = gridLayoutManager?.findFirstVisibleItemPosition() ?: 0

    override fun getPreviewAdapter(): ActivityHook? = fileOperateController

    override fun toggleSearchMode(enable: Boolean): Boolean = false

    override fun showLoading() {
        loadingController?.show()
    }

    override fun hideLoading() {
        loadingController?.dismiss()
    }

    /**
     * Only the label id is written back into the arguments; other fields are read again from what
     * is already there.
     */
    override fun saveState() {
        arguments?.putLong("labelId", labelId)
    }

    /**
     * A non-null bundle replaces the arguments as a whole; null keeps the current ones.
     */
    override fun onRestoreState(bundle: Bundle?) {
        if (bundle != null) arguments = bundle
    }

    override fun refreshMenu() {
        mToolbar?.let { updateMenuVisibility(it) }
    }

    /**
     * Each call builds a new animator; instance is one shared factory object.
     */
    class LabelStoreFactory : () -> FadeSlideItemAnimator {
        override fun invoke(): FadeSlideItemAnimator = FadeSlideItemAnimator()
        companion object { val instance = LabelStoreFactory() }
    }

    /**
     * Each call builds a new decoration from GridConfig with 13.
     */
    class CategoryProviderFactory : () -> BaseItemDecoration {
        override fun invoke(): BaseItemDecoration = GridConfig.createItemDecoration(13)
        companion object { val instance = CategoryProviderFactory() }
    }

    /**
     * Opens a clicked file, collecting media image ids first when the item has a media id; the ids
     * are kept in positionHolder so the caller can read them.
     */
    suspend fun touchDispatchTask(
        item: BaseFileBean,
        positionHolder: Ref.ObjectRef<Any?>,
        fragment: LabelFileListFragment,
        activity: FragmentActivity,
        event: MotionEvent,
    ) {
        // The lookup runs in the caller's coroutine context; only the open call moves to the main
        // thread.
        if (FileMediaHelper.hasMediaId(item)) {
            val baseVM =
                getViewModelOf(fragment)
            val fileList =
                (baseVM?.selectionLiveData?.value as FileListModel?)?.fileList?.filterIsInstance<BaseFileBean>()
            // Uses the current list's BaseFileBean entries; a missing view model gives a null list
            // to the helper.
            positionHolder.element = FileMediaHelper.getMediaImageIds(item, fileList)
            withContext(Dispatchers.Main) {
                fragment.fileOperateController?.onFileClick(
                    activity,
                    item,
                    event,
                    positionHolder.element as ArrayList<BaseFileBean>?,
                )
            }
        } else {
            // Without a media id the holder's existing value is passed as is; it must be null or
            // an ArrayList.
            withContext(Dispatchers.Main) {
                fragment.fileOperateController
                    ?.onFileClick(activity, item, event, positionHolder.element as ArrayList<BaseFileBean>?)
            }
        }
    }

    /**
     * When the file no longer exists the view model clears and reloads; an existing file changes
     * nothing.
     */
    suspend fun refreshCheckTask(item: BaseFileBean, fragment: LabelFileListFragment) {
        if (!item.checkExists()) {
            val labelVM =
                getViewModelOf(fragment)
            labelVM?.cleanAndLoad()
        }
    }

    /**
     * Each call rebinds every row of the given adapter.
     */
    class NotifyAdapterAction(private val adapter: LabelFileListAdapter) : () -> Unit {
        override fun invoke() { adapter.notifyDataSetChanged() }
    }

    /**
     * Wraps a function as a LiveData observer.
     */
    class FunctionObserver(val function: (Any?) -> Unit) : Observer<Any?> {
        override fun onChanged(t: Any?) { function(t) }

        /**
         * Two wrappers around the same function are equal and hash alike.
         */
        override fun equals(other: Any?): Boolean =
            other is FunctionObserver && function == other.function

        override fun hashCode(): Int = function.hashCode()
    }

    /**
     * Resolves a FileBrowserLauncher from the component's own scope when it has one, else from the
     * Koin root scope.
     */
    class OnClickDirInjectFactory(
        private val component: KoinComponent,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?,
    ) : () -> Any? {
        override fun invoke(): Any? =
            (if (component is KoinScopeComponent) component.scope
             else component.getKoin().scopeRegistry.rootScope)
                .get(FileBrowserLauncher::class, qualifier, parameters)
    }

    /**
     * Same lookup as OnClickDirInjectFactory, also for FileBrowserLauncher.
     */
    class OnItemClickInjectFactory(
        private val component: KoinComponent,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?,
    ) : () -> Any? {
        override fun invoke(): Any? =
            (if (component is KoinScopeComponent) component.scope
             else component.getKoin().scopeRegistry.rootScope)
                .get(FileBrowserLauncher::class, qualifier, parameters)
    }

    /**
     * Same scope choice, resolving a GlobalSearchLauncher.
     */
    class OnMenuItemSelectedInjectFactory1(
        private val component: KoinComponent,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?,
    ) : () -> Any? {
        override fun invoke(): Any? =
            (if (component is KoinScopeComponent) component.scope
             else component.getKoin().scopeRegistry.rootScope)
                .get(GlobalSearchLauncher::class, qualifier, parameters)
    }

    /**
     * Same scope choice, resolving a ToolbarListener.
     */
    class OnMenuItemSelectedInjectFactory2(
        private val component: KoinComponent,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?,
    ) : () -> Any? {
        override fun invoke(): Any? =
            (if (component is KoinScopeComponent) component.scope
             else component.getKoin().scopeRegistry.rootScope)
                .get(ToolbarListener::class, qualifier, parameters)
    }

    /**
     * Applies a list-mode change to the adapter, the list's bottom padding, the toolbar animation
     * and the host's navigation.
     */
    class SelectionModeObserver(
        private val viewModel: LabelListViewModel,
        private val fragment: LabelFileListFragment,
    ) : Observer<Any?> {

        /**
         * The emitted value is read as a number.
         */
        override fun onChanged(t: Any?) { onListModeChanged((t as Number).toInt()) }

        fun onListModeChanged(mode: Int) {
            // Before the selection state has its init state, only the toolbar is tagged; the tag
            // is read later when leaving selection mode.
            if (!viewModel.selectState.isInitState) {
                val toolbar = getToolbarOf(fragment)
                toolbar?.setTag(IdResources.toolbar_animation_id, true)
                return
            }
            FileLogger.debugWithTag("LabelListFragment", "mListModel=$mode")
            // Mode 2 enters selection; any other value is treated as leaving it.
            if (mode == 2) {
                fragment.needSkipRefresh = true
                // Check boxes turn on, and the preview receives the current selection.
                fragment.adapter?.switchChoiceMode(true)
                val baseVM =
                    getViewModelOf(fragment)
                handleOperateList(fragment, baseVM?.getSelectedItems())

                val recyclerView = getRecyclerViewOf(fragment)
                if (recyclerView != null) {
                    val activity = getBaseActivity(fragment)
                    val navView = activity?.findViewById<View>(
                        ViewIds.navigation_tool,
                    )
                    // The bottom padding is the padding needed above the navigation tool plus 22
                    // dp, so the last rows can scroll clear of the bar.
                    val listBottomPadding = ViewUtils2.getListBottomPadding(recyclerView, navView)
                    val extraPadding = listBottomPadding +
                        MyApplication.getContext()
                            .resources.getDimensionPixelSize(DimenResources.dimen_22dp)
                    recyclerView.setPadding(
                        recyclerView.paddingLeft,
                        recyclerView.paddingTop,
                        recyclerView.paddingRight,
                        extraPadding,
                    )
                }

                val toolbar = getToolbarOf(fragment)
                if (toolbar != null) {
                    // After the toolbar animation the edit menu and selection title are set.
                    fragment.changeActionModeAnim(toolbar, Runnable { restoreToolbarState(fragment, toolbar) })
                    toolbar.setTag(IdResources.toolbar_animation_id, true)
                }

                // Host navigation items are reset and refilled by the view model inside the
                // operate scope.
                runInOperateScope(fragment, ToolbarAttachAction(fragment))
            } else {
                // The preview is told the selection ended before check boxes turn off.
                handleOperateList(fragment, null)
                fragment.adapter?.switchChoiceMode(false)

                val recyclerView = getRecyclerViewOf(fragment)
                if (recyclerView != null) {
                    // Outside selection the bottom padding is a fixed 52 dp.
                    recyclerView.setPadding(
                        recyclerView.paddingLeft,
                        recyclerView.paddingTop,
                        recyclerView.paddingRight,
                        MyApplication.getContext()
                            .resources.getDimensionPixelSize(DimenResources.dimen_52dp),
                    )
                }

                val toolbar = getToolbarOf(fragment)
                if (toolbar != null) {
                    // The tag set earlier decides the flag passed to the animation, then the tag
                    // is set again.
                    val flag = toolbar.getTag(IdResources.toolbar_animation_id) == true
                    fragment.changeActionModeAnim(toolbar, Runnable { resetToolbarState(fragment, toolbar) }, flag)
                    toolbar.setTag(IdResources.toolbar_animation_id, true)
                }
                // Cleared before the host's navigation refresh runs.
                fragment.needSkipRefresh = false
                runInOperateScope(fragment, ToolbarDetachAction(fragment))
            }
        }

        /**
         * Resets the host's navigation items, then lets the view model fill them; hosts that are
         * not navigation controllers are skipped.
         */
        class ToolbarAttachAction(private val fragment: LabelFileListFragment) : () -> Unit {
            override fun invoke() {
                val activity = getBaseActivity(fragment)
                val nav = activity as? NavigationItemController
                if (nav != null) {
                    nav.reset()
                    val baseVM =
                        getViewModelOf(fragment)
                    baseVM?.updateNavigation(nav)
                }
            }
        }

        /**
         * Asks the host's navigation to refresh, if the host supports it.
         */
        class ToolbarDetachAction(private val fragment: LabelFileListFragment) : () -> Unit {
            override fun invoke() {
                val activity = getBaseActivity(fragment)
                val nav = activity as? NavigationItemController
                nav?.refresh()
            }
        }

        companion object {
            /**
             * Edit menu first, then the selection title and navigation for it.
             */
            private fun restoreToolbarState(fragment: LabelFileListFragment, toolbar: COUIToolbar) {
                setupEditModeOf(fragment, toolbar)
                fragment.updateSelectionToolbar(toolbar)
            }

            /**
             * Menu visibility is set before the full toolbar setup, which clears the menu and
             * applies it again.
             */
            private fun resetToolbarState(fragment: LabelFileListFragment, toolbar: COUIToolbar) {
                updateToolbarMenu(fragment, toolbar)
                setupToolbar(fragment, toolbar)
            }
        }
    }

    /**
     * Each item animation phase of the list lasts 100 ms.
     */
    companion object {
        private const val TAG = "LabelListFragment"
        private const val ANIMATION_TIME_CHANGE = 100L
        private const val ANIMATION_TIME_ADD = 100L
        private const val ANIMATION_TIME_MOVE = 100L
        private const val ANIMATION_TIME_REMOVE = 100L
    

        /**
         * Helpers that let the nested observer and callback classes reach the fragment's members.
         */
        fun getViewModelOf(fragment: LabelFileListFragment): LabelListViewModel? = fragment.fragmentViewModel

        fun getRecyclerViewOf(fragment: LabelFileListFragment): FileManagerRecyclerView? = fragment.fragmentRecyclerView

        fun getToolbarOf(fragment: LabelFileListFragment): COUIToolbar? = fragment.mToolbar

        fun getBaseActivity(fragment: LabelFileListFragment) = fragment.baseActivity

        fun runInOperateScope(fragment: LabelFileListFragment, block: () -> Unit) = fragment.withInOperateScope(block)

        fun setupEditModeOf(fragment: LabelFileListFragment, toolbar: COUIToolbar) = fragment.setupEditToolbar(toolbar)

        fun setupToolbar(fragment: LabelFileListFragment, toolbar: COUIToolbar) = fragment.setupToolbar(toolbar)

        fun updateToolbarMenu(fragment: LabelFileListFragment, toolbar: COUIToolbar) = fragment.updateMenuVisibility(toolbar)

        /**
         * The selected files go to the preview; a null list tells it the selection ended.
         */
        fun handleOperateList(fragment: LabelFileListFragment, list: List<BaseFileBean>?) {
            fragment.notifySelectionToPreview(list)
        }
    }
}
