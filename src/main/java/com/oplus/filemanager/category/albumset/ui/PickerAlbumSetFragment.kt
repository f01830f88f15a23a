/*
 * Shows the album-set list inside a picker host as a grid or list whose column count follows a
 * scan mode kept in the view model's scanModeLiveData. onAttach builds the adapter and reads the
 * launch arguments, initView finds the views, and initData creates the view model, grid layout
 * manager and padding. startObserve registers the phone-suggestion observer at once and posts the
 * item and scan-mode observers until after the recycler view is ready. Each scan-mode change is
 * applied either directly or through a span-change animation, chosen by the one-shot
 * needScrollReset flag that initData and onResumeLoadData set before writing the live data.
 */
package com.oplus.filemanager.category.albumset.ui

import app.fold.FoldConfig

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
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import animation.OnAnimatorEndListener
import animation.OnSpanChangeCallback
import app.animation.RecyclerLayoutAnimator
import app.base.BaseVMFragment
import suggest.OnSuggestClickListener
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.dragselection.DragDropSelectionViewModel
import com.velvatra.common.filepreview.FilePreviewView
import app.suggest.PhoneUseSuggestUtil
import com.velvatra.common.filepreview.FilePreviewMenuListener
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.ClickUtils
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PhoneSuggestCloudConfig
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.google.android.material.appbar.AppBarLayout
import com.oplus.filemanager.category.albumset.AlbumSetLayouts
import com.oplus.filemanager.category.albumset.AlbumSetMenus
import com.oplus.filemanager.category.albumset.AlbumSetViewIds
import com.oplus.filemanager.category.albumset.adapter.AlbumSetAdapter
import com.oplus.filemanager.suggest.CustomScanManager
import com.oplus.filemanager.suggest.LocalScanEnum
import com.oplus.filemanager.R.dimen as SupportDimens
import com.oplus.filemanager.R.drawable as CouiDrawables
import app.grid.GridConfig
import app.loader.BackPressHandler
import app.loader.BackPressHandler2
import app.loader.PickerHost
import app.navigation.NavigationItemController
import app.loader.OnRecyclerItemClickListener
import app.menu.MenuItemSelectListener
import ui.hooks.ActivityHook
import app.search.GlobalSearchLauncher
import app.animation2.SideNavigationGridController

/**
 * Implements the picker's back, item click, menu, preview and suggestion callbacks; many
 * preview-related members near the end are empty or return fixed values.
 */
class PickerAlbumSetFragment : BaseVMFragment<PickerAlbumSetFragmentViewModel?>(), BackPressHandler, OnRecyclerItemClickListener, BackPressHandler2, FilePreviewView, MenuItemSelectListener, OnSuggestClickListener {
    /**
     * Rebuilt on each showLoadingController call; the lambda it receives reports whether the
     * current item list has any entries.
     */
    private var loadingController: LoadingController? = null
    /**
     * Set only through setPreviewOperate; used to end selection when the empty view appears or
     * when a stored mode 2 is restored while canSelectAll is true.
     */
    private var operateCallback: FilePreviewMenuListener? = null
    /**
     * Created lazily by initSideNavigationHelper only when both the recycler view and the
     * activity's side navigation bar exist; destroyed and cleared in onDestroy.
     */
    private var sideNavigationHelper: SideNavigationGridController? = null
    private var recyclerView: FileManagerRecyclerView? = null
    /**
     * Exists only when initView found the recycler view; runs the span-change animation in
     * observeScanMode.
     */
    private var recyclerViewHelper: RecyclerLayoutAnimator? = null
    /**
     * Set in initView or replaced through setToolbar2; mirrored into the base class toolbar field.
     */
    private var toolbar10: COUIToolbar? = null
    private var viewModel: PickerAlbumSetFragmentViewModel? = null
    private var title: String? = null
    private var adapter: AlbumSetAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    /**
     * Read from the "loaddata" argument in onAttach; when true, initData calls onResumeLoadData
     * itself.
     */
    private var loadDataOnStart = false
    /**
     * Read from "childdisplay" in onAttach and changed by setEditable; the home-as-up arrow is
     * shown only while this is false.
     */
    private var childDisplay = false
    /**
     * Set only when showEmptyView actually shows the view and cleared in onPause, so onResume
     * re-checks the empty state once after each pause.
     */
    private var hasShowEmpty = false
    /**
     * Bound to the fragment lifecycle and created on first use by showEmptyView, onResume or
     * onUIConfigChanged.
     */
    private val emptyController by lazy {
        FileEmptyController(lifecycle)
    }
    /**
     * Drives auto-scroll while dragging near the list edges; saveState resets its stored Y.
     */
    private var dragHelper: DragScrollHelper? = null

