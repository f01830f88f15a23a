/*
 * Shows a list of media files for one category, chosen by categoryType, in a RecyclerView backed
 * by CategoryAudioFragmentViewModel. onAttach reads the launch arguments and builds the adapter,
 * createViewModel pairs the view model with a NormalFileOperateController, and initView and
 * initData wire up the toolbar, animators and grid layout manager. Once startObserve posts
 * observeViewModel, LiveData drives the rest: selectionLiveData feeds renderUiState, listModel
 * feeds switchDisplayModeOf to swap between the normal and edit toolbars, the layout mode feeds
 * updateScanMode to change the column count, and phoneSuggestResult feeds the suggestion tips. The
 * flags emptyViewShown, pendingToolbarRefresh, childDisplay and sideNavReady are shared across
 * these callbacks and decide whether a step runs, is animated or is skipped.
 */
package com.oplus.filemanager.category.audiovideo.ui

import app.fold.FoldConfig

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.DragEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.view.menu.ActionMenuItem
import androidx.core.view.doOnLayout
import app.activity.ActivityCallbacks
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.tips.def.COUIDefaultTopTips
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MenuResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.SortPopupController
import com.velvatra.common.dragselection.DefaultDragListener
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.FileDragDropScanner
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PhoneSuggestCloudConfig
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.FileManagerRecyclerView
import data.AudioFileWrapper
import data.MediaFileWrapper
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.oplus.dropdrag.SelectionTracker
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.category.audiovideo.AudioVideoLayouts
import com.oplus.filemanager.category.audiovideo.AudioVideoMenus
import com.oplus.filemanager.category.audiovideo.AudioVideoViewIds
import com.oplus.filemanager.category.audiovideo.adapter.CategoryAudioAdapter
import com.oplus.filemanager.interfaze.touchshare.TouchShareSupplier
import com.oplus.filemanager.suggest.CustomScanManager
import com.oplus.filemanager.suggest.ScanResult
import ads.AdBase
import app.animation.DisplayUtils
import animation.LayoutListener
import app.animation.RecyclerLayoutAnimator
import app.animation.SortAnimationHelper
import app.animation.SpanChangeListener
import app.animation.TouchListener
import app.base.BaseFileBean
import app.base.BaseItemDecoration
import app.base.FileListModel
import app.base.ToolbarSelectionFragment
import com.oplus.filemanager.R.drawable as CuiIcons
import com.oplus.filemanager.R.drawable as CuiDrawables
import app.grid.GridConfig
import app.animation2.FadeSlideItemAnimator
import app.animation2.SideNavigationGridController
import app.loader.BackPressHandler
import app.navigation.NavigationController2
import app.navigation.NavigationItemController
import ui.hooks.ActivityHook
import app.search.GlobalSearchLauncher
import app.ui.toolbar.ToolbarListener
import app.sort.SortChangeListener
import app.sort.SortRecordModeFactory
import app.suggest.PhoneUseSuggestUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

