/*
 * Shows one directory as a grid or list, with a path bar, a toolbar menu, a sort entry, a
 * new-folder button and an empty page, and switches between a normal and a selection list mode.
 * onAttach reads the arguments and createViewModel builds the view model and a
 * NormalFileOperateController keyed on currentDir. initView and initData find and set up the
 * views, and startObserve posts observeViewModel. That method subscribes applyListModeUi,
 * applyFileListState and applyPathUi to the view model's LiveData. Toolbar buttons, the empty-page
 * button and the floating button all reach onMenuItemSelected, the last two by way of
 * performMenuAction.
 */
package com.oplus.filebrowser.otg

import app.fold.FoldConfig
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.DragEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.menu.ActionMenuItem
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.panel.m_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.MenuResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.Releasable
import com.velvatra.common.controller.SortPopupController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.HighlightUtil
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.BrowserPathBar
import com.velvatra.common.view.FeedbackFloatingButton
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filebrowser.FilebrowserLayoutIds
import com.oplus.filebrowser.FilebrowserMenuIds
import com.oplus.filebrowser.FilebrowserViewIds
import com.oplus.filebrowser.adapter.FileBrowserAdapter
import com.oplus.filemanager.interfaze.touchshare.TouchShareSupplier
import com.oplus.selectdir.ViewIds
import com.oplus.selectdir.filebrowser.SelectFileBrowserViewModel
import app.animation.RecyclerLayoutAnimator
import app.animation.SpanChangeListener
import app.animation.TouchListener
import app.animation2.FadeSlideItemAnimator
import app.animation2.SideNavigationGridController
import app.base.BaseFileBean
import app.base.BaseItemDecoration
import app.base.FileListModel
import app.browse.path.StorageRootPathHelper
import app.base.ToolbarSelectionFragment
import app.grid.GridConfig
import app.loader.BackPressHandler
import app.navigation.NavigationItemController
import app.search.GlobalSearchLauncher
import app.sort.SortChangeListener
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import app.activity.ActivityCallbacks
import app.ui.toolbar.ToolbarListener
import ui.hooks.ActivityHook
import com.oplus.filemanager.R.drawable as DrawableRes
import com.oplus.filemanager.R.color as ColorRes2
import com.oplus.filemanager.R.drawable as MenuDrawableRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Most state is held in nullable fields that are filled by lifecycle callbacks and setters, so
 * nearly every use goes through a null-safe call and simply does nothing when its object is
 * missing.
 */