    /**
     * 下一次扫描模式变化时是否直接应用(不做切换动画),读取一次后即清除。
     * 默认为 true,在 onResumeLoadData 改变扫描模式时重新置为 true。
     */
    private var needScrollReset = true
    /**
     * Starts at one column to match GridLayoutManager(context, 1); applyScanMode updates its span
     * count together with the layout manager so spacing matches the columns.
     */
    private val itemDecoration by lazy {
        GridConfig.createItemDecoration(1, activity = activity)
    }
    /**
     * The same selection view model instance goes to both the controller and its result listener,
     * so both work on one selection state; built on the first updateItems or
     * createSelectionHandler call.
     */
    private val fileOperateController by lazy {
        val selectionViewModel = DragDropSelectionViewModel()
        NormalFileOperateController(lifecycle, 1, selectionViewModel, 9).apply {
            setResultListener(FileOperatorListenerImpl(selectionViewModel))
        }
    }

    override fun getLayoutResId(): Int {
        return AlbumSetLayouts.album_set_fragment
    }

    override fun getPermissionEmptyViewStubId(): Int {
        return AlbumSetViewIds.common_permission_empty
    }

    /**
     * The top margin is adjusted right after the base class creates the permission empty view.
     */
    override fun createPermissionEmptyView(viewGroup: ViewGroup?) {
        super.createPermissionEmptyView(viewGroup)
        super.updatePermissionEmptyMarginTop()
    }

    override fun initView(view: View) {
        // rootView is the coordinator layout; initToolbar zeroes its top padding and showEmptyView
        // places the empty view inside it.
        rootView = view.findViewById<View?>(AlbumSetViewIds.coordinator_layout) as ViewGroup?
        appBarLayout = view.findViewById<AppBarLayout?>(IdResources.appbar_layout)
        toolbar10 = view.findViewById<COUIToolbar?>(IdResources.toolbar)
        // The base class field gets the same instance, so tagToolbarDropButtons in initToolbar
        // tags this toolbar.
        toolbar = toolbar10
        recyclerView = view.findViewById<View?>(AlbumSetViewIds.recycler_view) as FileManagerRecyclerView?

        recyclerView?.let { rv ->
            recyclerViewHelper = RecyclerLayoutAnimator(rv)
        }

        // Built even when the recycler view lookup returned null.
        dragHelper = DragScrollHelper(recyclerView)

        // Must run after toolbar10 and rootView are set above, since initToolbar reads both.
        initToolbar()
    }

