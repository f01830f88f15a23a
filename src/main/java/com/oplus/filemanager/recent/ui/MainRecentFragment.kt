/*
 * Runs the recent-files page: a grouped grid of recent entries with pull-to-refresh, an edit
 * (selection) mode and a pinned group header. MainRecentViewModel holds the data, and its
 * list-mode and selection LiveData drive the toolbar, the bottom navigation, adapter updates and
 * the empty view. MainRecentHandler carries delayed and queued messages, such as the cache-load
 * check, back into the fragment. Loading starts in onResumeLoadData, which chooses between an
 * automatic pull refresh, a local compare and a cached load according to how long ago the last
 * load was. The same class also serves as the list page of a preview pair and receives the
 * more-menu actions through ActivityHook callbacks.
 */
package com.oplus.filemanager.recent.ui

import app.fold.FoldConfig
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.activity.ComponentActivity
import ui.hooks.ActivityHook
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.filepreview.FilePreviewMenuListener
import android.view.DragEvent
import android.view.Menu
import android.view.MenuInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils
import com.garberex.appcompat.rotateview.COUIRotateView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig
import com.velvatra.common.base.BaseVMActivity
import app.compat2.FeatureCompat
import com.velvatra.common.controller.MoreItemController
import com.velvatra.common.controller.navigation.NavigationInterfaceForMain
import com.velvatra.common.decoration.ItemDecorationFactory
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.AppContext
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.oplus.filemanager.R.id as Id
import com.velvatra.common.interfaces.TransformNextFragmentListener
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.CoroutineUtil
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PCConnectAction
import com.velvatra.common.utils.StoragePermissionUtil
import com.velvatra.common.utils.WeakReferenceHandler as StaticHandler
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.fileutils.FileUtils2
import app.grid.GridConfig
import app.loader.OnRecyclerItemClickListener
import app.feature.check.Readiness
import app.result.RecentGroupEntity
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.utils.SettingsUtils
import com.velvatra.common.utils.NavigationBarUtil
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.ToastUtil
import com.velvatra.common.view.DialogUtils
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.common.view.TextViewSnippet
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.COUICollapsableAppBarLayout
import com.google.android.material.appbar.COUICollapsingToolbarLayout
import com.oplus.filemanager.action.CloudDriveAction
import com.oplus.filemanager.action.SettingAction
import com.oplus.filemanager.main.ui.BaseMainFragment
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.main.view.SearchEntryView
import com.oplus.filemanager.parentchild.ui.MainCombineFragment
import com.oplus.filemanager.recent.adapter.MainRecentAdapter
import com.oplus.filemanager.recent.decoration.RecentSpacesItemDecoration
import com.oplus.filemanager.recent.view.MainRecentEmptyLayout
import com.oplus.filemanager.recent.view.refresh.BounceLayout

import app.scroll.BounceCallBack
import app.scroll.EventForwardingHelper
import app.scroll.DefaultScrollEdgeChecker
import com.oplus.dropdrag.RecycleSelectionBuilder
import com.velvatra.common.dragselection.DragSelectionDelegate
import com.oplus.dropdrag.OnDragStartListener
import app.result.RecentFileEntity
import com.oplus.filemanager.recent.utils.RecentDataCache
import com.oplus.filemanager.recent.utils.RecentManager
import preview.header.RefreshHeaderView
import com.oplus.filemanager.R.color as Colors
import com.oplus.filemanager.R.dimen as Dimens
import com.oplus.filemanager.R.id as Ids
import com.oplus.filemanager.R.layout as Layouts
import com.oplus.filemanager.R.menu as Menus
import com.oplus.filemanager.R.plurals as Plurals
import com.oplus.filemanager.R.string as Strings
import com.oplus.filemanager.R.style as Styles
import app.fold.FoldConfig as ConfigItem
import app.fold.ScreenSizeEvent as ScreenSizeConfig

import kotlin.math.abs

class MainRecentFragment : BaseMainFragment(), OnDragStartListener, Readiness, ActivityHook, FilePreviewView {

    /**
     * Created on first use and shared: the view model receives it through setUiHandler, the
     * adapter gets it in its constructor, and onDestroy clears its queue.
     */
    private val mainHandlerLazy = lazy {
        MainRecentHandler(this)
    }
    private val mainHandler: MainRecentHandler
        get() = mainHandlerLazy.value

    /**
     * Built on first use with the fragment's lifecycle; only the navigation more action uses it.
     */
    private val moreItemControllerLazy = lazy {
        MoreItemController(lifecycle)
    }
    private val moreItemController: MoreItemController
        get() = moreItemControllerLazy.value
    private var recentAdapter: MainRecentAdapter? = null
    private var gridLayoutManager: GridLayoutManager? = null
    /**
     * True when the page is shown inside a parent-child layout. It comes from the childdisplay
     * argument or setChildDisplay, and it picks the layout, hides search and settings, and pads
     * the bounce layout below the app bar.
     */
    private var childDisplay = false
    /**
     * Set while a pull refresh started by doPullRefreshAnim is running. doPullRefreshAnim refuses
     * a second start only when this is set and the header is still dragging; prepareRefresh,
     * refreshByUser and cancelPullRefresh clear it.
     */
    private var pullRefreshing = false
    private var refreshPending = false
    /**
     * Mirrors whether showEmptyLayout last made the empty view visible. While it is set the pinned
     * header stays hidden, and updateEmptyMargin only acts while it is set.
     */
    private var emptyViewShowing = false
    private var dialog: Dialog? = null
    /**
     * The running drag scan; onDragStart cancels it before storing the next one.
     */
    private var dragTask: RecentDragScanner? = null
    private var pinnedHeaderView: View? = null
    private var parentLeftText: TextView? = null
    private var parentExpandView: COUIRotateView? = null
    /**
     * The group the pinned header currently mirrors; setParentItem sets it, and a header tap
     * toggles it.
     */
    private var selectedParentItem: RecentGroupEntity? = null
    /**
     * Adapter index of selectedParentItem, passed to toggleGroup when the pinned header is tapped.
     */
    private var selectedParentIndex = 0

    enum class RefreshMode {
        Auto,
        User
    }

    /**
     * Grid column count at the last full adapter update. In selection mode a different current
     * count forces updateData instead of a selection-only update.
     */
    private var lastListExpandItemCount = 0
    /**
     * Set once onResumeLoadData has passed the permission check; onViewCreated loads again when it
     * is already set, as happens when the view is recreated.
     */
    private var dataLoaded = false
    /**
     * Read from the loaddata argument in onAttach; when set, initData loads straight away.
     */
    private var needLoadData = false
    /**
     * Set in onViewCreated when the saved state carries isFromConfigChange. The selection observer
     * then skips one state whose isChangedFlag is false and clears this flag.
     */
    private var configChanged = false
    private var collapsingToolbar: COUICollapsingToolbarLayout? = null
    /**
     * How far the app bar is collapsed, from 0 (fully expanded) to 1 (fully collapsed). The pinned
     * header is shown only while this is above 0 and the empty view is hidden.
     */
    private var pullOffsetRatio = 0f
    private var searchEntryView: SearchEntryView? = null
    private var bounceLayout: BounceLayout? = null
    private var emptyLayout: MainRecentEmptyLayout? = null

    private var viewModel: MainRecentViewModel? = null
    /**
     * The getter is renamed on the JVM so that it does not clash with the getRecyclerView override
     * further down.
     */
    @get:JvmName("recyclerViewField")
    private var recyclerView: FileManagerRecyclerView? = null
        get() = field

    /**
     * Main-thread handler for posts that do not go through MainRecentHandler; onDestroy drops its
     * pending work.
     */
    private var postHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Auto after autoPullRefresh, User after refreshByUser or cancelPullRefresh; onBounce logs a
     * user pull event only in User mode.
     */
    private var refreshMode = RefreshMode.Auto
    /**
     * Elapsed-realtime milliseconds of the last load. With this start value, any positive clock
     * reading minus it exceeds the 120000 ms window used in onResumeLoadData.
     */
    private var lastRefreshTime = -120000L

