/*
 * Shows album entries in a grid backed by AlbumSetFragmentViewModel and keeps the layout, toolbar
 * and empty state in step with that model's items, scan-mode and phone-suggest LiveData. The
 * lifecycle fixes the order of setup. onAttach builds the adapter and reads arguments, initView
 * finds views and sets up the toolbar, and initData creates the view model and wires the
 * GridLayoutManager. startObserve then registers observers, partly inside a posted block. A
 * scan-mode change reaches applyScanMode either directly or after a span-change animation, and the
 * pendingLayoutChange flag chooses which. The hasShowEmpty flag, cleared in onPause, keeps
 * onResume from showing the empty view twice.
 */
package com.oplus.filemanager.category.albumset.ui

import app.fold.FoldConfig

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.DragEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.base.BaseVMFragment
import com.garberex.appcompat.panel.m_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.ColorResources
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.dragselection.DragDropSelectionViewModel
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.MediaItem
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PhoneSuggestCloudConfig
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.utils.TrackingUtils
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.oplus.filemanager.category.albumset.AlbumSetLayouts
import com.oplus.filemanager.category.albumset.AlbumSetMenus
import com.oplus.filemanager.category.albumset.AlbumSetViewIds
import com.oplus.filemanager.category.albumset.adapter.AlbumSetAdapter
import com.oplus.filemanager.suggest.CustomScanManager
import com.oplus.filemanager.suggest.LocalScanEnum
import app.loader.BackPressHandler
import app.loader.BackPressHandler2
import app.loader.OnRecyclerItemClickListener
import app.grid.GridConfig
import app.animation.RecyclerLayoutAnimator
import app.animation.TouchListener
import app.animation.SpanChangeListener
import ui.hooks.ActivityHook
import com.velvatra.common.DrawableResources
import app.activity.ActivityCallbacks
import app.search.GlobalSearchLauncher
import app.ui.toolbar.ToolbarListener
import app.animation2.SideNavigationGridController
import suggest.OnSuggestClickListener
import app.suggest.PhoneUseSuggestUtil
import java.util.ArrayList

/**
 * Handles item clicks, back-press hooks, preview-view callbacks and suggest-card clicks. Several
 * interface members here return fixed values or have empty bodies.
 */
