/*
 * Shows the files chosen in the picker activity as a grid or list, where a tap toggles a file's
 * selection or opens it and a toolbar item switches the layout mode. initView finds the views,
 * sets up the toolbar and takes the view model from the activity; initData builds the adapter and
 * grid layout manager and then loads the activity's chosen files into the view model.
 * startObserve, posted to the root view, observes the view model's selection, layout mode, list
 * model and updated-file data. Each selection state goes through onUiStateChanged into the adapter
 * and also shows or hides the empty view. Layout mode changes after the first one are animated,
 * and touches stay blocked until the animation's end callback restores them.
 */
package com.oplus.filemanager.picker.selected

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.DragEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.ActionMenuItem
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.navigation.NavigationInterfaceForMain
import app.navigation.NavigationItemController
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.ImageLoaderUtils
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.PCConnectAction
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.fileoperate.open.FileActionOpen
import com.velvatra.fileoperate.open.FileOpenObserver
import com.google.android.material.appbar.COUICollapsableAppBarLayout
import com.oplus.dropdrag.OnDragStartListener
import com.oplus.filemanager.main.behavior.PrimaryTitleBehavior
import com.oplus.filemanager.picker.PickerActivity
import com.oplus.filemanager.picker.PickerFragment
import com.oplus.filemanager.recent.ui.RecentGroupItemAnim
import com.oplus.filemanager.recent.ui.RecentRecycleAdapter
import com.oplus.filemanager.recent.view.MainRecentEmptyLayout
import com.oplus.filemanager.recent.view.refresh.BounceLayout
import animation.OnAnimatorEndListener
import animation.OnSpanChangeCallback
import app.animation.RecyclerLayoutAnimator
import app.base.BaseFileBean
import app.base.FileListModel
import app.base.BaseVMFragment
import app.scroll.DefaultScrollEdgeChecker
import app.scroll.ScrollEdgeChecker
import recent.grid.RecentGridItemDecoration
import app.grid.GridConfig
import preview.header.RefreshHeaderView
import ui.hooks.ActivityHook
import app.loader.OnFileActionListener as FileClickListener
import app.menu.MenuItemSelectListener
import app.animation2.SideNavigationGridController
import picker.R
import app.feature.check.Readiness
import app.fold.FoldConfig
import com.garberex.responsiveui.config.UIConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.velvatra.common.R as CommonR
import support.R as SupportR

/**
 * Readiness asks only that the fragment is added and has a view. Many preview-page calls from
 * FilePreviewView are empty or return fixed values here.
 */
