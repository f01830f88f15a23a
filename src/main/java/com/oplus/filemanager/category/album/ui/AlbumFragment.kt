/*
 * Shows album images from a media-store query in a RecyclerView and drives the adapter, toolbar
 * and side navigation from AlbumFragmentViewModel LiveData. Setup runs in order: onAttach reads
 * the arguments and builds the adapter, and createViewModel wires a NormalFileOperateController to
 * the view model. Then initView finds the views and builds the animators and toolbar, and initData
 * installs the grid layout manager. startObserve posts observeViewModel, whose observers push each
 * new list and selection state into the adapter and swap between the normal and edit toolbars.
 * Menu, navigation, click and drag events go back to the view model, the sort popup or the file
 * operate controller.
 */
package com.oplus.filemanager.category.album.ui

import app.fold.FoldConfig

import android.content.ContentValues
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

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager

import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.AlbumSortPopupController
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.LoadingController
import app.navigation.NavigationItemController as NavigationInterface
import com.velvatra.common.controller.navigation.NavigationInterfaceForMain
import com.velvatra.common.dragselection.DefaultDragListener
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.FileDragDropScanner
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.utils.ViewUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.FileManagerRecyclerView
import data.MediaStoreFileWrapper
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.oplus.dropdrag.SelectionTracker
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.category.album.R
import com.oplus.filemanager.category.album.adapter.AlbumAdapter
import com.oplus.filemanager.interfaze.touchshare.TouchShareSupplier

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.animation.TouchListener
import app.animation.SpanChangeListener
import app.animation.DisplayUtils
import app.animation.RecyclerLayoutAnimator
import app.animation.SortAnimationHelper
import app.base.BaseFileBean
import app.base.BaseItemDecoration
import app.base.FileListModel
import app.base.ToolbarSelectionFragment
import app.grid.GridConfig
import app.loader.BackPressHandler
import app.activity.ActivityCallbacks
import ui.hooks.ActivityHook
import popup.ListItem
import popup.ListPopup
import app.search.GlobalSearchLauncher
import app.ui.toolbar.ToolbarListener
import app.animation2.SideNavigationGridController
import app.sort.SortChangeListener
import app.sort.SortRecordModeFactory

/**
 * 图片列表fragment  列表或网格
 *
 */