    private fun initToolbar() {
        // title is null here unless onAttach found a TITLE_RES_ID argument.
        toolbar10?.let { toolbar ->

            toolbar.title = title
            toolbar.titleMarginStart = 0
            toolbar.setIsTitleCenterStyle(false)
            toolbar.inflateMenu(AlbumSetMenus.picker_album_set_menu)
            // Posting makes this listener be set after the synchronous setSupportActionBar call
            // below has run.
            toolbar.post {
                toolbar.setNavigationOnClickListener {
                    baseActivity?.onBackPressed()
                }
            }
        }
        this.rootView?.let { root ->
            root.setPadding(root.paddingLeft, 0, root.paddingRight, root.paddingBottom)
        }
        baseActivity?.let { activity ->
            activity.setSupportActionBar(toolbar10)
            activity.supportActionBar?.let {
                // The arrow is hidden while a child is displayed; onResumeLoadData and setEditable
                // repeat this rule.
                it.setDisplayHomeAsUpEnabled(!this.childDisplay)
                it.setHomeAsUpIndicator(CouiDrawables.coui_back_arrow)
            }
        }
        baseActivity?.let { activity ->
            ToolbarMenuUtils.tagToolbarDropButtons(this.toolbar, activity)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The view model is created once per fragment instance; later initData calls keep it and
        // its picker settings.
        if (viewModel == null) {
            viewModel = ViewModelProvider(this).get(PickerAlbumSetFragmentViewModel::class.java)
            viewModel?.picker = true
            // Takes the host's getMimeTypes result, or null when the activity is not a PickerHost.
            viewModel?.selectedPaths = (baseActivity as? PickerHost)?.getMimeTypes()
        }
        recyclerView?.let { recyclerView ->
            val gridLayoutManager = GridLayoutManager(context, 1)
            gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                // Reads spanCount on every call, so it follows applyScanMode; with 4 columns an
                // item of type 105 or 109 returns 4 and fills its row, any other type returns 1.
                override fun getSpanSize(position: Int): Int {
                    val type = adapter?.getItemViewType(position)
                    // 这两种条目类型占满整行
                    if (type == 105 || type == 109) {
                        return gridLayoutManager.spanCount
                    }
                    return 1
                }
            })
            layoutManager = gridLayoutManager
            recyclerView.setNestedScrollingEnabled(true)
            recyclerView.addItemDecoration(itemDecoration)
            recyclerView.setClipToPadding(false)
            recyclerView.setLayoutManager(layoutManager)
            // Zero durations make updateData and notifyDataSetChanged rebind without item
            // animations.
            recyclerView.itemAnimator?.let {
                it.setAddDuration(0)
                it.setMoveDuration(0)
                it.setRemoveDuration(0)
                it.setChangeDuration(0)
            }
            // The adapter comes from onAttach; when it is null no adapter or click listener is
            // attached here.
            adapter?.let {
                recyclerView.setAdapter(it)
                it.setOnRecyclerItemClickListener(this)
            }
            toolbar10?.post {
                // The post runs later, so this check skips the work if the fragment was detached
                // in between.
                if (isAdded) {
                    // Top padding is the toolbar minimum height plus one pixel, so a 56 px toolbar
                    // gives 57 px; the bottom uses the content bottom margin.
                    recyclerView.setPadding(
                        recyclerView.paddingLeft,
                        MyApplication.getResourceContext().resources.getDimensionPixelSize(SupportDimens.toolbar_min_height) + 1,
                        recyclerView.paddingRight,
                        MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.content_margin_bottom)
                    )
                    needScrollReset = true
                    // Re-assigning the current value notifies active observers again, so with the
                    // flag set above the scan mode is re-applied directly after the padding
                    // change, without animation.
                    viewModel?.scanModeLiveData?.value = viewModel?.scanModeLiveData?.value
                }
            }
        }

        if (loadDataOnStart) {
            onResumeLoadData()
        }
    }

    override fun onRestoreState(bundle: Bundle?) {
        // The restored bundle replaces the arguments, so flags such as reset_toolbar and
        // childdisplay come from saved state.
        arguments = bundle
    }

    override fun setToolbar2(toolbar: COUIToolbar) {
        toolbar10 = toolbar
    }

    override fun onItemClick(view: View, i: Int) {
        viewModel?.onItemClick(baseActivity, i)
    }

    override fun onItemLongClick(view: View, i: Int) {
        viewModel?.onItemLongClick(i)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // A quick repeat click returns false without handling; every other item returns true,
        // including unrecognised ids.
        if (ClickUtils.isQuickClick(101)) {
            return false
        }
        val itemId = menuItem.itemId
        if (itemId == android.R.id.home) {
            baseActivity?.onBackPressed()
        } else if (itemId == AlbumSetViewIds.actionbar_search) {
            // Nothing happens when no GlobalSearchLauncher factory is injected.
            Injector.injectFactory<GlobalSearchLauncher>()?.startPickerGlobalSearch(activity, 1, null, null)
        } else if (itemId == AlbumSetViewIds.actionbar_scan_mode) {
            // If togglePicSwitch changes scanModeLiveData, observeScanMode animates the switch
            // because needScrollReset is already consumed at that point.
            baseActivity?.let { viewModel?.togglePicSwitch(it) }
        }
        return true
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    override fun toggleSearchMode(isFromUp: Boolean): Boolean {
        // Mode 1 never opens the side navigation and returns false.
        viewModel?.scanModeLiveData?.value?.let { mode ->
            if (mode == 1) {
                return false
            }
        }
        initSideNavigationHelper()
        // Returns true while an animation is running (the request is dropped) or after starting
        // one, and false when the helper could not be created; drawer width falls back to 0
        // without a side bar.
        return sideNavigationHelper?.let { helper ->
            if (helper.isDoingAnimation()) {
                true
            } else {
                val width = DisplayUtils.getScreenSize(activity).x
                val drawerWidth = baseActivity?.sideNavigationBar?.drawerViewWidth ?: 0
                helper.doOpenOrCloseAnim(isFromUp, width, drawerWidth, 1)
                true
            }
        } ?: false
    }

    private fun initSideNavigationHelper() {
        if (sideNavigationHelper == null) {
            recyclerView?.let { rv ->
                baseActivity?.sideNavigationBar?.let { bar ->
                    sideNavigationHelper = SideNavigationGridController(rv, bar)
                }
            }
        }
    }

    override fun startObserve() {
        // Posted so the observers are registered after the recycler view's pending work;
        // observeData re-checks isAdded for that reason.
        recyclerView?.post {
            observeData()
        }

        // Runs for each suggestion result, including the null that onIgnoreClick writes.
        viewModel?.phoneSuggest?.observe(this) { data ->
            var finalData = data
            // 仅当 ignore_period 时间内不显示
            if (PhoneUseSuggestUtil.isRecentlyClosed("pref_phone_suggest", "image_close_time", PhoneSuggestCloudConfig.readConfig().exceedDaysImage)) {
                FileLogger.e("AlbumSetFragmentPhoneSuggest", "image: The interface is rebuilt and in the ignore period, returning")
                finalData = null
            }

            adapter?.scanResult = finalData
            // Data Exposure Reporting
            if (viewModel?.items?.value != null) {
                viewModel?.updatePhoneSuggest(finalData)
                FileLogger.d("AlbumSetFragmentPhoneSuggest", "phone suggest album expose : $finalData")
            } else {
                FileLogger.d("AlbumSetFragmentPhoneSuggest", "album livedata is null")
            }
            // Record Exposure Statistics
            finalData?.let {
                OptimizeStatisticsUtil.reportPhoneSuggest(it.type.typeName, false)
            }
        }
    }

    private fun observeData() {
        if (isAdded) {
            // Registers the item observer first, then scan mode, then the loading controller.
            viewModel?.let { viewModel ->
                viewModel?.items?.observe(this) { uiModel ->
                    FileLogger.d(TAG, "mUiState =" + uiModel.fileList.size)
                    // An empty list shows the empty view, which also ends any selection; a
                    // non-empty one hides it.
                    if (uiModel.fileList.isEmpty()) {
                        showEmptyView()
                    } else {
                        emptyController.hideFileEmptyView()
                    }
                    toolbar10?.let { toolbar ->
                        refreshToolbarMenu(toolbar)
                    }
                    // The toolbar icon is refreshed before the adapter gets the new list.
                    adapter?.updateData(uiModel.fileList)
                }
                observeScanMode()
                showLoadingController()
            }
        }
    }

    private fun showLoadingController(){
        activity?.let { activity ->
            loadingController = LoadingController(activity, this).apply {
                // The lambda returns true only when the item list is present and has entries.
                setLiveData(this@PickerAlbumSetFragment.viewModel?.loaderLiveData) {
                    (this@PickerAlbumSetFragment.viewModel?.items?.value?.fileList.isNullOrEmpty()) == false
                }
            }
        }
    }

    override fun updateItems(type: Int, selectedList: List<*>?) {
        activity?.let {
            // Non-String entries are dropped; a null list is passed on as null.
            fileOperateController.onSelectPathReturn(it, type, selectedList?.filterIsInstance<String>())
        }
    }

    override fun onIgnoreClick(position: Int, localScanEnum: LocalScanEnum) {
        FileLogger.d(TAG, "PickerAlbumSetFragment onIgnoreClick ${localScanEnum.typeName}")
        // Clearing the value fires the phoneSuggest observer with null, which removes the card
        // from the adapter.
        viewModel?.phoneSuggest?.value = null
        // This timestamp starts the ignore period checked in the phoneSuggest observer.
        PreferenceUtils.putLong("pref_phone_suggest", "image_close_time", System.currentTimeMillis())
        OptimizeStatisticsUtil.reportPhoneSuggest(localScanEnum.typeName, false, "0")
    }

    override fun onDealClick(position: Int, localScanEnum: LocalScanEnum) {
        FileLogger.d(TAG, "PickerAlbumSetFragment onDealClick ${localScanEnum.typeName}")
        // The intent is null when the fragment has no context.
        val intent = getContext()?.let { CustomScanManager.getJumpIntent(it, localScanEnum) }
        startActivity(intent)
        OptimizeStatisticsUtil.reportPhoneSuggest(localScanEnum.typeName, false, "1")
    }

    private fun observeScanMode() {
        viewModel?.scanModeLiveData?.let { data ->
            data.observe(this) { scanMode ->
                toolbar10?.let { toolbar ->
                    val shouldReset = consumeScrollResetFlag()
                    if (shouldReset) {
                        applyScanMode(scanMode)
                    } else {
                        // During the animation touches are blocked and scrolling stops; the span
                        // callback scrolls to the top and applies the mode, and the end listener
                        // restores touch.
                        recyclerView?.let { view ->
                            view.mTouchable = false
                            view.stopScroll()
                        }
                        recyclerViewHelper?.startAnimation(object : OnSpanChangeCallback {
                            override fun onComplete() {
                                layoutManager?.scrollToPosition(0)
                                applyScanMode(scanMode)
                            }
                        }, object : OnAnimatorEndListener {
                            override fun onComplete() {
                                recyclerView?.mTouchable = true
                            }
                        })
                    }
                    // Deferred through delay; the icon animates only when the mode change itself
                    // was animated.
                    delay { refreshToolbarMenu(toolbar, shouldReset) }
                }
            }
        }
    }

    private fun applyScanMode(scanMode: Int) {
        // The column count comes from GridConfig for the given mode and is written to the layout
        // manager and the decoration together.
        val spanCount = GridConfig.getColumnCount(activity, scanMode, 1)
        layoutManager?.setSpanCount(spanCount)
        itemDecoration.setSpanCount(spanCount)
        adapter?.let {
            it.viewMode = scanMode
            // A full rebind is needed because the mode changes every cell's layout; scanId gets a
            // fresh elapsedRealtime stamp each time.
            it.notifyDataSetChanged()
            it.scanId = SystemClock.elapsedRealtime()
            // The navigation items are refreshed only when the host is an AlbumSetActivity.
            if (activity is AlbumSetActivity) {
                (activity as? NavigationItemController)?.refresh()
            }
            // Click and suggestion listeners are re-attached on every apply.
            it.itemClickListener = this; it.suggestButtonListener = this
        }
    }

    /**
     * needSkipAnimation 为 true 时直接设置图标,否则停止滚动并以动画切换图标
     */
    private fun refreshToolbarMenu(toolbar: COUIToolbar, needSkipAnimation: Boolean = true) {
        // Nothing changes when the menu lacks the scan-mode item; mode 1 shows the palace_view
        // text with the grid icon, any other value including null shows list_view with the list
        // icon.
        toolbar.menu.findItem(AlbumSetViewIds.actionbar_scan_mode)?.let { item ->
            val resources = MyApplication.getAppContext().resources
            val description: String
            val iconRes: Int
            if (viewModel?.scanModeLiveData?.value == 1) {
                description = resources.getString(StringResources.palace_view)
                iconRes = DrawableResources.color_tool_menu_ic_mode_grid
            } else {
                description = resources.getString(StringResources.list_view)
                iconRes = DrawableResources.color_tool_menu_ic_mode_list
            }
            item.contentDescription = description
            if (needSkipAnimation) {
                item.setIcon(iconRes)
            } else {
                recyclerView?.stopScroll()
                AnimationUtils2.animateIconChange(item, iconRes, baseActivity)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        FileLogger.d(TAG, "onResume hasShowEmpty:$hasShowEmpty")
        // Once the empty view was shown since the last pause, it is not shown again here.
        if (hasShowEmpty) return
        // An unloaded list (null) does not count as empty, so the empty view waits for the items
        // observer.
        if (viewModel?.items?.value?.fileList?.isEmpty() == true) {
            showEmptyView()
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag lets the next onResume re-check the empty state.
        hasShowEmpty = false
    }

    override fun onDestroy() {
        super.onDestroy()
        FileLogger.d(TAG, "onDestroy")
        sideNavigationHelper?.destroy()
        sideNavigationHelper = null
    }

    private fun showEmptyView() {
        // The view is shown, the flag set and selection ended only when both the activity and
        // rootView exist; the log line runs either way.
        baseActivity?.let { baseActivity ->
            this.rootView?.let { viewGroup ->
                emptyController.showFileEmptyView(baseActivity, viewGroup)
                hasShowEmpty = true
                this.operateCallback?.onSelectionEnd()
            }
        }
        FileLogger.d(TAG, "showEmptyView")
    }

    override fun onResumeLoadData() {
        if (isAdded) {
            checkShowPermissionEmpty()
            viewModel?.startLoader(LoaderViewModel.getLoaderController(this))
            // A stored 0 means no saved mode, so the current mode is kept; a different stored
            // value, e.g. 2 while the current mode is 1, sets the reset flag so the observer
            // applies 2 without animation.
            val store = FileManagerConfig.getInt("picker_album_scan_mode", 0)
            if (store != 0) {
                val viewModel = this.viewModel
                val curMode = viewModel?.scanModeLiveData?.value
                if (viewModel == null || curMode == null || curMode != store) {
                    needScrollReset = true
                    viewModel?.scanModeLiveData?.value = store
                    // Switching to mode 2 ends an active selection that can still select all.
                    if (store == 2 && this.operateCallback?.canSelectAll() == true) {
                        this.operateCallback?.onSelectionEnd()
                    }
                }
            }

            // Without arguments the method stops here, so the toolbar reset, the mode-2 reapply
            // and the suggestion load below do not run.
            val args = arguments ?: return
            // reset_toolbar is one-shot: the toolbar is attached again and the flag is then
            // cleared in the same bundle.
            if (args.getBoolean("reset_toolbar", false)) {
                baseActivity?.let {
                    it.setSupportActionBar(toolbar10)
                    baseActivity?.supportActionBar?.let { actionBar ->
                        actionBar.setDisplayHomeAsUpEnabled(!childDisplay)
                        actionBar.setHomeAsUpIndicator(CouiDrawables.coui_back_arrow)
                    }
                }
                args.putBoolean("reset_toolbar", false)
            }

            // Mode 2 is re-applied on each resume so its column count is computed again.
            viewModel?.scanModeLiveData?.value?.let { mode ->
                if (mode == 2) {
                    applyScanMode(mode)
                }
            }
            // The result arrives in phoneSuggest, which startObserve observes.
            viewModel?.loadPhoneSuggestData(MyApplication.getAppContext(), this.lifecycle)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            // The host must be a BaseVMActivity; a different activity fails this cast.
            baseActivity = activity as BaseVMActivity
            // The adapter is built here, before initData attaches it to the recycler view.
            adapter = AlbumSetAdapter(it, lifecycle, (baseActivity as? PickerHost)?.getMimeTypes())
            adapter?.setHasStableIds(true)
            // Without arguments the defaults stay: no load on start, no child display, no title.
            val args = arguments?:return
            loadDataOnStart = args.getBoolean("loaddata",false) as Boolean
            childDisplay = args.getBoolean("childdisplay",false) as Boolean
            val titleId = args.getInt("TITLE_RES_ID",-1) as Int
            // -1 means no title id was passed, leaving title null.
            if (titleId != -1){
                title = getString(titleId)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(AlbumSetMenus.picker_album_set_menu, menu)
    }

    override fun onViewReady() {
        // Resets the list's scroll position once the view is ready.
        recyclerView?.resetScrollPosition()
    }

    private fun consumeScrollResetFlag(): Boolean {
        // Read-and-clear, so a single set of needScrollReset bypasses the animation exactly once.
        val shouldReset = needScrollReset
        needScrollReset = false
        return shouldReset
    }

    override fun getViewModel(): PickerAlbumSetFragmentViewModel? {
        return viewModel
    }

    override fun setEditable(currentDisplayChild: Boolean) {
        this.childDisplay = currentDisplayChild
        // Written back to the arguments so onAttach and onRestoreState see the same value after
        // recreation.
        arguments?.putBoolean("childdisplay", this.childDisplay)
        baseActivity?.let { activity ->
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(!this.childDisplay)
        }
    }

    override fun pressBack(): Boolean {
        // Reports the view model's select-mode state, or false without a view model.
        return viewModel?.isSelectMode() ?: false
    }

    override fun handleDragEvent(event: DragEvent): Boolean {
        dragHelper?.onDragEvent(event)
        // Feeds the drag position to the helper and scrolls when it is near an edge; returns false
        // without a helper.
        return dragHelper?.scrollIfInEdge() ?: false
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        // Only relevant configuration changes are handled; an unset mode counts as 1.
        if (UIConfigMonitor.isRelevantChange(configList)) {
            val mode  = viewModel?.scanModeLiveData?.value?:1
            if (mode == 2){
                // Mode 2 recomputes its column count for the new window size.
                applyScanMode(mode)
            }

            //重置emptyview
            baseActivity?.let {
                // The empty view is rebuilt only while an activity is attached.
                emptyController.showEmptyView()
            }
            dismissDialogs()
        }
    }

    override fun dismissDialogs() {
        val mode = viewModel?.scanModeLiveData?.value ?: 1
        // Only mode 1, including an unset mode, rebinds every item.
        if (mode == 1) {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * True only after the empty view was shown and before the next pause.
     */
    override fun isDataLoaded(): Boolean = hasShowEmpty

    /**
     * Returns the scan mode, with 1 when unset.
     */
    override fun getCurrentPosition(): Int = viewModel?.scanModeLiveData?.value ?: 1

    override fun getCurrentPath() = ""

    override fun getRecyclerView(): RecyclerView? = recyclerView

    /** The picker keeps no preview pane, so the preview menu listener is not used. */
    override fun setMenuListener(filePreviewMenuListener: FilePreviewMenuListener) {}

    override fun refreshMenu() {}

    override fun getPreviewAdapter(): ActivityHook? = null

    override fun showMessage(currentPath: String) {}

    override fun collapseAll() {}

    override fun showLoading() {}

    override fun hideLoading() {}

    override fun getFileList(): ArrayList<*>? = null

    override fun asFragment(): Fragment = this

    fun isSupportDrag(): Boolean = false

    fun setPreviewOperate(operate: FilePreviewMenuListener) {
        // The only place operateCallback is set.
        operateCallback = operate
    }

    /**
     * Returns the listener of the file operate controller, creating that controller on the first
     * call.
     */
    override fun createSelectionHandler(recentOperateBridge: ActivityHook.ActivityInfoProvider) = fileOperateController.listener

    fun getCategoryType() = 3002

    override fun refreshToolbar() {}

    override fun refreshData() {}

    override fun isSelectionMode() = false

    override fun saveState() {
        // Clears the drag helper's stored Y when state is saved.
        dragHelper?.resetDragY()
    }

    companion object {
        private const val TAG = "AlbumSetFragment"
    }
}