class PickerSelectedFilesFragment :
    BaseVMFragment<PickerPreviewViewModel>(),
    OnDragStartListener,
    Readiness,
    FilePreviewView,
    MenuItemSelectListener {
    companion object {}

    /**
     * Found in initToolbar, which also clears its click listener.
     */
    private var appBarView: View? = null
    /**
     * Taken from the app bar's CoordinatorLayout params. setEmptyVisible stops its listening while
     * the empty view is shown.
     */
    private var primaryTitleBehavior: PrimaryTitleBehavior? = null
    /**
     * Also gates the layout mode observer: mode values that arrive while this is null are ignored
     * entirely.
     */
    private var bounceLayout: BounceLayout? = null
    /**
     * Inflated from a ViewStub the first time the list turns empty. onDestroyView clears it, so a
     * later view inflates its own copy.
     */
    private var emptyLayout: MainRecentEmptyLayout? = null
    /**
     * Scoped to the activity, so other fragments of the same activity share this instance. It
     * stays null until initView, and callers before then fall back to defaults such as layout mode
     * 1.
     */
    private var mViewModel: PickerPreviewViewModel? = null
    private var mRecyclerView: FileManagerRecyclerView? = null

    /**
     * Created in initData only when the base activity is available. Otherwise every adapter call
     * in this class is skipped.
     */
    private var mAdapter: PickerSelectedFilesAdapter? = null
    private var mLayoutManager: GridLayoutManager? = null

    private var refreshHeader: RefreshHeaderView? = null
    private var layoutAnimator: RecyclerLayoutAnimator? = null

    private var previewOperate: FilePreviewMenuListener? = null
    /**
     * Read and cleared by consumeFirstLoad, so only the first layout mode value skips the
     * animation.
     */
    private var isFirstLoad = true
    /**
     * Read once, from the application context, when the fragment object is built.
     */
    private val itemSpaceVertical = MyApplication.getAppContext().resources.getDimensionPixelSize(CommonR.dimen.recent_grid_item_space_vertical)
    /**
     * Built on the first getItemDecoration call and cached from then on, a null result included.
     * The column count uses the layout mode at that moment, and later column changes reach the
     * decoration through setSpanCount.
     */
    private val itemDecorationLazy = lazy {
        this.activity?.let { activity ->
            GridConfig.getColumnCount(activity, getScanMode(), 10).let { colmun ->
                val space = MyApplication.getAppContext().resources.getDimensionPixelSize(CommonR.dimen.recent_grid_item_space_horizontal)
                val margin = MyApplication.getAppContext().resources.getDimensionPixelSize(CommonR.dimen.recent_grid_margin_horizontal)
                RecentGridItemDecoration(colmun, space, false, margin, itemSpaceVertical, mAdapter, activity, this)
            }
        }
    }
    /**
     * Passed to the adapter in initData. This is the only path from a tap on an item to a
     * selection change or an open action.
     */
    private val fileClickListener =
        object : FileClickListener {
            override fun onFileAction(
                view: View?,
                file: BaseFileBean,
                event: MotionEvent?,
                type: Int?,
            ) {
                // Any type other than 1 toggles selection through PickerActivity and this page's
                // marks. Type 1 opens the file instead.
                if (type != 1) {
                    // The click is recorded before any selection change happens.
                    mViewModel?.recordClickFile(file)
                    // If the view model returns no key for the file, neither the activity nor the
                    // selection changes.
                    mViewModel?.getItemKey(file)?.let {
                        // The state is read before selectFile runs, so the activity hears the
                        // change about to happen. For example, a file that is selected now
                        // triggers onItemDeselected, and then selectFile is called.
                        if (mViewModel?.isSelected(it) == true) {
                            (activity as? PickerActivity)?.onItemDeselected(it, file)
                        } else {
                            (activity as? PickerActivity)?.onItemSelected(it, file)
                        }
                        mViewModel?.selectFile(file)
                    }
                } else {
                    // Opens the file with the hosting activity. The callback only logs the result.
                    FileActionOpen.Companion.Builder(requireActivity(), file).build().execute(OpenActionCallback(requireActivity()))
                }
            }

            // Long presses do nothing on this page.
            override fun onItemLongClick(
                view: View?,
                file: BaseFileBean,
                type: Int?,
            ) {
            }
        }
    /**
     * Set only by setEmptyVisible. isEmptyList and updateEmptyMarginTop read it.
     */
    private var isEmptyViewShowing = false
    private var sortEntryView: SortEntryView? = null
    /**
     * initToolbar sets this to headerOffset, and initBounceLayout uses it as the refresh header's
     * top margin, so initToolbar must run first, as it does in initView.
     */
    private var headerTopMargin = 0
    /**
     * Minus twice default_height. For example, a default_height of 48 px gives -96, which places
     * the header above the visible area.
     */
    private var headerOffset = 0
    private var sideNavigationController: SideNavigationGridController? = null
    /**
     * Set by onResumeLoadData and reported by isDataLoaded.
     */
    private var hasLoadData = false
    /**
     * Restored in onViewCreated. While it is true, the next selection emission updates only the
     * count, and the flag is then cleared.
     */
    private var mIsFromConfigChange = false
    /**
     * An elapsedRealtime stamp in milliseconds, used to throttle the empty-view animation.
     */
    private var lastEmptyAnimTime: Long = 0
    /**
     * Built in initView from the recycler view. The drag handlers do nothing before that.
     */
    private var dragScrollHelper: DragScrollHelper? = null

    /**
     * Callback for FileActionOpen. It logs whether the open action succeeded and takes no further
     * step.
     */
    class OpenActionCallback(
        activity: FragmentActivity,
    ) : FileOpenObserver(activity) {
        override fun onActionDone(
            result: Boolean,
            data: Any?,
        ) {
            Logger.d("PickerPreviewFragment", "onActionDone result $result")
        }
    }

    /**
     * Returns the view model's layout mode, or 1 when the view model or its value is missing.
     */
    fun getScanMode(): Int = mViewModel?.getLayoutModeLiveData()?.value ?: 1

    fun getCategoryType(): Int = 2060

    /**
     * The saved layout mode (default 1) is pushed into the view model before the adapter reads it,
     * so the adapter's first view type matches the saved mode.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val scanMode = FileManagerConfig.getInt("picker_recent_scan_mode_sp_key", 1)
        setScanMode(scanMode)
        getBaseVMActivity()?.let { activity ->
            val lifecycle = activity.lifecycle
            // Stable IDs are turned on before the adapter is attached to the recycler view.
            PickerSelectedFilesAdapter(activity, lifecycle).let { adapter ->
                adapter.setItemClickListener(this.fileClickListener)
                adapter.setHasStableIds(true)
                val mode = mViewModel?.getLayoutModeLiveData()?.value ?: 1
                adapter.setViewType(mode)
                this.mAdapter = adapter
            }
        }
        val context: Context? = getContext()
        val fromActivity = this.activity
        val mode = mViewModel?.getLayoutModeLiveData()?.value ?: 1
        // Columns come from the current layout mode, with 10 passed as the last argument to
        // GridConfig.
        val column = GridConfig.getColumnCount(fromActivity, mode, 10)
        val gridLayoutManager =
            object : GridLayoutManager(context, column) {
                // IndexOutOfBoundsException during layout is logged instead of thrown. The rows
                // for that pass are not laid out.
                override fun onLayoutChildren(
                    v: RecyclerView.Recycler?,
                    z: RecyclerView.State?,
                ) {
                    // Index errors during layout are logged instead of crashing
                    try {
                        super.onLayoutChildren(v, z)
                    } catch (e: java.lang.IndexOutOfBoundsException) {
                        Logger.e("PickerPreviewFragment", "onLayoutChildren exception: ${e.message}")
                    }
                }
            }
        // With 4 columns, an item whose view type is 900 or higher at position 0 takes all 4
        // spans, and every other item takes 1.
        gridLayoutManager.setSpanSizeLookup(
            object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val adapter = mAdapter
                    // Header-like view types fill the whole row
                    return if (adapter != null && adapter.getItemViewType(position) >= 900) {
                        // Reads spanCount at call time, so it follows later setSpanCount calls
                        // from updateSpanCount.
                        gridLayoutManager.spanCount
                    } else {
                        1
                    }
                }
            },
        )
        this.mLayoutManager = gridLayoutManager
        // Everything in this block is skipped if initView did not find the recycler view.
        this.mRecyclerView?.apply {
            layoutManager = gridLayoutManager
            adapter = mAdapter
            setForceDarkAllowed(false)
            // Added only when the lazy decoration could be built, which needs an attached
            // activity.
            getItemDecoration()?.let { decoration ->
                addItemDecoration(decoration)
            }
            // Image loading for this fragment is paused while the list scrolls and resumes once
            // scrolling becomes idle.
            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(
                        recyclerView: RecyclerView,
                        newState: Int,
                    ) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            ImageLoaderUtils.instance.resumeRequests(this@PickerSelectedFilesFragment)
                        } else {
                            ImageLoaderUtils.instance.pauseRequests(this@PickerSelectedFilesFragment)
                        }
                    }
                },
            )
            // The group item animator is installed with its animation turned off.
            itemAnimator = RecentGroupItemAnim()
            (itemAnimator as RecentGroupItemAnim).setEnableAnimation(false)
            setOverScrollEnable(false)
            // Used by the layout mode observer to animate later mode switches.
            this@PickerSelectedFilesFragment.layoutAnimator = RecyclerLayoutAnimator(this)
        }
        // Loads the chosen files right away, before any observer may be attached, because
        // startObserve posts its work.
        onResumeLoadData()
        // A fresh start shows a count of 0; a restored state keeps whatever the sort entry holds.
        if (savedInstanceState == null) {
            this.sortEntryView?.let { sotEntry ->
                sotEntry.setCountText(0)
            }
        }
    }

    fun setFragmentArguments(bundle: Bundle?) {
        arguments = bundle
    }

    override fun createSelectionHandler(recentOperateBridge: ActivityHook.ActivityInfoProvider): ActivityHook.SelectionListener? = null

    override fun setToolbar2(toolbar: COUIToolbar?) {
    }

    override fun getCurrentPath(): String = ""

    override fun setMenuListener(operate: FilePreviewMenuListener) {
        this.previewOperate = operate
    }

    fun isEmptyList(): Boolean = this.isEmptyViewShowing

    /**
     * Passes the event to DragScrollHelper and reports whether its offset changed. Returns false
     * when the helper is missing.
     */
    override fun handleDragEvent(event: DragEvent): Boolean {
        Logger.d("TAGAS", "recent event action is ${event.action}")
        dragScrollHelper?.onDragEvent(event)
        return dragScrollHelper?.isOffsetChanged() ?: false
    }

    fun resetState() {
    }

    /**
     * In layout mode 1 it does nothing and returns false. Otherwise it creates the controller on
     * first use and returns true even when it skips a new animation because one is already
     * running. It returns false only if the controller cannot be built, for example with no
     * recycler view or side bar.
     */
    fun onSideNavigationClicked(z: Boolean): Boolean {
        if (mViewModel?.getLayoutModeLiveData()?.value == 1) {
            return false
        }
        if (sideNavigationController == null) {
            initSideNavigationController()
        }
        sideNavigationController?.let {
            if (it.isRunning()) {
                return true
            }
            // The animation spans the full screen width and the drawer width, which is 0 when
            // there is no side bar.
            val right = DisplayUtils.getScreenSize(this.activity).x
            val drawerViewWidth =
                getBaseVMActivity()?.sideNavigationBar?.let { navigation ->
                    navigation.drawerViewWidth
                } ?: 0

            it.doOpenOrCloseAnim(z, right, drawerViewWidth, 10)
            return true
        }
        return false
    }

    override fun isSelectionMode(): Boolean = false

    /**
     * Only in layout mode 1 are the rows fully rebound. The sort entry's margins are reapplied in
     * every mode.
     */
    fun updateLeftRightMargin() {
        val mode = mViewModel?.getLayoutModeLiveData()?.value ?: 1
        if (mode == 1) {
            mAdapter?.postUpdate(
                object : Function0<Unit> {
                    override fun invoke() {
                        mAdapter?.notifyDataSetChanged()
                    }
                },
            )
        }
        sortEntryView?.applyMargins()
    }

    override fun asFragment(): Fragment {
        return this
    }

    fun canDrag(): Boolean = true

    /**
     * False before the view exists and after the fragment is detached.
     */
    override fun isReady(): Boolean = isAdded && view != null

    // The picker's preview of the chosen files has no dialogs, search, loading view or edit mode
    // of its own: those preview-page calls find nothing to do here.
    override fun dismissDialogs() {}

    override fun isDataLoaded(): Boolean = hasLoadData

    /**
     * Uses the first visible adapter position, which RecyclerView reports as -1 when nothing is
     * visible. Returns 0 when there is no layout manager.
     */
    override fun getCurrentPosition(): Int = mLayoutManager?.findFirstVisibleItemPosition() ?: 0

    override fun getPreviewAdapter(): ActivityHook? = null

    override fun toggleSearchMode(enable: Boolean): Boolean = false

    override fun collapseAll() {}

    override fun showMessage(msg: String?) {}

    override fun showLoading() {}

    override fun hideLoading() {}

    /**
     * Both toolbar and menu refreshes come down to updating the layout mode icon.
     */
    override fun refreshToolbar() = refreshScanModeItemIcon()

    override fun onViewReady() {}

    override fun saveState() {}

    override fun onRestoreState(bundle: Bundle?) {}

    override fun setEditable(editable: Boolean) {}

    override fun refreshMenu() = refreshScanModeItemIcon()

    /**
     * Maps each dragged file to its item view by looking it up in the view model's file list. The
     * index is assumed to equal the adapter position. Returns null when there is no file list and
     * an empty list when nothing is being dragged. Files that are not in the list, or whose view
     * holder is off screen, add no view.
     */
    override fun getFileList(): ArrayList<View>? {
        val list = DragUtils.dragFileList
        val result = ArrayList<View>()
        val currentList = mViewModel?.selectionLiveData?.value?.fileList ?: return null
        val selectedSize = currentList.size
        val dragFiles = list ?: return result
        for (file in dragFiles) {
            currentList.indexOf(file).takeIf { it >= 0 && it < selectedSize }?.let { index ->
                mRecyclerView?.findViewHolderForAdapterPosition(index)?.itemView?.let { result.add(it) }
            }
        }
        return result
    }

    /**
     * The margin is updated right after the base class creates the permission view.
     */
    override fun createPermissionEmptyView(vg: ViewGroup?) {
        super.createPermissionEmptyView(vg)
        updatePermissionEmptyMarginTop()
    }

    /**
     * Rebinds only the rows of dragged files found in the current list. Nothing happens when
     * either list is missing.
     */
    fun refreshDragItems() {
        val list = DragUtils.dragFileList ?: return
        val currentList = mViewModel?.selectionLiveData?.value?.fileList ?: return
        val selectedSize = currentList.size
        for (file in list) {
            currentList.indexOf(file).takeIf { it >= 0 && it < selectedSize }?.let {
                mAdapter?.notifyItemChanged(it)
            }
        }
    }

    fun onPreviewStateChanged(z: Boolean) {
    }

    /**
     * Resets the helper's drag position so that the next drag starts from a fresh Y.
     */
    fun handleDragEnd() {
        this.dragScrollHelper?.resetDragY()
    }

    override fun getLayoutResId(): Int = R.layout.picker_preview_fragment

    override fun getPermissionEmptyViewStubId(): Int = R.id.common_permission_empty

    override fun updateItems(
        i: Int,
        list: List<*>?,
    ) {
    }

    /**
     * The order matters: the view model is fetched before initToolbar and initBounceLayout, and
     * initToolbar sets the header margin that initBounceLayout then reads.
     */
    override fun initView(view: View) {
        Logger.d("PickerPreviewFragment", "initView")
        rootView = view.findViewById<ViewGroup>(R.id.coordinator_layout)
        this.sortEntryView =
            view.findViewById<SortEntryView?>(CommonR.id.sort_entry_view)?.apply {
                visibility = View.VISIBLE
                initViews()
            }
        this.bounceLayout = view.findViewById<BounceLayout?>(R.id.pick_bl_layout)
        this.mRecyclerView =
            view.findViewById<FileManagerRecyclerView?>(R.id.recycler_view)?.apply {
                PCConnectAction.getItemTouchListener()?.let { listener ->
                    addOnItemTouchListener(listener)
                }
            }
        // Toolbar menu clicks go through onMenuItemClick, so they get the same fast-click check as
        // onMenuItemSelected.
        toolbar = view.findViewById(CommonR.id.toolbar)
        toolbar?.let {
            it.title = getString(CommonR.string.preview_the_selected_content)
            it.setTitleMarginStart(0)
            it.setIsTitleCenterStyle(false)
            it.inflateMenu(R.menu.picker_preview_menu)
            it.setOnMenuItemClickListener { item ->
                onMenuItemClick(item.itemId)
                true
            }
            (getBaseVMActivity() as AppCompatActivity).setSupportActionBar(it)
            (getBaseVMActivity() as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
            (getBaseVMActivity() as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        }
        this.mViewModel = ViewModelProvider(requireActivity()).get(PickerPreviewViewModel::class.java)
        initToolbar()
        initBounceLayout()
        // Needs the recycler view found above. If it is null, the helper gets null.
        dragScrollHelper = DragScrollHelper(getRecyclerView())
    }

    /**
     * Scrolls smoothly to the first item, if the recycler view exists.
     */
    fun backToTop() {
        getRecyclerView()?.smoothScrollToPosition(0)
    }

    override fun refreshData() {
    }

    /**
     * A new list object, compared by identity with the adapter's items2, or a pending data-changed
     * mark triggers a full refresh. Otherwise only the selection marks are updated. Because of the
     * short-circuit, consumeDataChanged runs only when the list object is the same one.
     */
    fun onUiStateChanged(uiState: FileListModel) {
        Logger.d("PickerPreviewFragment", "uiState =${uiState.fileList.size},${uiState.selectedList.size},mIsFromConfigChange:$mIsFromConfigChange")

        if (uiState is PickerPreviewViewModel.PreviewUiState && uiState.changed) {
            // The changed flag is cleared as soon as it is seen, whatever path follows.
            uiState.changed = false
        }

        mAdapter?.let { adapter ->
            if (uiState.fileList !== adapter.items2 || mViewModel?.consumeDataChanged() == true) {
                adapter.postUpdate(
                    object : Function0<Unit> {
                        override fun invoke() {
                            // Entries that are not BaseFileBean are dropped before the list
                            // reaches the adapter.
                            adapter.refreshData(uiState.fileList.filterIsInstance<BaseFileBean>().toMutableList(), uiState.selectedList)
                        }
                    },
                )
            } else {
                adapter.updateSelection(uiState.selectedList)
            }
        }
    }

    /**
     * Runs on the main dispatcher in the activity's lifecycle scope, and only when the activity is
     * a NavigationItemController.
     */
    fun updateNavigationItemState() {
        activity?.lifecycle?.let { lifecycle ->
            lifecycle.coroutineScope.let { scope ->
                scope.launch(Dispatchers.Main) {
                    (getBaseVMActivity() as? NavigationItemController)?.let { mViewModel?.updateNavigation(it) }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
    ) {
        // Inflates the same menu that initView already inflates into the toolbar.
        inflater.inflate(R.menu.picker_preview_menu, menu)
    }

    /**
     * Clears all pending handler work and releases the side navigation controller, so
     * onSideNavigationClicked would build a new one.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.e("PickerPreviewFragment", "onDestroy")
        handler.removeCallbacksAndMessages(null)
        sideNavigationController?.destroy()
        sideNavigationController = null
    }

    /**
     * Makes the parent's action bar visible again, undoing onResume. It also drops the empty and
     * permission views that belong to the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Logger.e("PickerPreviewFragment", "onDestroyView")
        emptyLayout = null
        (parentFragment as? PickerFragment)?.actionModeController?.setActionBarVisibility(View.VISIBLE)
        permissionEmptyView = null
    }

    override fun onDragStart(event: MotionEvent): Boolean = true

    /**
     * A click that comes too fast returns false without acting. Home goes back. The layout mode
     * item only asks the view model to switch, and the layout mode observer then animates the
     * change.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        if (FeatureUtils.isClickTooFastAt(101)) {
            return false
        }
        when (item.itemId) {
            android.R.id.home -> {
                getBaseVMActivity()?.onBackPressed()
            }
            R.id.actionbar_scan_mode -> {
                mViewModel?.switchLayoutMode()
            }
            else -> return false
        }
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return false
    }

    /**
     * The parent PickerFragment's action bar is hidden while this page is resumed, and
     * onDestroyView shows it again.
     */
    override fun onResume() {
        super.onResume()
        (parentFragment as? PickerFragment)?.actionModeController?.setActionBarVisibility(View.INVISIBLE)
    }

    /**
     * Writes the shared column count only while attached to an activity. It then marks the data as
     * loaded, shows the list and submits the activity's chosen files.
     */
    override fun onResumeLoadData() {
        this.activity?.let {
            updateRecentSpanCount()
        }
        this.hasLoadData = true
        this.mRecyclerView?.visibility = View.VISIBLE
        Logger.d("PickerPreviewFragment", "onResumeLoadData")
        loadSelectedFiles()
    }

    /**
     * The config-change flag is saved only on screens that are not small, so only there is the
     * first restored emission skipped.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Logger.d("PickerPreviewFragment", "onSaveInstanceState")
        this.activity?.let {
            if (!WindowUtils.isSmallScreen(it)) {
                outState.putBoolean("isFromConfigChange", true)
            }
        }
    }

    /**
     * Does nothing unless the screen size changed. On a size change it recomputes columns, marks
     * the view model data as changed, updates the decoration, the span count and the margins.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        if (UIConfigMonitor.isScreenSizeChanged(configList)) {
            this.activity?.let {
                updateRecentSpanCount()
                mViewModel?.dataHasChanged = true
            }
            configList.forEach {
                if (it is FoldConfig) {
                    getItemDecoration()?.onConfigurationUpdated()
                }
            }
            val mode = mViewModel?.getLayoutModeLiveData()?.value ?: 1
            // Uses the current layout mode, or 1 when it is missing.
            updateSpanCount(mode)
            updateLeftRightMargin()

            // After a size change in list model 2, a small window shows the navigation and a
            // medium window updates the margins once more.
            val windowMode = UIConfigMonitor.getWindowType()
            if (windowMode == UIConfig.WindowType.SMALL) {
                if (mViewModel?.getStateModel()?.listModel?.value == 2) {
                    Logger.d("PickerPreviewFragment", "Large to small showNavigation")
                    (getBaseVMActivity() as? NavigationInterfaceForMain)?.showNavigation()
                }
            }
            if (windowMode == UIConfig.WindowType.MEDIUM) {
                if (mViewModel?.getStateModel()?.listModel?.value == 2) {
                    updateLeftRightMargin()
                }
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // The restored flag is read before the base onViewCreated runs.
        savedInstanceState?.let { saveBundle ->
            if (saveBundle.containsKey("isFromConfigChange")) {
                this.mIsFromConfigChange = saveBundle.get("isFromConfigChange") as Boolean
                Logger.d("PickerPreviewFragment", "onViewCreated mIsFromConfigChange:$mIsFromConfigChange")
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * When the activity is not a PickerActivity, null is submitted to the view model.
     */
    fun loadSelectedFiles() {
        val selectedFiles = (this@PickerSelectedFilesFragment.activity as? PickerActivity)?.getSelectedFiles()
        mViewModel?.SubmitFileList(selectedFiles)
    }

    override fun pressBack(): Boolean = false

    fun setCurrentPath(currentPath: String?) {
    }

    /**
     * Does nothing when the view model is not yet set. The second argument is passed as false.
     */
    fun setScanMode(mode: Int) {
        mViewModel?.setLayoutMode(mode, false)
    }

    /**
     * The work is posted to the root view, so observers attach after the current message has run.
     * It is skipped if the fragment is no longer added by then. The fragment itself, not its view,
     * is the lifecycle owner.
     */
    override fun startObserve() {
        rootView?.post {
            if (!isAdded) {
                return@post
            }
            mViewModel?.getStateModel()?.listModel?.observe(this) { listModel ->
                updateListModel(listModel as Int)
            }

            // The count in the sort entry is refreshed on every emission, including one skipped
            // after a config change.
            mViewModel
                ?.selectionLiveData
                ?.observe(this) { uiState ->
                    sortEntryView?.let { view ->
                        view.setCountText(mViewModel?.getRealFileSize() ?: 0)
                    }
                    if (mIsFromConfigChange) {
                        mIsFromConfigChange = false
                        return@observe
                    }
                    onUiStateChanged(uiState)
                    // An empty file list shows the empty view, and any other list hides it.
                    if (uiState.fileList.isEmpty()) {
                        setEmptyVisible(View.VISIBLE)
                    } else {
                        setEmptyVisible(View.GONE)
                    }
                }
            startScanModeObserver()
            startSideNavigationStatusObserver()

            // A single changed file is passed to the adapter without reloading the list.
            mViewModel?.updatedFile?.observe(this) { file ->
                mAdapter?.updateItem(file)
            }
        }
    }

    fun supportSelection(): Boolean = false

    fun exitSelection() {
    }

    /**
     * Only while the permission view is shown, it is stretched to the root's measured height,
     * which is 0 before the first measure.
     */
    override fun updatePermissionEmptyMarginTop() {
        if (!isShowPermissionEmptyView) {
            return
        }
        val permissionView = permissionEmptyView ?: return
        val lp = permissionView.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            val rootHeight = rootView?.measuredHeight ?: 0
            lp.topMargin = 0
            lp.height = rootHeight
            permissionView.layoutParams = lp
        }
    }

    // Returns true only for the first scan mode value, which is applied without animation
    private fun consumeFirstLoad(): Boolean {
        val isFirst = isFirstLoad
        isFirstLoad = false
        return isFirst
    }

    /**
     * The top padding is the sort entry height plus the toolbar minimum height. The drag threshold
     * is 80% of the header's height plus its two paddings. For example, 100 + 10 + 10 = 120 px
     * gives a threshold of 96 px.
     */
    private fun initBounceLayout() {
        val bounceLayout = bounceLayout ?: return
        val sotTopPadding = getBaseVMActivity()?.resources?.getDimensionPixelOffset(CommonR.dimen.sort_entry_height) ?: 0
        val toolbarTopPadding = getBaseVMActivity()?.resources?.getDimensionPixelOffset(SupportR.dimen.toolbar_min_height) ?: 0
        bounceLayout.setPadding(bounceLayout.paddingLeft, sotTopPadding + toolbarTopPadding, bounceLayout.paddingRight, bounceLayout.paddingBottom)
        refreshHeader = RefreshHeaderView(bounceLayout.context)
        val layoutParamsFlParentHead =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = headerTopMargin
            }
        refreshHeader?.isClickable = false
        bounceLayout.setHeaderView(refreshHeader, bounceLayout, layoutParamsFlParentHead)
        bounceLayout.setBounceHandler(DefaultScrollEdgeChecker(), mRecyclerView)
        bounceLayout.setEventForwardingHelper(EventForwardingHelper())
        bounceLayout.mDragDistanceThreshold = (
            (
                (
                    MyApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.default_height) +
                        MyApplication.getAppContext().resources.getDimensionPixelOffset(R.dimen.pull_refresh_head_top_padding) +
                        MyApplication.getAppContext().resources.getDimensionPixelOffset(R.dimen.pull_refresh_head_bottom_padding)
                    ) * 0.8
                ).toInt()
        )
        bounceLayout.mMaxDragDistance =
            MyApplication.getAppContext().resources.getDimensionPixelOffset(R.dimen.pull_refresh_max_drag_distance)
    }

    /**
     * Builds the controller only once, and only when both the recycler view and the activity's
     * side navigation bar exist.
     */
    private fun initSideNavigationController() {
        val recyclerView = this.mRecyclerView
        if (sideNavigationController == null && recyclerView != null) {
            val drawerController = getBaseVMActivity()?.sideNavigationBar
            drawerController?.let { drawer ->
                sideNavigationController = SideNavigationGridController(recyclerView, drawer)
            }
        }
    }

    /**
     * Inflates the stub only once per view. Calling this again after inflation does nothing.
     */
    private fun initEmptyView() {
        if (this.emptyLayout == null && rootView != null) {
            Logger.d("PickerPreviewFragment", "initEmptyView")
            val inflatedView =
                this.rootView
                    ?.findViewById<ViewStub>(R.id.pick_recent_empty_ll)
                    ?.inflate()
                    ?.findViewById<MainRecentEmptyLayout>(R.id.empty_view_layout)
            emptyLayout = inflatedView
            updateEmptyMarginTop()
        }
    }

    /**
     * headerOffset is derived from default_height here and copied into headerTopMargin for
     * initBounceLayout.
     */
    private fun initToolbar() {
        appBarView = rootView?.findViewById(CommonR.id.appBarLayout)
        appBarView?.setOnClickListener(null)
        primaryTitleBehavior = (appBarView?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? PrimaryTitleBehavior
        primaryTitleBehavior?.bindViews(rootView, R.id.recycler_view)
        headerOffset = -MyApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.default_height) * 2
        headerTopMargin = headerOffset
    }

    /**
     * Both branches block the bounce. List model 2 shows the navigation and turns on choice mode
     * in the adapter; any other value hides the navigation and turns choice mode off.
     */
    private fun updateListModel(listModel: Int) {
        Logger.d("PickerPreviewFragment", "listModel=$listModel")

        if (listModel == 2) {
            if (getBaseVMActivity() is NavigationInterfaceForMain) {
                (getBaseVMActivity() as NavigationInterfaceForMain).showNavigation()
            }
            bounceLayout?.setDisallowBounce(true)
            mAdapter?.switchChoiceMode(true)
        } else {
            bounceLayout?.setDisallowBounce(true)
            if (getBaseVMActivity() is NavigationInterfaceForMain) {
                (getBaseVMActivity() as NavigationInterfaceForMain).hideNavigation()
            }
            mAdapter?.switchChoiceMode(false)
        }
    }

    /**
     * Wraps the clicked ID in an ActionMenuItem so that toolbar clicks reuse onMenuItemSelected.
     * Does nothing without an activity.
     */
    private fun onMenuItemClick(id: Int) {
        val item = getBaseVMActivity()?.let { ActionMenuItem(it, 0, id, 0, 0, "") } ?: return
        onMenuItemSelected(item)
    }

    /**
     * GridConfig's screen width and item size are refreshed before the column count is read. The
     * new count goes to the layout manager and the decoration at once, while the adapter's view
     * type and full rebind are posted.
     */
    private fun updateSpanCount(focusColumn: Int) {
        GridConfig.updateScreenWidth(this.activity)
        GridConfig.updateItemSize(this.activity)
        val column = GridConfig.getColumnCount(this.activity, focusColumn, 10)
        this.mLayoutManager?.setSpanCount(column)
        getItemDecoration()?.setSpanCount(column)
        this.mAdapter?.let { adapter ->
            adapter.postUpdate(
                object : Function0<Unit> {
                    override fun invoke() {
                        adapter.setViewType(focusColumn)
                        adapter.notifyDataSetChanged()
                    }
                },
            )
        }
    }

    /**
     * Showing is skipped when storage permission is missing, so the previous state stays; hiding
     * always goes ahead. The app bar is set to mode 2 while the empty view shows and to mode 0
     * otherwise.
     */
    private fun setEmptyVisible(
        visibility: Int,
        tipResId: Int = CommonR.string.empty_file,
    ) {
        if (visibility == View.VISIBLE && !PermissionUtils.hasStoragePermissionNow()) {
            return
        }
        primaryTitleBehavior?.setListening(visibility != View.VISIBLE)
        if (visibility == View.VISIBLE) {
            this.isEmptyViewShowing = true
            (appBarLayout as? COUICollapsableAppBarLayout)?.setMode(2)
            initEmptyView()
        } else {
            this.isEmptyViewShowing = false
            (appBarLayout as? COUICollapsableAppBarLayout)?.setMode(0)
        }

        emptyLayout?.let { emptyLayout ->
            emptyLayout.setVisibility(visibility)
            if (visibility == View.VISIBLE) {
                // Brought to the front so that the empty view draws over the list.
                emptyLayout.bringToFront()
            }
            emptyLayout.setTipResId(tipResId)
            // The empty animation plays at most once per second
            if (SystemClock.elapsedRealtime() - this.lastEmptyAnimTime > 1000L) {
                this.lastEmptyAnimTime = SystemClock.elapsedRealtime()
                emptyLayout.updateAnimation()
            }
        }
    }

    /**
     * The first value is applied directly. Later values block touches, stop scrolling and animate,
     * scroll to the top and apply the new span count in ScanModeSwitchCallback, and then restore
     * touches in TouchableRestoreCallback. The toolbar icon is refreshed through delay in both
     * cases.
     */
    private fun startScanModeObserver() {
        mViewModel?.getLayoutModeLiveData()?.let { data ->
            data.observe(this) { scanMode ->
                if (bounceLayout != null) {
                    if (consumeFirstLoad()) {
                        updateSpanCount(scanMode)
                    } else {
                        mRecyclerView?.apply {
                            mTouchable = false
                            stopScroll()
                        }
                        layoutAnimator?.startAnimation(
                            ScanModeSwitchCallback(this, scanMode),
                            TouchableRestoreCallback(this),
                        )
                    }
                    delay {
                        refreshScanModeItemIcon()
                    }
                }
            }
        }
    }

    /**
     * Each side navigation status updates the list margin from the drawer width and the current
     * status (default 1). The left and right margins are updated 100 ms later, after the recycler
     * view has the new margin.
     */
    private fun startSideNavigationStatusObserver() {
        getBaseVMActivity()?.getSideNavigationStatus()?.apply {
            observe(this@PickerSelectedFilesFragment) { status ->
                Logger.d("PickerPreviewFragment", "sideNavigationStatus observe: $status")
                getBaseVMActivity()?.let {
                    val drawerViewWidth = it.sideNavigationBar?.drawerViewWidth ?: 0
                    val sideNavigationStatus = it.getSideNavigationStatus().value ?: 1
                    FileImageSizeUtils.updateListMargin(it, drawerViewWidth, sideNavigationStatus)
                }
                mRecyclerView?.postDelayed(
                    {
                        updateLeftRightMargin()
                    },
                    100,
                )
            }
        }
    }

    /**
     * Only while the empty view shows, and only with CoordinatorLayout params, the top margin is
     * reset to 0.
     */
    private fun updateEmptyMarginTop() {
        if (!this.isEmptyViewShowing) {
            return
        }
        this.emptyLayout?.let {
            val lp = it.layoutParams
            if (lp is CoordinatorLayout.LayoutParams) {
                lp.topMargin = 0
                it.layoutParams = lp
            }
        }
    }

    /**
     * Writes the static column count on RecentRecycleAdapter, which every reader of that field
     * shares.
     */
    private fun updateRecentSpanCount() {
        val mode = mViewModel?.getLayoutModeLiveData()?.value ?: 1
        val column = GridConfig.getColumnCount(getActivity(), mode, 10)
        RecentRecycleAdapter.gridSpanCount = column
    }

    /**
     * The first call builds the decoration, so it needs an attached activity at that moment.
     */
    fun getItemDecoration() = itemDecorationLazy.value

    fun getRecyclerView() = mRecyclerView

    /**
     * In layout mode 1 the item shows palace_view with the grid icon; in any other mode it shows
     * list_view with the list icon.
     */
    private fun refreshScanModeItemIcon() {
        toolbar?.menu?.findItem(R.id.actionbar_scan_mode)?.let {
            val description: String?
            val icon: Int
            if (mViewModel?.getLayoutModeLiveData()?.value == 1) {
                description = MyApplication.getAppContext().getString(CommonR.string.palace_view)
                icon = CommonR.drawable.color_tool_menu_ic_mode_grid
            } else {
                description = MyApplication.getAppContext().getString(CommonR.string.list_view)
                icon = CommonR.drawable.color_tool_menu_ic_mode_list
            }
            it.contentDescription = description
            it.setIcon(icon)
        }
    }

    /**
     * Always returns false, so the bounce layout never stops forwarding an event because of its
     * coordinates.
     */
    class EventForwardingHelper : app.scroll.EventForwardingHelper {
        override fun notForwarding(
            downX: Float,
            downY: Float,
            moveX: Float,
            moveY: Float,
        ): Boolean = false
    }

    /**
     * Runs when the layout animation ends and turns touches back on after the scan mode observer
     * turned them off.
     */
    class TouchableRestoreCallback(
        private val fragment: PickerSelectedFilesFragment,
    ) : OnAnimatorEndListener {
        override fun onComplete() {
            fragment.mRecyclerView?.mTouchable = true
        }
    }

    /**
     * Scrolls to the top before the span count changes, so the new layout starts from the first
     * item.
     */
    class ScanModeSwitchCallback(
        private val fragment: PickerSelectedFilesFragment,
        private val scanMode: Int,
    ) : OnSpanChangeCallback {
        override fun onComplete() {
            fragment.mLayoutManager?.scrollToPosition(0)
            fragment.updateSpanCount(scanMode)
        }
    }
}