class AlbumSetFragment :
    BaseVMFragment<AlbumSetFragmentViewModel>(),
    OnRecyclerItemClickListener, BackPressHandler, BackPressHandler2, FilePreviewView, OnSuggestClickListener {

    /**
     * Created in onAttach once an activity exists and null before that, so every use goes through
     * a safe call.
     */
    private var adapter: AlbumSetAdapter? = null

    /**
     * When true, the settings item and the home-as-up arrow are hidden. It is read from the
     * "childdisplay" argument and written back there by setEditable.
     */
    private var childDisplay = false

    /**
     * Built on first access and kept, so applyScanMode can give it the same span count as the
     * layout manager and spacing matches the columns.
     */
    private val decoration by lazy {
        GridConfig.createItemDecoration(1, activity = activity)
    }

    /**
     * Set only when showEmptyView really shows the view and cleared in onPause. onResume skips its
     * empty check while it is true, and isSelectionMode returns it.
     */
    private var hasShowEmpty = false

    private var layoutManager: GridLayoutManager? = null

    /**
     * Taken from the "loaddata" argument. When true, initData starts loading through
     * onResumeLoadData.
     */
    private var loadDataEnabled = false

    private var loadingController: LoadingController? = null

    /**
     * A Lazy rather than a value, so the controller is created, bound to this fragment's
     * lifecycle, only when an empty view is first shown, hidden or refreshed.
     */
    private val emptyControllerLazy = lazy { FileEmptyController(lifecycle) }

    /**
     * One DragDropSelectionViewModel is shared by the operate controller and its result listener.
     * The whole pair is built on the first call to createSelectionHandler or updateItems.
     */
    private val fileOperateControllerLazy = lazy {
        DragDropSelectionViewModel().let { selectionModel ->
            NormalFileOperateController(lifecycle, 1, selectionModel, 9).apply {
                setResultListener(FileOperatorListenerImpl(selectionModel))
            }
        }
    }

    /**
     * Set through setMenuListener. When it reports its menu enabled, initView does not look up its
     * own toolbar and initToolbar leaves the root padding alone.
     */
    private var operateBridge: FilePreviewMenuListener? = null

    private var recyclerView: FileManagerRecyclerView? = null

    /**
     * Runs the span-change animation used when the scan mode changes without pendingLayoutChange
     * set.
     */
    private var scrollHelper: RecyclerLayoutAnimator? = null

    private var sideNavigationController: SideNavigationGridController? = null

    private var title: String? = null

    private var toolbar9: COUIToolbar? = null

    private var viewModel: AlbumSetFragmentViewModel? = null

    private var dragController: DragScrollHelper? = null

    /**
     * Starts true so that the first scan-mode emission applies its columns at once instead of
     * animating.
     */
    private var pendingLayoutChange = true

    /**
     * Returns the flag and resets it, so only the next emission after a set skips the animation.
     * For example, initData's post sets it and re-emits: that emission reads true and applies
     * directly, while a later menu toggle reads false and animates.
     */
    private fun consumePendingLayoutChange(): Boolean {
        val value = pendingLayoutChange
        pendingLayoutChange = false
        return value
    }

    /**
     * Called at the end of initView, after toolbar9 and rootView are assigned. It inflates the
     * menu, applies the title captured in onAttach and installs the toolbar as the support action
     * bar.
     */
    private fun initToolbar() {
        toolbar9?.apply {
            setTitle(this@AlbumSetFragment.title)
            setTitleMarginStart(0)
            setIsTitleCenterStyle(false)
            inflateMenu(AlbumSetMenus.album_set_menu)
            setSettingVisible(!childDisplay)
        }
        // Unless the bridge menu is enabled, the root's top padding is replaced by the value from
        // m_2.l and the other three sides keep their current padding.
        if (operateBridge?.isMenuEnabled() != true) {
            rootView?.let {
                it.setPadding(
                    it.paddingLeft,
                    m_2.l(baseActivity),
                    it.paddingRight,
                    it.paddingBottom
                )
            }
        }
        baseActivity?.apply {
            setSupportActionBar(toolbar9)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(!childDisplay)
                setHomeAsUpIndicator(DrawableResources.coui_back_arrow)
            }
        }
        baseActivity?.let { activity ->
            ToolbarMenuUtils.tagToolbarDropButtons(toolbar, activity)
        }
    }

    override fun setMenuListener(operate: FilePreviewMenuListener) {
        operateBridge = operate
    }

    /**
     * Builds the controller once. It needs both the recycler view and the activity's side
     * navigation bar; if either is missing the field stays null and toggleSearchMode returns
     * false.
     */
    private fun ensureSideNavigationController() {
        if (sideNavigationController != null) return
        val recyclerView = recyclerView ?: return
        val navigationBar = baseActivity?.sideNavigationBar
            ?: return
        sideNavigationController = SideNavigationGridController(recyclerView, navigationBar)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun applyScanMode(scanMode: Int) {
        val column = GridConfig.getColumnCount(activity, scanMode, 1)
        layoutManager?.spanCount = column
        decoration.setSpanCount(column)
        adapter?.apply {
            viewMode = scanMode
            notifyDataSetChanged()
            scanId = SystemClock.elapsedRealtime()
            val activity = this@AlbumSetFragment.activity as? AlbumSetActivity
            activity?.albumSetAd?.refreshOnScanModeChanged()
        }
    }

    /**
     * A scan mode of 1 gives the palace_view text and the grid icon. Any other value, null
     * included, gives list_view and the list icon. With isGrid true the icon is swapped at once;
     * with false the scroll is stopped and the change is animated.
     */
    private fun updateScanModeIcon(toolbar: COUIToolbar, isGrid: Boolean = true) {
        val item = toolbar.menu.findItem(AlbumSetViewIds.actionbar_scan_mode) ?: return
        val context = MyApplication.getContext()
        val resources = context.resources
        val scanMode = viewModel?.scanModeLiveData?.value
        val scanModeText: String
        val iconResId: Int
        if (scanMode != null && scanMode == 1) {
            scanModeText = resources.getString(FileManagerStringIds.palace_view)
            iconResId = ColorResources.color_tool_menu_ic_mode_grid
        } else {
            scanModeText = resources.getString(FileManagerStringIds.list_view)
            iconResId = ColorResources.color_tool_menu_ic_mode_list
        }
        item.contentDescription = scanModeText
        if (isGrid) {
            item.setIcon(iconResId)
        } else {
            recyclerView?.stopScroll()
            AnimationUtils2.animateIconChange(item, iconResId, baseActivity)
        }
    }

    /**
     * Hides the edit item on every items update and reapplies the settings visibility, since a
     * refreshed menu can show them again.
     */
    private fun updateEditMenu(toolbar: COUIToolbar) {
        val editMenu = toolbar.menu.findItem(AlbumSetViewIds.actionbar_edit)
        editMenu?.isVisible = false
        setSettingVisible(!childDisplay)
    }

    private fun setSettingVisible(visible: Boolean) {
        toolbar9?.menu?.findItem(AlbumSetViewIds.action_setting)?.isVisible = visible
    }

    /**
     * Called once from startObserve's posted block, after the items observer. With no activity it
     * returns early and loadingController stays null.
     */
    private fun initLoadingController() {
        val activity = activity ?: return
        val controller = LoadingController(activity, this)
        // Loading stays visible only while the album list is still empty
        controller.setLiveData(viewModel?.loaderLiveData) {
            // When there is no view model, the lambda yields false.
            viewModel?.let { !it.items.value?.fileList.isNullOrEmpty() } ?: false
        }
        loadingController = controller
    }

    /**
     * Observed with the fragment as owner. An emission that arrives while toolbar9 is null is
     * dropped entirely, so neither the columns nor the icon change.
     */
    private fun observeScanMode() {
        viewModel?.scanModeLiveData?.observe(this, Observer { scanMode ->
            val toolbar = toolbar9 ?: return@Observer
            // Read once per emission. The flag is cleared whichever branch runs, so the next
            // change animates unless something sets it again.
            val needSkipAnimation = consumePendingLayoutChange()
            if (needSkipAnimation) {
                applyScanMode(scanMode)
            } else {
                // Touch is turned off and the scroll stopped so the animation is not disturbed.
                // The first callback scrolls to the top and applies the columns, and the second
                // turns touch back on.
                recyclerView?.let {
                    it.mTouchable = false
                    it.stopScroll()
                }
                scrollHelper?.startAnimation(object : SpanChangeListener {
                    override fun onComplete() {
                        layoutManager?.scrollToPosition(0)
                        applyScanMode(scanMode)
                    }
                }, object : TouchListener {
                    override fun onComplete() {
                        recyclerView?.mTouchable = true
                    }
                })
            }
            // Deferred by a post. An immediate change passes true and just sets the icon. An
            // animated switch passes false and goes through the AnimationUtils2 path, which first
            // stops any scroll.
            delay {
                updateScanModeIcon(toolbar, needSkipAnimation)
            }
        })
    }

    /**
     * Needs both the activity and the root view. Without them only the log line runs and
     * hasShowEmpty stays false, so onResume will try again. It also ends any selection on the
     * bridge.
     */
    private fun showEmptyView() {
        if (baseActivity != null && rootView != null) {
            emptyControllerLazy.value.showFileEmptyView(baseActivity!!, rootView!!)
            hasShowEmpty = true
            operateBridge?.onSelectionEnd()
        }
        Logger.d("AlbumSetFragment", "showEmptyView")
    }

    /**
     * Reports the current scan mode, with 1 when nothing has been emitted yet.
     */
    override fun getCurrentPosition(): Int {
        return viewModel?.scanModeLiveData?.value ?: 1
    }

    override fun getTagId(): Int {
        return 13
    }

    /**
     * Creates the view model only once, so repeated calls keep the same instance.
     */
    override fun initData(bundle: Bundle?) {
        if (viewModel == null) {
            viewModel = ViewModelProvider(this).get(AlbumSetFragmentViewModel::class.java)
        }
        recyclerView?.apply {
            val newLayoutManager = GridLayoutManager(this@AlbumSetFragment.context, 1)
            // Items of view type 105 or 109 fill a whole row and all others take one column. For
            // example, with spanCount 4 a type-105 item uses all 4 spans.
            newLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val viewType = this@AlbumSetFragment.adapter?.getItemViewType(position)
                    if ((viewType != null && viewType == 105) || (viewType != null && viewType == 109)) {
                        return newLayoutManager.spanCount
                    }
                    return 1
                }
            }
            this@AlbumSetFragment.layoutManager = newLayoutManager
            isNestedScrollingEnabled = true
            addItemDecoration(decoration)
            clipToPadding = false
            setLayoutManager(newLayoutManager)
            // All item animation durations are set to zero, so the full rebinds in applyScanMode
            // do not animate.
            itemAnimator?.addDuration = 0L
            itemAnimator?.changeDuration = 0L
            itemAnimator?.moveDuration = 0L
            itemAnimator?.removeDuration = 0L
            // The fragment is registered as both the item click listener and the suggest button
            // listener before the adapter is attached.
            this@AlbumSetFragment.adapter?.let {
                setAdapter(it)
                it.itemClickListener = this@AlbumSetFragment
                it.suggestButtonListener = this@AlbumSetFragment
            }
            val recyclerViewRef = this
            // Posted on the toolbar so the top padding is computed from the app bar after layout.
            // The isAdded check skips the work if the fragment was detached meanwhile.
            toolbar9?.post {
                if (isAdded) {
                    recyclerViewRef.setPadding(
                        recyclerViewRef.paddingLeft,
                        DisplayUtils.getRecyclerViewTopPadding(appBarLayout, 0),
                        recyclerViewRef.paddingRight,
                        MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.content_margin_bottom)
                    )
                    // Set before the re-emit so that this emission applies the columns directly,
                    // without the span-change animation.
                    pendingLayoutChange = true
                    // Re-emit the current scan mode so the layout is applied again
                    viewModel?.scanModeLiveData?.value = viewModel?.scanModeLiveData?.value
                }
            }
        }
        if (loadDataEnabled) {
            onResumeLoadData()
        }
    }

    override fun onRestoreState(bundle: Bundle?) {
        // Replaces the arguments with the restored bundle, so later reads of "childdisplay" and
        // "reset_toolbar" come from it.
        arguments = bundle
    }

    override fun createSelectionHandler(recentOperateBridge: ActivityHook.ActivityInfoProvider): ActivityHook.SelectionListener? {
        return fileOperateControllerLazy.value.listener
    }

    override fun setToolbar2(toolbar: COUIToolbar?) {
        toolbar9 = toolbar
    }

    override fun getCurrentPath(): String {
        return ""
    }

    /**
     * True only between a shown empty view and the next onPause.
     */
    override fun isSelectionMode(): Boolean {
        return hasShowEmpty
    }

    /**
     * Forwards the event to the drag helper and reports whether its offset changed; without a
     * helper it reports false.
     */
    override fun handleDragEvent(event: DragEvent): Boolean {
        dragController?.onDragEvent(event)
        return dragController?.isOffsetChanged() ?: false
    }

    override fun refreshData() {
    }

    /**
     * Clears the suggestion and stores the close time under the "image_close_time" key. The
     * phoneSuggest observer in startObserve checks the same keys with isRecentlyClosed, so later
     * suggestions are dropped for the configured number of days.
     */
    override fun onIgnoreClick(position: Int, localScanEnum: LocalScanEnum) {
        Logger.d("AlbumSetFragment", "AlbumSetFragment onIgnoreClick ${localScanEnum.typeName}")
        viewModel?.phoneSuggest?.value = null
        PreferenceUtils.setValue(
            "pref_phone_suggest",
            "image_close_time",
            System.currentTimeMillis()
        )
        OptimizeStatisticsUtil.reportPhoneSuggest(localScanEnum.typeName, false, "0")
    }

    /**
     * Returns false without animating in scan mode 1 or when no side navigation controller can be
     * built. It returns true while an animation runs without starting another, so repeated toggles
     * do not overlap.
     */
    override fun toggleSearchMode(enabled: Boolean): Boolean {
        if (viewModel?.scanModeLiveData?.value == 1) {
            return false
        }
        ensureSideNavigationController()
        val controller = sideNavigationController ?: return false
        if (controller.isDoingAnimation()) {
            return true
        }
        val screenWidth = DisplayUtils.getScreenSize(activity).x
        // Falls back to a drawer width of 0 when the activity has no side navigation bar.
        val drawerWidth = baseActivity?.sideNavigationBar?.getDrawerViewWidth()
            ?: 0
        sideNavigationController?.doOpenOrCloseAnim(
            enabled,
            screenWidth,
            drawerWidth,
            1
        )
        return true
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun dismissDialogs() {
        val scanMode = viewModel?.scanModeLiveData?.value ?: 1
        if (scanMode == 1) {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun getRecyclerView(): FileManagerRecyclerView? {
        return recyclerView
    }

    override fun asFragment(): Fragment {
        return this
    }

    override fun isDataLoaded(): Boolean {
        return false
    }

    override fun getFileList(): ArrayList<MediaItem>? {
        return null
    }

    override fun createPermissionEmptyView(container: ViewGroup?) {
        super.createPermissionEmptyView(container)
        super.updatePermissionEmptyMarginTop()
    }

    /**
     * Stores the value in arguments too, so onAttach reads it back when the fragment is attached
     * again.
     */
    override fun setEditable(editable: Boolean) {
        childDisplay = editable
        arguments?.putBoolean("childdisplay", childDisplay)
        setSettingVisible(!childDisplay)
        baseActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(!childDisplay)
    }

    override fun refreshToolbar() {
        dragController?.resetDragY()
    }

    override fun getLayoutResId(): Int {
        return AlbumSetLayouts.album_set_fragment
    }

    override fun getPermissionEmptyViewStubId(): Int {
        return AlbumSetViewIds.common_permission_empty
    }

    /**
     * Only String entries of insert are passed on and others are dropped. Nothing happens when
     * there is no activity.
     */
    override fun updateItems(position: Int, insert: List<*>?) {
        val context = activity ?: return
        fileOperateControllerLazy.value.onSelectPathReturn(context, position, insert?.filterIsInstance<String>())
    }

    override fun getViewModel(): AlbumSetFragmentViewModel? {
        return viewModel
    }

    override fun showLoading() {
    }

    /**
     * Runs before initToolbar, which depends on these fields. The toolbar is looked up only when
     * the bridge menu is not enabled, but it is still copied into the base toolbar field, possibly
     * as null. The animator exists only if the recycler view was found.
     */
    override fun initView(view: View) {
        rootView = view.findViewById(AlbumSetViewIds.coordinator_layout)
        appBarLayout = view.findViewById(IdResources.appbar_layout)
        if (operateBridge?.isMenuEnabled() != true) {
            toolbar9 = view.findViewById<COUIToolbar>(IdResources.toolbar)
        }
        toolbar = toolbar9
        recyclerView = view.findViewById<FileManagerRecyclerView>(AlbumSetViewIds.recycler_view)
        recyclerView?.apply {
            scrollHelper = RecyclerLayoutAnimator(this)
        }
        dragController = DragScrollHelper(this.recyclerView)
        initToolbar()
    }

    override fun onViewReady() {
        recyclerView?.resetScrollPosition()
    }

    override fun hideLoading() {
    }

    override fun saveState() {
    }

    /**
     * The adapter is created with stable ids as soon as an activity exists. When the arguments are
     * missing, the loaddata and childdisplay flags stay false and the title stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let { resolvedActivity ->
            baseActivity = getActivity() as BaseVMActivity
            adapter = AlbumSetAdapter(resolvedActivity, lifecycle).also { adapter ->
                adapter.setHasStableIds(true)
            }
            val args = arguments ?: return
            loadDataEnabled = args.getBoolean("loaddata", false)
            childDisplay = args.getBoolean("childdisplay", false)
            // A value of -1 means no title resource was passed, and the title is left unchanged.
            val titleResId = args.getInt("TITLE_RES_ID", -1)
            if (titleResId != -1) {
                title = getString(titleResId)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(AlbumSetMenus.album_set_menu, menu)
        setSettingVisible(!childDisplay)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d("AlbumSetFragment", "onDestroy")
        sideNavigationController?.destroy()
        sideNavigationController = null
    }

    override fun onItemClick(view: View, position: Int) {
        viewModel?.onItemClick(baseActivity, position)
    }

    override fun onItemLongClick(view: View, position: Int) {
        viewModel?.onItemLongClick(position)
    }

    /**
     * A click that comes too fast is ignored and returns false. Every other click returns true,
     * even for an id that is not handled below.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        if (FileManagerUtils.isClickTooFastAt(101)) {
            return false
        }
        when (item.itemId) {
            android.R.id.home -> {
                baseActivity?.onBackPressed()
            }
            AlbumSetViewIds.actionbar_search -> {
                // Launched through an injected factory. If no factory is registered nothing opens,
                // but the statistics calls still run.
                Injector.injectFactory<GlobalSearchLauncher>()?.startPickerGlobalSearch(activity, 1, null, null)
                OptimizeStatisticsUtil.mapSignalToPage("image_set")
                TrackingUtils.reportEntryLaunch(activity, "", "search", "category_image_set")
            }
            AlbumSetViewIds.actionbar_scan_mode -> {
                // The actual mode change is left to the view model's togglePicSwitch.
                baseActivity?.let { viewModel?.togglePicSwitch(it) }
                OptimizeStatisticsUtil.reportPageEdit("image_set")
            }
            AlbumSetViewIds.action_setting -> {
                Injector.injectFactory<ToolbarListener>()?.onCreate(activity)
                OptimizeStatisticsUtil.reportPageSetting("image_set")
                TrackingUtils.reportEntryLaunch(activity, "", "setting", "category_image_set")
            }
        }
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return false
    }

    /**
     * Cleared here so the next onResume checks the list again and can show the empty view.
     */
    override fun onPause() {
        super.onPause()
        hasShowEmpty = false
    }

    /**
     * Shows the empty view only when a list exists and is empty. A list that has not loaded yet
     * (null) leaves the screen unchanged.
     */
    override fun onResume() {
        super.onResume()
        Logger.d("AlbumSetFragment", "onResume hasShowEmpty:$hasShowEmpty")
        if (hasShowEmpty) {
            return
        }
        viewModel?.items?.value?.fileList?.let {
            if (it.isEmpty()) {
                showEmptyView()
            }
        }
    }

    /**
     * Does nothing while the fragment is not added. Otherwise it forces a reload and then starts
     * the loader.
     */
    override fun onResumeLoadData() {
        if (!isAdded) {
            return
        }
        viewModel?.forceReload()
        viewModel?.startLoader(LoaderViewModel.getLoaderController(this))
        val scanMode = FileManagerConfig.getInt("album_scan_mode", 0)
        // A stored value of 0 leaves the current mode alone. A different stored mode sets
        // pendingLayoutChange, so the new mode is applied without animation. Mode 2 also starts
        // selection when the bridge can select all.
        if (scanMode != 0) {
            val currentScanMode = viewModel?.scanModeLiveData?.value
            if (currentScanMode != scanMode) {
                pendingLayoutChange = true
                viewModel?.scanModeLiveData?.value = scanMode
                if (scanMode == 2 && operateBridge?.canSelectAll() == true) {
                    operateBridge?.onSelectionStart()
                }
            }
        }
        viewModel?.loadPhoneSuggestData(MyApplication.getContext(), lifecycle)
        // Without arguments the method ends here, skipping the toolbar reset and the mode-2
        // reapply below.
        val args = arguments ?: return
        // A one-shot request: the toolbar is installed again and the flag is cleared, so this runs
        // only on the first load after it was set.
        if (args.getBoolean("reset_toolbar", false)) {
            baseActivity?.apply {
                setSupportActionBar(toolbar9)
                supportActionBar?.apply {
                    setDisplayHomeAsUpEnabled(!childDisplay)
                    setHomeAsUpIndicator(DrawableResources.coui_back_arrow)
                }
            }
            args.putBoolean("reset_toolbar", false)
        }
        // In mode 2 the columns are recomputed on each load, because their count depends on the
        // current screen.
        val scanModeValue = viewModel?.scanModeLiveData?.value
        if (scanModeValue == 2) {
            applyScanMode(2)
        }
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        // Irrelevant changes are ignored. Otherwise mode 2 recomputes its columns, the empty view
        // is refreshed (which creates its controller if needed), and dismissDialogs rebinds the
        // items in mode 1.
        if (!UIConfigMonitor.isRelevantChange(configList)) {
            return
        }
        val scanMode = viewModel?.scanModeLiveData?.value ?: 1
        if (scanMode == 2) {
            applyScanMode(scanMode)
        }
        if (baseActivity != null) {
            emptyControllerLazy.value.showEmptyView()
        }
        dismissDialogs()
    }

    /**
     * Back is consumed only while the view model is in select mode, and never when there is no
     * view model.
     */
    override fun pressBack(): Boolean {
        return viewModel?.isSelectMode() ?: false
    }

    override fun showMessage(currentPath: String) {
    }

    fun setTitle(newTitle: String?) {
        title = newTitle
    }

    /**
     * The items observer is registered inside a post on the recycler view and only if the fragment
     * is still added. observeScanMode and initLoadingController run after it in the same post.
     */
    override fun startObserve() {
        recyclerView?.post {
            if (isAdded) {
                viewModel?.let { model ->
                    model.items.observe(this, Observer { uiState ->
                        Logger.d("AlbumSetFragment", "mUiState =" + uiState.fileList.size)
                        // Items of type 109 alone do not count as album content
                        if (uiState.fileList.all { it.mediaType == 109 }) {
                            // An empty list also counts as all type 109, since all on an empty
                            // list is true. So both [] and a list holding only type-109 items show
                            // the empty view.
                            showEmptyView()
                        } else {
                            emptyControllerLazy.value.hideFileEmptyView()
                        }
                        toolbar9?.let { toolbar ->
                            updateScanModeIcon(toolbar)
                            updateEditMenu(toolbar)
                        }
                        adapter?.updateData(uiState.fileList)
                        adapter?.let { albumAdapter ->
                            if (baseActivity is AlbumSetActivity) {
                                (baseActivity as AlbumSetActivity).albumSetAd?.requestSubAlbumSetAd(
                                    baseActivity!!,
                                    albumAdapter,
                                    uiState.fileList as ArrayList<MediaItem>
                                )
                            }
                        }
                    })
                    observeScanMode()
                    initLoadingController()
                }
            }
        }
        // Registered at once, not in the post, so it can fire before the items observer exists.
        // The adapter always receives the filtered value. The view model is updated only when
        // items are loaded, and an exposure is reported only for a non-null suggestion.
        viewModel?.phoneSuggest?.observe(this, Observer { phoneSuggest ->
            var filteredSuggest = phoneSuggest
            if (PhoneUseSuggestUtil.isRecentlyClosed("pref_phone_suggest", "image_close_time", PhoneSuggestCloudConfig.readConfig().exceedDaysImage)) {
                Logger.e("AlbumSetFragmentPhoneSuggest", "image: The interface is rebuilt and in the ignore period, returning")
                filteredSuggest = null
            }
            adapter?.scanResult = filteredSuggest
            val albumLiveData = viewModel?.items?.value
            if (albumLiveData == null) {
                Logger.d("AlbumSetFragmentPhoneSuggest", "album livedata is null")
            } else {
                viewModel?.updatePhoneSuggest(filteredSuggest)
                Logger.d("AlbumSetFragmentPhoneSuggest", "phone suggest album expose : $filteredSuggest")
            }
            filteredSuggest?.apply {
                OptimizeStatisticsUtil.reportPhoneSuggest(type.typeName, false)
            }
        })
    }

    /**
     * Opens the screen that CustomScanManager gives for the suggestion type and reports it with
     * "1", where onIgnoreClick reports "0".
     */
    override fun onDealClick(position: Int, localScanEnum: LocalScanEnum) {
        Logger.d("AlbumSetFragment", "AlbumSetFragment onDealClick ${localScanEnum.typeName}")
        startActivity(context?.let { CustomScanManager.getJumpIntent(it, localScanEnum) })
        OptimizeStatisticsUtil.reportPhoneSuggest(localScanEnum.typeName, false, "1")
    }

    override fun collapseAll() {
    }

    companion object {
    }
}