open class CategoryAudioFragment : ToolbarSelectionFragment<CategoryAudioFragmentViewModel>(), BackPressHandler,
    NavigationBarView.OnItemSelectedListener, FilePreviewView {
    /**
     * Created on first use and bound to the fragment lifecycle; showEmptyView, renderUiState and
     * onUIConfigChanged all go through this one instance.
     */
    private val mFileEmptyController: FileEmptyController by lazy {
        FileEmptyController(lifecycle)
    }

    /**
     * Read from the "p_category_count" argument; its only use is hiding the edit menu item when it
     * is not greater than zero, in onCreateOptionsMenu and initToolbar.
     */
    private var categoryCount: Long = 0
    var title: String? = null
    private var loadingController: LoadingController? = null

    /**
     * Answers from the emptyViewShown flag, which showEmptyView sets and renderUiState and onPause
     * clear.
     */
    override fun isSelectionMode(): Boolean {
        return emptyViewShown
    }

    /**
     * onMenuItemSelected opens this popup for sorting, and onUIConfigChanged dismisses it so it is
     * not left anchored to a stale layout.
     */
    val sortPopupController by lazy {
        SortPopupController(lifecycle)
    }
    /**
     * Built lazily from the category type; applyDisplayMode calls setSpanCount on it each time the
     * layout manager's span count changes, so both always use the same column count.
     */
    private val itemDecoration: BaseItemDecoration by lazy {
        GridConfig.createItemDecoration(8, categoryType)
    }
    /**
     * Only created in initView when categoryType is not 4, so for type 4 it stays null and the
     * skipChecker, skipAnimations and clearSkipChecker calls do nothing.
     */
    private var itemAnimator: FadeSlideItemAnimator? = null

    var toolbar13: COUIToolbar? = null
        private set
    var sortEntryView: SortEntryView? = null
        private set

    /**
     * Guards showEmptyView so the empty state is built once per showing; it goes back to false
     * when data arrives and in onPause.
     */
    private var emptyViewShown = false

    var adapter: CategoryAudioAdapter? = null
        private set
    var layoutManager: FileGridLayoutManager? = null
        private set
    private var topTips: COUIDefaultTopTips? = null
    /**
     * Comes from the "loaddata" argument; when true, initData starts loading straight away instead
     * of waiting for a later onResumeLoadData call.
     */
    private var loadDataOnResume: Boolean = false
    /**
     * Filled once by updateAdapterTitleAndData and then reused; updateCategoryTitle does nothing
     * while it is still null or empty.
     */
    private var categoryName: String? = null

    /**
     * Comes from the "childdisplay" argument and is changed by setEditable. When it is false the
     * home-as-up arrow and the setting item are shown; when it is true the edit and scan-mode
     * items may switch style.
     */
    private var childDisplay: Boolean = false
    var fileOperateController: NormalFileOperateController? = null
    var operateListener: FilePreviewMenuListener? = null
        private set
    private var sideNavHelper: SideNavigationGridController? = null
    /**
     * Stays false until the first side navigation status arrives, so that first emission updates
     * only the scan-mode item and every later one also restyles the edit item.
     */
    private var sideNavReady = false

    private var dragController: DragScrollHelper? = null

    /**
     * Holds the latest phone suggestion after the ignore-period filter in observePhoneSuggest;
     * refreshMenu shows the tips when it is non-null and hides them otherwise.
     */
    private var scanResult: ScanResult? = null

    private var uri: Uri? = null
    private var sql: String? = null
    /**
     * A value of -1 means the argument was absent; getTagId maps that case to 2.
     */
    var categoryType = -1
        private set
    /**
     * The sort type passed in by the caller, or -1. When set, onResumeLoadData applies it to the
     * loader, and initView shows it in the sort entry instead of the stored default.
     */
    var tempSortType = -1
        private set
    /**
     * Paired with tempSortType. initView passes tempSortDesc == 0 as the descending flag, so 0
     * means descending and any other value means ascending.
     */
    var tempSortDesc = -1
        private set
    private var needFilter = false
    /**
     * Starts as true and is set back to true by onCreateOptionsMenu; consumePendingRefresh clears
     * it, so the first layout-mode change after the menu is built applies directly instead of
     * running the span animation.
     */
    private var pendingToolbarRefresh = true

    /**
     * Reports the view model's current layout mode, falling back to 1 when there is no view model
     * or no value yet.
     */
    override fun getCurrentPosition(): Int {
        val fragmentViewModel = this.fragmentViewModel
        val layoutMode =
            if (fragmentViewModel != null) fragmentViewModel.getLayoutMode()?.value else null
        return layoutMode ?: 1
    }

    /**
     * Runs the span-change animation in updateScanMode and the sort animation in
     * setListDataAnimated; initView creates it from the recycler view.
     */
    private var animationHelper: RecyclerLayoutAnimator? = null
    /**
     * Only exists for category type 4; it supplies that type's item animator and reports whether
     * the sort order changed.
     */
    private var gridAnimator: SortAnimationHelper? = null

    /**
     * 拖拽选中数据
     */
    override fun onDragStart(e: MotionEvent): Boolean {

        // Logs whether a drag is already running before deciding to start a new one.
        FileLogger.d("CategoryAudioFragment", "onDragStart dragging:${DragUtils.isDragInProgress}")
        // Only one drag runs at a time; a touch that arrives while a drag is in progress is
        // refused.
        if (DragUtils.isDragInProgress) {
            return false
        }

        // Cancels any scanner left over from an earlier drag before a new one is created below.
        dragDropScanner?.cancel(true)

        val recyclerView = fragmentRecyclerView
        // Returns false when the touch point is not over an item view.
        val v = recyclerView?.findChildViewUnder(e.x, e.y) ?: return false

        // The drag data is collected after the item animations have settled
        val isSuccess = Ref.BooleanRef()
        // The flag starts out true, because the block below only runs after this method has
        // returned.
        isSuccess.element = true
        // The flag is read when this method returns, before the posted block has run, so it
        // carries the value set just above.
        fragmentRecyclerView?.post {
            // getChildAdapterPosition gives -1 when the view has no adapter position, for example
            // while it is being removed, and the drag is then abandoned.
            val position = fragmentRecyclerView?.getChildAdapterPosition(v) ?: 0
            if (position == -1) {
                FileLogger.e("CategoryAudioFragment", "onDragStart position is -1")
                isSuccess.element = false
                return@post
            }
            // The adapter position indexes straight into the view model's file list, so the
            // adapter and this list must keep the same order.
            val fileList = fragmentViewModel?.selectionLiveData?.value?.fileList
            val baseFile = fileList?.get(position) as? BaseFileBean
            if (baseFile == null) {
                isSuccess.element = false
                return@post
            }
            val context = activity ?: kotlin.run {
                isSuccess.element = false
                return@post
            }
            // Without selected items there is nothing to drag, and the block stops here.
            val selectedItems = fragmentViewModel?.getSelectedItems() ?: kotlin.run {
                isSuccess.element = false
                return@post
            }

            val layoutType = fragmentViewModel?.getLayoutType()
            // True only for a grid layout whose touched item has wrapperTypeNumValue 16; it is
            // passed on to the scanner.
            val isMultiColumnGridFastScroll =
                layoutType == SelectionTracker.LAYOUT_TYPE.GRID &&
                        baseFile.wrapperTypeNumValue == 16
            //生成拖拽视图
            if (layoutType == SelectionTracker.LAYOUT_TYPE.LIST) {
                v.findViewById<ImageView>(IdResources.file_list_item_icon).drawable
            } else {
                v.findViewById<ImageView>(IdResources.file_grid_item_icon).drawable
            }
            // Publishes the selection globally; refreshToolbar and getFileList later read
            // DragUtils.dragFileList to find the dragged items.
            DragUtils.setDragFileList(selectedItems)

            (baseActivity as? NavigationItemController)?.let {
                // Refreshes the host's bottom navigation so it matches the selection being
                // dragged.
                fragmentViewModel?.updateNavigation(it)
            }
            // The listener gets the touched view, the event and the tag id from getTagId, plus the
            // whole list and recycler view, so it can build the drag shadow.
            val listener = DefaultDragListener(
                context, v,
                getTagId(), e, layoutType
            )
                .withItems(fragmentViewModel?.selectionLiveData?.value?.fileList, fragmentRecyclerView)

            // Stored in the field so the next onDragStart can cancel it.
            dragDropScanner = FileDragDropScanner(
                context,
                listener,
                layoutType,
                isMultiColumnGridFastScroll
            )
            val scanner = dragDropScanner
            // The scan only runs if the scanner accepts the selected items.
            if (scanner != null && scanner.addData(selectedItems)) {
                scanner.execute()
            }
            isSuccess.element = true
            FileLogger.d("CategoryAudioFragment", "onDragStart end")
        }

        return isSuccess.element
    }


    /**
     * 处理拖拽事件
     */
    override fun handleDragEvent(event: DragEvent): Boolean {
        // Passes every drag event to the scroll helper, then asks it to scroll when the pointer
        // sits near an edge; without a helper the event is not consumed.
        dragController?.onDragEvent(event)
        return dragController?.scrollIfInEdge() ?: false
    }

    override fun hideLoading() {

    }

    override fun collapseAll() {

    }

    override fun showLoading() {
    }

    /** Reloads the list, as the preview container asks after files changed. */
    override fun refreshData() {
        onResumeLoadData()
    }

    /**
     * The preview container talks to the file operate controller, which stays null until
     * createViewModel has run.
     */
    override fun getPreviewAdapter(): ActivityHook? = fileOperateController

    /**
     * In layout mode 1 the whole adapter is rebound so items redraw; the sort entry margins are
     * always reapplied. onUIConfigChanged calls this after a relevant configuration change.
     */
    override fun dismissDialogs() {
        val scanMode = fragmentViewModel?.getLayoutMode()?.value ?: 1
        if (scanMode == 1) {
            adapter?.notifyDataSetChanged()
        }
        sortEntryView?.applyMargins()
    }

    /**
     * Applies each selectionLiveData state to the views. It sets the count and the empty or filled
     * state first, then takes one of two paths: in list model 2 it updates the edit toolbar and
     * the selection, and in any other model it restyles the normal menu items and refreshes the ad
     * data.
     */
    fun renderUiState(uiState: FileListModel, viewModel: CategoryAudioFragmentViewModel) {
        FileLogger.d(
            "CategoryAudioFragment",
            "CategoryAudioFragment mUiState =" + uiState.fileList.size
                    + "," + uiState.selectedList.size
                    + "," + uiState.keyWord + "," + uiState.modelState
        )
        // The count comes from getRealFileSize, not from fileList.size, so the two can differ.
        sortEntryView?.setCountText(viewModel.getRealFileSize())
        // An empty list shows the empty state and hides the sort bar; a non-empty list clears the
        // flag, so a later empty list can show the empty state again.
        if (uiState.fileList.isEmpty()) {
            showEmptyView()
            sortEntryView?.visibility = View.GONE
        } else {
            emptyViewShown = false
            mFileEmptyController.hideFileEmptyView()
            sortEntryView?.visibility = View.VISIBLE
        }
        val listState = uiState.modelState.listModel.value
        // List model 2 is the model the edit action sets through setSelectionMode(2).
        if (listState != null && listState == 2) {
            toolbar13?.let {
                // Updates the selected-count title, for example three of three with the
                // all-selected state, and the navigation items.
                updateToolbarSelection(it)
            }

            // The cast is safe, so a list that is not an ArrayList of media wrappers leaves the
            // adapter untouched.
            val fileList = uiState.fileList as? ArrayList<MediaFileWrapper>
            if (fileList != null) {
                val scanStatus = viewModel.getLayoutMode().value
                // Category 4 in layout mode 1 goes through setListDataAnimated with update false,
                // so a sort change animates and the ad data is left alone while selecting.
                if (scanStatus != null && scanStatus == 1 && categoryType == 4) {
                    setListDataAnimated(uiState, false)
                } else {
                    adapter?.setData(
                        fileList,
                        uiState.selectedList
                    )
                }
                (baseActivity as? CategoryAudioActivity)?.audioAd
                    ?.refreshIfListChanged()
                val fragmentViewModel = this.fragmentViewModel
                // Sends the selected items to the preview listener, or the whole list if there is
                // no view model.
                notifySelectionChanged(if (fragmentViewModel != null) fragmentViewModel.getSelectedItems() else fileList)
            }
        } else {
            // Outside selection mode, offers the current extra value to the preview listener
            // again.
            updateFileGridLabel(
                fragmentViewModel?.extraLiveData?.value,
                fragmentViewModel?.extraLiveData
            )
            toolbar13?.let {
                updateScanModeItem(it)
                updateEditMenuVisibility(it)
                updateEditMenuItem(it, childDisplay)
            }
            // The home-as-up arrow is shown only when the fragment is not in child display.
            baseActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(
                !childDisplay
            )
            val fileList = uiState.fileList as? ArrayList<MediaFileWrapper>
            if (fileList != null) {
                val scanStatus = viewModel.getLayoutMode().value
                if (scanStatus != null && scanStatus == 1 && categoryType == 4) {
                    setListDataAnimated(uiState, true)
                } else {
                    adapter?.let {
                        it.setData(
                            fileList,
                            uiState.selectedList
                        )
                        // This unchecked cast views the same list as audio wrappers for the ad
                        // requests in updateAdapterTitleAndData.
                        val audioList = uiState.fileList as ArrayList<AudioFileWrapper>
                        updateAdapterTitleAndData(audioList)
                    }
                }
            }
        }
    }

    /**
     * Builds the permission empty view first, then adjusts its top margin.
     */
    override fun createPermissionEmptyView(root: ViewGroup?) {
        super.createPermissionEmptyView(root)
        super.updatePermissionEmptyMarginTop()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A hard cast, so the host must be a BaseVMActivity; any other host, or no host, makes
        // this line throw.
        baseActivity = activity as BaseVMActivity
        val activity = baseActivity ?: return
        val arguments = arguments ?: return
        loadDataOnResume = arguments.getBoolean("loaddata", false)
        childDisplay = arguments.getBoolean("childdisplay", false)
        categoryCount =
            arguments.getLong("p_category_count", 0)
        // -1 means no title resource was passed, and title then stays null.
        val titleResId = arguments.getInt("TITLE_RES_ID", -1)
        if (titleResId != -1) {
            title = getString(titleResId)
        }
        val strUri = arguments.getString("URI")
        sql = arguments.getString("SQL")
        categoryType = arguments.getInt("CATEGORY_TYPE", -1)
        tempSortType = arguments.getInt("TEMP_SORT_TYPE", -1)
        needFilter = arguments.getBoolean("IS_NEED_FILTER")
        uri = Uri.parse(strUri)
        // The adapter is built here so it already exists when initView and initData attach it;
        // createAdapter can be overridden.
        adapter = createAdapter(activity)
        (adapter)?.setHasStableIds(true)
        tempSortDesc = arguments.getInt("TEMP_SORT_DESC", -1)
    }

    /**
     * Runs on the host's lifecycle scope on the main thread. Navigation items are enabled only
     * when at least one item is selected and no drag is running; the second argument says whether
     * the selection holds a flagged file.
     */
    override fun saveState() {
        activity?.let { hostActivity ->
            hostActivity.lifecycle.coroutineScope.launch(Dispatchers.Main) {
                val list = fragmentViewModel?.getSelectedItems()
                val size = list?.size ?: 0
                (baseActivity as? NavigationItemController)?.setNavigateItemAble(
                    size > 0 && !DragUtils.isDragInProgress,
                    FileUtils2.hasFlaggedFile(list)
                )
            }
        }
    }

    /**
     * The menu items are only adjusted when toolbar13 exists. Setting pendingToolbarRefresh here
     * makes the next layout-mode change apply without animation.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(getMenuResId(), menu)
        toolbar13?.let {
            pendingToolbarRefresh = true
            updateScanModeItem(it)
            updateSettingMenuItem(it, !childDisplay)
            val editItem = menu.findItem(AudioVideoViewIds.actionbar_edit)
            editItem?.let { item ->
                item.isVisible = categoryCount > 0
            }
        }
    }

    override fun onResume() {
        super.onResume()

        FileLogger.d("CategoryAudioFragment", "onResume hasShowEmpty:$emptyViewShown")

        // If the empty view is already showing there is nothing more to check.
        if (emptyViewShown) {
            return
        }

        // Returns when no state has loaded yet; a loaded empty list shows the empty state.
        val audioFileWrapperList =
            fragmentViewModel?.selectionLiveData?.value?.fileList ?: return
        if (audioFileWrapperList.isEmpty()) {
            showEmptyView()
        }
    }

    override fun onResumeLoadData() {
        // Loading only starts while the fragment is attached.
        if (!isAdded) return
        if ((activity?.isFinishing == true)) {
            // A finishing activity gets a zero count and no new load.
            sortEntryView?.setCountText(0)
            return
        }
        // Passes the uri, selection and category from onAttach to the view model, together with
        // the loader controller for this fragment.
        fragmentViewModel?.initialize(
            LoaderViewModel.getLoaderController(this), uri, sql,
            categoryType, needFilter
        )
        // A caller-supplied sort, from the TEMP_SORT arguments, replaces the stored order on the
        // loader.
        if (tempSortType != -1) {
            (getCurrentViewModel() as CategoryAudioFragmentViewModel?)
                ?.updateLoaderItem(tempSortType, tempSortDesc)
        }
        val arguments = arguments ?: return
        // A one-shot request: the flag is cleared in the arguments after the toolbar is installed
        // again, so later loads do not repeat it.
        if (arguments.getBoolean("reset_toolbar", false)) {
            baseActivity?.let { activity ->
                activity.setSupportActionBar(toolbar13)
                baseActivity?.supportActionBar?.apply {
                    setDisplayHomeAsUpEnabled(!childDisplay)
                    setHomeAsUpIndicator(CuiDrawables.coui_back_arrow)
                }
            }
            arguments.putBoolean("reset_toolbar", false)
        }
        // Starts loading the phone suggestion, tied to this lifecycle; its result arrives through
        // observePhoneSuggest.
        fragmentViewModel?.loadPhoneSuggest(lifecycle)
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        // Configuration changes that UIConfigMonitor does not count as relevant are ignored.
        if (!UIConfigMonitor.isRelevantChange(configList)) {
            return
        }
        val scanMode = fragmentViewModel?.getLayoutMode()?.value ?: 1
        // Only layout mode 2 needs a new column count right away, and it is applied without the
        // adapter swap.
        if (scanMode == 2) {
            applyDisplayMode(scanMode, false)
        }
        if (baseActivity != null) {
            // The controller's view is shown again, and the fragment's own empty state is
            // re-evaluated when the loaded list is empty. showEmptyView still does nothing if its
            // flag is already set.
            mFileEmptyController.showEmptyView()
            val audioFileWrapperList =
                fragmentViewModel?.selectionLiveData?.value
                    ?.fileList
            if (audioFileWrapperList != null && audioFileWrapperList.isEmpty()) {
                showEmptyView()
            }
        }
        sortPopupController.dismiss()
        fileOperateController?.onConfigurationChanged(context?.resources?.configuration)
        // If the fragment was in list model 2, that selection mode is set again after the
        // configuration change.
        fragmentViewModel?.selectionState4?.listModel?.let {
            if (it.value == 2) {
                fragmentViewModel?.setSelectionMode(2)
            }
        }
        // Runs last, after the span and empty-state work, so the margins and rebind use the new
        // configuration.
        dismissDialogs()
        refreshMenu()
    }

    private fun showEmptyView() {
        // Makes repeated calls idempotent while the empty state is up.
        if (emptyViewShown) return
        val activity = baseActivity
        val root = rootView
        // The flag is only set when both the activity and the root view exist, so a call made
        // before the views exist can be retried later.
        if (activity != null && root != null) {
            mFileEmptyController.showEmptyState(activity, root)
            emptyViewShown = true
            // Ends any preview selection, since an empty list has nothing to select.
            dismissOperate()
        }
        FileLogger.d("CategoryAudioFragment", "showEmptyView")
    }

    /**
     * Driven by the listModel observer. Position 2 enters edit mode: it resets navigation, turns
     * on choice mode, pads the list above the bottom bar and animates in the edit toolbar. Any
     * other value does the reverse.
     */
    open fun switchDisplayModeOf(viewModule: CategoryAudioFragmentViewModel, position: Int) {
        // When the selection state is not in its initial state, the toolbar is only tagged so the
        // next switch animates, and nothing else changes.
        if (!viewModule.selectionState4.isInitState) {
            toolbar13?.setTag(IdResources.toolbar_animation_id, true)
            return
        }
        FileLogger.d("CategoryAudioFragment", "CategoryAudioFragment mListModel=$position")

        if (position == 2) {
            (baseActivity as? NavigationItemController)?.apply {
                // The navigation items are reset before the view model repopulates them for the
                // current selection.
                reset()
                viewModule.updateNavigation(this)
            }
            adapter?.switchChoiceMode(true)
            notifySelectionChanged(fragmentViewModel?.getSelectedItems())
            fragmentRecyclerView?.let {
                // The page's own activity has navigation_tool; the home hands on its bar (getRootView),
                // shown after this: the padding waits until the bar is laid out.
                val bar: View? = baseActivity?.run {
                    findViewById(AudioVideoViewIds.navigation_tool) ?: Injector.injectFactory<ActivityCallbacks>()?.getRootView(this)
                }
                val padToBar = {
                    val bottomPadding = ViewUtils2.getListBottomPadding(it, bar)
                    it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, bottomPadding)
                    fastScroller?.trackMarginBottom = bottomPadding
                }
                // doOnLayout runs at once if the bar is already laid out, and otherwise after its
                // next layout; when there is no bar, the padding is applied now.
                bar?.doOnLayout { padToBar() } ?: padToBar()
            }
            toolbar13?.let { toolbar ->
                changeActionModeAnim(toolbar, Runnable { showEditToolbar(toolbar) })
                // Tagging the toolbar makes the later exit from edit mode animate.
                toolbar.setTag(IdResources.toolbar_animation_id, true)
            }

        } else {
            // Clears the preview selection on leaving edit mode.
            notifySelectionChanged(null)
            toolbar13?.let { toolbar ->
                val runnable = Runnable { showNormalToolbar(toolbar) }
                changeActionModeAnim(
                    toolbar, runnable,
                    (toolbar.getTag(IdResources.toolbar_animation_id) == true)
                )
                toolbar.setTag(IdResources.toolbar_animation_id, true)
            }

            val controllerAnchor = baseActivity
            // A NavigationController2 host resets the list layout only after its navigation
            // finishes. Another NavigationItemController resets it immediately and then refreshes.
            // Any other host skips the reset.
            if (controllerAnchor is NavigationController2) {
                controllerAnchor.runAfterNavigation {
                    //跳转导航逻辑之后
                    resetRecyclerLayout()
                }
            } else {
                val anchor2 = baseActivity as? NavigationItemController
                anchor2?.let {
                    resetRecyclerLayout()
                    anchor2.refresh()
                }
            }
        }
    }

    /** Shows the selected count in the edit toolbar and refreshes the host's navigation items. */
    open fun updateToolbarSelection(toolbar: COUIToolbar) {
        val viewModel = fragmentViewModel ?: return
        val selectedCount = viewModel.getSelectedItems().size
        // The third argument is true when every item is selected, for example 10 selected out of a
        // real size of 10.
        ToolbarMenuUtils.updateSelectionTitle(toolbar, selectedCount, selectedCount == viewModel.getRealFileSize())
        (baseActivity as? NavigationItemController)?.let { viewModel.updateNavigation(it) }
    }

    private fun showEditToolbar(toolbar: COUIToolbar) {
        // Runs from an animation runnable, so it stops if the fragment has detached in the
        // meantime.
        if (!isAdded || context == null) return
        setupEditToolbar(toolbar)
        updateToolbarSelection(toolbar)
    }


    private fun showNormalToolbar(toolbar: COUIToolbar) {
        // Same detach guard as showEditToolbar, for the normal toolbar.
        if (!isAdded || context == null) return
        setupNormalToolbar(toolbar)
        updateScanModeItem(toolbar)
    }

    /**
     * Undoes padToBar: choice mode is turned off and the bottom padding goes back to a fixed
     * dimension, with the fast scroller track kept in line with it.
     */
    private fun resetRecyclerLayout() {
        adapter?.switchChoiceMode(false)
        fragmentRecyclerView?.let {
            val bottomPadding =
                MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.ftp_text_margin_bottom)
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, bottomPadding)
            fastScroller?.trackMarginBottom = bottomPadding
        }
    }

    private fun setupEditToolbar(toolbar: COUIToolbar) {
        // Edit mode hides the home arrow, centers the title and swaps in the edit menu.
        baseActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        toolbar.menu.clear()
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(MenuResources.menu_edit_mode)
        baseActivity?.let { ToolbarMenuUtils.tagToolbarDropButtons(toolbar, it) }
    }

    private fun setupNormalToolbar(toolbar: COUIToolbar) {
        baseActivity?.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(!childDisplay)
            setHomeAsUpIndicator(CuiDrawables.coui_back_arrow)
        }
        // The menu is cleared and inflated again, then each item is restyled. The preview listener
        // gets prepareMenu last, so it sees the finished menu.
        toolbar.menu.clear()
        toolbar.setIsTitleCenterStyle(false)
        toolbar.title = title
        toolbar.inflateMenu(getMenuResId())
        updateEditMenuVisibility(toolbar)
        updateEditMenuItem(toolbar, childDisplay)
        updateSettingMenuItem(toolbar, !childDisplay)
        operateListener?.prepareMenu(toolbar.menu)
        baseActivity?.let { ToolbarMenuUtils.tagToolbarDropButtons(toolbar, it) }
    }

    override fun onViewReady() {
        // The list is scrolled back to its reset position once the view is ready.
        fragmentRecyclerView?.resetScrollPosition()
    }

    private fun updateEditMenuVisibility(toolbar: COUIToolbar) {
        val editItem = toolbar.menu.findItem(AudioVideoViewIds.actionbar_edit)
        editItem?.let {
            // The edit item is shown only when the loaded list has items; it is hidden when
            // nothing has loaded yet.
            it.isVisible =
                fragmentViewModel?.selectionLiveData?.value?.fileList
                    ?.isNotEmpty() ?: false
        }
    }

    private fun updateEditMenuItem(toolbar: COUIToolbar, childDisplay: Boolean) {
        // The content description always stays the edit text, whether the item shows as an icon or
        // as text.
        val editItem = toolbar.menu.findItem(AudioVideoViewIds.actionbar_edit) ?: return
        val title = getString(FileManagerStringIds.menu_recent_file_edit)
        editItem.contentDescription = title
        val listState = baseActivity?.getSideNavigationStatus()?.value
        // Side navigation status 1, a non-empty list and child display together make the edit item
        // an always-shown icon; anything else puts it in the overflow as text.
        if (listState != null && listState == 1 &&
            fragmentViewModel?.selectionLiveData?.value?.fileList?.isNotEmpty() == true &&
            childDisplay
        ) {
            editItem.title = null
            editItem.setIcon(DrawableResources.color_tool_menu_ic_edit)
            editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        } else {
            editItem.title = title
            editItem.icon = null
            editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }
    }

    private fun updateSettingMenuItem(toolbar: COUIToolbar, openChildDisplay: Boolean) {
        val settingItem = toolbar.menu.findItem(AudioVideoViewIds.action_setting) ?: return
        // The setting item is visible only when the flag is true; callers pass !childDisplay.
        settingItem.setVisible(openChildDisplay)
    }

    private fun updateScanModeItem(toolbar: COUIToolbar, skipAnimation: Boolean = true) {
        val scanMenuItem = toolbar.menu.findItem(AudioVideoViewIds.actionbar_scan_mode) ?: return
        val scanMode = fragmentViewModel?.getLayoutMode()?.value
        // Mode 1 gives the grid icon with the palace_view description; any other mode, including
        // null, gives the list icon with the list_view description.
        val (contentDescription, iconResId) =
            if (scanMode == 1) {
                MyApplication.appContext.getString(FileManagerStringIds.palace_view) to
                        DrawableResources.color_tool_menu_ic_mode_grid
            } else {
                MyApplication.appContext.getString(FileManagerStringIds.list_view) to
                        DrawableResources.color_tool_menu_ic_mode_list
            }
        scanMenuItem.contentDescription = contentDescription
        setScanModeMenuItem(scanMenuItem, contentDescription, skipAnimation, iconResId)
    }

    /**
     * Chooses how the scan-mode item is shown. With side navigation status 2, a non-empty list and
     * child display it becomes overflow text; otherwise it is an always-shown icon, animated only
     * when skipAnimation is false.
     */
    private fun setScanModeMenuItem(
        scanMenuItem: MenuItem,
        contentDescription: String,
        skipAnimation: Boolean,
        iconResId: Int
    ) {
        val scanStatus = baseActivity?.getSideNavigationStatus()?.value
        if (scanStatus != null && scanStatus == 2 &&
            fragmentViewModel?.selectionLiveData?.value?.fileList?.isNotEmpty() == true &&
            childDisplay
        ) {
            scanMenuItem.icon = null
            scanMenuItem.title = contentDescription
            scanMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        } else {
            scanMenuItem.title = null
            if (skipAnimation) {
                scanMenuItem.setIcon(iconResId)
            } else {
                AnimationUtils2.animateIconChange(scanMenuItem, iconResId, baseActivity)
            }
            scanMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        }
    }

    override fun onDestroyView() {
        FileLogger.i("CategoryAudioFragment", "onDestroyView")
        // Drops the loading controller that initLoadingController set as the animator's skip
        // checker, before the view is torn down.
        itemAnimator?.clearSkipChecker()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        FileLogger.d("CategoryAudioFragment", "onDestroy")
        // The helper is destroyed and nulled, so initSideNavHelper builds a fresh one if it is
        // needed again.
        sideNavHelper?.destroy()
        sideNavHelper = null
    }

    override fun initData(savedInstanceState: Bundle?) {
        val fragmentViewModel = this.fragmentViewModel
        // The category is pushed to the view model before any load starts.
        fragmentViewModel?.category = categoryType
        fragmentRecyclerView?.let { recyclerView ->
            recyclerView.addItemDecoration(itemDecoration)
            val scanMode = fragmentViewModel?.getLayoutMode()?.value ?: 1
            // The initial span count comes from the current layout mode, defaulting to 1.
            val gridLayoutManager = FileGridLayoutManager(context, getGridSpanCount(scanMode))
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Item types 108 and, while ads are shown, 105 take the whole row. For example,
                // with 4 spans a type 108 item gets 4 and a normal item gets 1.
                override fun getSpanSize(position: Int): Int {
                    val type = adapter?.getItemViewType(position)
                    return if (AdBase.shouldShowAd()) {
                        if (type == 108 || type == 105) {
                            gridLayoutManager.spanCount
                        } else {
                            1
                        }
                    } else {
                        if (type == 108) gridLayoutManager.spanCount else 1
                    }
                }
            }
            layoutManager = gridLayoutManager
            recyclerView.isNestedScrollingEnabled = true
            recyclerView.clipToPadding = false
            recyclerView.layoutManager = layoutManager
            // Category 4 uses the sort animator from gridAnimator; other categories use the
            // fade-slide animator with all durations set to 100 ms.
            if (categoryType == 4) {
                recyclerView.itemAnimator =
                    gridAnimator?.sortAnimator
            } else {
                recyclerView.itemAnimator = itemAnimator
                recyclerView.itemAnimator?.apply {
                    addDuration = 100L
                    removeDuration = 100L
                    moveDuration = 100L
                    changeDuration = 100L
                }
            }
            (recyclerView.itemAnimator as? SimpleItemAnimator)?.apply {
                supportsChangeAnimations = false
            }

            adapter?.let {
                recyclerView.adapter = it
            }
            // Posted to the toolbar so the app bar has been measured before its height is used as
            // the top padding.
            toolbar13?.post {
                adjustRecyclerPadding(recyclerView)
            }
        }

        // Loads now only when the "loaddata" argument asked for it.
        if (loadDataOnResume) {
            onResumeLoadData()
        }
        if (!childDisplay) {
            // Outside child display the count starts at 0 until data arrives.
            sortEntryView?.setCountText(0)
        }

        // Registers this fragment and its operate controller with the touch-share supplier.
        TouchShareSupplier.attachFragment(this, fileOperateController)
    }

    private fun adjustRecyclerPadding(fastScrollerRecyclerView: FileManagerRecyclerView) {
        if (!isAdded) return
        // An existing bottom padding is kept; zero is replaced by the default dimension.
        val bottomPadding = if (fastScrollerRecyclerView.paddingBottom == 0) {
            MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.ftp_text_margin_bottom)
        } else {
            fastScrollerRecyclerView.paddingBottom
        }
        // The top padding equals the app bar's total height, so the first row starts below it.
        val toolbarHeight = ViewUtils2.getAppBarTotalHeight(appBarLayout, 0)
        fastScrollerRecyclerView.setPadding(
            fastScrollerRecyclerView.paddingLeft,
            toolbarHeight,
            fastScrollerRecyclerView.paddingRight,
            bottomPadding
        )
        // Assigning the LiveData its own value dispatches it to observers again, so
        // observeScanModeChange reruns now that the padding is in place.
        fragmentViewModel?.getLayoutMode()?.apply {
            value = fragmentViewModel?.getLayoutMode()?.value
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the page clears the flag, so the empty state can be built again after onResume
        // or the next render.
        emptyViewShown = false
    }

    private fun initLoadingController() {
        val activity = activity ?: return
        val scanController = LoadingController(activity, this)
        // The loading controller counts data as present only when the real file size is greater
        // than 0.
        scanController.setLiveData(fragmentViewModel?.listLiveData, rootView) {
            val viewModel = fragmentViewModel
            viewModel != null && viewModel.getRealFileSize() > 0
        }
        // The animator asks the loading controller whether to skip animations.
        itemAnimator?.skipChecker = scanController
        this.loadingController = scanController
    }

    override fun startObserve() {
        baseActivity ?: return
        // Registration is posted to the recycler view so the observers start after the view is
        // attached; without a base activity nothing is observed.
        fragmentRecyclerView?.post {
            observeViewModel()
        }
    }

    private fun updateAdapterTitleAndData(
        data: ArrayList<AudioFileWrapper>
    ) {
        // Ad data is only requested inside CategoryAudioActivity when it has an audioAd helper.
        val context = baseActivity
        if (context != null && context is CategoryAudioActivity) {
            val helper = context.audioAd
            helper?.let {
                if (categoryName.isNullOrEmpty()) {
                    // The name is built once: category 2 uses the audio key and every other
                    // category the video key. It also becomes the adapter's keyword.
                    val name = if (2 == categoryType) {
                        it.normalizeName("CategoryAudioFragment")
                    } else {
                        it.normalizeName("CategoryVideoFragment")
                    }
                    categoryName = name
                    adapter?.keyword = name
                }
                val scanMode = fragmentViewModel?.getLayoutMode()?.value ?: 1
                // True only in layout mode 2 with category 4.
                val fitAtmosphericLampAndroid = scanMode == 2 && categoryType == 4
                val mediaList = data as ArrayList<MediaFileWrapper>
                // The !! operators throw if the name or the adapter is null at this point.
                it.requestSubAd(context, categoryName!!, adapter!!, mediaList, fitAtmosphericLampAndroid)
                it.requestCommonAd(context, adapter!!, mediaList)
            }
        }
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        // A click that comes too soon after the previous one is reported as unhandled.
        if (FeatureUtils.isClickTooFastAt(101)) {
            return false
        }
        val itemId = item.itemId
        when (itemId) {
            android.R.id.home -> {
                baseActivity?.onBackPressed()
            }

            AudioVideoViewIds.actionbar_search -> {
                val searchLauncher = Injector.injectFactory<GlobalSearchLauncher>()
                // Global search opens for this category; the page name used in the reports is
                // mapped from the title, with an empty string when there is none.
                searchLauncher?.startGlobalSearch(activity, categoryType, null, null)
                val statisticPageName =
                    OptimizeStatisticsUtil.mapSignalToPage(title ?: "")
                OptimizeStatisticsUtil.reportPageSearch(statisticPageName)
                StatisticsUtils.reportPageExposure(
                    activity, "", "search", statisticPageName
                )
            }

            AudioVideoViewIds.actionbar_edit -> {
                // Entering edit mode only sets the selection mode; the listModel observer then
                // switches the toolbar.
                fragmentViewModel?.setSelectionMode(2)
                val statisticPage = OptimizeStatisticsUtil.mapSignalToPage(title ?: "")
                OptimizeStatisticsUtil.reportPageEdit(statisticPage)
            }

            AudioVideoViewIds.navigation_sort -> {
                baseActivity?.let {
                    StatisticsUtils.reportEvent(it, "sequence_action")
                    val statisticPage = OptimizeStatisticsUtil.mapSignalToPage(title ?: "")
                    OptimizeStatisticsUtil.reportPageSort(statisticPage)
                    val bundle = Bundle()
                    bundle.apply {
                        // The popup gets the caller's temporary sort and the record key, so it
                        // opens showing the order currently in use.
                        this.putInt("TEMP_SORT_TYPE", tempSortType)
                        this.putInt("TEMP_SORT_DESC", tempSortDesc)
                        this.putString("record_mode", getSortRecordMode())
                    }
                    val anchor = view?.findViewById<View>(IdResources.sort_entry_anchor)
                    sortPopupController.showPopup(
                        it,
                        anchor,
                        bundle,
                        object : SortChangeListener {
                            override fun onSortChanged(changed: Boolean, sortType: Int, desc: Boolean) {
                                // Only a real change updates the sort entry and reloads the data.
                                if (changed) {
                                    sortEntryView?.setSortOrder(sortType, desc)
                                    fragmentViewModel?.reloadLoader()
                                }
                            }

                            override fun onDismiss() {
                                // When the popup closes, the sort entry's state is reset.
                                sortEntryView?.reset()
                            }
                        }
                    )
                }
            }

            AudioVideoViewIds.actionbar_scan_mode -> {
                // The view model switches the layout mode; observeScanModeChange does the visual
                // change.
                baseActivity?.let { fragmentViewModel?.toggleSwitch(it) }
            }

            AudioVideoViewIds.action_setting -> {
                val toolbarListener = Injector.injectFactory<ToolbarListener>()
                toolbarListener?.onCreate(activity)
                val statisticPage = OptimizeStatisticsUtil.mapSignalToPage(title ?: "")
                OptimizeStatisticsUtil.reportPageSetting(statisticPage)
                StatisticsUtils.reportPageExposure(
                    activity, "", "setting", statisticPage
                )
            }

            IdResources.action_select_all -> {
                fragmentViewModel?.updateSelectionState()
            }

            IdResources.action_select_cancel -> {
                // Cancel only leaves edit mode when list model 2 is active.
                val s = fragmentViewModel?.selectionState4?.listModel?.value
                if (s != null && s == 2) {
                    fragmentViewModel?.setSelectionMode(1)
                }
            }

            else -> {
                // Ids not listed here return false so other handlers can take them; every listed
                // id returns true.
                return false
            }
        }
        return true
    }

    override fun pressBack(): Boolean {
        // The preview selection is cleared only when the view model consumed the back press.
        val backPressed = fragmentViewModel?.onBackPressed() == true
        if (backPressed) {
            notifySelectionChanged(null)
        }
        return backPressed
    }

    private fun notifySelectionChanged(items: List<BaseFileBean?>?): Boolean {
        // Opens or closes the preview to match whether the listener can select all, then asks it
        // whether it can handle these items.
        fileOperateController?.setPreviewOpen(isOperating())
        return operateListener?.canHandleItems(items) ?: false
    }

    override fun refreshToolbar() {
        // Nothing is redrawn when no drag list is published or no data is loaded.
        val dragFileList = DragUtils.dragFileList ?: return
        val fileList = fragmentViewModel?.selectionLiveData?.value?.fileList ?: return
        val size = fileList.size
        fragmentViewModel?.selectionLiveData?.value?.fileList?.let { copiedFileList ->
            dragFileList.forEach { selectedFile ->
                val position = copiedFileList.indexOf(selectedFile)
                // Only dragged files found in the current list are redrawn. For example, a file at
                // index 3 in a list of 10 notifies position 3, while a missing file gives -1 and
                // is skipped.
                if (position in 0..<size) {
                    adapter?.notifyItemChanged(position)
                }
            }
        }
    }

    override fun initView(view: View) {
        // These views must exist in the inflated layout; they are read by padding, tips and
        // empty-state code later.
        rootView = view.findViewById(AudioVideoViewIds.coordinator_layout)
        topTips = view.findViewById(IdResources.view_stub_phone_suggestion)
        appBarLayout = view.findViewById(IdResources.appbar_layout)
        fastScroller = view.findViewById(AudioVideoViewIds.fastScroller)

        val recyclerView = view.findViewById<FileManagerRecyclerView>(AudioVideoViewIds.recycler_view)
        recyclerView.setLoadStateForScroll(this)
        fragmentRecyclerView = recyclerView
        // When the preview listener supplies the menu, toolbar13 is not taken from this layout and
        // keeps whatever setToolbar2 set.
        if (operateListener?.isMenuEnabled() != true) {
            toolbar13 = view.findViewById(IdResources.toolbar)
        }
        toolbar = toolbar13
        // The !! requires the recycler view to have been found above.
        animationHelper = RecyclerLayoutAnimator(fragmentRecyclerView!!)
        // Category 4 gets the sort animation helper, keyed by its sort record mode; every other
        // category gets the fade-slide animator.
        if (categoryType == 4) {
            gridAnimator = SortAnimationHelper(getSortRecordMode())
        } else {
            itemAnimator = FadeSlideItemAnimator()
        }

        initToolbar()
        sortEntryView = view.findViewById(IdResources.sort_entry_view)
        if (tempSortType != -1) {
            // The caller's sort wins over the stored default, with desc being true when
            // tempSortDesc is 0.
            sortEntryView?.setSortOrder(tempSortType, tempSortDesc == 0)
        } else {
            sortEntryView?.setDefaultOrder(getSortRecordMode())
        }
        // A tap on the sort entry goes through the same menu handler as the sort menu item.
        sortEntryView?.setClickSortListener { onSortClick(view) }

        dragController = DragScrollHelper(getRecyclerView())
    }

    open fun getMenuResId(): Int {
        return AudioVideoMenus.category_audio_menu
    }

    override fun getLayoutResId(): Int {
        return AudioVideoLayouts.category_audio_fragment
    }

    override fun getPermissionEmptyViewStubId(): Int {
        return AudioVideoViewIds.common_permission_empty
    }

    override fun asFragment(): Fragment {
        return this
    }

    fun isOperating(): Boolean {
        // The preview listener's canSelectAll decides this, false when there is no listener.
        return operateListener?.canSelectAll() ?: false
    }

    private fun dismissOperate() {
        operateListener?.onSelectionEnd()
    }

    override fun getFileList(): ArrayList<View>? {
        // Collects the item views of dragged files that are currently laid out; off-screen items
        // have no view holder and are left out.
        val selectedFileList = DragUtils.dragFileList
        val fragmentViewModel = this.fragmentViewModel
        var fileList: List<BaseFileBean?>? = null
        if (fragmentViewModel != null) {
            val selectionLiveData = fragmentViewModel.selectionLiveData
            val selectionData = selectionLiveData?.value
            if (selectionData != null) {
                fileList = selectionData.fileList as List<BaseFileBean?>
            }
        }
        if (fileList != null) {
            val size = fileList.size
            val targetList: ArrayList<View> = ArrayList<View>()
            selectedFileList?.forEach { file ->
                val position = fileList.indexOf(file)
                if (position >= 0 && position < size) {
                    getRecyclerView()?.findViewHolderForAdapterPosition(position)?.let { holder ->
                        val itemView = holder.itemView
                        targetList.add(itemView)
                    }
                }
            }
            return targetList
        }
        // Returns null when the view model has no loaded state, and an empty list when no dragged
        // file is on screen.
        return null
    }

    override fun isDataLoaded(): Boolean {
        val fragmentViewModel = this.fragmentViewModel
        // Reports the view model's select-mode state; false when there is no view model.
        val isSelectionMode = fragmentViewModel?.isSelectMode()
        return isSelectionMode ?: false
    }

    override fun setMenuListener(operate: FilePreviewMenuListener) {
        // The listener must be set before initView, which reads isMenuEnabled to decide whether to
        // take the layout's toolbar.
        operateListener = operate
    }

    open fun initToolbar() {
        toolbar13?.let {
            it.title = title
            it.titleMarginStart = 0
            it.setIsTitleCenterStyle(false)
            it.inflateMenu(getMenuResId())
            updateEditMenuItem(it, childDisplay)
            setToolbarMinHeight(it)
        }
        // When the preview listener does not supply the menu, the root view is padded down by the
        // status bar height.
        if (operateListener == null || operateListener?.isMenuEnabled() != true) {
            rootView?.let { view ->
                val statusBarHeight =
                    com.garberex.appcompat.panel.m_2.l(baseActivity)
                view.setPadding(
                    view.paddingLeft,
                    statusBarHeight,
                    view.paddingRight,
                    view.paddingBottom
                )
            }
        }
        baseActivity?.let { activity ->
            activity.setSupportActionBar(toolbar13)
            activity.supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(!childDisplay)
                setHomeAsUpIndicator(CuiDrawables.coui_back_arrow)
            }
        }
        toolbar13?.menu?.findItem(AudioVideoViewIds.actionbar_edit)?.let {
            it.isVisible = categoryCount > 0
        }
    }

    override fun onRestoreState(arguments: Bundle?) {
        // The restored bundle replaces the arguments, so the next reads of "childdisplay" and
        // "reset_toolbar" use it.
        setArguments(arguments)
    }

    open fun getSortRecordMode(): String {
        // The sort key is looked up by category type and shared by the sort entry, the sort popup
        // and the sort animation helper.
        return SortRecordModeFactory.getCategorySortKey(categoryType)
    }

    fun updateCategoryTitle(scanMode: Int) {
        val context = baseActivity
        if (context != null && context is CategoryAudioActivity) {
            val helper = context.audioAd
            helper?.let {
                // Nothing happens until updateAdapterTitleAndData has computed the name.
                if (categoryName.isNullOrEmpty()) {
                    return
                }
                // The same mode 2 and category 4 condition as in updateAdapterTitleAndData.
                val fitAtmosphericLampAndroid = scanMode == 2 && categoryType == 4
                it.onScanModeChanged(categoryName!!, fitAtmosphericLampAndroid)
                it.refreshOnScanModeChanged()
            }
        }
    }

    override fun updateItems(i: Int, data: List<*>?) {
        activity?.let {
            // Only the String entries of the returned list are forwarded; other entries are
            // dropped by filterIsInstance.
            fileOperateController?.onSelectPathReturn(it, i, data?.filterIsInstance<String>())
        }
        // Any code other than 5 and 10 leaves selection mode.
        if (i != 5 && i != 10) {
            fragmentViewModel?.setSelectionMode(1)
        }
    }

    override fun setToolbar2(bar: COUIToolbar) {
        toolbar13 = bar
    }

    override fun setEditable(open: Boolean) {
        childDisplay = open
        // Written back to the arguments so the value survives a restore.
        arguments?.putBoolean("childdisplay", childDisplay)
        toolbar13?.let {
            updateSettingMenuItem(it, !childDisplay)
            updateEditMenuItem(it, childDisplay)
            updateScanModeItem(it)
        }
        baseActivity?.let { activity ->
            activity.supportActionBar?.let {
                val fragmentViewModel = this.fragmentViewModel
                // In select mode the home button shows the cancel icon; otherwise it follows
                // childDisplay.
                if (fragmentViewModel != null && fragmentViewModel.isSelectMode()) {
                    it.setDisplayHomeAsUpEnabled(true)
                    it.setHomeAsUpIndicator(CuiIcons.coui_menu_ic_cancel)
                } else {
                    it.setDisplayHomeAsUpEnabled(!childDisplay)
                }
            }
        }
    }

    fun showPhoneSuggest(scanResult: ScanResult?) {
        // A null result means there is no suggestion to show.
        if (scanResult == null) {
            return
        }
        FileLogger.d(TAG_PHONE_SUGGEST, "video expose : $scanResult")
        OptimizeStatisticsUtil.reportPhoneSuggest(scanResult.type.typeName, false)
        val tips = this.topTips ?: return
        val layoutParams =
            tips.layoutParams as LinearLayout.LayoutParams
        // The tips get the list margins on both sides, with equal top and bottom margins from a
        // grid spacing dimension.
        layoutParams.leftMargin = FileImageSizeUtils.getListMargin()
        layoutParams.rightMargin = FileImageSizeUtils.getListMargin()

        val dimensionPixelSize = MyApplication.application.resources
            .getDimensionPixelSize(DimenResources.album_set_grid_item_horizontal_spacing_col_5)
        layoutParams.topMargin = dimensionPixelSize
        layoutParams.bottomMargin = dimensionPixelSize
        tips.layoutParams = layoutParams
        PhoneUseSuggestUtil.showWithFadeIn(tips)
        val fragmentViewModel = this.fragmentViewModel
        fragmentViewModel?.showSuggestTips(MyApplication.appContext, tips, scanResult) { action ->
            when (action) {
                "deal" -> {
                    val context =
                        tips.context ?: return@showSuggestTips
                    scanResult.let { result ->
                        FileLogger.d(
                            "CategoryAudioFragment",
                            "CategoryAudioFragment onDealClick " + result.type
                                .typeName
                        )
                        this@CategoryAudioFragment.startActivity(
                            CustomScanManager.getJumpIntent(
                                context, result.type
                            )
                        )
                        OptimizeStatisticsUtil.reportPhoneSuggest(
                            result.type.typeName, false, "1"
                        )
                    }
                }

                "ignore" -> {
                    FileLogger.d(
                        "CategoryAudioFragment",
                        "CategoryAudioFragment IGNORE " + scanResult.type
                            .typeName
                    )
                    // Records the close time that observePhoneSuggest reads to suppress the tips
                    // during the ignore period, then reports the action with "0".
                    PreferenceUtils.putLong(PREF_PHONE_SUGGEST, KEY_VIDEO_CLOSE_TIME, System.currentTimeMillis())
                    refreshPhoneSuggestTips()
                    OptimizeStatisticsUtil.reportPhoneSuggest(
                        scanResult.type.typeName, false, "0"
                    )
                }

                "finish_set_data" -> {
                    // After the tips have their data, the list padding is recalculated around
                    // them.
                    refreshPhoneSuggestTips()
                }
            }
        }
    }

    fun updateDragBadge() {
        // Clears the drag helper's stored pointer Y.
        dragController?.resetDragY()
    }

    private fun observeViewModel() {
        val fragmentViewModel = this.fragmentViewModel ?: return
        // Observers are only registered while the fragment is attached.
        if (!isAdded) return
        fragmentViewModel.selectionState4.listModel.observe(this) { listModel ->
            switchDisplayModeOf(fragmentViewModel, listModel as Int)
        }
        fragmentViewModel.selectionLiveData.observe(this) { uiState ->
            renderUiState(uiState, fragmentViewModel)
        }
        observePhoneSuggest()
        observeSortPosition()
        observeScanModeChange()
        // The loading controller is built after the data observers, from the view model's
        // listLiveData.
        initLoadingController()
        observeSideNavigationStatus()
        // Changes to the extra value are offered to the preview listener.
        fragmentViewModel.extraLiveData?.observe(this) { fileBaseFile ->
            updateFileGridLabel(fileBaseFile, fragmentViewModel?.extraLiveData)
        }
    }

    fun updateFileGridLabel(
        data: BaseFileBean?,
        live: MutableLiveData<BaseFileBean>?
    ): Boolean {
        // Returns true when the preview listener consumed the value, in which case onItemClick
        // skips opening the file.
        return operateListener?.onMenuActionSelected(data, live) ?: false
    }

    private fun observeSideNavigationStatus() {
        val status = baseActivity?.getSideNavigationStatus()
        status?.observe(this) { state ->
            FileLogger.d("CategoryAudioFragment", "sideNavigationStatus observe: $state")
            toolbar?.let {
                updateScanModeItem(it)
                // Skipped on the first emission, as sideNavReady explains.
                if (sideNavReady) {
                    updateEditMenuItem(it, childDisplay)
                }
                sideNavReady = true
            }
            // The suggestion tips and padding are refreshed after each status change.
            refreshMenu()
        }
    }

    fun observePhoneSuggest() {
        val phoneSuggestResult = fragmentViewModel?.phoneSuggestResult
        phoneSuggestResult?.observe(this) { result ->
            val inIgnorePeriod = PhoneUseSuggestUtil.isRecentlyClosed(
                PREF_PHONE_SUGGEST,
                KEY_VIDEO_CLOSE_TIME,
                PhoneSuggestCloudConfig.readConfig().exceedDaysVideo
            )
            var value: ScanResult? = result
            if (inIgnorePeriod) {
                FileLogger.e(
                    TAG_PHONE_SUGGEST,
                    "video: The interface is rebuilt and in the ignore period, returning"
                )
                value = null
            }
            this@CategoryAudioFragment.scanResult = value
            FileLogger.d(
                TAG_PHONE_SUGGEST,
                "phoneSuggest observer audio ${this@CategoryAudioFragment.scanResult}"
            )
            // Shows or hides the tips according to the filtered result.
            refreshMenu()
        }
    }

    override fun refreshMenu() {
        // Shows the phone suggestion tips when a result is held; otherwise it hides them and
        // recalculates the padding.
        val scanResult = scanResult
        if (scanResult != null) {
            showPhoneSuggest(scanResult)
        } else {
            FileLogger.d(TAG_PHONE_SUGGEST, "updatePhoneSuggest audio set tips Gone")
            topTips?.visibility = View.GONE
            refreshPhoneSuggestTips()
        }
    }

    fun refreshPhoneSuggestTips() {
        val tips = topTips ?: return
        tips.post {
            tips.width
            tips.height
            fragmentRecyclerView?.let { recyclerView ->
                val scroller = fastScroller ?: return@post
                val appBarTotalHeight = ViewUtils2.getAppBarTotalHeight(appBarLayout, 0)
                // The recycler view's top padding drops to 0 while the fast scroller is padded
                // down by the app bar height.
                recyclerView.setPadding(
                    recyclerView.paddingLeft,
                    0,
                    recyclerView.paddingRight,
                    recyclerView.paddingBottom
                )
                // Only a grid layout invalidates the item decorations, so their offsets are
                // recomputed after the padding change.
                if (recyclerView.layoutManager is GridLayoutManager) {
                    recyclerView.invalidateItemDecorations()
                }
                scroller.setPadding(
                    scroller.paddingLeft,
                    appBarTotalHeight,
                    scroller.paddingRight,
                    scroller.paddingBottom
                )
            }
        }
    }

    private fun observeScanModeChange() {
        fragmentViewModel?.getLayoutMode()?.observe(this) { scanMode ->
            gridAnimator?.applyToRecyclerView(fragmentRecyclerView, scanMode)
            updateScanMode(scanMode)
            refreshMenu()
        }
    }

    private fun consumePendingRefresh(): Boolean {
        // Returns true once and then false. After onCreateOptionsMenu the first call gives true
        // and the second gives false.
        val pending = pendingToolbarRefresh
        pendingToolbarRefresh = false
        return pending
    }

    private fun updateScanMode(scanMode: Int) {
        val toolbar = toolbar13 ?: return
        if (consumePendingRefresh()) {
            // A pending refresh applies the new column count directly, with animation flags on.
            applyDisplayMode(scanMode, true)
        } else {
            fragmentRecyclerView?.let {
                // Touch is blocked and scrolling stopped for the span animation; the TouchListener
                // turns touch back on.
                it.mTouchable = false
                it.stopScroll()
            }
            animationHelper?.startAnimation(
                object : SpanChangeListener {
                    override fun onComplete() {
                        if (isAdded && context != null) {
                            // Once the animation ends, the list scrolls to the top and then the
                            // new column count is applied, provided the fragment is still
                            // attached.
                            layoutManager?.scrollToPosition(0)
                            applyDisplayMode(scanMode, true)
                        }
                    }
                },
                object : TouchListener {
                    override fun onComplete() {
                        if (isAdded && context != null) {
                            fragmentRecyclerView?.mTouchable = true
                        }
                    }
                }
            )
        }
        // The menu icon is updated through delay rather than right away.
        delay {
            updateScanModeItem(toolbar)
        }
    }

    open fun getGridSpanCount(scanMode: Int): Int {
        // The column count comes from the activity, the mode and the category type, with the
        // constant 8 also used by the item decoration.
        return GridConfig.computeColumnCount(
            activity,
            scanMode,
            8, categoryType
        )
    }

    private fun applyDisplayMode(scanMode: Int, animate: Boolean) {
        val spanCount = getGridSpanCount(scanMode)
        // The layout manager and the item decoration always get the same span count.
        layoutManager?.spanCount = spanCount
        itemDecoration.setSpanCount(spanCount)
        adapter?.let { currentAdapter ->
            if (animate && scanMode == 1) {
                fragmentRecyclerView?.adapter = currentAdapter
            }
            currentAdapter.setMode(scanMode)
            // Animations are skipped for the full rebind that follows.
            itemAnimator?.skipAnimations = true
            currentAdapter.notifyDataSetChanged()
        }
        // The ad title only follows the mode while ads are shown.
        if (AdBase.shouldShowAd()) {
            updateCategoryTitle(scanMode)
        }
    }

    private fun observeSortPosition() {
        fragmentViewModel?.scrollState?.observe(this) { sortPosition ->
            layoutManager?.scrollToPosition(sortPosition)
        }
    }

    private fun setListDataAnimated(uiState: FileListModel, update: Boolean) {
        val fileList = uiState.fileList as ArrayList<MediaFileWrapper>
        val isSortChanged = gridAnimator?.hasSortChanged() == true
        FileLogger.d("CategoryAudioFragment", "list setData animate $isSortChanged")
        // The layout animation runs only when the sort order changed; otherwise the data is set
        // straight away.
        if (animationHelper != null && isSortChanged) {
            fragmentRecyclerView?.let {
                it.mTouchable = false
                it.stopScroll()
            }
            animationHelper?.runLayoutAnimation(
                object : LayoutListener {
                    override fun onComplete() {
                        if (isAdded && context != null) {
                            // The new data is set inside the animation's completion callback, and
                            // only while the fragment is still attached.
                            adapter?.setData(fileList, uiState.selectedList)
                            if (update) {
                                val audioList = uiState.fileList as ArrayList<AudioFileWrapper>
                                updateAdapterTitleAndData(audioList)
                            }
                        }
                    }
                },
                object : TouchListener {
                    override fun onComplete() {
                        if (isAdded && context != null) {
                            fragmentRecyclerView?.mTouchable = true
                        }
                    }
                }
            )
        } else {
            adapter?.setData(fileList, uiState.selectedList)
            if (update) {
                val audioList = uiState.fileList as ArrayList<AudioFileWrapper>
                updateAdapterTitleAndData(audioList)
            }
        }
    }

    private fun onSortClick(rootView: View) {
        val menuItem = ActionMenuItem(
            rootView.context,
            0,
            AudioVideoViewIds.navigation_sort,
            0, 0, ""
        )
        onMenuItemSelected(menuItem)
    }

    open fun createAdapter(activity: FragmentActivity): CategoryAudioAdapter {
        // Open so that a subclass can supply its own adapter; the base version passes the category
        // type and lifecycle.
        return CategoryAudioAdapter(activity, categoryType, lifecycle)
    }

    override fun getCurrentPath(): String {
        return ""
    }

    override fun createViewModel(): CategoryAudioFragmentViewModel {
        // The operate controller is built together with the view model and reports its results
        // back to it. fileOperateController stays null until this runs.
        val viewModelProvider = ViewModelProvider(this)
        val viewModel = viewModelProvider.get(CategoryAudioFragmentViewModel::class.java)
        val controller = NormalFileOperateController(
            lifecycle,
            categoryType, viewModel
        )
        controller.setResultListener(FileOperatorListenerImpl(viewModel))
        fileOperateController = controller
        return viewModel
    }

    override fun createSelectionHandler(recentOperateBridge: ActivityHook.ActivityInfoProvider): ActivityHook.SelectionListener? {
        // Selection events are handled by the operate controller's listener, or not at all when it
        // does not exist yet.
        return fileOperateController?.listener
    }

    override fun getTagId(): Int {
        // An unset category type of -1 maps to 2.
        return if (categoryType == -1) 2 else categoryType
    }

    override fun showMessage(currentPath: String) {
    }

    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        val uiModel = fragmentViewModel?.selectionLiveData?.value ?: return true
        val listModel = uiModel.modelState.listModel.value
        // Clicks only open files in list model 1; other models and fast repeat clicks are consumed
        // without any action.
        if (listModel == null || listModel != 1 || FeatureUtils.isClickTooFastAt(101)) {
            return true
        }
        StatisticsUtils.reportCategorySearchSuccess(baseActivity, categoryType)
        // The clicked item is looked up by its selection key in the state's keyMap.
        val info = uiModel.keyMap[item.selectionKey] as? BaseFileBean
        FileLogger.d("CategoryAudioFragment", "onItemClick baseFile=$info")
        if (info == null) {
            return true
        }
        val a = activity
        if (a != null) {
            val current = fragmentViewModel
            // The preview listener gets the first chance; the file is opened only when it does not
            // consume the click.
            if (!updateFileGridLabel(info, current?.extraLiveData)) {
                fileOperateController?.setStatisticsSource(
                    OptimizeStatisticsUtil.mapSignalToPage(this.title ?: "")
                )
                fileOperateController?.onFileClick(a, info, e)
            }
        }
        // Every path returns true, so the click is always consumed.
        return true
    }

    private fun initSideNavHelper() {
        // Created once and reused; it stays null while the recycler view or the side navigation
        // bar is missing.
        if (sideNavHelper == null) {
            val recyclerView = fragmentRecyclerView ?: return
            val bar = baseActivity?.sideNavigationBar ?: return
            sideNavHelper = SideNavigationGridController(recyclerView, bar)
        }
    }

    override fun toggleSearchMode(drawerOpen: Boolean): Boolean {
        val fragmentViewModel = this.fragmentViewModel
        val scanMode = fragmentViewModel?.getLayoutMode()?.value
        // Layout mode 1 does not handle the drawer toggle and returns false.
        if (scanMode != null && scanMode == 1) {
            return false
        }
        initSideNavHelper()
        val sideNavHelper = sideNavHelper ?: return false
        // A toggle during a running animation is consumed and ignored.
        if (sideNavHelper.isDoingAnimation()) {
            return true
        }

        val screenWidth = ViewUtils2.getScreenSize(activity).x
        val sideNavWidth = baseActivity?.sideNavigationBar?.drawerViewWidth ?: 0
        // For example, a screen width of 1080 px and a drawer of 360 px give a target width of 720
        // px when the drawer opens, and 1080 px when it closes.
        val targetWidth = if (drawerOpen) screenWidth - sideNavWidth else screenWidth

        val targetWidthDp = DisplayUtils.pxToDp(
            MyApplication.appContext,
            targetWidth
        )
        // The column count is matched from the target width in dp, and each item's width is
        // derived from it with the grid spacing.
        val columnsCount = GridConfig.findMatchingColumns(targetWidthDp)
        val gridSpacing =
            MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.weixin_grid_vertical_spacing)

        val gridItemWidth = ViewUtils2.getGridItemWidth(
            requireActivity(),
            gridSpacing,
            columnsCount, 0,
            targetWidth
        )

        adapter?.updateSpanCount(gridItemWidth)
        // The adapter gets the new item width before the helper animates the drawer change.
        sideNavHelper.doOpenOrCloseAnim(drawerOpen, screenWidth, sideNavWidth, 8, categoryType)
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Same fast-click guard as the toolbar menu.
        if (FeatureUtils.isClickTooFastAt(101)) {
            return false
        }
        val activity = activity ?: return false
        val operate = fileOperateController ?: return false
        operate.setStatisticsSource(
            OptimizeStatisticsUtil.mapSignalToPage(title ?: "")
        )
        // The operate controller handles the bottom navigation action after its statistics source
        // is set from the title.
        return operate.onNavigationItemSelected(activity, item)
    }

    fun exitSelectionMode() {
        // Only leaves selection mode when isDataLoaded reports select mode.
        if (isDataLoaded()) {
            fragmentViewModel?.setSelectionMode(1)
        }
    }

    companion object {
        /**
         * The preference file and key are shared: the "ignore" action writes the close time, and
         * observePhoneSuggest reads it to suppress the tips.
         */
        private const val TAG_PHONE_SUGGEST = "CategoryAudioFragmentPhoneSuggest"
        private const val PREF_PHONE_SUGGEST = "pref_phone_suggest"
        private const val KEY_VIDEO_CLOSE_TIME = "video_close_time"
    }
}