open class AlbumFragment : ToolbarSelectionFragment<AlbumFragmentViewModel>(),
    BackPressHandler,
    NavigationBarView.OnItemSelectedListener,
    FilePreviewView {

    companion object {
        private const val TAG = "AlbumFragment"
    }

    /**
     * Read from the "loaddata" argument in initArgument. When true, initData starts loading at
     * once through onResumeLoadData instead of waiting for the host to call it.
     */
    private var loadData = false // 是否加载数据
    /**
     * Set from the "childdisplay" argument or from setEditable. When true, the setting item is
     * hidden. Together with the side navigation status, it also decides how the edit and scan mode
     * items are shown.
     */
    private var childDisplay = false

    /**
     * Created in initView over the recycler view. handleDragEvent feeds it drag events so it can
     * scroll near the edges, and saveState clears its recorded drag position.
     */
    private var dragHelper: DragScrollHelper? = null
    /**
     * Runs the span-change and sort layout animations. While one runs, the recycler view is made
     * untouchable, and the TouchListener passed to it restores touch on completion.
     */
    private var recyclerAnimator: RecyclerLayoutAnimator? = null
    /**
     * Built from the content preference key. Its sortAnimator becomes the recycler's item
     * animator, and its hasSortChanged decides whether setDataWithAnimation animates.
     */
    private var listAnimator: SortAnimationHelper? = null
    /**
     * Created lazily by initSideNavigationController the first time search mode is toggled, and
     * destroyed and cleared in onDestroy.
     */
    private var layoutHelper: SideNavigationGridController? = null

    protected var adapter: AlbumAdapter? = null
    protected var layoutManager: FileGridLayoutManager? = null

    /**
     * Lazy, so it is only built when the sort menu or a sort icon is first needed. It is tied to
     * the fragment lifecycle.
     */
    @get:JvmName("sortPopupControllerLazy")
    private val sortPopupController by lazy { AlbumSortPopupController(lifecycle) }
    /**
     * Added to the recycler in initData. setGridSpanCount keeps its span count equal to the layout
     * manager's.
     */
    @get:JvmName("itemDecorationLazy")
    protected val itemDecoration by lazy { BaseItemDecoration() }

    /**
     * True until the first scan mode emission consumes it, so that emission sets the span count
     * without animation. onCreateOptionsMenu sets it back to true.
     */
    private var isFirstLoad = true

    /**
     * Set in createViewModel, before any view exists. It handles file clicks, navigation bar
     * actions and selection results, and it is also returned as the preview adapter.
     */
    @get:JvmName("fileOperateControllerField")
    @set:JvmName("fileOperateControllerField")
    protected var fileOperateController: NormalFileOperateController? = null

    /**
     * Holds the relative path and cover path taken from the arguments. It is passed to initLoader
     * as the query arguments on each load.
     */
    private val pathArgs: ContentValues = ContentValues(2)

    /**
     * Supplied by the host through setMenuListener. It decides whether the fragment looks up its
     * own toolbar, receives category file changes and reports whether selected items can be
     * handled.
     */
    @get:JvmName("operateControllerField")
    protected var operateController: FilePreviewMenuListener? = null

    private val fileEmptyController by lazy { FileEmptyController(lifecycle) }
    private var loadingController: LoadingController? = null

    private fun getMFileEmptyController(): FileEmptyController {
        return fileEmptyController
    }

    /**
     * Keeps showEmptyView from showing twice. It is cleared when the list becomes non-empty, on
     * each load and in onPause, so onResume re-checks. isDataLoaded returns this flag.
     */
    private var hasShowEmpty: Boolean = false //是否已经show

    /**
     * The overflow popup captured by initSortMenu's listener. The sort action later attaches its
     * item click listener to it.
     */
    private var overflowMenu: ListPopup? = null

    private var mToolbar: COUIToolbar? = null

    private var title: String? = null

    /**
     * Falls back to 1 when there is no view model or no scan mode has been posted yet.
     */
    override fun getCurrentPosition(): Int {
        return fragmentViewModel?.scanModeLiveData?.value ?: 1
    }

    override fun setMenuListener(operate: FilePreviewMenuListener) {
        operateController = operate
    }

    override fun getCurrentPath(): String {
        return ""
    }

    override fun showMessage(currentPath: String) {
    }

    override fun showLoading() {
    }

    override fun refreshData() {
    }

    override fun hideLoading() {
    }

    override fun getPreviewAdapter(): ActivityHook? = fileOperateController

    /**
     * Key for the stored sort mode, used to initialise the sort popup and to build the sort
     * animation helper. Subclasses can override it to keep a separate sort record.
     */
    open fun getContentPreference(): String {
        return SortRecordModeFactory.getAlbumMode()
    }

    fun getFragmentCategoryType(): Int {
        return 1
    }

    override fun asFragment(): Fragment {
        return this
    }

    /**
     * When the host has not enabled its own menu, the fragment titles and inflates mToolbar and
     * gives the root view a top padding from the panel helper. In every case the activity's action
     * bar is set to mToolbar with a back arrow.
     */
    private fun initToolbar() {
        mToolbar?.let {
            it.title = title
            it.setTitleMarginStart(0)
            it.setIsTitleCenterStyle(false)
            it.inflateMenu(getMenuResId())
            baseActivity?.let { activity -> ToolbarMenuUtils.tagToolbarDropButtons(it, activity) }
        }
        // The top padding is applied only when the host controller does not report its menu as
        // enabled, which is also the only case where initView looks up mToolbar.
        if (operateController?.isMenuEnabled() != true) {
            rootView?.run {
                setPadding(
                    paddingLeft,
                    com.garberex.appcompat.panel.m_2.l(baseActivity),
                    paddingRight,
                    paddingBottom
                )
            }
        }
        baseActivity?.run {
            setSupportActionBar(mToolbar)
            supportActionBar?.run {
                setDisplayHomeAsUpEnabled(true)
                setHomeAsUpIndicator(com.support.appcompat.R.drawable.coui_back_arrow)
            }
        }
    }

    /**
     * Rebuilds the toolbar for browsing. The menu is cleared before inflating so items are not
     * duplicated. The edit, setting and scan-edit item state is then reapplied, and the host
     * controller gets to prepare the menu last.
     */
    private fun setupNormalToolbar(toolbar: COUIToolbar) {
        baseActivity?.supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(com.support.appcompat.R.drawable.coui_back_arrow)
        }
        toolbar.menu.clear()
        toolbar.setIsTitleCenterStyle(false)
        toolbar.title = title
        toolbar.inflateMenu(getMenuResId())
        updateEditVisibility(toolbar)
        setSettingItemVisible(toolbar, !childDisplay)
        applyEditItem(toolbar, childDisplay)
        operateController?.prepareMenu(toolbar.menu)
        // Posted so the drop buttons are tagged after the toolbar has laid out the newly inflated
        // items.
        toolbar.post {
            baseActivity?.let { ToolbarMenuUtils.tagToolbarDropButtons(toolbar, it) }
        }
    }

    /**
     * Hides the back arrow and swaps in the shared edit-mode menu with a centred title.
     * refreshSelectToolbar fills in the selection title afterwards.
     */
    private fun setupEditToolbar(toolbar: COUIToolbar) {
        baseActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        toolbar.menu.clear()
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(com.velvatra.common.R.menu.menu_edit_mode)
        baseActivity?.let { ToolbarMenuUtils.tagToolbarDropButtons(toolbar, it) }
    }

    /**
     * Notifies the host controller through onSelectionStart. showEmptyView calls this right after
     * the empty state is shown.
     */
    private fun refreshPreview() {
        operateController?.onSelectionStart()
    }

    /**
     * Takes the adapter out of choice mode. It then puts the recycler's bottom padding and the
     * fast scroller track margin back to the fixed dimension, replacing the bottom padding set
     * when list model 2 begins.
     */
    fun resetRecyclerPadding() {
        adapter?.switchChoiceMode(false)
        val recyclerView = fragmentRecyclerView ?: return
        val realRecyclerBottom =
            MyApplication.getAppContext().resources
                .getDimensionPixelSize(com.velvatra.common.R.dimen.ftp_text_margin_bottom)
        recyclerView.run {
            setPadding(paddingLeft, paddingTop, paddingRight, realRecyclerBottom)
        }
        fastScroller?.trackMarginBottom = realRecyclerBottom
    }

    /**
     * Needs both the recycler view and the activity's side navigation bar. If either is missing,
     * layoutHelper stays null and toggleSearchMode returns false.
     */
    private fun initSideNavigationController() {
        if (layoutHelper == null) {
            val recyclerView = fragmentRecyclerView ?: return
            val sideNavigationBar = baseActivity?.sideNavigationBar ?: return
            layoutHelper = SideNavigationGridController(recyclerView, sideNavigationBar)
        }
    }

    /**
     * Runs from a post in startObserve and returns early if the fragment is detached, so no
     * observers are registered on a fragment that is not added. The fragment itself is the
     * lifecycle owner of every observer.
     */
    private fun observeViewModel() {
        val viewModel = fragmentViewModel ?: return
        if (!isAdded) {
            return
        }

        // Each list model change swaps the toolbar, padding and choice mode through
        // startObserveTooltip.
        viewModel.stateHolder.listModel.observe(this) { listModel ->
            startObserveTooltip(viewModel, listModel as Int)
        }

        // Every new selection state refreshes the adapter data, the empty view and the toolbar
        // through updateUiState.
        viewModel.selectionState.observe(this) { uiModel ->
            updateUiState(uiModel, viewModel)
        }

        observeListMode()

        observeLoading()

        observeSideNavigationStatus()

        // Passes the current file on to the host controller whenever it changes.
        fragmentViewModel?.currentFileLiveData?.observe(this) { file ->
            setCategoryFile(file, fragmentViewModel?.currentFileLiveData)
        }
    }

    /**
     * The loading controller treats a result as having content when the view model reports more
     * than zero real files. A missing view model counts as 0.
     */
    private fun observeLoading() {
        val activity = activity ?: return
        val controller = LoadingController(activity, this)
        controller.observeResult(fragmentViewModel?.listLiveData) {
            (fragmentViewModel?.getRealFileSize() ?: 0) > 0
        }
        loadingController = controller
    }

    /**
     * On each scan mode, the sort animator is applied for the new mode first. The span count is
     * then changed either directly or after the span-change animation, and finally the scan mode
     * icon is refreshed.
     */
    private fun observeListMode() {
        val liveData = fragmentViewModel?.scanModeLiveData ?: return
        liveData.observe(this) { scanMode ->
            getListAnimator()?.applyToRecyclerView(fragmentRecyclerView, scanMode)
            // Without a toolbar, the rest of this emission is skipped, including the span count
            // change.
            val toolbar = getCurrentToolbar() ?: return@observe

            // Only the first emission after loading, or after onCreateOptionsMenu, skips the
            // animation. For example, the first emission sets the span count at once, while a
            // later switch animates it.
            val needSkipAnimation = consumeFirstLoad()
            FileLogger.d(TAG, "needSkipAnimation=$needSkipAnimation")
            if (needSkipAnimation) {
                setGridSpanCount(scanMode)
            } else {
                // Touch is disabled and scrolling stopped so the list cannot move while the span
                // animation runs. The TouchListener turns touch back on.
                fragmentRecyclerView?.run {
                    mTouchable = false
                    stopScroll()
                }
                recyclerAnimator?.startAnimation(
                    object : SpanChangeListener { override fun onComplete() = setGridSpanCount(scanMode) },
                    object : TouchListener { override fun onComplete() { fragmentRecyclerView?.mTouchable = true } }
                )
            }
            // Deferred through delay, so the icon is refreshed after this emission's span work has
            // been started.
            delay {
                refreshScanModeItemIcon(toolbar)
            }
        }
    }

    /**
     * Re-evaluates the scan mode and edit items on every side navigation status change, because
     * both depend on whether the status value is 2.
     */
    private fun observeSideNavigationStatus() {
        val status = baseActivity?.getSideNavigationStatus() ?: return
        status.observe(this) { state ->
            FileLogger.d(TAG, "sideNavigationStatus observe: $state")
            // Uses the base class toolbar field, which initView sets to mToolbar.
            val toolbar = toolbar ?: return@observe
            refreshScanModeItemIcon(toolbar)
            applyEditItem(toolbar, childDisplay)
        }
    }

    /**
     * True only when the host controller reports that select-all is possible. It is false when
     * there is no controller.
     */
    private fun isOperateSelecting(): Boolean {
        return operateController?.canSelectAll() ?: false
    }

    /**
     * Tells the file operate controller whether the preview should be open, then asks the host
     * whether it can handle the selected items. Returns false when there is no host controller.
     */
    private fun dispatchSelectionChanged(
        selectedItems: ArrayList<BaseFileBean>?,
    ): Boolean {
        fileOperateController?.setPreviewOpen(isOperateSelecting())
        return operateController?.canHandleItems(selectedItems) ?: false
    }

    /**
     * 显示无数据布局
     */
    private fun showEmptyView() {
        // The empty state is shown at most once until hasShowEmpty is cleared, so repeated empty
        // emissions do not show it again.
        if (hasShowEmpty) {
            return
        }
        // hasShowEmpty is set only when both the activity and the root view exist, so a later call
        // retries if they were missing.
        if (baseActivity != null && rootView != null) {
            getMFileEmptyController().showEmptyState(baseActivity!!, rootView!!)
            hasShowEmpty = true
            refreshPreview()
        }
        FileLogger.d(TAG, "showEmptyView")
    }

    /**
     * Returns the flag and clears it in one step. It is true on the first call and false on every
     * later call until isFirstLoad is set again.
     */
    private fun consumeFirstLoad(): Boolean {
        val first = isFirstLoad
        isFirstLoad = false
        return first
    }

    fun getSortPopupController(): AlbumSortPopupController {
        return sortPopupController
    }

    fun getItemDecoration(): BaseItemDecoration {
        return itemDecoration
    }

    fun getCurrentToolbar(): COUIToolbar? {
        return mToolbar
    }

    open fun getMenuResId(): Int {
        return R.menu.album_menu
    }

    fun getOperateController(): FilePreviewMenuListener? {
        return operateController
    }

    /**
     * The current sort index gets a direction icon and every other index gets the default icon.
     * For example, with sort mode 2 ascending, index 2 gets ic_order_desc and index 0 gets
     * ic_order_default.
     */
    fun getSortIconRes(index: Int): Int {
        val defaultRes = com.velvatra.common.R.drawable.ic_order_default
        return if (index == sortPopupController.getSortMode()) {
            if (sortPopupController.isAscending()) com.velvatra.common.R.drawable.ic_order_desc
            else com.velvatra.common.R.drawable.ic_order_asc
        } else {
            defaultRes
        }
    }

    fun getListAnimator(): SortAnimationHelper? {
        return listAnimator
    }

    fun getAlbumAdapter(): AlbumAdapter? {
        return adapter
    }

    fun getFileOperateController(): NormalFileOperateController? {
        return fileOperateController
    }

    fun getGridLayoutManager(): FileGridLayoutManager? {
        return layoutManager
    }

    fun setFileOperateController(controller: NormalFileOperateController?) {
        fileOperateController = controller
    }

    /**
     * Runs after initView. The grid layout manager starts with one span; the real span count is
     * set later by setGridSpanCount when the scan mode emits.
     */
    override fun initData(savedInstanceState: Bundle?) {
        fragmentRecyclerView?.let { recyclerView ->
            recyclerView.addItemDecoration(itemDecoration)
            layoutManager = FileGridLayoutManager(context, 1).apply {
                // Worked case: with spanCount 4, a type-104 item takes all 4 columns and every
                // other item takes 1 column.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val type = getAlbumAdapter()?.getItemViewType(position)
                        // 104 类型的条目占满整行
                        return if (type == 104) spanCount else 1
                    }
                }
            }

            recyclerView.isNestedScrollingEnabled = true
            recyclerView.clipToPadding = false
            recyclerView.layoutManager = layoutManager!!
            recyclerView.itemAnimator = listAnimator?.sortAnimator
            adapter?.let { recyclerView.adapter = it }
            // Posted on the toolbar so the app bar has been laid out before the top padding is
            // computed from its height.
            mToolbar?.post {
                applyRecyclerPadding(recyclerView)
            }
        }

        // Loads at once when the arguments asked for it; otherwise the host triggers
        // onResumeLoadData later.
        if (loadData) {
            onResumeLoadData()
        }
        TouchShareSupplier.attachFragment(this, fileOperateController)
    }

    /**
     * Sets the top padding to the app bar's total height so the list starts below it. It keeps any
     * existing bottom padding and falls back to the fixed dimension when that padding is 0.
     */
    private fun applyRecyclerPadding(recycler: FileManagerRecyclerView) {
        if (!isAdded) {
            return
        }
        val realRecyclerBottom = if (recycler.paddingBottom == 0)
            MyApplication.getAppContext().resources
                .getDimensionPixelSize(com.velvatra.common.R.dimen.ftp_text_margin_bottom)
        else
            recycler.paddingBottom

        recycler.run {
            setPadding(
                paddingLeft,
                ViewUtils2.getAppBarTotalHeight(appBarLayout, 0),
                paddingRight,
                realRecyclerBottom
            )
        }
        // Posting the same scan mode value again re-runs the scan mode observer, which reapplies
        // the span count and icon now that the padding is set.
        fragmentViewModel?.scanModeLiveData?.value = fragmentViewModel?.scanModeLiveData?.value
    }

    /**
     * The saved bundle becomes the arguments, which setTitle, setEditable and onResumeLoadData
     * later read or write.
     */
    override fun onRestoreState(bundle: Bundle?) {
        arguments = bundle
    }

    override fun createSelectionHandler(
        recentOperateBridge: ActivityHook.ActivityInfoProvider
    ): ActivityHook.SelectionListener? {
        return fileOperateController?.listener
    }

    override fun setToolbar2(toolbar: COUIToolbar) {
        mToolbar = toolbar
    }

    /**
     * Fills the sort submenu each time the overflow popup opens. The popup is kept in overflowMenu
     * and the sort controller is initialised. The sort entry is found by its title text, and each
     * of its sub items is checked and given an icon from the current sort mode.
     */
    fun initSortMenu() {
        FileLogger.d(TAG, "initSortMenu")
        mToolbar?.run {
            menuView?.run {
                setUseBackgroundBlur(true)
                setOverflowMenuListener { popup ->

                    FileLogger.d(TAG, "setOverflowMenuListener")
                    overflowMenu = popup
                    baseActivity?.let { activity ->
                        sortPopupController.initPopup(activity, getContentPreference())
                    }
                    val itemSum: List<ListItem> =
                        popup.itemList

                    val sortMenuKeyIndex = itemSum.indexOfFirst {
                        it.title == MyApplication.getAppContext()
                            .getString(com.velvatra.common.R.string.menu_file_list_sort)
                    }
                    val subItems = itemSum[sortMenuKeyIndex].subItems
                    subItems.forEachIndexed { index, item ->
                        val iconRes = getSortIconRes(index)
                        // Only the sub item at the current sort index is checked; for example,
                        // sort mode 1 checks the second item.
                        item.isChecked = index == sortPopupController.getSortMode()
                        item.iconRes = iconRes
                    }
                }
            }
        }
    }

    /**
     * Scan mode 1 gets the palace view description with the grid icon, and any other value gets
     * the list view description with the list icon. By default the icon change is not animated.
     */
    internal fun refreshScanModeItemIcon(toolbar: COUIToolbar, needSkipAnimation: Boolean = true) {
        val item = toolbar.menu.findItem(R.id.actionbar_scan_mode) ?: return
        val description: String
        val iconRes: Int
        if (fragmentViewModel?.scanModeLiveData?.value == 1) {
            description = MyApplication.getAppContext().getString(com.velvatra.common.R.string.palace_view)
            iconRes = com.velvatra.common.R.drawable.color_tool_menu_ic_mode_grid
        } else {
            description = MyApplication.getAppContext().getString(com.velvatra.common.R.string.list_view)
            iconRes = com.velvatra.common.R.drawable.color_tool_menu_ic_mode_list
        }
        item.contentDescription = description
        setScanModeItemStyle(item, description, needSkipAnimation, iconRes)
    }

    private fun setScanModeItemStyle(item: MenuItem, title: String, needSkipAnimation: Boolean, iconRes: Int) {
        // With side navigation status 2, a non-empty file list and child display, the item drops
        // its icon and moves into the overflow with a text title. Otherwise it shows as an
        // always-visible icon with no title.
        if (baseActivity?.getSideNavigationStatus()?.value == 2
            && fragmentViewModel?.selectionState?.value?.fileList?.isNotEmpty() == true
            && childDisplay
        ) {
            item.icon = null
            item.title = title
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            return
        }
        item.title = null
        if (needSkipAnimation) {
            item.setIcon(iconRes)
        } else {
            AnimationUtils2.animateIconChange(item, iconRes, baseActivity)
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
    }

    /**
     * The edit item shows as an always-visible icon only when the side navigation status is 2,
     * scan mode is 1, the file list is empty and the fragment is a child display. In every other
     * case it has no icon and stays in the overflow.
     */
    private fun applyEditItem(toolbar: COUIToolbar, isChildDisplay: Boolean) {
        val item = toolbar.menu.findItem(R.id.actionbar_edit) ?: return
        if (baseActivity?.getSideNavigationStatus()?.value == 2
            && fragmentViewModel?.scanModeLiveData?.value == 1
            && fragmentViewModel?.selectionState?.value?.fileList?.isEmpty() == true
            && isChildDisplay
        ) {
            item.setIcon(com.velvatra.common.R.drawable.color_tool_menu_ic_edit)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
            return
        }
        item.icon = null
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
    }

    private fun setSettingItemVisible(toolbar: COUIToolbar, visible: Boolean) {
        toolbar.menu.findItem(R.id.action_setting)?.isVisible = visible
    }

    /**
     * Returns hasShowEmpty, so it is true only while the empty state is marked as shown.
     */
    override fun isDataLoaded(): Boolean {
        return hasShowEmpty
    }

    /**
     * Feeds the drag position to the scroll helper and returns whether it scrolled because the
     * drag is near an edge. Returns false when there is no helper.
     */
    override fun handleDragEvent(event: DragEvent): Boolean {
        dragHelper?.onDragEvent(event)
        return dragHelper?.scrollIfInEdge() ?: false
    }

    override fun saveState() {
        dragHelper?.resetDragY()
    }

    /**
     * Animates only when a layout animator exists and the sort helper reports a changed sort. In
     * that case the new data is set from the span listener during the animation, and touch is
     * restored in the touch listener. Otherwise the data is set directly.
     */
    fun setDataWithAnimation(uiModel: FileListModel) {
        val files = uiModel.fileList as ArrayList<MediaStoreFileWrapper>
        val needAnimation = listAnimator?.hasSortChanged() ?: false
        FileLogger.d(TAG, "list setData animate $needAnimation")
        if (recyclerAnimator != null && needAnimation) {
            fragmentRecyclerView?.run {
                mTouchable = false
                stopScroll()
            }
            recyclerAnimator?.runLayoutAnimation(object : SpanChangeListener {
                override fun onComplete() {
                    getAlbumAdapter()?.setData(files, uiModel.selectedList)
                }
            }, object : TouchListener {
                override fun onComplete() {
                    fragmentRecyclerView?.mTouchable = true
                }
            })
        } else {
            adapter?.setData(files, uiModel.selectedList)
        }
    }

    /**
     * Outside list model 2, it refreshes the category file, the empty view, the toolbar icons and
     * the adapter data, animating only in scan mode 1. In list model 2, it updates the selection
     * toolbar and the adapter, then reports the selection to the host.
     */
    open fun updateUiState(categoryAudioUiModel: FileListModel, viewModule: AlbumFragmentViewModel) {
        FileLogger.d(
            TAG,
            "AlbumFragment mUiState =" + categoryAudioUiModel.fileList.size + "," + categoryAudioUiModel.selectedList.size +
                "," + categoryAudioUiModel.fileList.size + "," + categoryAudioUiModel.stateModel
        )
        if (categoryAudioUiModel.stateModel.listModel.value != 2) {
            setCategoryFile(fragmentViewModel?.currentFileLiveData?.value, fragmentViewModel?.currentFileLiveData)
            // An empty list shows the empty state. A non-empty one clears hasShowEmpty and hides
            // the view, so a later empty list can show it again.
            if (categoryAudioUiModel.fileList.isEmpty()) {
                showEmptyView()
            } else {
                hasShowEmpty = false
                getMFileEmptyController().hideFileEmptyView()
            }
            mToolbar?.let {
                refreshScanModeItemIcon(it)
                updateEditVisibility(it)
            }
            // Data is handed over only when the list is an ArrayList, which is the type the
            // adapter's setData takes.
            if (categoryAudioUiModel.fileList is ArrayList<*>) {
                if (viewModule.scanModeLiveData.value != 1) {
                    adapter?.setData(
                        categoryAudioUiModel.fileList as ArrayList<MediaStoreFileWrapper>,
                        categoryAudioUiModel.selectedList
                    )
                } else {
                    setDataWithAnimation(categoryAudioUiModel)
                }
            }
        } else {
            mToolbar?.let { refreshSelectToolbar(it) }
            if (categoryAudioUiModel.fileList is ArrayList<*>) {
                adapter?.setData(
                    categoryAudioUiModel.fileList as ArrayList<MediaStoreFileWrapper>,
                    categoryAudioUiModel.selectedList
                )
                dispatchSelectionChanged(fragmentViewModel?.getSelectedItems())
            }
        }
    }

    /**
     * Recomputes the grid for the width left beside the side navigation and animates it. Returns
     * false in scan mode 1 or when there is no layout helper, and true while an animation is
     * running, so a second toggle is ignored.
     */
    override fun toggleSearchMode(isOpen: Boolean): Boolean {
        if (fragmentViewModel?.scanModeLiveData?.value == 1) return false
        initSideNavigationController()

        val helper = layoutHelper ?: return false
        if (helper.isDoingAnimation()) {
            return true
        }

        val screenWidth = ViewUtils2.getScreenSize(activity).x
        val navigationWidth =
            baseActivity?.sideNavigationBar?.drawerViewWidth ?: 0

        // For example, a 2000 px screen with a 600 px drawer gives 1400 px when opening and 2000
        // px when closing. That width, converted to dp, picks the capped column count.
        val spaceWidth = if (isOpen) screenWidth - navigationWidth else screenWidth
        val finalWidth = DisplayUtils.pxToDp(MyApplication.getAppContext(), spaceWidth)
        val spanCount = GridConfig.findMatchingColumnsCapped(finalWidth, false)
        val itemSpace = MyApplication.getAppContext().resources
            .getDimensionPixelSize(com.velvatra.common.R.dimen.weixin_grid_vertical_spacing)
        val finalItemWidth = ViewUtils2.getGridItemWidth(
            requireActivity(),
            itemSpace, spanCount,
            0, spaceWidth
        )
        // The adapter gets the new item width before the open or close animation starts.
        adapter?.updateGridSize(finalItemWidth)
        layoutHelper?.doOpenOrCloseAnim(isOpen, screenWidth, navigationWidth, 2)
        return true
    }

    /**
     * Returns true when the host controller consumed the file. onItemClick opens the file itself
     * only when this returns false.
     */
    fun setCategoryFile(file: BaseFileBean?, fileLiveData: MutableLiveData<BaseFileBean>?): Boolean {
        return operateController?.onMenuActionSelected(file, fileLiveData) ?: false
    }

    /**
     * Outside the initial state, it only tags the toolbar. The tag makes a later normal-mode swap
     * pass true as the third argument to changeActionModeAnim.
     */
    open fun startObserveTooltip(
        viewModule: AlbumFragmentViewModel,
        listModel: Int
    ) {
        if (!viewModule.stateHolder.isInitState) {
            mToolbar?.setTag(com.velvatra.common.R.id.toolbar_animation_id, true)
            return
        }
        FileLogger.d(TAG, "startObserve: mListModel=$listModel")
        when (listModel) {
            // List model 2 resets and updates the host navigation and switches the adapter to
            // choice mode. It then reports the selection, pads the list above the navigation tool,
            // and swaps in the edit toolbar during the action mode animation.
            2 -> {
                if (baseActivity is NavigationInterface) {
                    (baseActivity as NavigationInterface).reset()
                    fragmentViewModel?.updateNavigation(baseActivity as NavigationInterface)
                }

                adapter?.run {
                    switchChoiceMode(true)
                }
                dispatchSelectionChanged(fragmentViewModel?.getSelectedItems())
                // A fixed bottom padding is set first. getListBottomPadding is then called with
                // this view and the navigation tool, and its result becomes the final bottom
                // padding and the fast scroller margin.
                fragmentRecyclerView?.run {
                    setPadding(
                        paddingLeft,
                        paddingTop,
                        paddingRight,
                        MyApplication.getAppContext().resources
                            .getDimensionPixelSize(com.velvatra.common.R.dimen.empty_content_img_width)
                    )
                    val paddingBottom = ViewUtils2.getListBottomPadding(
                        this,
                        baseActivity?.findViewById<View>(R.id.navigation_tool)
                    )
                    setPadding(
                        paddingLeft,
                        paddingTop,
                        paddingRight,
                        paddingBottom
                    )
                    fastScroller?.trackMarginBottom = paddingBottom
                }
                mToolbar?.let { toolbar ->
                    changeActionModeAnim(toolbar, Runnable {
                        setupEditToolbar(toolbar)
                        refreshSelectToolbar(toolbar)
                    })
                    toolbar.setTag(com.velvatra.common.R.id.toolbar_animation_id, true)
                }
            }

            else -> {
                // Any other list model returns to browsing. It passes the current file to the
                // host, rebuilds the normal toolbar inside the action mode animation, and then
                // restores the padding as described below.
                setCategoryFile(fragmentViewModel?.currentFileLiveData?.value, fragmentViewModel?.currentFileLiveData)
                mToolbar?.let { toolbar ->
                    changeActionModeAnim(
                        toolbar,
                        {
                            setupNormalToolbar(toolbar)
                            refreshScanModeItemIcon(toolbar)
                        },
                        toolbar.getTag(com.velvatra.common.R.id.toolbar_animation_id) == true
                    )
                    toolbar.setTag(com.velvatra.common.R.id.toolbar_animation_id, true)
                }
                if (baseActivity is NavigationInterface) {
                    // A NavigationInterface host (the main screen too) has the padding reset before
                    // the navigation is refreshed.
                    resetRecyclerPadding()
                    (baseActivity as NavigationInterface).refresh()
                } else if (baseActivity is NavigationInterfaceForMain) {
                    (baseActivity as NavigationInterfaceForMain).runAfterNavigation {
                        // Any other main screen's padding reset waits until navigation has finished.
                        resetRecyclerPadding()
                    }
                }
            }
        }
    }

    /**
     * Only in scan mode 1, which is also the default when unset, is the whole adapter rebound.
     */
    override fun dismissDialogs() {
        val scanMode = fragmentViewModel?.scanModeLiveData?.value ?: 1
        if (scanMode == 1) {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The column count comes from GridConfig for the activity and mode. The layout manager, the
     * decoration and the adapter all get the same value, so spacing matches the columns.
     */
    open fun setGridSpanCount(gridMode: Int) {
        val spanCount = GridConfig.getColumnCount(activity, gridMode, 2)
        layoutManager?.spanCount = spanCount
        getItemDecoration().setSpanCount(spanCount)
        adapter?.run {
            setLayoutType(gridMode)
            notifyDataSetChanged()
        }
    }

    override fun isSelectionMode(): Boolean {
        return fragmentViewModel?.isSelectMode() ?: false
    }

    /**
     * Maps each file in the drag list to its item view, using the file's position in the current
     * file list. Files not found or without a bound view holder are skipped. Returns null when
     * there is no file list.
     */
    override fun getFileList(): ArrayList<View>? {
        val files = DragUtils.dragFileList
        val views = ArrayList<View>()
        val fileList = fragmentViewModel?.selectionState?.value?.fileList ?: return null
        val fileSize = fileList.size
        files?.forEach { bean ->
            val currentList = fragmentViewModel?.selectionState?.value?.fileList ?: return null
            val pos = currentList.indexOf(bean)
            if (pos >= 0 && pos < fileSize) {
                fragmentRecyclerView?.findViewHolderForAdapterPosition(pos)?.itemView?.let { views.add(it) }
            }
        }
        return views
    }

    /**
     * The title shows the selected count and the select-all state; for example, 5 selected out of
     * 5 real files counts as select all. Navigation items are enabled only when something is
     * selected and no drag is in progress.
     */
    open fun refreshSelectToolbar(toolbar: COUIToolbar) {
        val checkedCount = fragmentViewModel?.selectionState?.value?.selectedList?.size ?: 0
        val isSelectAll =
            fragmentViewModel?.getRealFileSize() == fragmentViewModel?.selectionState?.value?.selectedList?.size
        ToolbarMenuUtils.updateSelectionTitle(toolbar, checkedCount, isSelectAll)
        (baseActivity as? NavigationInterface)?.let { navigation ->
            val isEnable = fragmentViewModel?.selectionState?.value?.selectedList?.isNotEmpty() == true &&
                !DragUtils.isDragInProgress
            navigation.setNavigateItemAble(
                isEnable,
                FileUtils2.hasFlaggedFile(fragmentViewModel?.getSelectedItems())
            )
        }
    }

    /**
     * Edit is visible only when the current file list is non-empty; a missing state hides it.
     */
    fun updateEditVisibility(toolbar: COUIToolbar) {
        val hasFiles = fragmentViewModel?.selectionState?.value?.fileList?.isNotEmpty() == true
        toolbar.menu.findItem(R.id.actionbar_edit)?.isVisible = hasFiles
    }

    override fun createPermissionEmptyView(view: ViewGroup?) {
        super.createPermissionEmptyView(view)
        super.updatePermissionEmptyMarginTop()
    }

    /**
     * Rebinds each file from the drag list that is in the current file list, so those items
     * redraw. Does nothing without a file list or a drag list.
     */
    override fun refreshToolbar() {
        val files = DragUtils.dragFileList
        val fileList = fragmentViewModel?.selectionState?.value?.fileList ?: return
        val fileSize = fileList.size
        val currentList = fragmentViewModel?.selectionState?.value?.fileList
        if (currentList != null && files != null) {
            files.forEach { bean ->
                val pos = currentList.indexOf(bean)
                if (pos >= 0 && pos < fileSize) {
                    adapter?.notifyItemChanged(pos)
                }
            }
        }
    }

    /**
     * Also written into the arguments, so a restored bundle and initArgument see the same value.
     */
    override fun setEditable(isChildDisplay: Boolean) {
        childDisplay = isChildDisplay
        arguments?.putBoolean("childdisplay", childDisplay)
        mToolbar?.let {
            setSettingItemVisible(it, !childDisplay)
            applyEditItem(it, childDisplay)
            refreshScanModeItemIcon(it)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.album_fragment
    }

    override fun getPermissionEmptyViewStubId(): Int {
        return R.id.common_permission_empty
    }

    /**
     * Forwards the chosen paths to the file operate controller, dropping any entries that are not
     * strings. Operation types 5 and 10 keep the current selection mode; every other type sets
     * mode 1.
     */
    override fun updateItems(operationType: Int, files: List<*>?) {
        activity?.let {
            fileOperateController?.onSelectPathReturn(it, operationType, files?.filterIsInstance<String>())
        }
        if (operationType != 5 && operationType != 10) {
            fragmentViewModel?.setSelectionMode(1)
        }
    }

    /**
     * Copies the arguments into fields; pathArgs later drives the loader query. Does nothing when
     * there are no arguments.
     */
    fun initArgument() {
        val bundle = arguments ?: return
        val categoryPath = bundle.getString("images_relative_path")
        val coverPath = bundle.getString("image_cover_path")
        pathArgs.put("images_relative_path", categoryPath)
        pathArgs.put("image_cover_path", coverPath)
        title = bundle.getString("TITLE")
        loadData = bundle.getBoolean("loaddata", false)
        childDisplay = bundle.getBoolean("childdisplay", false)
    }

    /**
     * mToolbar is looked up only when the host's menu is not enabled. The recycler view must exist
     * here, since the layout animator is built over it.
     */
    override fun initView(view: View) {
        rootView = view.findViewById(R.id.coordinator_layout)
        fastScroller = view.findViewById(R.id.fastScroller)
        fragmentRecyclerView = view.findViewById(R.id.recycler_view)

        appBarLayout =
            view.findViewById(com.velvatra.common.R.id.appbar_layout)

        if (operateController?.isMenuEnabled() != true) {
            mToolbar = view.findViewById(com.velvatra.common.R.id.toolbar)
        }
        toolbar = mToolbar

        recyclerAnimator = RecyclerLayoutAnimator(fragmentRecyclerView!!)
        listAnimator =
            SortAnimationHelper(getContentPreference())
        dragHelper = DragScrollHelper(fragmentRecyclerView)
        initToolbar()
    }

    override fun onViewReady() {
        fragmentRecyclerView?.resetScrollPosition()
    }

    /**
     * Runs on the main thread in the activity's lifecycle scope. It enables navigation items only
     * when something is selected and no drag is in progress.
     */
    override fun refreshMenu() {
        activity?.lifecycle?.coroutineScope?.launch(Dispatchers.Main) {
            val selectedItems = fragmentViewModel?.getSelectedItems()
            val selectedSize = selectedItems?.size ?: 0
            (baseActivity as? NavigationInterface)?.setNavigateItemAble(
                selectedSize > 0 && !DragUtils.isDragInProgress,
                FileUtils2.hasFlaggedFile(selectedItems)
            )
        }
    }

    /**
     * Builds the file operate controller here, before any view exists. The view model is made both
     * its interceptor and the target of its result listener, so operation results reach the view
     * model.
     */
    override fun createViewModel(): AlbumFragmentViewModel {
        val viewModel = ViewModelProvider(this).get(AlbumFragmentViewModel::class.java)
        val controller = NormalFileOperateController(lifecycle, 1, viewModel, 9)
        controller.setResultListener(FileOperatorListenerImpl(viewModel))
        controller.setInterceptor(viewModel)
        fileOperateController = controller
        return viewModel
    }

    open fun createAdapter(activity: FragmentActivity): AlbumAdapter {
        return AlbumAdapter(activity, lifecycle)
    }

    override fun collapseAll() {
        if (isSelectionMode()) {
            fragmentViewModel?.setSelectionMode(1)
        }
    }

    /**
     * Each load clears hasShowEmpty and restarts the loader with pathArgs. If the arguments ask
     * for a toolbar reset, the action bar is set to mToolbar again and the flag is cleared so the
     * reset happens only once.
     */
    override fun onResumeLoadData() {
        // fragment not attached
        if (!isAdded) {
            return
        }
        hasShowEmpty = false
        fragmentViewModel?.initLoader(LoaderViewModel.getLoaderController(this), pathArgs)
        val bundle = arguments ?: return
        val resetToolbar = bundle.getBoolean("reset_toolbar", false)
        if (resetToolbar) {
            baseActivity?.run {
                setSupportActionBar(mToolbar)
                baseActivity?.supportActionBar?.run {
                    setDisplayHomeAsUpEnabled(true)
                    setHomeAsUpIndicator(com.support.appcompat.R.drawable.coui_back_arrow)
                }
            }
            bundle.putBoolean("reset_toolbar", false)
        }
    }

    /**
     * Observing is posted to the recycler view so the observers register after the view is
     * attached. Nothing happens when there is no activity.
     */
    override fun startObserve() {
        //fragment not attached
        if (baseActivity == null) {
            return
        }
        fragmentRecyclerView?.post { observeViewModel() }
    }

    /**
     * Also initialises the sort popup and menu, and resets isFirstLoad so the next scan mode
     * emission skips animation. Then it reapplies the scan mode, setting and edit items.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(getMenuResId(), menu)
        baseActivity?.let {
            sortPopupController.initPopup(it, getContentPreference())
        }
        initSortMenu()
        mToolbar?.let {
            isFirstLoad = true
            refreshScanModeItemIcon(it)
            setSettingItemVisible(it, !childDisplay)
            applyEditItem(it, childDisplay)
        }
    }

    /**
     * Clicks that come too fast are ignored. Returns true for every handled item and false
     * otherwise.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        if (FileManagerUtils.isClickTooFastAt(101)) {
            return false
        }
        when (item.itemId) {
            // Inside AlbumActivity, home finishes the activity; in any other host, the injected
            // callbacks finish with code 1.
            android.R.id.home -> {
                if (baseActivity is AlbumActivity) {
                    baseActivity?.finish()
                } else {
                    baseActivity?.let { activity ->
                        Injector.injectFactory<ActivityCallbacks>()?.finishWithCode(1, activity)
                    }
                }
            }
            R.id.actionbar_search -> {
                // 全局搜索
                Injector.injectFactory<GlobalSearchLauncher>()?.startGlobalSearch(activity, 1, null, null)
                StatisticsUtils.reportPageExposure(activity, "", "search", "category_image")
                OptimizeStatisticsUtil.reportPageSearch("image")
            }
            R.id.actionbar_edit -> {
                fragmentViewModel?.setSelectionMode(2)
                OptimizeStatisticsUtil.reportPageEdit("image")
            }
            R.id.actionbar_scan_mode -> baseActivity?.let { fragmentViewModel?.togglePicSwitch(it) }
            R.id.action_setting -> {
                // settings
                Injector.injectFactory<ToolbarListener>()?.onCreate(activity)
                OptimizeStatisticsUtil.reportPageSetting("image")
                StatisticsUtils.reportPageExposure(activity, "", "setting", "category_image")
            }
            R.id.action_sort -> {
                // sort list
                FileLogger.d(TAG, "action_sort")

                // While the list state is 0, the sort popup is not shown, and the click still
                // counts as handled.
                if (fragmentViewModel?.listLiveData?.value == 0) {
                    FileLogger.d(TAG, "onMenuItemSelected navigation_sort mFileLoadState = STATE_START")
                    return true
                }

                baseActivity?.let { activity ->
                    sortPopupController.show(
                        activity,
                        getContentPreference(),
                        object : SortChangeListener {
                            override fun onSortChanged(orderChanged: Boolean, sortFlag: Int, sortDesc: Boolean) {
                                // Only a changed order reloads the list and reports the click;
                                // dismissing without a change does nothing.
                                if (orderChanged) {
                                    fragmentViewModel?.resetAndReload()
                                    OptimizeStatisticsUtil.reportAlbumSortClick(sortFlag)
                                }
                            }

                            override fun onDismiss() {
                            }
                        }
                    )
                }

                // If the overflow popup was captured, its clicks set the sort mode from the
                // position and mark that sub item checked with its new icon. If no sort entry is
                // found, the click is ignored.
                overflowMenu?.run {
                    setOnItemClickListener { _, _, position, _ ->
                        val itemSum = itemList
                        val sortMenuKeyIndex = itemSum.indexOfFirst {
                            it.title == MyApplication.getAppContext()
                                .getString(com.velvatra.common.R.string.menu_file_list_sort)
                        }
                        if (sortMenuKeyIndex == -1) return@setOnItemClickListener
                        sortPopupController.setSortMode(position)
                        itemSum[sortMenuKeyIndex].subItems[position].iconRes = getSortIconRes(position)
                        itemSum[sortMenuKeyIndex].subItems[position].isChecked = true
                        dismiss()
                    }
                }
            }
            com.velvatra.common.R.id.action_select_all -> fragmentViewModel?.toggleSelectAll()
            // Cancel leaves selection only when the list model is 2.
            com.velvatra.common.R.id.action_select_cancel -> {
                if (fragmentViewModel?.stateHolder?.listModel?.value == 2) {
                    fragmentViewModel?.setSelectionMode(1)
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * Debounced the same way as menu clicks. The file operate controller handles the action and
     * its answer is returned; the result is false when there is no activity or controller.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (FileManagerUtils.isClickTooFastAt(101)) {
            return false
        }
        var result = false
        activity?.let {
            fileOperateController?.onNavigationItemSelected(it, item)?.let { handled -> result = handled }
        }
        return result
    }

    /**
     * Runs before the view exists. The host must be a BaseVMActivity; the arguments are read and
     * the adapter is created with stable ids.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            baseActivity = activity as BaseVMActivity
            initArgument()
            adapter = createAdapter(it)
            adapter!!.setHasStableIds(true)
        }
    }

    /**
     * Rebinds the list, forwards the change to the operate controller and reloads the data, so
     * sizes follow the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fragmentRecyclerView?.adapter?.notifyDataSetChanged()
        fileOperateController?.onConfigurationChanged(newConfig)
        fragmentViewModel?.reloadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        FileLogger.d(TAG, "onDestroy")
        layoutHelper?.destroy()
        layoutHelper = null
    }

    /**
     * Clearing the flag lets onResume show the empty state again if the list is still empty.
     */
    override fun onPause() {
        super.onPause()
        hasShowEmpty = false
    }

    /**
     * Does nothing when the empty state is already marked shown. Otherwise it shows the empty
     * state only if the current file list is known and empty.
     */
    override fun onResume() {
        super.onResume()
        FileLogger.d(TAG, "onResume hasShowEmpty:$hasShowEmpty")
        if (hasShowEmpty) {
            return
        }
        val showEmpty: Boolean? =
            (fragmentViewModel?.selectionState?.value?.fileList?.isEmpty())
        if (showEmpty == true) {
            showEmptyView()
        }
    }

    /**
     * For relevant fold changes, it recomputes the columns in scan mode 2 and shows the empty view
     * again. It re-enters selection mode 2 if that mode is active, and dismissDialogs rebinds the
     * list in scan mode 1.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        if (UIConfigMonitor.isRelevantChange(configList)) {
            val scanMode = fragmentViewModel?.scanModeLiveData?.value ?: 1
            if (scanMode == 2) {
                setGridSpanCount(scanMode)
            }

            if (baseActivity != null) {
                getMFileEmptyController().showEmptyView()
            }
            if (fragmentViewModel?.stateHolder?.listModel?.value == 2) {
                fragmentViewModel?.setSelectionMode(2)
            }
            dismissDialogs()
        }
    }

    override fun pressBack(): Boolean {
        // A pending delete is cancelled first, and that alone consumes back; so does leaving
        // selection mode. Inside AlbumActivity, false is returned so the activity handles back
        // itself. Otherwise the main screen is asked to go back and true is returned.
        if (fragmentViewModel?.cancelDelete() == true || fragmentViewModel?.pressBack() == true) {
            return true
        }
        var handled = true
        if (baseActivity is AlbumActivity) {
            handled = false
        } else {
            baseActivity?.let { activity ->
                Injector.injectFactory<ActivityCallbacks>()?.finishWithCode(1, activity)
            }
        }
        return handled
    }

    /**
     * Also stored in the arguments, so a restored bundle keeps the title.
     */
    fun setTitle(title: String?) {
        this.title = title
        arguments?.putString("TITLE", this.title)
    }

    /**
     * Acts only in list model 1 and when the click is not too fast. The file is found by its
     * selection key, and an unknown key consumes the click. The host controller gets the file
     * first; only when it declines is the file opened on the main thread. Returns false in every
     * other case.
     */
    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        val uiModel = fragmentViewModel?.selectionState?.value ?: return false
        if (uiModel.stateModel.listModel.value == 1 && !FileManagerUtils.isClickTooFastAt(101)) {
            val baseFile = uiModel.keyMap[item.selectionKey] as? BaseFileBean
            FileLogger.d(TAG, "onItemClick baseFile=$baseFile")
            if (baseFile == null) {
                return true
            }
            val activity = activity ?: return false
            if (!setCategoryFile(baseFile, fragmentViewModel?.currentFileLiveData)) {
                val mediaImgIds = ArrayList<Long>()
                lifecycleScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        fileOperateController?.onFileClick(activity, baseFile, e, null)
                    }
                }
            }
        }
        return false
    }

    /**
     * Refuses to start while another drag is in progress. It cancels any previous scanner and
     * needs a child view under the touch point.
     */
    override fun onDragStart(e: MotionEvent): Boolean {
        FileLogger.d(TAG, "onDragStart dragging:" + DragUtils.isDragInProgress)
        if (DragUtils.isDragInProgress) {
            return false
        }
        dragDropScanner?.cancel(true)
        val itemView = fragmentRecyclerView?.findChildViewUnder(e.x, e.y) ?: return false
        var result = true
        // The drag setup is posted. It stops if the item has no adapter position, the activity is
        // gone or there is no selection.
        fragmentRecyclerView?.post {
            if (fragmentRecyclerView?.getChildAdapterPosition(itemView) == -1) {
                FileLogger.e(TAG, "onDragStart position is -1")
                result = false
                return@post
            }
            val fragmentActivity = activity
            if (fragmentActivity == null) {
                result = false
                return@post
            }
            val selectedItems = fragmentViewModel?.getSelectedItems()
            if (selectedItems == null) {
                result = false
                return@post
            }
            val layoutType = fragmentViewModel?.getLayoutType()
            (baseActivity as? NavigationInterface)?.let {
                fragmentViewModel?.updateNavigation(it)
            }
            // The selected items become the shared drag list, which getFileList and refreshToolbar
            // read to find their views and positions.
            DragUtils.setDragFileList(selectedItems)
            val fileList = fragmentViewModel?.selectionState?.value?.fileList
            // Grid drawing is chosen when the layout type is GRID.
            dragDropScanner = FileDragDropScanner(
                fragmentActivity,
                DefaultDragListener(
                    fragmentActivity,
                    itemView,
                    getFragmentCategoryType(),
                    e,
                    layoutType
                ).withItems(fileList, fragmentRecyclerView),
                layoutType,
                layoutType == SelectionTracker.LAYOUT_TYPE.GRID
            )
            val scanner = dragDropScanner
            // The scanner runs only if it accepted the selected items.
            if (scanner != null && scanner.addData(selectedItems)) {
                scanner.execute()
            }
            FileLogger.d(TAG, "onDragStart end")
        }
        return result
    }
}