    /**
     * Built once, on first access, from the activity's grid column count and the recent spacing
     * dimensions. If the fragment has no activity at that moment the value is null, so every use
     * goes through a null check.
     */
    private val spacesDecorationLazy = lazy {
        activity?.let { fragmentActivity ->
            RecentSpacesItemDecoration(
                ItemDecorationFactory.getGridItemCount(activity, 2, 10),
                AppContext.getContext().resources.getDimensionPixelSize(Dimens.recent_grid_item_space_horizontal),
                false,
                AppContext.getContext().resources.getDimensionPixelSize(Dimens.recent_grid_margin_horizontal),
                AppContext.getContext().resources.getDimensionPixelSize(Dimens.recent_grid_item_space_vertical),
                recentAdapter,
                fragmentActivity,
                this@MainRecentFragment
            )
        }
    }


    /**
     * observeData is posted to the root view's queue, so the observers attach after the current
     * main-thread work; observeData itself returns early if the fragment is no longer added.
     */
    override fun startObserve() {
        rootView?.post {
            observeData()
        }
    }


    /**
     * Order matters: the view model and its UI handler come first, then the adapter that shares
     * that handler, then the layout manager and recycler wiring, and only then an immediate load
     * if the loaddata argument asked for one.
     */
    override fun initData(bundle: Bundle?) {
        this.viewModel = ViewModelProvider(this).get(MainRecentViewModel::class.java)
        this.viewModel?.setUiHandler(this.mainHandler)
        this.recentAdapter = MainRecentAdapter(this.mActivity!!, this.mainHandler, this, this.lifecycle)
        this.recentAdapter?.setOnRecyclerItemClickListener(this.itemClickListener)
        this.recentAdapter?.setHasStableIds(true)
        // The layout manager absorbs IndexOutOfBoundsException during child layout; its starting
        // column count comes from the activity's grid item count.
        val safeGridLayoutManager = SafeGridLayoutManager(this.context, ItemDecorationFactory.getGridItemCount(activity, 2, 10))
        safeGridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // Types 900 and up take the whole row; type 1 takes the whole row in a SMALL window
            // and half of it otherwise; any other type takes one cell. With 4 columns this gives
            // 4, then 4 or 2, then 1; with 5 columns integer halving gives 2.
            override fun getSpanSize(i: Int): Int {
                val itemViewType: Int = this@MainRecentFragment.recentAdapter?.getItemViewType(i) ?: 0
                return if (itemViewType >= 900) safeGridLayoutManager.spanCount else if (itemViewType == 1) if (UIConfigMonitor.getWindowType() == UIConfig.WindowType.SMALL) safeGridLayoutManager.spanCount else safeGridLayoutManager.spanCount / 2 else if (itemViewType != 903) 1 else 2
            }
        })
        this.gridLayoutManager = safeGridLayoutManager
        this.recyclerView?.apply {
            layoutManager = safeGridLayoutManager
            adapter = this@MainRecentFragment.recentAdapter
            isForceDarkAllowed = false
            spacesDecoration?.let { addItemDecoration(it) }
            // Scroll state 0 is RecyclerView's idle state: image requests for this fragment are
            // paused while the list moves and resumed once it stops.
            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, i: Int) {
                    if (i == 0) {
                        FileImageLoader.instance.resumeRequests(this@MainRecentFragment)
                    } else {
                        FileImageLoader.instance.pauseRequests(this@MainRecentFragment)
                    }
                }
            })
            // Change animations are turned off on the group animator, so an updated item is
            // rebound in place instead of cross-fading.
            itemAnimator = RecentGroupItemAnim()
            (this.itemAnimator as RecentGroupItemAnim).setSupportsChangeAnimations(false)
            setOverScrollEnable(false)
            initFastScroller(this)
            // In child display the padding is posted to the toolbar's queue and skipped if the
            // fragment has been detached by then. The top padding is the app bar's total height;
            // the bottom padding is the list's own, or the ftp_text_margin_bottom dimension when
            // the list has none.
            if (this@MainRecentFragment.childDisplay) {
                this@MainRecentFragment.toolbar?.post {
                    if (isAdded) {
                        val bottom = if (paddingBottom == 0) {
                            AppContext.getContext().resources.getDimensionPixelSize(Dimens.ftp_text_margin_bottom)
                        } else {
                            paddingBottom
                        }
                        bounceLayout?.setPadding(paddingLeft, DisplayUtils.getAppBarTotalHeight(appBarLayout, 0), paddingRight, bottom)
                    }
                }
                this@MainRecentFragment.toolbar?.title = AppContext.getContext().getString(Strings.main_tab_recently)
            }
        }
        Logger.d(TAG, "initData loadData:$needLoadData")
        if (this.needLoadData) {
            onResumeLoadData()
        }
    }

    private val spacesDecoration: RecentSpacesItemDecoration? by spacesDecorationLazy

    /**
     * Looks up the views that the rest of the class keeps in fields. initToolbar, initBounceLayout
     * and addParentHeader run last because they need the toolbar, bounce layout and recycler view
     * found here.
     */
    override fun initView(view: View) {
        Logger.d(TAG, "initView")
        rootView = view.findViewById(Ids.coordinator_layout)
        this.collapsingToolbar = view.findViewById(Ids.collapsingToolbarLayout)
        appBarLayout = view.findViewById(Ids.appBarLayout)
        (appBarLayout as? COUICollapsableAppBarLayout)?.enableAutoExpand(false)
        toolbar = view.findViewById(Ids.toolbar)
        searchEntryView = view.findViewById<SearchEntryView>(Ids.searchView)
        searchEntryView?.attachToAppBar(appBarLayout)
        bounceLayout = view.findViewById<BounceLayout>(Ids.recent_bl)
        this.bounceLayout?.setPullListener(object : BounceLayout.PullListener {
            // A pull while the app bar is fully expanded hides the pinned header.
            override fun onPull() {
                if (pullOffsetRatio == 0f) {
                    setParentHeaderVisibility(View.GONE)
                }
            }
        })
        this.recyclerView = view.findViewById<FileManagerRecyclerView>(Ids.recent_recycle_view)?.apply {
            // When a PC-connect touch interceptor exists, it is added as an item touch listener
            // and sees touches before the items do.
            PCConnectAction.getItemTouchInterceptor()?.let { touchListener -> addOnItemTouchListener(touchListener) }
        }
        this.initToolbar()
        this.initBounceLayout()
        this.addParentHeader()
    }

    /**
     * Serves both the normal menu and the edit-mode menu. Mode 1 leaves selection and mode 2
     * enters it, the same values the list-mode observer reads. Every branch, and any unknown id,
     * reports the click as handled.
     */
    private val menuClickListener: Toolbar.OnMenuItemClickListener = object : Toolbar.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            when (item?.itemId) {
                android.R.id.home, Ids.action_cancel -> {
                    this@MainRecentFragment.viewModel?.setSelectionMode(1)
                }
                Ids.actionbar_recent_edit -> {
                    // Without storage permission this item only requests permission.
                    if (!StoragePermissionUtil.hasStoragePermission()) {
                        mActivity?.checkAndRequestPermission()
                        return true
                    }
                    SettingsUtils.onEvent(AppContext.getContext(), "recent_menu_edit_clicked")
                    // Entering edit waits 50 ms on the fragment's lifecycle scope, then calls
                    // exitChangeSelectMode before switching to mode 2.
                    CoroutineUtil.launchDelay(this@MainRecentFragment.lifecycleScope, 50L) {
                        viewModel?.exitChangeSelectMode()
                        this@MainRecentFragment.viewModel?.setSelectionMode(2)
                    }
                }
                Ids.action_select_all -> {
                    this@MainRecentFragment.viewModel?.toggleSelectAll()
                }
                Ids.action_select_cancel -> {
                    this@MainRecentFragment.viewModel?.setSelectionMode(1)
                }
                Ids.actionbar_owork -> {
                    (this@MainRecentFragment.activity as? MainActivity)?.startOWork()
                }
                Ids.action_setting -> {
                    SettingsUtils.onEvent(AppContext.getContext(), "action_setting")
                    OptimizeStatisticsUtil.reportPageSetting("recent")
                    SettingAction.startSettingActivity(mActivity)
                }
            }
            return true
        }
    }

    private fun initToolbar() {
        setToolbarTitle(AppContext.getContext().getString(Strings.main_tab_recently))
        if (!FeatureCompat.isAndroidDataRestricted()) {
            this.collapsingToolbar?.setExpandedTitleTextAppearance(Styles.Expanded_13_2)
        }
        // The normal menu is inflated here. childDisplay hides search and settings, and the
        // refreshToolbarMenu override does nothing while in selection mode.
        this.toolbar?.apply {
            inflateMenu(Menus.main_recent_menu)
            setToolbarItemsVisible(this, !childDisplay)
            refreshToolbarMenu()
            setOnMenuItemClickListener(menuClickListener)
        }
        // The top padding equals the status bar height, so content starts below it;
        // onUIConfigChanged applies it again after a relevant configuration change.
        this.rootView?.setPadding(
            this.rootView!!.paddingLeft,
            COUIPanelMultiWindowUtils.getStatusBarHeight(this@MainRecentFragment.mActivity),
            this.rootView!!.paddingRight,
            this.rootView!!.paddingBottom
        )
        // Collapse ratio = |offset| / totalScrollRange: an offset of -150 in a range of 300 gives
        // 0.5, which shows the pinned header unless the empty view is up. A zero range returns
        // before any ratio is computed. Work runs only when the ratio changes; at 0 or 1 with the
        // empty view showing its margin is recomputed, and every change asks the activity to lay
        // the toolbar out again.
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, i2 ->
            if (layout == null || layout.totalScrollRange == 0) {
                return@OnOffsetChangedListener
            }
            val ratio = abs(i2).toFloat() / layout.totalScrollRange
            if (pullOffsetRatio != ratio) {
                pullOffsetRatio = ratio
                if (pullOffsetRatio == 0f) {
                    setParentHeaderVisibility(View.GONE)
                } else {
                    setParentHeaderVisibility(if (emptyViewShowing) View.GONE else View.VISIBLE)
                }
                if ((pullOffsetRatio == 0f || pullOffsetRatio == 1f) && emptyViewShowing) {
                    updateEmptyMargin()
                }
                updateToolbar()
            }
        })
    }

    /**
     * onAttach has already read childDisplay from the arguments when the layout is requested.
     */
    override fun getLayoutResId(): Int {
        return if (childDisplay) {
            Layouts.main_parent_child_recent
        } else {
            Layouts.main_recent_fragment
        }
    }

    /**
     * Handles the same home, edit and cancel ids as menuClickListener, but enters edit mode at
     * once, without the permission check or the 50 ms delay.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            viewModel?.setSelectionMode(1)
        } else if (itemId == Ids.actionbar_recent_edit) {
            SettingsUtils.onEvent(AppContext.getContext(), "recent_menu_edit_clicked")
            viewModel?.exitChangeSelectMode()
            viewModel?.setSelectionMode(2)
        } else if (itemId == Ids.action_cancel) {
            viewModel?.setSelectionMode(1)
        }
        return true
    }

    /**
     * A tap that isClickTooFastAt(101) rejects returns false without acting; otherwise the action
     * runs and false is still returned. Cut and copy hand over to the activity with codes 13 and
     * 12, the same codes that handleFileAction uses for cut and copy.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (FeatureUtils.isClickTooFastAt(101)) {
            return false
        } else {
            when (item.itemId) {
                Ids.navigation_cut -> {
                    if (mActivity is TransformNextFragmentListener) {
                        (mActivity as TransformNextFragmentListener).transformToNextFragment(13)
                        OptimizeStatisticsUtil.reportMenuCut("recent")
                    }
                }
                Ids.navigation_copy -> {
                    if (mActivity is TransformNextFragmentListener) {
                        (mActivity as TransformNextFragmentListener).transformToNextFragment(12)
                        OptimizeStatisticsUtil.reportMenuCopy("recent")
                    }
                }
                Ids.navigation_send -> {
                    // In a zoom window a toast is shown, but the share still goes ahead. The send
                    // button's on-screen rectangle is passed along, or null if the button is not
                    // found.
                    if (UIConfigMonitor.isZoomWindowShow()) {
                        ToastUtil.show(Strings.toast_opened_without_window_mode)
                    }
                    SettingsUtils.onEvent(AppContext.getContext(), "send_menu_pressed")
                    OptimizeStatisticsUtil.reportMenuSend("recent")
                    val sendView = mActivity?.findViewById<View>(Ids.navigation_send)
                    this.viewModel?.shareFiles(this, sendView?.let { view -> android.graphics.Rect().also { view.getGlobalVisibleRect(it) } })
                }
                // Detail reuses onNavigateUp, which is the ActivityHook detail handler below.
                Ids.navigation_detail -> {
                    this.mActivity?.let { onNavigateUp(it) }
                }
                // The current selection is passed to the main activity for labelling, and then
                // selection mode ends.
                Ids.navigation_label -> {
                    if (mActivity is TransformNextFragmentListener) {
                        this.viewModel?.let {
                            (mActivity as? MainActivity)?.addLabel(it.getSelectedItems())
                            it.setSelectionMode(1)
                            OptimizeStatisticsUtil.reportMenuLabel("recent")
                        }
                    }
                }
                Ids.navigation_more -> {
                    this.mActivity?.let {
                        // The more menu opens only when at least one item is selected.
                        val i = this.viewModel?.getSelectedItems()?.size ?: 0
                        if (i > 0) {
                            moreItemController.showWithOperator(it, this.viewModel!!.getSelectedItems(), MoreItemController.SupportConfig(false, CloudDriveAction.supportsDalneTia(), true, true), this)
                        }
                    }
                }
                Ids.navigation_delete -> {
                    this.mActivity?.let {
                        SettingsUtils.onEvent(AppContext.getContext(), "recent_delete_record_and_file")
                        OptimizeStatisticsUtil.reportMenuDelete("recent")
                        this.viewModel?.deleteFiles(it)
                        (mActivity as MainActivity).refreshAfterOperation()
                    }
                }
            }
            return false
        }
    }

    /**
     * Two observers drive the page. The list-mode observer switches layouts: value 2 shows the
     * navigation, disables search and bounce, puts the adapter into choice mode and builds the
     * edit toolbar, and any other value, null included, undoes all of that. The selection observer
     * pushes list data into the adapter and shows or hides the empty view.
     */
    private fun observeData() {
        if (!isAdded) {
            return
        }
        this.viewModel?.scanModeState?.listModel?.let { listModelData ->
            listModelData.observe(
                this,
                Observer<Any?> { value ->
                    val num = value as? Int
                    Logger.d(TAG, "mListModel=$num")
                    // A list-mode change while another page is current only logs, leaving the
                    // activity's edit mode and navigation untouched.
                    if (!isCurrentFragment()) {
                        Logger.i(TAG, "mListModel observer is not current Fragment")
                    } else if (num == null || num != 2) {
                        (this.mActivity as? MainActivity)?.setEditMode(false)
                        this.searchEntryView?.isEnabled = true
                        this.bounceLayout?.setDisallowBounce(false)
                        if (this.mActivity is NavigationInterfaceForMain) {
                            (this.mActivity as NavigationInterfaceForMain).hideNavigation()
                        }
                        recentAdapter?.switchChoiceMode(false)
                        if (this.toolbar != null) {
                            resetToolbarForNormal()
                        }
                    } else {
                        if (this.mActivity is NavigationInterfaceForMain) {
                            (this.mActivity as NavigationInterfaceForMain).showNavigation()
                        }
                        this.searchEntryView?.isEnabled = false
                        bounceLayout?.apply {
                            cancelPullRefresh()
                            setDisallowBounce(true)
                        }
                        (this.mActivity as? MainActivity)?.setEditMode(true)
                        recentAdapter?.switchChoiceMode(true)
                        this.toolbar?.let { toolbar ->
                            setupEditToolbar(toolbar)
                            setToolbarTitle(updateSelectionTitle(toolbar))
                        }
                    }
                }
            )
        }
        viewModel?.selectionLiveData?.observe(
            this@MainRecentFragment,
            Observer { state ->
                val uiState = state as? MainRecentViewModel.RecentViewState ?: return@Observer
                Logger.d(TAG, "mUiState =" + uiState.displayList.size + "," + uiState.selectedItems.size)
                // After a restore, one state is skipped: when configChanged is set and the state
                // is not marked changed, the flag is cleared and nothing is redrawn. A marked
                // state has its mark cleared here on the shared state object, so each mark leads
                // to one pass.
                if (!uiState.isChangedFlag && configChanged) {
                    configChanged = false
                } else {
                    if (uiState.isChangedFlag) {
                        uiState.isChangedFlag = false
                    }
                    val listModel = this@MainRecentFragment.viewModel!!.scanModeState.listModel.value
                    // Outside selection mode the whole data set is replaced once the adapter is
                    // idle.
                    if (listModel == null || listModel != 2) {
                        recentAdapter?.runWhenIdle {
                            recentAdapter?.updateData(uiState.sourceList, uiState.displayList, uiState.selectedItems)
                        }
                    } else {
                        toolbar?.let { toolbar -> setToolbarTitle(updateSelectionTitle(toolbar)) }
                        this@MainRecentFragment.recentAdapter?.let {
                            Logger.d(TAG, "mLastListExpandItemCount: $lastListExpandItemCount,${GridConfig.recentGridCount}")
                            // In selection mode only the selection is updated when the group list
                            // is the adapter's own, the view model reports no data change and the
                            // column count is unchanged. consumeDataChanged is called only once
                            // the lists match, because && stops at the first false.
                            if (uiState.sourceList == it.groupItems
                                && this@MainRecentFragment.viewModel?.consumeDataChanged() != true
                                && lastListExpandItemCount == GridConfig.recentGridCount
                            ) {
                                it.updateSelectData(uiState.selectedItems)
                            } else {
                                // In every other case the current column count is recorded and the
                                // whole data set is replaced once the adapter is idle.
                                if (lastListExpandItemCount != GridConfig.recentGridCount) {
                                    lastListExpandItemCount = GridConfig.recentGridCount
                                }
                                it.runWhenIdle {
                                    it.updateData(uiState.sourceList, uiState.displayList, uiState.selectedItems)
                                }
                            }
                        }
                    }
                    // With nothing to show, load state 0 gives the refreshing tip instead of the
                    // empty-file tip, and the pinned header is hidden either way. With items, the
                    // header follows the app bar and is hidden only while the app bar is fully
                    // expanded.
                    if (uiState.displayList.isEmpty()) {
                        if (this@MainRecentFragment.viewModel != null && this@MainRecentFragment.viewModel!!.getLoadState() == 0) {
                            showEmptyLayout(View.VISIBLE, Strings.netdisk_refreshing)
                        } else {
                            showEmptyLayout(View.VISIBLE)
                        }
                        setParentHeaderVisibility(View.GONE)
                    } else {
                        showEmptyLayout(View.GONE)
                        val visibility = if (this@MainRecentFragment.pullOffsetRatio == 0f) View.GONE else View.VISIBLE
                        setParentHeaderVisibility(visibility)
                    }
                }
            }
        )
    }

    // The more menu's actions arrive through ActivityHook: upload to the cloud drive.
    override fun onResume(mActivity: ComponentActivity): Boolean {
        viewModel?.uploadToCloud(mActivity)
        OptimizeStatisticsUtil.reportMenuUploadCloud("recent")
        return true
    }

    // Copy
    override fun onSearchClosed(mActivity: ComponentActivity): Boolean {
        if (mActivity is TransformNextFragmentListener) {
            mActivity.transformToNextFragment(12)
        }
        OptimizeStatisticsUtil.reportMenuCopy("recent")
        return true
    }

    // Detail
    override fun onNavigateUp(mActivity: ComponentActivity): Boolean {
        viewModel?.showDetail(mActivity)
        OptimizeStatisticsUtil.reportMenuDetail("recent")
        return true
    }

    // Decompress
    override fun onBackPressedHandled(mActivity: ComponentActivity): Boolean {
        // The dialog appears only for a single selected entry of local type 128; see
        // showDecompressDialog.
        showDecompressDialog()
        return true
    }

    // Compress
    override fun onPrepareMenu(mActivity: ComponentActivity): Boolean {
        // Compress is the one ActivityHook handler here that returns false.
        Logger.w(TAG, "Recent view not support compress operation")
        return false
    }

    // Encrypt
    override fun onDestroy2(mActivity: ComponentActivity): Boolean {
        viewModel?.startEncryptFlow(mActivity)
        OptimizeStatisticsUtil.reportMenuEncrypt("recent")
        return true
    }

    // Open with
    override fun onSearchOpened(mActivity: ComponentActivity): Boolean {
        viewModel?.openSelectedFile(mActivity)
        OptimizeStatisticsUtil.reportMenuOpenWith("recent")
        return true
    }

    // Rename
    override fun onCreateOptionsMenu(mActivity: ComponentActivity): Boolean {
        viewModel?.renameSelected(mActivity)
        OptimizeStatisticsUtil.reportMenuRename("recent")
        return true
    }

    /**
     * Starts a drag of the selection from the item under the touch. Besides the icon case noted
     * inside, false is returned when there is no recycler view or no child under the touch. Every
     * other path returns true, whether or not a scan was started. A scan starts only when the
     * child's tag is a positive Int and the scanner accepts the selected items.
     */
    override fun onDragStart(motionEvent: MotionEvent): Boolean {
        Logger.d(TAG, "onDragStart")
        this.mActivity?.let { activity ->
            val recyclerView = this.recyclerView ?: return false
            val findChildViewUnder = recyclerView.findChildViewUnder(motionEvent.x, motionEvent.y) ?: return false
            val imageView: ImageView? = findChildViewUnder.findViewById(Id.file_list_item_icon)
            val textView: TextViewSnippet? = findChildViewUnder.findViewById(Id.file_list_item_title)
            val textView2: TextView? = findChildViewUnder.findViewById(Id.file_list_item_detail)

            // A list row has an icon, a title and a detail; a grid cell has its icon. A grid icon
            // that is missing or has zero size aborts the drag with false.
            val imageView2: ImageView? = findChildViewUnder.findViewById(Id.file_grid_item_icon)
            if (imageView == null || textView == null || textView2 == null) {
                val drawable2 = imageView2?.drawable
                if (imageView2 != null && (drawable2 == null || drawable2.intrinsicHeight <= 0 || drawable2.intrinsicWidth <= 0)) {
                    return false
                }
            }

            Logger.d("MainRecentFragment", "onDragStart view tag = ${findChildViewUnder.tag}")
            // A missing or non-Int tag counts as 0, so no drag scan starts.
            val intValue = findChildViewUnder.tag?.let {
                if (it is Int) it else null
            } ?: 0

            if (intValue > 0) {
                val selectList = viewModel?.getSelectedItems() ?: ArrayList()
                // Only one drag scan lives at a time; the previous one is cancelled before the new
                // one replaces it.
                dragTask?.cancel(true)
                DragUtils.setDragFileList(selectList)
                val layoutType = viewModel?.getLayoutType()
                // The selector gets the file list from the current selection state and the
                // recycler view. The scanner is stored in dragTask before it runs, so the next
                // drag can cancel it.
                val listener = RecentDragSelector(activity, findChildViewUnder, motionEvent, layoutType)
                    .withItems(viewModel?.selectionLiveData?.value?.fileList, recyclerView)
                // The recent entry under the finger tells the scanner where the drag comes from.
                val sourceItem = recentAdapter?.dataList?.getOrNull(recyclerView.getChildAdapterPosition(findChildViewUnder))
                val task = RecentDragScanner(activity, listener, layoutType, sourceItem)
                dragTask = task
                // The scan executes only if addData accepts the selection.
                if (task.addData(selectList)) {
                    task.execute()
                    return true
                }
            }
        }
        return true
    }

    /**
     * Both arguments are read before getLayoutResId chooses the layout; without arguments,
     * needLoadData and childDisplay stay false.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null) {
            mActivity = activity as BaseVMActivity
            if (arguments == null) {
                return
            }
            needLoadData = requireArguments().getBoolean("loaddata", false)
            val booleanValue = requireArguments().getBoolean("childdisplay", false)
            childDisplay = booleanValue
        }
    }

    /**
     * The config-change flag is read before the base onViewCreated runs. A fragment that has
     * loaded before loads again for its new view.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        if (bundle != null && bundle.containsKey("isFromConfigChange")) {
            configChanged = bundle.get("isFromConfigChange") as Boolean
        }
        super.onViewCreated(view, bundle)
        if (dataLoaded) {
            onResumeLoadData()
        }
    }

    /**
     * Every saved state carries the flag, so any restore from saved state counts as a config
     * change in onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isFromConfigChange", true)
    }

    /**
     * The adapter drops group clicks while this reports true: a pull is running.
     */
    override fun isReady(): Boolean = isRefreshing()

    /**
     * True while the bounce layout reports a scroll drag or a refreshing header; item clicks and
     * long clicks are ignored then.
     */
    fun isRefreshing(): Boolean {
        val z = isPullingDown() || isPullingUp()
        Logger.d(TAG, "isRefresh() = $z")
        return z
    }

    /**
     * In selection mode the base refresh is skipped, leaving the edit menu that setupEditToolbar
     * built.
     */
    override fun refreshToolbarMenu() {
        if (viewModel?.isSelectMode() == true) {
            return
        }
        super.refreshToolbarMenu()
    }

    /**
     * Back is consumed only when the view model's enableSelectMode returns true; without a view
     * model it is not consumed.
     */
    override fun pressBack(): Boolean {
        return viewModel?.enableSelectMode() == true
    }

    override fun onResume() {
        super<BaseMainFragment>.onResume()
        refreshToolbarMenu()
    }

    /**
     * Without storage permission only the permission view is shown. Otherwise the view model
     * refreshes its UI data and one of three loads runs: with an existing selection state and a
     * last load more than 120000 ms ago, an automatic pull refresh; with a state inside that
     * window, a local compare; with no state yet, loadData(0) plus a cache-load check after 400
     * ms.
     */
    override fun onResumeLoadData() {
        Logger.d(TAG, "onResumeLoadData")
        if (!StoragePermissionUtil.hasStoragePermission()) {
            setPermissionEmptyVisible(View.VISIBLE)
            return
        }
        setPermissionEmptyVisible(View.GONE)
        activity?.let {
            lastListExpandItemCount = GridConfig.recentGridCount
            this.viewModel?.refreshUiData()
        }
        this.dataLoaded = true
        recyclerView?.visibility = View.VISIBLE
        if (StoragePermissionUtil.hasStoragePermission()) {
            when {
                this.viewModel?.selectionLiveData?.value != null -> {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    viewModel?.let {
                        this.lastRefreshTime = it.getLastLoadTime()
                    }
                    // The view model's stored time is compared: last load at 100000, now 250000, a
                    // gap of 150000, which exceeds 120000 and triggers a pull refresh.
                    if (elapsedRealtime - lastRefreshTime > 120000) {
                        Logger.d(TAG, "onResumeLoadData TYPE_MEDIA")
                        autoPullRefresh()
                    } else {
                        Logger.d(TAG, "onResumeLoadData TYPE_LOCAL")
                        compareLocalData()
                    }
                }
                else -> {
                    Logger.d(TAG, "onResumeLoadData TYPE_CACHE $viewModel")
                    // If the load has not left state 0 when this message arrives 400 ms later, the
                    // handler shows the refreshing tip.
                    mainHandler.sendEmptyMessageDelayed(MainRecentHandler.MSG_CACHE_LOAD, 400)
                    viewModel?.loadData(0)
                }
            }
            // The time is stored both here and in the view model; the next resume compares against
            // the view model's copy, which it reads first.
            this.lastRefreshTime = SystemClock.elapsedRealtime()
            this.viewModel?.let {
                it.setLastLoadTime(this.lastRefreshTime)
                // The change to selection mode is checked only while the main activity's main tab
                // is showing.
                if (isMainTabActive()) {
                    it.checkChangeToSelectMode()
                }
            }
        } else {
            showEmptyLayout(View.VISIBLE)
        }
    }

    override fun getRecyclerView(): FileManagerRecyclerView? {
        return this.recyclerView
    }

    override fun getPermissionEmptyViewStubId(): Int {
        return Ids.common_permission_empty
    }

    /**
     * Runs only for changes that UIConfigMonitor reports as relevant. It restores the app bar's
     * top margin and the status-bar padding, refreshes the view model's UI data, passes
     * screen-size changes to the spacing decoration, recomputes the column count, hands the new
     * configuration to the view model and resizes the pinned header text.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        if (UIConfigMonitor.isRelevantChange(configList)) {
            lastListExpandItemCount = GridConfig.recentGridCount
            if (appBarLayout != null) {
                val layoutParams = appBarLayout?.layoutParams
                (layoutParams as? CoordinatorLayout.LayoutParams)?.topMargin = AppContext.getContext().resources.getDimensionPixelSize(Dimens.coui_appbar_margin_top)
                appBarLayout?.layoutParams = layoutParams as? CoordinatorLayout.LayoutParams
            }
            rootView?.setPadding(
                rootView!!.paddingLeft,
                COUIPanelMultiWindowUtils.getStatusBarHeight(mActivity),
                rootView!!.paddingRight,
                rootView!!.paddingBottom
            )
            activity?.let {
                this.viewModel?.refreshUiData()
                this.viewModel?.refreshUiData()
            }
            for (type in configList) {
                if (type is ScreenSizeConfig) {
                    // Only screen-size items among the changes reach the spacing decoration.
                    spacesDecoration?.onScreenChanged()
                }
            }
            refreshScanMode()
            context?.resources?.configuration?.let { this.viewModel?.onConfigurationChanged(it) }
            parentLeftText?.let { MainRecentAdapter.adjustParentTextSize(it) }
            updateToolbar()
        }
    }

    /**
     * prepareRefresh clears any header drag and the pullRefreshing flag first, so the guard in
     * doPullRefreshAnim does not stop this start.
     */
    fun autoPullRefresh() {
        Logger.d(TAG, "autoPullRefresh")
        refreshMode = RefreshMode.Auto
        prepareRefresh()
        doPullRefreshAnim()
    }

    private fun prepareRefresh() {
        this.bounceLayout?.let {
            if (it.isHeaderDragging) {
                cancelPullRefresh()
            }
        }
        this.viewModel?.resetRecentUtils()
        this.pullRefreshing = false
    }

    /**
     * Gives up while the header is dragging. If the file held by RecentManager's delegate no
     * longer exists, its cache entry is overwritten with 0 and null and the delegate is cleared
     * before loadData(2) runs.
     */
    private fun compareLocalData() {
        if (isReloading()) {
            Logger.w(TAG, "compareLocalData -- ReLoading... give up compare --")
            return
        }
        val openFile = RecentManager.getInstance().delegate
        if (openFile != null && !JavaFileHelper.exists2(openFile)) {
            RecentDataCache.getInstance().putEntry(openFile.path, 0, null)
            RecentManager.getInstance().delegate = null
        }
        this.viewModel?.loadData(2)
    }

    /**
     * Scrolls to the top and starts the header refresh. Without a bounce layout nothing happens
     * and pullRefreshing keeps its value.
     */
    private fun doPullRefreshAnim() {
        if (pullRefreshing && isReloading()) {
            Logger.w(TAG, "doPullRefreshAnim on loading, return")
            return
        }
        this.bounceLayout?.let {
            this.recyclerView?.scrollToPosition(0)
            it.startRefresh()
            this.pullRefreshing = true
            Logger.d(TAG, "doPullRefreshAnim")
        }
    }

    /**
     * Code 10 decompresses into the folder str, 13 cuts and 12 copies there, each followed by the
     * activity's refreshAfterOperation. A null activity or folder skips the action, but selection
     * mode is left in every case.
     */
    fun handleFileAction(i: Int, str: String?) {
        if (mActivity != null && str != null) {
            when (i) {
                10 -> {
                    viewModel?.decompressFiles(mActivity!!, str, null)
                    (mActivity as MainActivity).refreshAfterOperation()
                }
                13 -> {
                    viewModel?.cutFiles(this, str, false)
                    (mActivity as MainActivity).refreshAfterOperation()
                }
                12 -> {
                    viewModel?.copyFiles(this, str)
                    (mActivity as MainActivity).refreshAfterOperation()
                }
            }
        }
        viewModel?.setSelectionMode(1)
    }

    fun refreshViewStyle() {}

    override fun getViewModel(): MainRecentViewModel? {
        return viewModel
    }

    /**
     * Acts only when exactly one entry is selected and its localType is 128; an open dialog is
     * dismissed first so only one is kept. Choice 0 decompresses with no destination given and
     * leaves selection mode, choice 1 hands over with code 10 to pick a folder, and other choices
     * only log.
     */
    private fun showDecompressDialog() {
        if (this.viewModel != null) {
            val selectList = this.viewModel?.getSelectedItems()
            if (selectList != null && selectList.size == 1 && (selectList[0] as RecentFileEntity).localType == 128) {
                dialog?.dismiss()
                mActivity?.let {
                    dialog = DialogUtils.createDecompressPathDialog(it, false, { _, i ->
                        when (i) {
                            0 -> {
                                this.viewModel?.decompressFiles(it, null, null)
                                this.viewModel?.setSelectionMode(1)
                            }
                            1 -> {
                                if (mActivity is TransformNextFragmentListener) {
                                    (mActivity as TransformNextFragmentListener).transformToNextFragment(10)
                                }
                            }
                            else -> {
                                Logger.d(TAG, "onSelectDecompressDest click ignore: $i")
                            }
                        }
                    }, "")
                }
            }
        }
    }

    /**
     * Handles messages sent to the shared handler, with the fragment passed in. MSG_SELECT_CHANGE
     * forwards the isSelected flag and the selectedKeys list from the message bundle to the view
     * model; MSG_REFRESH_TOOL_BAR only logs.
     */
    class MainRecentHandler(mainRecentFragment: MainRecentFragment) : StaticHandler<MainRecentFragment>(mainRecentFragment) {
        override fun onMessage(message: Message, mainRecentFragment: MainRecentFragment) {
            when (message.what) {
                MSG_AUTO_PULL_REFRESH -> mainRecentFragment.autoPullRefresh()
                MSG_USER_PULL_AND_REFRESH -> mainRecentFragment.refreshByUser()
                // The refreshing tip appears only if loading is still in state 0 when the delayed
                // message arrives.
                MSG_CACHE_LOAD -> if (mainRecentFragment.viewModel?.getLoadState() == 0) {
                    mainRecentFragment.showEmptyLayout(View.VISIBLE, Strings.netdisk_refreshing)
                }
                MSG_REFRESH_TOOL_BAR -> {
                    Logger.d(TAG, "MSG_UPDATE_TOOLBAR_BEHAVIOR")
                }
                MSG_SELECT_CHANGE -> {
                    val selected: Boolean = message.data.getBoolean("isSelected")
                    val selectedKeys = message.data.getIntegerArrayList("selectedKeys")
                    mainRecentFragment.viewModel?.updateSelectedItems(selected, selectedKeys)
                }
            }
        }

        companion object {
            const val MSG_AUTO_PULL_REFRESH = 1
            const val MSG_CACHE_LOAD = 4
            const val MSG_REFRESH_TOOL_BAR = 12
            const val MSG_SELECT_CHANGE = 13
            const val MSG_USER_PULL_AND_REFRESH = 3
        }
    }

    /**
     * Both callbacks ignore taps during a refresh and rows that are not RecentFileEntity. When a
     * PC is connected, a long press also needs checkCanLongPressOrClick to pass for the current
     * select mode.
     */
    private val itemClickListener: OnRecyclerItemClickListener = object : OnRecyclerItemClickListener {
        override fun onItemLongClick(view: View, position: Int) {
            val fileBean = recentAdapter?.dataList?.getOrNull(position) as? RecentFileEntity ?: return
            if (this@MainRecentFragment.isRefreshing()) {
                return
            }
            SettingsUtils.onEvent(AppContext.getContext(), "recent_to_editmode_by_long_clicked")
            with(PCConnectAction) {
                if (this.isPcConnected()) {
                    val z = this@MainRecentFragment.viewModel?.isSelectMode() ?: false
                    if (this@MainRecentFragment.context != null && checkCanLongPressOrClick(z)) {
                        this@MainRecentFragment.viewModel?.onItemLongClick(this@MainRecentFragment.mActivity, fileBean)
                    }
                } else {
                    this@MainRecentFragment.viewModel?.onItemLongClick(this@MainRecentFragment.mActivity, fileBean)
                }
            }
        }

        override fun onItemClick(view: View, position: Int) {
            if (this@MainRecentFragment.isRefreshing()) {
                return
            }
            val fileBean = recentAdapter?.dataList?.getOrNull(position) as? RecentFileEntity ?: return
            this@MainRecentFragment.viewModel?.handleItemClick(this@MainRecentFragment.mActivity, fileBean, null)
        }
    }

    // ---- The page as the list page of a preview pair ----

    private var previewMenuListener: FilePreviewMenuListener? = null

    override fun asFragment(): Fragment = this

    /**
     * Reports loaded only when a view model exists and is not loading; with no view model the
     * answer is false.
     */
    override fun isDataLoaded(): Boolean = viewModel?.isLoading() == false

    /**
     * Copies only the RecentFileEntity rows of the adapter's data, leaving any other row type out;
     * without an adapter the list is empty.
     */
    override fun getFileList(): ArrayList<*> =
        ArrayList(recentAdapter?.dataList?.filterIsInstance<RecentFileEntity>().orEmpty())

    /** The recent page shows files from everywhere, so it has no folder of its own. */
    override fun getCurrentPath(): String = ""

    /**
     * The first visible adapter position, or 0 without a layout manager.
     */
    override fun getCurrentPosition(): Int = gridLayoutManager?.findFirstVisibleItemPosition() ?: 0

    override fun getPreviewAdapter(): ActivityHook = this

    override fun isSelectionMode(): Boolean = viewModel?.isSelectMode() == true

    override fun toggleSearchMode(enable: Boolean): Boolean = false

    /** Files are not dropped onto the recent page. */
    override fun handleDragEvent(dragEvent: DragEvent): Boolean = false

    override fun setToolbar2(toolbar: COUIToolbar) {
        this.toolbar = toolbar
    }

    override fun setMenuListener(filePreviewMenuListener: FilePreviewMenuListener) {
        previewMenuListener = filePreviewMenuListener
    }

    /**
     * Collapsing leaves selection mode if it is active.
     */
    override fun collapseAll() {
        if (isSelectionMode()) viewModel?.setSelectionMode(1)
    }

    override fun dismissDialogs() {
        viewModel?.dismissBottomSheet()
    }

    override fun showMessage(msg: String) {
        Logger.d(TAG, "showMessage $msg")
    }

    override fun showLoading() {
        viewModel?.setLoading(true)
    }

    override fun hideLoading() {
        viewModel?.setLoading(false)
    }

    override fun refreshToolbar() {
        refreshToolbarMenu()
    }

    override fun refreshMenu() {
        refreshToolbarMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(Menus.main_recent_menu, menu)
    }

    override fun onViewReady() {
        resetRecyclerScroll()
    }

    /**
     * childdisplay goes into the arguments, which onAttach reads back.
     */
    override fun saveState() {
        arguments?.putBoolean("childdisplay", childDisplay)
    }

    /**
     * A non-null bundle replaces the arguments as a whole.
     */
    override fun onRestoreState(bundle: Bundle?) {
        if (bundle != null) arguments = bundle
    }

    /** The folder chosen for a copy or move of the selected files comes back here. */
    override fun updateItems(position: Int, list: List<*>?) {
        // A missing or non-String first element skips the action; otherwise the position is used
        // as the action code.
        val path = list?.firstOrNull() as? String ?: return
        handleFileAction(position, path)
    }

    /**
     * Editable maps to mode 2 and not editable to mode 1, the values the list-mode observer reads.
     */
    override fun setEditable(editable: Boolean) {
        viewModel?.setSelectionMode(if (editable) 2 else 1)
    }

    override fun createSelectionHandler(activityInfoProvider: ActivityHook.ActivityInfoProvider): ActivityHook.SelectionListener? = null

    override fun refreshData() {
        viewModel?.loadData()
    }

    /** Another part asked, through the main component, for action [id] ([action]): storage permission is checked first. */
    fun checkPermission(id: Int, action: String?) {
        Logger.i(TAG, "checkPermission id:$id action:$action")
        checkParentPermission()
    }

    fun resetViewModel() {
        viewModel?.resetViewModel()
    }

    /**
     * Points the pinned header at a group: its title and expanded state are copied, and its
     * adapter index is stored for the header tap. A group that is not in the list stores -1; with
     * no adapter, 0 is stored.
     */
    fun setParentItem(groupItem: RecentGroupEntity?) {
        if (groupItem == null) {
            return
        }
        this.selectedParentItem = groupItem
        this.selectedParentIndex = this.recentAdapter?.dataList?.indexOf(groupItem) ?: 0
        this.parentLeftText?.text = groupItem.displayTitle
        this.parentExpandView?.isExpanded = groupItem.isChecked
    }

    private fun setParentHeaderVisibility(i: Int) {
        pinnedHeaderView?.visibility = i
    }

    fun isSelectingState(): Boolean {
        // True only for mode value 2; a null mode gives false.
        return this.viewModel?.scanModeState?.listModel?.value == 2
    }

    private var handlerIndicator: RefreshHeaderView? = null

    /**
     * Registered with the bounce layout in initBounceLayout. With permission, the empty view is
     * hidden and the view model refreshes the recent data. Without it, a main-thread post ends the
     * refresh in User mode, records the time and shows the permission view, provided the fragment
     * is still added.
     */
    private val bounceCallback = object : BounceCallBack {
        override fun onBounce() {
            Logger.d(TAG, "mBounceLayout startRefresh")
            if (this@MainRecentFragment.hasStoragePermission()) {
                showEmptyLayout(View.GONE)
                if (this@MainRecentFragment.refreshMode === RefreshMode.User) {
                    SettingsUtils.onEvent(AppContext.getContext(), "recent_pull_refresh_by_user")
                }
                this@MainRecentFragment.refreshPending = true
                this@MainRecentFragment.viewModel?.refreshRecentData()
            } else {
                postHandler.post {
                    if (isAdded) {
                        this@MainRecentFragment.refreshMode = RefreshMode.User
                        this@MainRecentFragment.refreshByUser()
                        setPermissionEmptyVisible(View.VISIBLE)
                    }
                }
            }
        }
    }

    /**
     * notForwarding returns true while the app bar is expanded. Edge checks use
     * DefaultScrollEdgeChecker on the recycler view.
     */
    private fun initBounceLayout() {
        this.bounceLayout?.apply {
            val indicator = RefreshHeaderView(this.context)
            handlerIndicator = indicator
            setHeaderView(indicator, this@apply, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            setBounceHandler(DefaultScrollEdgeChecker(), this@MainRecentFragment.recyclerView)
            setEventForwardingHelper(object : EventForwardingHelper {
                override fun notForwarding(downX: Float, downY: Float, moveX: Float, moveY: Float): Boolean {
                    return isAppBarExpanded()
                }
            })
            setBounceCallBack(bounceCallback)

            // Threshold = 0.8 × (header height + top padding + bottom padding), truncated: 60 + 12
            // + 12 = 84 px gives 67.
            mDragDistanceThreshold = (
                ((AppContext.getContext().resources.getDimensionPixelSize(Dimens.default_height)
                        + AppContext.getContext().resources
                    .getDimensionPixelOffset(Dimens.pull_refresh_head_top_padding) +
                        AppContext.getContext().resources
                            .getDimensionPixelOffset(Dimens.pull_refresh_head_bottom_padding)) * 0.8).toInt()
            )
            mMaxDragDistance = (
                AppContext.getContext().resources.getDimensionPixelOffset(Dimens.pull_refresh_max_drag_distance)
            )
        }
    }

    /**
     * Ends the header refresh and stamps now as the last load time, both locally and in the view
     * model, so a resume within the next 120000 ms takes the local compare path instead of an
     * automatic pull.
     */
    private fun refreshByUser() {
        pullRefreshing = false
        refreshMode = RefreshMode.User
        val elapsedRealtime = SystemClock.elapsedRealtime()
        lastRefreshTime = elapsedRealtime
        viewModel?.setLastLoadTime(elapsedRealtime)
        bounceLayout?.setRefreshCompleted()
    }

    /**
     * Like refreshByUser, but the last load time is left as it is.
     */
    private fun cancelPullRefresh() {
        pullRefreshing = false
        refreshMode = RefreshMode.User
        this.bounceLayout?.setRefreshCompleted()
    }

    /**
     * Builds drag selection on the list with slide selection off; a drag start reaches
     * onDragStart.
     */
    private fun initFastScroller(recyclerView: RecyclerView) {
        RecycleSelectionBuilder(
            "MainRecentFragment",
            recyclerView,
            DragSelectionDelegate(this.viewModel),
            null,
            null
        ).apply {
            withSlideSelection(false)
            withOnDragStartListener(this@MainRecentFragment)
        }.build()
    }

    private fun setEditMenuEnabled(z: Boolean) {
        this.toolbar?.let {
            it.menu.findItem(Ids.actionbar_recent_edit)?.isEnabled = z
        }
    }

    /**
     * Inflates the pinned group header and lays it over the list inside the bounce layout, hidden
     * at first. Tapping it toggles the group set by setParentItem and rotates the arrow; before
     * any group is set, a tap does nothing.
     */
    private fun addParentHeader() {
        val appCompatActivity = activity
        if (appCompatActivity != null) {
            val inflate = appCompatActivity.getLayoutInflater().inflate(Layouts.recent_parent_item, null)
            pinnedHeaderView = inflate.findViewById(Ids.pinned_header_container)
            parentLeftText = inflate.findViewById<TextView>(Ids.parent_left_text)
            parentExpandView = inflate.findViewById<COUIRotateView>(Ids.parent_expend)
            pinnedHeaderView?.setOnClickListener {
                selectedParentItem?.let {
                    recentAdapter?.toggleGroup(it, selectedParentIndex)
                    parentExpandView?.startRotateAnimation()
                }
            }
            parentLeftText?.let {
                MainRecentAdapter.adjustParentTextSize(it)
            }
            bounceLayout?.addView(inflate, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            setParentHeaderVisibility(View.GONE)
        }
    }


    /**
     * Places the empty view just below the app bar: top margin = app bar y + measured height −
     * status bar height, e.g. 0 + 300 − 80 = 220. Only CoordinatorLayout params are changed.
     */
    private fun updateEmptyMargin() {
        if (emptyViewShowing) {
            emptyLayout?.let {
                val emptyMarginTop = getEmptyMarginTop()
                val layoutParams = it.layoutParams
                if (layoutParams is CoordinatorLayout.LayoutParams) {
                    layoutParams.topMargin = emptyMarginTop
                    it.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * A request to show is dropped without storage permission. Showing sets app bar mode 2,
     * inflates the empty view on first use and disables the edit item; hiding sets mode 0 and
     * enables it. The tip defaults to the empty-file text.
     */
    private fun showEmptyLayout(i: Int, i2: Int = Strings.empty_file) {
        if (i == View.VISIBLE && !StoragePermissionUtil.hasStoragePermission()) {
            return
        }
        if (i == View.VISIBLE) {
            this.emptyViewShowing = true
            (appBarLayout as? COUICollapsableAppBarLayout)?.setMode(2)
            initEmptyView()
            setEditMenuEnabled(false)
        } else {
            this.emptyViewShowing = false
            (appBarLayout as? COUICollapsableAppBarLayout)?.setMode(0)
            setEditMenuEnabled(true)
        }
        this.emptyLayout?.apply {
            visibility = i
            if (View.VISIBLE == i) {
                bringToFront()
            }
            setTipResId(i2)
            // Replay the empty animation at most once per second
            if (SystemClock.elapsedRealtime() - getLastEmptyAnimTime() > 1000) {
                setLastEmptyAnimTime(SystemClock.elapsedRealtime())
                playAnimation()
            }
        }
    }

    private fun initEmptyView() {
        if (this.emptyLayout == null && this.rootView != null) {
            Logger.d(TAG, "initEmptyView")
            this.emptyLayout = (this.rootView!!.findViewById(Ids.main_recent_empty_ll) as ViewStub).inflate().findViewById(Ids.empty_view_layout) as MainRecentEmptyLayout?
            updateEmptyMargin()
        }
    }

    private fun getEmptyMarginTop(): Int {
        appBarLayout?.let {
            return (it.y + it.measuredHeight).toInt() - NavigationBarUtil.getStatusBarHeight()
        }
        return 0
    }

    /**
     * Also written to the arguments, so a recreated fragment reads it back in onAttach.
     */
    fun setChildDisplay(z: Boolean) {
        this.childDisplay = z
        arguments?.putBoolean("childdisplay", this.childDisplay)
        toolbar?.let {
            setToolbarItemsVisible(it, !childDisplay)
        }
    }

    override fun createPermissionEmptyView(viewGroup: ViewGroup?) {
        super.createPermissionEmptyView(viewGroup)
        updateToolbar()
    }

    /**
     * With no collapsing toolbar, the app bar counts as expanded.
     */
    private fun isAppBarExpanded(): Boolean {
        return (this.collapsingToolbar?.let{
            return it.isExpanded
        })?:true
    }

    private fun isPullingDown(): Boolean {
        return this.bounceLayout?.let{return it.isScrollDragging()}?:false
    }

    private fun isPullingUp(): Boolean {
        return this.bounceLayout?.let{
            return it.isHeaderRefreshing}?:false
    }

    /**
     * Reports whether the bounce layout's header is being dragged; false without a bounce layout.
     */
    private fun isReloading(): Boolean {
        return this.bounceLayout?.let{return it.isHeaderDragging}?:false
    }

    /**
     * Drops queued work on both handlers, so no delayed message, such as the 400 ms cache-load
     * check, runs after destruction, and then releases the view model's recent operation.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.i(TAG, "onDestroy")
        this.postHandler.removeCallbacksAndMessages(null as Any?)
        this.mainHandler.removeCallbacksAndMessages(null as Any?)
        this.viewModel?.releaseRecentOperation()
    }

    /**
     * References into the old view are dropped; the next view inflates its own empty view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Logger.i(TAG, "onDestroyView")
        this.emptyLayout = null
        permissionEmptyView = null
    }


    private fun applyNavigationBarColor() {
        mActivity?.let {
            NavigationBarUtil.setNavigationBarColor(
                it,
                Colors.navigation_bar_color
            )
        }
    }


    /**
     * Sets the select-all item's title, enables the bottom navigation when anything is selected,
     * and returns the title. For example, 5 items with 5 selected give unselect all and the plural
     * text for 5; with 0 selected the result is the no-items text, or an empty string when there
     * is no activity.
     */
    private fun updateSelectionTitle(toolbar: COUIToolbar): String {
        val string =
            if (this.viewModel!!.getItemCount() == this.viewModel!!.getSelectedKeys().size) {
                AppContext.getContext().resources.getString(Strings.unselect_all)
            } else {
                AppContext.getContext().resources.getString(Strings.file_list_editor_select_all)
            }
        toolbar.menu.findItem(Ids.action_select_all).title = string
        val num = this.viewModel!!.getSelectedKeys().size
        var string2: String? = null
        if (mActivity != null) {
            string2 = this.mActivity?.getString(Strings.mark_selected_no_items)
        }
        if (num > 0) {
            string2 = AppContext.getContext().resources.getQuantityString(Plurals.mark_selected_items_new, num, num)
        }
        if (mActivity is NavigationInterfaceForMain) {
            (mActivity as NavigationInterfaceForMain).setNavigateItemAble(
                this.viewModel!!.getSelectedKeys().isNotEmpty(),
                FileUtils2.hasFlaggedFile(this.viewModel!!.getSelectedItems())
            )
        }
        return string2?:""
    }

    /**
     * Rebuilds the normal toolbar after edit mode. The menu is cleared before inflating so items
     * are not appended twice, and the edit item stays disabled while the empty view is visible.
     */
    private fun resetToolbarForNormal() {
        setToolbarTitle(AppContext.getContext().getString(Strings.main_tab_recently))
        toolbar?.apply {
            menu.clear()
            setIsTitleCenterStyle(false)
            inflateMenu(Menus.main_recent_menu)
            setOnMenuItemClickListener(menuClickListener)
            refreshToolbarMenu()
            setToolbarItemsVisible(this, !childDisplay)
        }
        setEditMenuEnabled(this.emptyLayout?.visibility != View.VISIBLE)
        applyNavigationBarColor()
    }

    fun resetChangeToSelectedMode() {
        Logger.d(TAG, "resetIsChangeToSelectedMode ")
        this.viewModel?.exitChangeSelectMode()
    }

    /**
     * Recomputes the column count from the current screen width and applies it to the layout
     * manager and the spacing. Setting the adapter's view mode, refreshing the spacing and the
     * full rebind wait until the adapter is idle.
     */
    private fun refreshScanMode() {
        ItemDecorationFactory.updateScreenWidth(activity)
        ItemDecorationFactory.updateItemSize(activity)
        val count = ItemDecorationFactory.getRecentGridCount(activity)
        gridLayoutManager?.spanCount = count
        spacesDecoration?.setSpanCount(count)
        recentAdapter?.let { adapter ->
            adapter.runWhenIdle {
                adapter.viewMode = 2
                spacesDecoration?.let { it.refreshItemSpace(it.getSpanCount()) }
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun initializeView() {
        resetRecyclerScroll()
    }

    fun resetRecyclerScroll() {
        val recyclerView_ = getRecyclerView()
        recyclerView_?.scrollToPosition(0)
    }

    fun loadMediaData() {
        this.viewModel?.loadData(1)
    }

    /**
     * False whenever the activity is not a MainActivity.
     */
    private fun isMainTabActive(): Boolean {
        val baseActivity = mActivity
        var mainActivity: MainActivity? = null
        if (baseActivity is MainActivity) {
            mainActivity = baseActivity
        }
        return mainActivity != null && mainActivity.isMainTabShowing()
    }

    private fun isCurrentFragment(): Boolean {
        val mActivity = this.mActivity
        var mainActivity: MainActivity? = null
        if (mActivity is MainActivity) {
            mainActivity = mActivity
        }
        return if (mainActivity != null) {
            // Inside MainCombineFragment, or as the page it shows, this page always counts as
            // current; otherwise only position 1 does.
            return if (parentFragment is MainCombineFragment || mainActivity.getCurrentRecentFragment() === this) {
                true
            } else mainActivity.getCurrentPosition() == 1
        } else false
    }

    /**
     * Menu items that are absent are skipped.
     */
    private fun setToolbarItemsVisible(toolbar: COUIToolbar, z: Boolean) {
        toolbar.menu.findItem(Ids.actionbar_search)?.isVisible = z
        toolbar.menu.findItem(Ids.action_setting)?.isVisible = z
    }

    /** The toolbar's margins follow the app bar and the empty view: the activity lays the pages' toolbars out again. */
    private fun updateToolbar() {
        (mActivity as? MainActivity)?.updateToolbar()
    }

    /**
     * Replaces the menu with the edit-mode one and centers the title; menuClickListener stays
     * attached, so select-all and cancel reach the same handler.
     */
    private fun setupEditToolbar(toolbar: COUIToolbar) {
        toolbar.menu.clear()
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(Menus.menu_edit_mode)
        toolbar.setOnMenuItemClickListener(menuClickListener)
    }

    /**
     * Both the collapsing toolbar and the toolbar get the same title.
     */
    private fun setToolbarTitle(str: String?) {
        this.collapsingToolbar?.title = str
        toolbar?.title = str
    }

    /**
     * Removes only the first newline: a\nb\nc becomes ab\nc.
     */
    private fun removeFirstLineBreak(str: String): String {
        if (str.contains("\n")) {
            val index = str.indexOf("\n")
            return str.substring(0, index) + str.substring(index + 1)
        }
        return str
    }

    companion object {
        private val TAG = "MainRecentFragment"
    }

}