class OtgFileFragment : ToolbarSelectionFragment<SelectFileBrowserViewModel>(), BackPressHandler,
    NavigationBarView.OnItemSelectedListener, FilePreviewView {
    /**
     * Created in initLoadingController, which also installs it as the item animator's skipChecker;
     * onDestroyView clears that link again.
     */
    private var loadingController: LoadingController? = null
    /**
     * Read from the "fromDetail" argument. onViewCreated copies it into the view model's
     * needScroll, and pressBack uses it to finish the host with code -1 when there is nowhere left
     * to go back to.
     */
    var fromDetail = false
    /**
     * Read from the "fromOTGList" argument. In pressBack it selects backToOtgMoreStorage or
     * finishWithCode(10071), and it forces home-as-up on in onResumeLoadData and
     * updateActionBarTitle.
     */
    var fromOtgList: Boolean = false
    /**
     * Read from the "childdisplay" argument, and setEditable writes it back there. When true the
     * settings item is hidden, and it is passed as the show flag for the edit item.
     */
    var childDisplay = false
    /**
     * When true, initData triggers the first load itself through onResumeLoadData.
     */
    var loadData = false
    /**
     * Set only by showEmptyView and reset by onPause. onResume skips its emptiness check while it
     * is true, so the empty page is not built twice in one resumed period.
     */
    private var hasShowEmpty = false
    /**
     * Built in initView on the recycler view. handleDragEvent feeds it drag events, and onDragEnd
     * resets its tracked drag position.
     */
    private var dragSelectHelper: DragScrollHelper? = null
    /**
     * Built in createViewModel. It handles file clicks, folder creation, bottom-navigation items,
     * operation results and configuration changes.
     */
    private var fileOperateController: NormalFileOperateController? = null
    /**
     * Set through setMenuListener. When it is missing or its isMenuEnabled is false, initView
     * takes the fragment's own toolbar from the layout and initToolbar changes the root's top
     * padding.
     */
    private var operateHandler: FilePreviewMenuListener? = null
    /**
     * Created lazily by initSideNavigation the first time toggleSearchMode needs it, and destroyed
     * and cleared in onDestroy.
     */
    private var sideNavigationHelper: SideNavigationGridController? = null

    /**
     * Runs the span-change animation in observeViewMode before switchViewMode applies the new
     * column count.
     */
    private var recyclerScrollHelper: RecyclerLayoutAnimator? = null
    private var toolbar7: COUIToolbar? = null

    private var sortEntryView: SortEntryView? = null
    /**
     * Set from the "P_TITLE" argument and later replaced by the path bar's current-path text.
     */
    private var title: String? = null
    /**
     * Set from the "CurrentDir" argument and replaced by showMessage. It keys the sort preference
     * and is the directory opened by onResumeLoadData.
     */
    private var currentDir: String? = null
    /**
     * Created in onAttach only when arguments are present, and it uses stable ids. Code that
     * touches it through a null-safe call silently does nothing without it.
     */
    private var adapter: FileBrowserAdapter? = null
    private var layoutManager: FileGridLayoutManager? = null
    private var pathBar: BrowserPathBar? = null
    private var addFolderButton: FeedbackFloatingButton? = null
    /**
     * One-shot flag from "P_INIT_LOAD". onViewCreated clears it before loading, so a recreated
     * view does not load a second time.
     */
    private var initLoad = false

    /**
     * Kept as Lazy holders so the empty controller is reached through .value, and so the
     * controllers are not created until first used. Each receives the fragment's lifecycle when it
     * is created.
     */
    private val folderTransformAnimatorLazy = lazy { FadeSlideItemAnimator() }
    private val fileEmptyControllerLazy = lazy { FileEmptyController(lifecycle) }
    private val sortPopupControllerLazy = lazy { SortPopupController(lifecycle) }
    private val itemDecorationLazy = lazy { BaseItemDecoration() }
    private val sortPopupController by sortPopupControllerLazy
    private val itemDecoration by itemDecorationLazy
    private val folderTransformAnimator by folderTransformAnimatorLazy
    /**
     * Starts true, and onCreateOptionsMenu sets it again. The next scanMode emission consumes it:
     * the mode then switches at once and its icon is set directly, while later emissions run the
     * span animation and animate the icon.
     */
    private var pendingMenuRefresh = true
    /**
     * Reads and clears the flag in one step, so only one observer emission sees it as true.
     */
    private fun consumePendingMenuRefresh(): Boolean {
        val shouldRefresh = pendingMenuRefresh
        pendingMenuRefresh = false
        return shouldRefresh
    }
    /**
     * Reverses showEmptyView: hides the empty page and shows the sort entry, the list and the
     * add-folder button.
     */
    private fun showContentViews() {
        fileEmptyControllerLazy.value.hideFileEmptyView()
        sortEntryView?.visibility = View.VISIBLE
        fragmentRecyclerView?.visibility = View.VISIBLE
        addFolderButton?.visibility = View.VISIBLE
    }
    /**
     * The floating button goes through performMenuAction, so it gets the same permission check and
     * click throttle as the toolbar's new-folder action.
     */
    private fun initAddFolderButton(view: View) {
        addFolderButton = view.findViewById(FilebrowserViewIds.add_folder_fab)
        updateAddFolderButtonMargin()
        addFolderButton?.setFloatingButtonClickListener {
            performMenuAction(FilebrowserViewIds.navigation_new_folder)
        }
    }


    override fun getCurrentPosition(): Int {
        return fragmentViewModel?.scanMode?.value ?: 1
    }

    /**
     * The same id is given to the operate controller in createViewModel and is the only category
     * onPathChanged reacts to.
     */
    override fun getTagId(): Int {
        return 1007
    }

    /**
     * ViewModelProvider(this) scopes the view model to this fragment. The sort type is read using
     * the browser key derived from currentDir, so currentDir must already hold the argument value
     * for the controller to get the right order.
     */
    override fun createViewModel(): SelectFileBrowserViewModel {
        val localViewModel = ViewModelProvider(this).get(SelectFileBrowserViewModel::class.java)
        val sortType = SortPrefs.getSortType(MyApplication.getContext(), SortRecordModeFactory.getBrowserKey(currentDir))
        fileOperateController = NormalFileOperateController(lifecycle, 1007, localViewModel, sortType)
        fileOperateController?.setResultListener(FileOperatorListenerImpl(localViewModel, false))
        return localViewModel
    }

    /**
     * The layout manager starts with one column, and switchViewMode sets the real count later.
     * Rows of view type 101 or 103 take the full spanCount (all 4 cells in a 4-column grid), and
     * every other row takes one cell.
     */
    override fun initData(savedInstanceState: Bundle?) {
        fragmentRecyclerView?.let { recyclerView ->
            val gridLayoutManager = FileGridLayoutManager(context, 1)
            gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val viewType = adapter?.getItemViewType(position)
                    // header-like rows span the whole grid line
                    return if (viewType == 101 || viewType == 103) gridLayoutManager.spanCount else 1
                }
            })
            layoutManager = gridLayoutManager
            // The decoration's span count is updated alongside the layout manager's in
            // switchViewMode, so spacing matches the columns.
            recyclerView.addItemDecoration(itemDecoration)
            recyclerView.setNestedScrollingEnabled(true)
            recyclerView.setClipToPadding(false)
            recyclerView.layoutManager = layoutManager!!
            // The fade-slide animator is installed, and then every add, move, remove and change
            // animation is set to 100 ms.
            recyclerView.setItemAnimator(folderTransformAnimator)
            (recyclerView.itemAnimator)?.let { animator ->
                animator.setAddDuration(100L)
                animator.setMoveDuration(100L)
                animator.setRemoveDuration(100L)
                animator.setChangeDuration(100L)
            }
            // The adapter is attached only if onAttach created it.
            adapter?.let { fragmentRecyclerView!!.adapter = it }
            // Posted so the toolbar and app bar have been laid out before their height becomes the
            // list's top padding.
            toolbar7?.post { adjustListPadding(recyclerView) }
            recyclerView.setLoadStateForScroll(this)
        }
        // The path bar is wired before any load, so the first path emission already has a
        // listener.
        initPathBar()
        if (loadData) onResumeLoadData()
        // Without storage permission nothing is loaded, so the sort entry shows a count of 0.
        if (!hasStoragePermission()) {
            sortEntryView?.setCountText(0)
        }
        TouchShareSupplier.attachFragment(this, fileOperateController)
    }


    /**
     * The saved bundle replaces the arguments, so later reads of keys such as "reset_toolbar" and
     * "childdisplay" see the restored values.
     */
    override fun onRestoreState(bundle: Bundle?) {
        arguments = bundle
    }

    /**
     * Returns null until createViewModel has built the controller.
     */
    override fun createSelectionHandler(activityInfoProvider: ActivityHook.ActivityInfoProvider): ActivityHook.SelectionListener? {
        return fileOperateController?.listener
    }

    override fun setToolbar2(toolbar: COUIToolbar?) {
        this.toolbar7 = toolbar
    }

    override fun getCurrentPath(): String {
        return fragmentViewModel?.positionModel?.value?.mCurrentPath ?: ""
    }

    override fun setMenuListener(operate: FilePreviewMenuListener) {
        operateHandler = operate
    }

    override fun isSelectionMode(): Boolean {
        return hasShowEmpty
    }

    /**
     * Returns true only when the helper exists and scrolled because the drag reached an edge;
     * without a helper it returns false.
     */
    override fun handleDragEvent(event: DragEvent): Boolean {
        dragSelectHelper?.onDragEvent(event)
        return dragSelectHelper?.scrollIfInEdge()?:false
    }

    override fun refreshData() {
        //do nothing
    }

    /**
     * Returns false when scanMode is 1 or no side navigation bar exists. Returns true without
     * starting anything while an animation is running, and otherwise starts the open or close
     * animation with the screen width and drawer width (0 when unknown).
     */
    override fun toggleSearchMode(z: Boolean): Boolean {
        if (fragmentViewModel?.scanMode?.value == 1) return false

        initSideNavigation()
        val localSideNavigationHelper = sideNavigationHelper ?: return false
        if (localSideNavigationHelper.isRunning()) return true

        val screenWidth = ViewUtils2.getScreenSize(activity).x
        val drawerWidth = baseActivity?.sideNavigationBar?.drawerViewWidth ?: 0
        sideNavigationHelper?.doOpenOrCloseAnim(z, screenWidth, drawerWidth, 3)
        return true
    }

    /**
     * Built at most once, and only when both the recycler view and the activity's side navigation
     * bar exist; otherwise a later call tries again.
     */
    private fun initSideNavigation() {
        if (sideNavigationHelper == null) {
            val recyclerView = fragmentRecyclerView
            if (recyclerView != null) {
                baseActivity?.sideNavigationBar?.let { bar ->
                    sideNavigationHelper = SideNavigationGridController(recyclerView, bar)
                }
            }
        }
    }

    /**
     * Each non-null scroll position from the view model is applied directly on the layout manager.
     */
    private fun observeItemsState() {
        val localViewModel = fragmentViewModel ?: return
        localViewModel.scrollPosition.observe(this) { position ->
            position?.let { layoutManager?.scrollToPosition(it) }
        }
    }

    /**
     * Sets the title and inflates the browser menu, hiding settings when childDisplay is true.
     * Then the toolbar becomes the support action bar, and updateActionBarTitle sets up the
     * home-as-up state for currentDir.
     */
    private fun initToolbar() {
        toolbar7?.let { toolbar ->
            toolbar.title = title
            toolbar.setTitleMarginStart(0)
            toolbar.setIsTitleCenterStyle(false)
            toolbar.inflateMenu(FilebrowserMenuIds.file_browser_menu)
            updateSettingItems(toolbar, !childDisplay)
        }
        val enableMenu = operateHandler != null && operateHandler!!.isMenuEnabled
        if (!enableMenu) {
            rootView?.let { view ->
                view.setPadding(
                    view.paddingLeft,
                    m_2.l(baseActivity),
                    view.paddingRight,
                    view.paddingBottom
                )
            }
        }
        baseActivity?.let { activity ->
            activity.setSupportActionBar(toolbar7)
            if (activity.supportActionBar != null) {
                updateActionBarTitle(currentDir)
            }
        }
    }

    /**
     * Returns early before the view model exists or while the fragment is not added. The three
     * main LiveData streams feed the three apply functions, with the fragment as lifecycle owner,
     * so updates stop when it is destroyed.
     */
    private fun observeViewModel() {
        val mFragmentViewModel = fragmentViewModel ?: return
        if (!isAdded) return

        mFragmentViewModel.scanModeState.listModel.observe(this) { listModel ->
            applyListModeUi(mFragmentViewModel, listModel as Int)
        }
        mFragmentViewModel.selectionLiveData.observe(this) { uiModel ->
            applyFileListState(uiModel, mFragmentViewModel)
        }
        mFragmentViewModel.positionModel.observe(this) { positionModel ->
            applyPathUi(mFragmentViewModel, positionModel)
        }

        observeViewMode()
        initLoadingController()
        observeItemsState()
        observeSideNavigationStatus()

        // The view model's extra file value is handed to the adapter; any value that is not a
        // BaseFileBean is passed as null.
        fragmentViewModel?.extraLiveData?.observe(this) { file ->
            adapter?.setBean(file as? BaseFileBean)
        }
    }

    /**
     * The lambda given to setLiveData is true only when the loader exists and its forceReload is
     * false. The controller waits 500 ms, animates showing and dismissing, and gets the card
     * background color when resources are available.
     */
    private fun initLoadingController() {
        activity?.let { act ->
            val bgColor = context?.resources?.getColor(ColorRes2.coui_color_background_with_card)
            LoadingController(act, this).apply {
                setLiveData(fragmentViewModel?.listLiveData, this@OtgFileFragment.rootView) {
                    fragmentViewModel?.loader?.forceReload == false
                }
                bgColor?.let { setBackgroundColor(it) }
                setDelay(500L)
                setAnimateShow(true)
                setAnimateDismiss(true)
                setAccessibilityEnabled(false)
            }.also { 
                loadingController = it
                // The animator consults the loading controller as its skipChecker; onDestroyView
                // clears this reference.
                folderTransformAnimator.skipChecker = it
            }
        }
    }

    /**
     * On an animated switch, touches are blocked and scrolling stops until the span animation
     * ends. The columns change only if the fragment is still added at that point, and the touch
     * listener re-enables touches too.
     */
    private fun observeViewMode() {
        fragmentViewModel?.let { localViewModel ->
            localViewModel.scanMode?.observe(this) { mode ->
                toolbar7?.let { toolbar ->
                    val shouldRefresh = consumePendingMenuRefresh()
                    if (shouldRefresh) {
                        switchViewMode(mode)
                    } else {
                        fragmentRecyclerView?.apply {
                            mTouchable = false
                            stopScroll()
                        }
                        recyclerScrollHelper?.startAnimation(object : SpanChangeListener {
                            override fun onComplete() {
                                if (this@OtgFileFragment.isAdded.not()) return
                                fragmentRecyclerView?.apply { mTouchable = true }
                                switchViewMode(mode)
                            }
                        }, object : TouchListener {
                            override fun onComplete() {
                                fragmentRecyclerView?.apply { mTouchable = true }
                            }
                        })
                    }
                    // The menu icon is updated through delay; it is set directly on the first
                    // switch and animated on later ones.
                    delay { updateViewModeItem(toolbar, shouldRefresh) }
                }
            }
        }
    }

    /**
     * A scanMode of 1 gives the item the palace_view title and the grid icon. Any other value,
     * including null, gives list_view and the list icon. The title also becomes the content
     * description.
     */
    private fun updateViewModeItem(toolbar: COUIToolbar, needSetIcon: Boolean = true) {
        toolbar.menu.findItem(FilebrowserViewIds.actionbar_scan_mode)?.let {
            val (title, iconRes) = when (fragmentViewModel?.scanMode?.value) {
                1 -> {
                    MyApplication.getContext().getString(FileManagerStringIds.palace_view) to DrawableResources.color_tool_menu_ic_mode_grid
                }
                else -> {
                    MyApplication.getContext().getString(FileManagerStringIds.list_view) to DrawableResources.color_tool_menu_ic_mode_list
                }
            }
            it.contentDescription = title
            updateMenuItem(item = it, title = title, needSetIcon = needSetIcon, iconRes = iconRes)
        }
    }

    /**
     * Every side-navigation status change refreshes the view-mode and edit items on the base
     * toolbar property, which initView points at toolbar7.
     */
    private fun observeSideNavigationStatus() {
        baseActivity?.getSideNavigationStatus()?.observe(this) { status ->
            FileLogger.debug(TAG, "sideNavigationStatus observe: $status")
            toolbar?.let {
                updateViewModeItem(it, true)
                updateEditItem(it, this.childDisplay)
            }
        }
    }

    /**
     * The edit item is visible only while the current list has at least one file.
     */
    private fun updateEditVisibility(toolbar: COUIToolbar) {
        val item = toolbar.menu.findItem(FilebrowserViewIds.actionbar_edit)
        item?.isVisible = fragmentViewModel?.selectionLiveData?.value?.fileList?.isNotEmpty() == true
    }

    /**
     * The end margin is 40dp in a LARGE window type and 24dp otherwise. The button's layout params
     * must be MarginLayoutParams, or the cast throws.
     */
    private fun updateAddFolderButtonMargin() {
        val context = baseActivity ?: return
        addFolderButton?.apply {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.marginEnd = if (UIConfigMonitor.getCurrentWindowType() == UIConfig.WindowType.LARGE) {
                context.resources.getDimensionPixelSize(DimenResources.dimen_40dp)
            } else {
                context.resources.getDimensionPixelSize(DimenResources.dimen_24dp)
            }
            layoutParams = params
        }
    }

    /**
     * Pushes the preview-open state to the operate controller first, then asks the menu listener
     * whether it accepts the files. Returns false when there is no listener.
     */
    private fun updateFiles(files: List<BaseFileBean>?): Boolean {
        fileOperateController?.setPreviewOpen(isPreviewActive)
        return operateHandler?.canHandleItems(files) ?: false
    }

    /**
     * The empty page, the hasShowEmpty flag and the preview pause happen only when both the
     * activity and the root view exist. The text, the button and the hiding of list views happen
     * in every case.
     */
    private fun showEmptyView() {
        if (baseActivity != null && rootView != null) {
            fileEmptyControllerLazy.value.showEmptyState(baseActivity!!, rootView!!)
            hasShowEmpty = true
            pausePreview()
        }
        fileEmptyControllerLazy.value.setEmptyTextViewId(FileManagerStringIds.empty_file)
        // The empty page's button creates a folder here.
        val newFolder = object : Releasable {
            override fun release() {
                performMenuAction(FilebrowserViewIds.navigation_new_folder)
            }
        }
        fileEmptyControllerLazy.value.setEmptyButton(
            0, MyApplication.appContext.getString(FileManagerStringIds.menu_file_list_new_folder)
        ) { newFolder.release() }
        sortEntryView?.visibility = View.INVISIBLE
        fragmentRecyclerView?.visibility = View.INVISIBLE
        addFolderButton?.visibility = View.GONE
        FileLogger.debug(TAG, "showEmptyView")
    }

    /**
     * Shown as an always-visible icon only when the activity's side-navigation status is 1, the
     * list has files and show is true. Otherwise the icon is removed and the item never shows as
     * an action.
     */
    private fun updateEditItem(toolbar: COUIToolbar, show: Boolean) {
        val item = toolbar.menu.findItem(FilebrowserViewIds.actionbar_edit) ?: return
        val hasStoragePermission = this.baseActivity?.getSideNavigationStatus()?.value == 1
        val hasFiles = fragmentViewModel?.selectionLiveData?.value?.fileList?.isNotEmpty() == true
        val shouldShow = hasStoragePermission && hasFiles && show
        if (shouldShow) {
            item.setIcon(DrawableResources.color_tool_menu_ic_edit)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        } else {
            item.icon = null
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }
    }

    /**
     * action_add is always hidden, whatever show is.
     */
    private fun updateSettingItems(toolbar: COUIToolbar, show: Boolean) {
        toolbar.menu.findItem(FilebrowserViewIds.action_setting)?.isVisible = show
        toolbar.menu.findItem(FilebrowserViewIds.action_add)?.isVisible = false
    }

    /**
     * Returns false when no menu listener is set, so the caller then handles the file itself.
     */
    private fun dispatchFileOpen(file: BaseFileBean?, o: MutableLiveData<*>?): Boolean {
        return operateHandler?.onMenuActionSelected(file, o) ?: false
    }

    /**
     * Builds a synthetic menu item with the given id and sends it through onMenuItemSelected. It
     * therefore passes the same click throttle, and it is dropped when the throttle rejects it.
     */
    private fun performMenuAction(action: Int) {
        val host = baseActivity ?: return
        onMenuItemSelected(ActionMenuItem(host, 0, action, 0, 0, ""))
    }

    private fun pausePreview() {
        val controller = operateHandler
        controller?.onSelectionEnd()
    }

    /**
     * GridConfig derives the column count from the mode and the current screenWidthDp. The layout
     * manager, the decoration and the adapter's snapshotMode are updated together, and animations
     * are skipped for the full rebind so items do not animate into their new cells.
     */
    private fun switchViewMode(scanMode: Int) {
        val newSpanCount = GridConfig.getColumnCount(activity, scanMode, resources.configuration.screenWidthDp)
        layoutManager?.setSpanCount(newSpanCount)
        itemDecoration.setSpanCount(newSpanCount)
        adapter?.apply {
            snapshotMode = scanMode
            folderTransformAnimator.skipAnimations = true
            notifyDataSetChanged()
        }
    }

    /**
     * Top padding always matches the app bar's total height. Bottom padding is set from
     * ftp_text_margin_bottom only when it is still 0, so a value set by selection mode is kept.
     */
    private fun adjustListPadding(recyclerView: FileManagerRecyclerView) {
        if (!isAdded) return
        recyclerView.setPadding(
            recyclerView.paddingLeft,
            ViewUtils2.getAppBarTotalHeight(appBarLayout),
            recyclerView.paddingRight,
            if (recyclerView.paddingBottom == 0) {
                MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.ftp_text_margin_bottom)
            } else {
                recyclerView.paddingBottom
            }
        )
    }

    /**
     * The menu is cleared before inflating, so no items are duplicated. The edit and settings
     * visibility is applied before prepareMenu, so the listener sees the final items.
     */
    private fun setupNormalToolbar(toolbarView: COUIToolbar) {
        val actionBar = baseActivity?.supportActionBar
        if (actionBar != null) {
            val currentPath = fragmentViewModel?.positionModel?.value?.mCurrentPath
            updateActionBarTitle(currentPath)
        }
        toolbarView.menu.clear()
        toolbarView.setIsTitleCenterStyle(false)
        toolbarView.title = title
        toolbarView.inflateMenu(FilebrowserMenuIds.file_browser_menu)
        updateEditVisibility(toolbarView)
        updateSettingItems(toolbarView, !childDisplay)
        operateHandler?.prepareMenu(toolbarView.menu)
        baseActivity?.let { ToolbarMenuUtils.tagToolbarDropButtons(toolbarView, it) }
    }

    /**
     * Home-as-up is turned off, and the edit-mode menu replaces the browser menu with a centered
     * title.
     */
    private fun setupEditToolbar(toolbarView: COUIToolbar) {
        baseActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        toolbarView.menu.clear()
        toolbarView.setIsTitleCenterStyle(true)
        toolbarView.inflateMenu(MenuResources.menu_edit_mode)
        baseActivity?.let { ToolbarMenuUtils.tagToolbarDropButtons(toolbarView, it) }
    }

    /**
     * The title shows the selected count, and the all-selected flag is true when the real file
     * size equals the selected count. Navigation items are enabled only for a non-empty selection
     * while no drag is in progress.
     */
    private fun updateSelectionToolbar(toolbarView: COUIToolbar) {
        ToolbarMenuUtils.updateSelectionTitle(
            toolbarView,
            fragmentViewModel?.selectionLiveData?.value?.selectedItems?.size ?: 0,
            fragmentViewModel?.getRealFileSize() == fragmentViewModel?.selectionLiveData?.value?.selectedItems?.size
        )
        val canNavigate = fragmentViewModel?.selectionLiveData?.value?.selectedItems?.isNotEmpty() == true
                && !DragUtils.isDragInProgress
        if (baseActivity is NavigationItemController) {
            (baseActivity as NavigationItemController).setNavigateItemAble(
                canNavigate, FileUtils2.hasFlaggedFile(
                    fragmentViewModel?.getSelectedItems()
                )
            )
        }
    }

    fun refreshFileList() {
        fragmentViewModel?.reloadData()
    }

    /**
     * Reloads only when the path equals the current one and the category is this fragment's tag
     * id.
     */
    fun onPathChanged(path: String, category: Int) {
        if (path == getCurrentPath() && category == 1007) {
            onResumeLoadData()
        }
    }

    fun onRename(newName: String, l1: Long) {
    }

    override fun asFragment(): Fragment {
        return this
    }

    override fun isDataLoaded(): Boolean {
        return fragmentViewModel?.isSelectMode() ?: false
    }

    /**
     * Maps each dragged file to its item view. Files not in the list or without a bound view
     * holder are skipped: with 10 files and a dragged file at index 3 that is on screen, only that
     * row's view is returned. Returns null when there is no list and an empty list when nothing is
     * dragged.
     */
    override fun getFileList(): ArrayList<View>? {
        val draggedFiles = DragUtils.dragFileList
        val visibleFiles = ArrayList<View>()
        val fileList = fragmentViewModel?.selectionLiveData?.value?.fileList
        if (fileList != null) {
            val size = fileList.size
            if (draggedFiles != null) {
                for (choice in draggedFiles) {
                    val position = fileList.indexOf(choice)
                    if (position in 0 until size) {
                        val holder = recyclerView?.findViewHolderForAdapterPosition(position)
                        if (holder != null) {
                            val content = holder.itemView
                            visibleFiles.add(content)
                        }
                    }
                }
            }
            return visibleFiles
        }
        return null
    }

    override fun createPermissionEmptyView(permissionStub: ViewGroup?) {
        super.createPermissionEmptyView(permissionStub)
        super.updatePermissionEmptyMarginTop()
    }


    /**
     * Rebinds the rows of the dragged files that are in the current list, by index, leaving other
     * rows alone.
     */
    override fun showLoading() {
        val draggedFiles = DragUtils.dragFileList
        val fileList = fragmentViewModel?.selectionLiveData?.value?.fileList
        if (fileList != null) {
            val size = fileList.size
            fragmentViewModel?.selectionLiveData?.value?.fileList?.let {
                if (draggedFiles != null) {
                    for (choice in draggedFiles) {
                        val position = it.indexOf(choice)
                        if (position in 0 until size) {
                            adapter?.notifyItemChanged(position)
                        }
                    }
                }
            }
        }
    }

    override fun hideLoading() {
    }

    override fun getPreviewAdapter(): ActivityHook? = fileOperateController

    /**
     * Recomputes the view-mode and edit items on the fragment's own toolbar.
     */
    override fun refreshToolbar() {
        toolbar7?.let {
            updateViewModeItem(it)
            updateEditItem(it, childDisplay)
        }
    }

    override fun refreshMenu() {
        refreshToolbar()
    }


    /**
     * Stores the flag in the arguments so a recreated fragment reads it back in onAttach. The
     * action bar gets a cancel indicator in select mode; otherwise updateActionBarTitle sets its
     * up state.
     */
    override fun setEditable(editable: Boolean) {
        childDisplay = editable
        arguments?.putBoolean("childdisplay", this.childDisplay)
        toolbar7?.let {
            updateSettingItems(it, !childDisplay)
            updateViewModeItem(it)
            updateEditItem(it, this.childDisplay)
        }

        baseActivity?.let { activity ->
            activity.supportActionBar?.let { actionBar ->
                if (fragmentViewModel?.isSelectMode() == true) {
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    actionBar.setHomeAsUpIndicator(MenuDrawableRes.coui_menu_ic_cancel)
                } else {
                    val currentPath = fragmentViewModel?.positionModel?.value?.mCurrentPath
                    updateActionBarTitle(currentPath)
                }
            }
        }
    }


    fun onDragEnd() {
        dragSelectHelper?.resetDragY()
    }


    override fun getLayoutResId(): Int = FilebrowserLayoutIds.filebrowser_fragment


    override fun getPermissionEmptyViewStubId(): Int = FilebrowserViewIds.common_permission_empty

    /**
     * Only String entries reach the controller; other elements are dropped. Every operation type
     * except 5 and 10 returns the view model to list mode 1 and reloads.
     */
    override fun updateItems(operateType: Int, files: List<*>?) {
        activity?.let { fileOperateController?.handleResult(it, operateType, files?.filterIsInstance<String>()) }
        if (operateType != 5 &&
            operateType != 10
        ) {
            fragmentViewModel?.setSelectionMode(1)
            fragmentViewModel?.reloadData()
        }
    }

    fun onRenameFile(newName: String, file: BaseFileBean): String {
        return ""
    }

    /**
     * The toolbar must be resolved before initToolbar runs. When the menu listener enables its
     * menu, toolbar7 keeps whatever setToolbar2 supplied. The layout must contain recycler_view,
     * because the non-null assertion throws otherwise.
     */
    override fun initView(view: View) {
        rootView = view.findViewById(FilebrowserViewIds.coordinator_layout)
        appBarLayout = view.findViewById(IdResources.appbar_layout)
        pathBar = view.findViewById(ViewIds.path_bar)
        val menuEnabled = operateHandler != null && operateHandler!!.isMenuEnabled
        if (!menuEnabled) {
            toolbar7 = view.findViewById(IdResources.toolbar)
        }
        // Keeps the base class's toolbar property pointing at the same toolbar that this fragment
        // updates.
        toolbar = toolbar7
        fragmentRecyclerView = view.findViewById(FilebrowserViewIds.recycler_view)
        val recyclerView = fragmentRecyclerView!!
        recyclerScrollHelper = RecyclerLayoutAnimator(recyclerView)
        initToolbar()
        sortEntryView = view.findViewById(IdResources.sort_entry_view)
        sortEntryView?.setDefaultOrder(SortRecordModeFactory.getBrowserKey(currentDir))
        sortEntryView?.setClickSortListener {
            performMenuAction(FilebrowserViewIds.navigation_sort)
        }
        initAddFolderButton(view)
        dragSelectHelper = DragScrollHelper(getRecyclerView())
        baseActivity?.let { ToolbarMenuUtils.tagToolbarDropButtons(toolbar, it) }
    }

    /**
     * A path that is a directory on disk is marked with localType 2, and only folders are opened.
     * The first visible position and its offset from the top padding are handed over for scroll
     * restore: padding 120 and a first row at top 90 give an offset of -30.
     */
    fun openPath(path: String) {
        val file = BaseFileBean()
        file.path = path
        if (File(path).isDirectory) {
            file.localType = 2
        }
        if (file.isFolder()) {
            fragmentRecyclerView?.let { recyclerView ->
                val paddingTop = recyclerView.paddingTop
                val firstVisiblePosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
                val firstVisibleTop = layoutManager?.findViewByPosition(firstVisiblePosition)?.top ?: paddingTop
                fragmentViewModel?.openFile(baseActivity, file, firstVisiblePosition, firstVisibleTop - paddingTop)
            }
        }
    }

    override fun onViewReady() {
        fragmentRecyclerView?.resetScrollPosition()
    }

    override fun saveState() {
        // Runs on Dispatchers.IO in the activity's scope. Navigation items are enabled only for a
        // non-empty selection while no drag is in progress.
        activity?.lifecycle?.coroutineScope?.launch(Dispatchers.IO) {
            val options = fragmentViewModel?.getSelectedItems()
            val optionSize = options?.size ?: 0
            val navigationItemController = baseActivity as? NavigationItemController
            navigationItemController?.setNavigateItemAble(
                optionSize > 0 && !DragUtils.isDragInProgress,
                FileUtils2.hasFlaggedFile(options)
            )
        }
    }

    /**
     * Returns before reading any argument when the activity or the arguments are missing, so the
     * adapter and all flags keep their defaults in that case.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val hostActivity = activity ?: return
        baseActivity = activity as BaseVMActivity
        val bundle = arguments ?: return
        currentDir = bundle.getString("CurrentDir")
        title = bundle.getString("P_TITLE")
        initLoad = bundle.getBoolean("P_INIT_LOAD", false)
        adapter = FileBrowserAdapter(hostActivity, lifecycle)
        adapter!!.setHasStableIds(true)
        fromDetail = bundle.getBoolean("fromDetail")
        fromOtgList = bundle.getBoolean("fromOTGList")
        childDisplay = bundle.getBoolean("childdisplay", false)
        loadData = bundle.getBoolean("loaddata", false)
    }

    /**
     * Re-arming pendingMenuRefresh makes the next view-mode emission set icons directly on the
     * fresh menu instead of animating them.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(FilebrowserMenuIds.file_browser_menu, menu)
        toolbar7?.let {
            pendingMenuRefresh = true
            updateViewModeItem(it)
            updateEditItem(it, childDisplay)
            updateSettingItems(it,!childDisplay)
        }

    }

    /**
     * The path-bar listener is removed and the side-navigation helper destroyed, so neither keeps
     * calling into the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        FileLogger.debug(TAG, "onDestroy")
        HighlightUtil.cancelAnimation()
        pathBar?.setPathChangeListener(null)
        sideNavigationHelper?.destroy()
        sideNavigationHelper = null
    }

    /**
     * The animator's link to the loading controller is cleared before the view is torn down.
     */
    override fun onDestroyView() {
        FileLogger.info(TAG, "onDestroyView")
        folderTransformAnimator.clearSkipChecker()
        super.onDestroyView()
    }


    /**
     * Acts only in list model 1 when the click passes the throttle, and always reports the event
     * as handled. Folders open with the same scroll anchor that openPath computes.
     */
    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        fragmentViewModel?.selectionLiveData?.value?.let { state ->
            if (state.modelState.listModel.value == 1 && !FileManagerUtils.isClickTooFastAt(TAG_CLICK)) {
                val baseFile = state.keyMap[item.selectionKey] as? BaseFileBean
                FileLogger.debug(TAG, "onItemClick baseFile=$baseFile")
                if (baseFile == null) {
                    return true
                }
                if (baseFile.isFolder()) {
                    fragmentRecyclerView?.let { recyclerView ->
                        val anchorOffset = recyclerView.paddingTop
                        val anchor = layoutManager?.findFirstVisibleItemPosition() ?: 0
                        val anchorTop = layoutManager?.findViewByPosition(anchor)?.top ?: anchorOffset
                        fragmentViewModel?.openFile(baseActivity, baseFile, anchor, anchorTop - anchorOffset)
                    }
                } else {
                    val hostActivity = activity
                    if (hostActivity != null) {
                        // The menu listener gets the first chance to open the file. Only if it
                        // declines does the operate controller handle the click on
                        // Dispatchers.IO.
                        if (!dispatchFileOpen(baseFile, fragmentViewModel?.extraLiveData)) {
                            var clickedFile: BaseFileBean? = null
                            lifecycleScope.launch(Dispatchers.IO) {
                                clickedFile = baseFile
                                fileOperateController?.onFileClick(hostActivity, baseFile, e)
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Returns false when throttled or for an unknown id, and true for every handled id, even when
     * a branch returns early.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        if (FileManagerUtils.isClickTooFastAt(TAG_CLICK)) {
            return false
        }
        val selectItemId = item.itemId
        if (selectItemId == android.R.id.home) {
            baseActivity?.onBackPressed()
        } else if (selectItemId == FilebrowserViewIds.actionbar_search) {
            Injector.injectFactory<GlobalSearchLauncher>()?.startGlobalSearch(baseActivity, 1006, null, fragmentViewModel?.positionModel?.value?.mCurrentPath)
            OptimizeStatisticsUtil.reportPageSearch("phone_storage")
            StatisticsUtils.reportEntry(activity, "", "search", "OTG")
        } else if (selectItemId == FilebrowserViewIds.actionbar_edit) {
            // Without permission the activity is asked to request it, and edit mode is not
            // entered.
            if (!hasStoragePermission()) {
               this.baseActivity?.checkAndRequestPermission()
                return true
            }
            // A list load state of 0 blocks edit mode.
            if (fragmentViewModel?.listLiveData?.value == 0) {
                FileLogger.debug(TAG, "onMenuItemSelected actionbar_edit mFileLoadState = STATE_START")
                return true
            }
            StatisticsUtils.reportSimpleEvent(activity, "file_browser_edit")
            fragmentViewModel?.setSelectionMode(2)
            OptimizeStatisticsUtil.reportPageEdit("phone_storage")
        } else if (selectItemId == FilebrowserViewIds.navigation_sort) {
            // Sort is blocked only while the load state is 0 and no items are shown.
            if (fragmentViewModel?.listLiveData?.value == 0 && (adapter == null || adapter!!.itemCount == 0)) {
                FileLogger.debug(TAG, "onMenuItemSelected navigation_sort mFileLoadState = STATE_START")
                return true
            }
            baseActivity?.also {
                StatisticsUtils.reportSimpleEvent(it, "sequence_action")
                OptimizeStatisticsUtil.reportPageSort("phone_storage")
                sortPopupController.showPopup(
                    it,
                    -1,
                    view?.findViewById<View>(IdResources.sort_entry_anchor),
                    SortRecordModeFactory.getBrowserKey(currentDir),
                    object : SortChangeListener {
                        // The entry and the data change only when the popup reports a selection;
                        // dismissing just resets the entry.
                        override fun onSortChanged(isSelected: Boolean, orderBy: Int, isDes: Boolean) {
                            if (isSelected) {
                                sortEntryView?.setSortOrder(orderBy, isDes)
                                fragmentViewModel?.refreshData()
                            }
                        }

                        override fun onDismiss() {
                            sortEntryView?.reset()
                        }
                    }
                )
            }
        } else if (selectItemId == FilebrowserViewIds.navigation_new_folder) {
            if (!hasStoragePermission()) {
                this.baseActivity?.checkAndRequestPermission()
                return true
            }
            // A folder is created only when a current path is known and the host activity is
            // present.
            fragmentViewModel?.run {
                positionModel?.value?.mCurrentPath?.let { path ->
                    StatisticsUtils.reportSimpleEvent(activity, "file_browser_new_folder")
                    OptimizeStatisticsUtil.reportCreateFolder(2)
                    activity?.also {
                        fileOperateController?.createFolder(it, path)
                    }
                }
            }
        } else if (selectItemId == FilebrowserViewIds.actionbar_scan_mode) {
            baseActivity?.let { fragmentViewModel?.toggleScanMode(it) }
        } else if (selectItemId == FilebrowserViewIds.action_setting) {
            StatisticsUtils.reportSimpleEvent(activity, "file_browser_setting")
            OptimizeStatisticsUtil.reportPageSetting("phone_storage")
            StatisticsUtils.reportEntry(activity, "", "setting", "OTG")
            Injector.injectFactory<ToolbarListener>()?.onResume(activity)
        } else if (selectItemId == FilebrowserViewIds.action_select_all) {
            fragmentViewModel?.toggleSelectAll()
        } else if (selectItemId == IdResources.action_select_cancel) {
            // Cancel leaves selection only if the list model is currently 2.
            if (fragmentViewModel?.scanModeState?.listModel?.value == 2) {
                fragmentViewModel?.setSelectionMode(1)
            }
        } else return false
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (FileManagerUtils.isClickTooFastAt(TAG_CLICK)) return false
        val hostActivity = activity ?: return false
        return fileOperateController?.onNavigationItemSelected(hostActivity, item) ?: false
    }

    /**
     * Clearing the flag makes the next onResume check again whether the list is empty.
     */
    override fun onPause() {
        super.onPause()
        hasShowEmpty = false
    }

    /**
     * The empty page is shown on resume only if the list exists and is empty; a list that has not
     * loaded yet does not count as empty.
     */
    override fun onResume() {
        super.onResume()
        FileLogger.debug(TAG, "onResume hasShowEmpty:$hasShowEmpty")
        if (hasShowEmpty) return
        val isEmpty = fragmentViewModel?.selectionLiveData?.value?.fileList?.isEmpty() == true
        if (isEmpty) {
            showEmptyView()
        }
    }

    /**
     * Without permission only the count is reset to 0. The "reset_toolbar" argument is one-shot:
     * it reattaches the toolbar, then it is cleared. Home-as-up is on unless childDisplay is true,
     * and it is always on when fromOtgList is true.
     */
    override fun onResumeLoadData() {
        if (!isAdded) return  // 如果 Fragment 已经脱离生命周期，直接返回
        if (!hasStoragePermission()) {
            sortEntryView?.setCountText(0)
            return
        }
        currentDir?.let { fragmentViewModel?.openDirectory(LoaderViewModel.getLoaderController(this), it) }
        val arguments = arguments ?: return
        if (arguments.getBoolean("reset_toolbar", false)) {
            baseActivity?.let { activity ->
                activity.setSupportActionBar(toolbar7)
                baseActivity?.supportActionBar?.apply {
                    setDisplayHomeAsUpEnabled(!childDisplay || fromOtgList)
                    setHomeAsUpIndicator(DrawableRes.coui_back_arrow)
                }
            }
            arguments.putBoolean("reset_toolbar", false)
        }
    }

    /**
     * Reacts only to screen configuration changes. Columns are recomputed here in scanMode 2,
     * while dismissDialogs rebinds the list in scanMode 1. Selection mode is set to 2 again only
     * if the list model is already 2.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        if (UIConfigMonitor.isScreenConfigChanged(configList)) {
            val currentId = fragmentViewModel?.scanMode?.value ?: 1
            if (currentId == 2) {
                switchViewMode(currentId)
            }
            if (baseActivity != null) {
                fileEmptyControllerLazy.value.showEmptyView()
            }
            sortPopupController.dismiss()
            fileOperateController?.onConfigurationChanged(context?.resources?.configuration)
            fragmentViewModel?.scanModeState?.listModel?.value?.takeIf { it == 2 }?.also {
                fragmentViewModel?.setSelectionMode(it as Int)
            }
            updateAddFolderButtonMargin()
            dismissDialogs()
        }
    }

    /**
     * In scanMode 1 (or with no mode) the whole list is rebound; the sort entry's margins are
     * reapplied in every case.
     */
    override fun dismissDialogs() {
        val id = fragmentViewModel?.scanMode?.value ?: 1
        if (id == 1) {
            adapter?.notifyDataSetChanged()
        }
        sortEntryView?.applyMargins()
    }


    /**
     * needScroll and searchKeyword must be set before the first load, which initLoad may start
     * right here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentViewModel?.needScroll = fromDetail
        fragmentViewModel?.searchKeyword = currentDir ?: ""
        if (initLoad) {
            initLoad = false
            onResumeLoadData()
        }
    }

    /**
     * goBack runs first in every case. In OtgFileBrowserActivity, fromOtgList always goes back to
     * the storage list; otherwise the goBack result is returned. In other hosts, a successful
     * goBack clears the handler's files. Otherwise the host is finished with -1 when fromDetail is
     * true or 10071 when fromOtgList is true, and false is returned when neither flag is set.
     */
    override fun pressBack(): Boolean {
        val activity = activity ?: return false
        val goBack = fragmentViewModel?.goBack() ?: false
        if (activity is OtgFileBrowserActivity) {
            if (fromOtgList) {
                activity.backToOtgMoreStorage()
                return true
            }
            return goBack
        }

        if (goBack) {
            updateFiles(null)
        }
        if (!goBack) {
            val activityCallbacks = Injector.injectFactory<ActivityCallbacks>()
            if (fromDetail) {
                activityCallbacks?.finishWithCode(-1, activity)
                return true
            }
            if (fromOtgList) {
                activityCallbacks?.finishWithCode(10071, activity)
                return true
            }
        }
        return goBack
    }

    /**
     * Replaces the current directory and the path helper's root before the view model syncs to the
     * new path.
     */
    override fun showMessage(currentPath: String) {
        currentDir = currentPath
        fragmentViewModel?.currentDirectory?.updateRootPath(currentPath)
        fragmentViewModel?.syncFromOtherSide(currentPath)
    }

    /**
     * Observers are registered from a post on the recycler view, so they never run if the recycler
     * view is null.
     */
    override fun startObserve() {
        fragmentRecyclerView?.post {
            observeViewModel()
        }
    }

    /**
     * Leaves select mode by setting list model 1 whenever the view model reports select mode.
     */
    override fun collapseAll() {
        if (isDataLoaded()) {
            fragmentViewModel?.setSelectionMode(1)
        }
    }

    private val isPreviewActive: Boolean
        get() = operateHandler?.canSelectAll() ?: false

    /**
     * Needs a path bar and a non-empty currentDir. initDirectory runs before setPathHelper so the
     * bar gets the prepared helper. Tapping a segment sends its index to clickPathBar, and the
     * focused segment's text becomes the title, animated only while needScroll is true.
     */
    private fun initPathBar() {
        val browser = pathBar ?: return
        if (TextUtils.isEmpty(currentDir)) return

        fragmentViewModel?.initDirectory(currentDir!!)
        browser.setPathHelper(fragmentViewModel?.currentDirectory)
        browser.setPathChangeListener(object : BrowserPathBar.PathChangeListener {
            override fun onPathChanged(index: Int, path: String?) {
                fragmentViewModel?.clickPathBar(index)
            }
        })?.setCurrentPathListener(object : BrowserPathBar.CurrentPathListener {
            override fun onCurrentPathChanged(currentFocusText: String) {
                title = currentFocusText
                if (fragmentViewModel?.needScroll == true) {
                    AnimationUtils2.animateTitleChange(toolbar7, title)
                } else {
                    toolbar7?.title = title
                }
            }
        })?.doNothing()

        browser.setCurrentPath(currentDir!!)
    }

    /**
     * The count always comes from getRealFileSize. Outside list model 2 it chooses between the
     * empty page and the content, then refreshes the toolbar and action bar. In model 2 it
     * refreshes only the selection toolbar, passes the selection to the handler and hides the add
     * button. Data reaches the adapter only when fileList is an ArrayList.
     */
    fun applyFileListState(uiModel: FileListModel, browserViewModel: SelectFileBrowserViewModel) {
        FileLogger.debug(TAG, "SuperListUiModel uiState =${uiModel.fileList.size},${uiModel.selectedItems.size},${uiModel.keyWord}")
        (sortEntryView ?: null)?.setCountText(browserViewModel.getRealFileSize())
        HighlightUtil.cancelAnimation()

        if (uiModel.modelState.listModel.value != 2) {
            updateFiles(null)
            if (uiModel.fileList.isEmpty()) {
                showEmptyView()
            } else {
                showContentViews()
            }
            toolbar7?.run {
                updateViewModeItem(this)
                updateEditVisibility(this)
                updateEditItem(this, childDisplay)
            }
            val path = browserViewModel.positionModel.value?.mCurrentPath
            updateActionBarTitle(path)
            if (uiModel.fileList is ArrayList<*>) {
                adapter?.run {
                    searchKey = uiModel.keyWord
                    folderTransformAnimator.slideFromRight = browserViewModel.browsing
                    setData(uiModel.fileList, uiModel.selectedItems, browserViewModel.needScroll)
                }
            }
        } else {
            toolbar7?.run {
                updateSelectionToolbar(this)
            }
            if (uiModel.fileList is ArrayList<*>) {
                folderTransformAnimator.slideFromRight = browserViewModel.browsing
                adapter?.setData(uiModel.fileList, uiModel.selectedItems, browserViewModel.needScroll)
                updateFiles(fragmentViewModel?.getSelectedItems())
            }
            addFolderButton?.visibility = View.GONE
        }
    }

    /**
     * Before the scan mode state is initialised, the call only tags the toolbar and returns. In
     * later non-selection switches, that tag is read as changeActionModeAnim's third argument,
     * which defaults to false when absent.
     */
    fun applyListModeUi(browserViewModel: SelectFileBrowserViewModel, listModel: Int) {
        if (!browserViewModel.scanModeState.initState) {
            toolbar7?.setTag(IdResources.toolbar_animation_id, true)
            return
        }
        FileLogger.debug(TAG, "listModel=$listModel")
        if (listModel == 2) {
            HighlightUtil.endAnimation()
            (baseActivity as? NavigationItemController)?.reset()
            adapter?.let { adapter ->
                adapter.switchChoiceMode(true)
                adapter.markChoiceAnimator(true)
            }
            updateFiles(fragmentViewModel?.getSelectedItems())
            fragmentRecyclerView?.apply {
                // The page's own activity has navigation_tool; the home hands on its bar (getRootView).
                val navigationBar: View? = baseActivity?.run {
                    // The host's own navigation_tool view is preferred, and
                    // ActivityCallbacks.getRootView is used when it has none.
                    findViewById(FilebrowserViewIds.navigation_tool) ?: Injector.injectFactory<ActivityCallbacks>()?.getRootView(this)
                }
                // In selection mode, bottom padding is taken from the navigation tool bar, once it
                // is laid out, so the last rows are not hidden behind it. Leaving selection mode
                // restores the fixed dimension.
                val padToBar = { setPadding(paddingLeft, paddingTop, paddingRight, ViewUtils2.getListBottomPadding(this, navigationBar)) }
                navigationBar?.doOnLayout { padToBar() } ?: padToBar()
            }
            toolbar7?.run {
                changeActionModeAnim(this, {
                    setupEditToolbar(this)
                    updateSelectionToolbar(this)
                })
                setTag(IdResources.toolbar_animation_id, true)
            }
            addFolderButton?.visibility = View.GONE
        } else {
            // Leaving selection re-sends the current extra file to the menu listener before the
            // adapter leaves choice mode.
            val openedFile = fragmentViewModel?.extraLiveData?.value
            dispatchFileOpen(openedFile as? BaseFileBean, fragmentViewModel?.extraLiveData)
            adapter?.let {
                it.switchChoiceMode(false)
                it.markChoiceAnimator(false)
            }
            // Restores the fixed bottom padding that selection mode replaced with the navigation
            // bar's height.
            fragmentRecyclerView?.apply {
                setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    getResourcesDimension(DimenResources.ftp_text_margin_bottom)
                )
            }
            toolbar7?.run {
                changeActionModeAnim(
                    this,
                    {
                        setupNormalToolbar(this)
                        updateViewModeItem(this)
                    },
                    getTag(IdResources.toolbar_animation_id) as? Boolean?:false
                )
                setTag(IdResources.toolbar_animation_id, true)
            }
            (baseActivity as? NavigationItemController)?.refresh()
            addFolderButton?.visibility = View.VISIBLE
        }
    }

    /**
     * Ignored until the scan mode state is initialised. The path bar is updated only when its path
     * differs, and the scroll restore is posted with a 0 ms delay, so it runs in a later
     * main-thread message.
     */
    fun applyPathUi(browserViewModel: SelectFileBrowserViewModel, positionModel: SelectFileBrowserViewModel.PositionModel) {
        if (!browserViewModel.scanModeState.initState) return
        HighlightUtil.cancelAnimation()
        pathBar?.let { browser ->
            if (browser.currentPath != positionModel.mCurrentPath) {
                browser.setCurrentPath(positionModel.mCurrentPath)
            }
        }
        appBarLayout?.postDelayed({
            applyPathState(browserViewModel, positionModel)
        }, 0)
    }

    /**
     * Position and offset are reset to 0 after use, and needScroll is turned off, so a later
     * emission of the same model does not jump again.
     */
    private fun applyPathState(browserViewModel: SelectFileBrowserViewModel, positionModel: SelectFileBrowserViewModel.PositionModel) {
        layoutManager?.scrollToPositionWithOffset(positionModel.mPosition, positionModel.mOffset)
        browserViewModel.positionModel.value?.mPosition = 0
        browserViewModel.positionModel.value?.mOffset = 0
        browserViewModel.needScroll = false
    }

    /**
     * Touches only the up button, not the title. At the storage root and with fromOtgList false,
     * up is shown only when childDisplay is false; at any other path it is always shown.
     */
    private fun updateActionBarTitle(path: String?) {
        if (baseActivity?.supportActionBar == null || path == null) return
        if ((fragmentViewModel?.currentDirectory as? StorageRootPathHelper)?.matchesStorageRoot(path) == true && !fromOtgList) {
            baseActivity!!.supportActionBar?.setDisplayHomeAsUpEnabled(!childDisplay)
        } else {
            baseActivity!!.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        baseActivity!!.supportActionBar?.setHomeAsUpIndicator(DrawableRes.coui_back_arrow)
    }

    private fun getResourcesDimension(resId: Int): Int {
        return MyApplication.getContext().resources.getDimensionPixelSize(resId)
    }

    /**
     * With side-navigation status 2, a non-empty list and childDisplay true, the item becomes a
     * text entry that never shows as an action. Otherwise it is an always-visible icon, set
     * directly or animated according to needSetIcon.
     */
    private fun updateMenuItem(item: MenuItem, title: String, needSetIcon: Boolean, iconRes: Int) {
        if (
            baseActivity?.getSideNavigationStatus()?.value == 2
            && fragmentViewModel != null
            && fragmentViewModel?.selectionLiveData != null
            && fragmentViewModel?.selectionLiveData?.value != null
            && fragmentViewModel?.selectionLiveData?.value?.fileList?.isNotEmpty() == true
            && childDisplay
        ) {
            item.icon = null
            item.title = title
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        } else {
            item.title = null
            if (needSetIcon) {
                item.setIcon(iconRes)
            } else {
                AnimationUtils2.animateIconChange(item, iconRes, baseActivity)
            }
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        }
    }

    companion object {
        private const val TAG = "OtgFileFragment"
        /**
         * A single throttle key shared by item clicks, menu items and navigation items, so a fast
         * click on one can block another.
         */
        private const val TAG_CLICK = 100+1
    }
}
