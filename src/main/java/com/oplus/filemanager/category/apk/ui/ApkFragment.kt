/*
 * Shows one tab of APK files in a RecyclerView inside an ApkParentFragment. onAttach reads the
 * query uri, SQL, sort values and flags from the arguments, and the ApkViewModel is keyed by tab
 * position in the parent's store, or the activity's. startObserve posts the observers for
 * selection mode, selection state, scroll requests and scan mode onto the RecyclerView, and
 * onResumeLoadData then asks the view model to load through the LoaderViewModel controller.
 * Updates of the selection state drive the adapter, sort count, empty view, ads and tab listener.
 * Selection-mode switches change the toolbar, navigation bar and bottom padding, and scan-mode
 * changes set the column count, animated after the first time.
 */
package com.oplus.filemanager.category.apk.ui

import app.fold.FoldConfig

import ads.AdBase
import ads.AdRequestManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.doOnLayout
import app.activity.ActivityCallbacks
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import app.animation.RecyclerLayoutAnimator
import app.animation.SpanChangeListener
import app.animation.TouchListener
import app.animation2.FadeSlideItemAnimator
import app.animation2.SideNavigationGridController
import app.base.BaseItemDecoration
import app.base.ToolbarSelectionFragment
import app.base.BaseFileBean
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.SortPopupController
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.ViewUtils2
import data.MediaFileWrapper
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.category.apk.R
import com.oplus.filemanager.category.apk.adapter.WelmeMexAdapter
import com.oplus.filemanager.interfaze.touchshare.TouchShareSupplier
import app.feature.gate.FeatureGate
import app.grid.GridConfig
import app.loader.BackPressHandler
import app.loader.GenericMotionListener
import app.loader.ScanModeSwitch
import app.navigation.NavigationItemController
import app.search.GlobalSearchLauncher
import app.ui.toolbar.ToolbarListener
import app.sort.SortChangeListener
import app.sort.SortRecordModeFactory

/**
 * Handles back presses by leaving selection mode in pressBack and passes bottom navigation items
 * to the file operation controller; the toolbar and tab listener come from outside through
 * setToolbarTitle and setTabListener.
 */
class ApkFragment :
    ToolbarSelectionFragment<ApkViewModel>(),
    BackPressHandler,
    NavigationBarView.OnItemSelectedListener {

    /**
     * Created in createViewModel together with the view model and bound to it, so it is null until
     * the base class has created the view model; readable from outside but set only here.
     */
    var fileOperateController: NormalFileOperateController? = null
        private set

    /**
     * Built in setupLoadingController once the observers start; onResume dismisses it when the
     * loaded list is empty.
     */
    private var loadingController: LoadingController? = null

    /**
     * Ad message id used for the apk list ads
     */
    private var mMsgIdApkAd: String? = null

    /**
     * Lazy, so it is built on first use with this fragment's lifecycle; it shows and hides the
     * empty state over rootView.
     */
    private val mFileEmptyController: FileEmptyController by lazy {
        FileEmptyController(lifecycle)
    }

    /**
     * TabChanged listener
     */
    private var tabListener: ScanModeSwitch? = null
    /**
     * Lazy popup controller bound to the lifecycle; onUIConfigChanged dismisses it on every
     * relevant configuration change.
     */
    private val sortPopupController by lazy {
        SortPopupController(lifecycle)
    }
    /**
     * Starts from the stored preference (true when absent). onResumeLoadData compares it with
     * PermissionUtils.canGetInstalledApps() to detect a change and keeps the new value in memory;
     * it also chooses the top padding in initData.
     */
    private var lastInstalledAppsPermission = PreferenceUtils.getBoolean(
        key = "last_installed_apps_PERMISSION",
        default = true,
    )

    /**
     * 是否发现了更多apk
     */
    private var hasFoundMoreApp = false

    /**
     * Created at most once, by showEmptyView when hasFoundMoreApp is set, and then added under the
     * empty view.
     */
    private var footerView: View? = null

    private var loadDataOnStart = false

    private var childDisplay = false

    /**
     * Keeps showEmptyView from running twice. onPause clears it, and so does any update that finds
     * items; onResume returns early while it is set.
     */
    private var hasShowEmpty = false

    /**
     * From TEMP_SORT_DESC, -1 when absent; initView passes sortDesc == 0 as the order flag, and
     * the value also goes to updateLoaderParams and the sort popup bundle.
     */
    private var sortDesc = -1

    /**
     * Counts onResumeLoadData calls so that the first call always loads, even when
     * FeatureUtils.isClickTooFast() reports a quick repeat.
     */
    private var resumeLoadCount = 0

    /**
     * Built on demand by ensureDrawerController when toggleDrawer runs, and released in
     * onDestroyView.
     */
    private var drawerController: SideNavigationGridController? = null
    /**
     * Borrowed from the parent fragment in initView, so it is null before that and whenever the
     * parent is missing.
     */
    private var sortEntryView: SortEntryView? = null
    /**
     * Null when the fragment is not hosted by an ApkParentFragment, and then every parent call
     * below is skipped.
     */
    val parentApkFragment: ApkParentFragment?
        get() = parentFragment as? ApkParentFragment

    /**
     * Returns the fileList held by the selection state, cast to MediaFileWrapper, and not only the
     * selected items; it is null until the view model has a value.
     */
    fun getSelectedList(): List<MediaFileWrapper>? {
        return fragmentViewModel?.selectionLiveData?.value?.fileList as List<MediaFileWrapper>?
    }

    /**
     * Returns the view model's selected items, or null when the view model hasn't been created.
     */
    fun getCurrentList() : List<BaseFileBean>?{
        val vm = fragmentViewModel
        return vm?.getSelectedItems()
    }

    /**
     * The same value 16 is passed to NormalFileOperateController, SortRecordModeFactory and the
     * global search launcher in this file.
     */
    override fun getTagId(): Int {
        return 16
    }

    /**
     * From TAB_POSITION. It keys the view model and is compared with the parent's tabPosition in
     * isCurrentTab; tab 0 gets true for the adapter's second argument and for FeatureGate in the
     * footer.
     */
    private var tabPosition = 0

    /**
     * Query parameters for startLoading; when the URI or SQL argument is missing, uri stays null
     * and no adapter is created.
     */
    private var uri: Uri? = null

    private var sql: String? = null

    private var needFilter = false

    private var title: String? = null

    /**
     * Created only in onAttach when both the URI and SQL arguments exist; with a null adapter,
     * most list updates below do nothing.
     */
    private var adapter: WelmeMexAdapter? = null

    /**
     * Runs the span-change animation in changeListMode; built in initView around the RecyclerView.
     */
    private var dragHelper: RecyclerLayoutAnimator? = null

    /**
     * Activity-scoped and fetched in startObserve, so scan-mode checks made before that see null.
     */
    private var scanModeViewModel: ApkScanModeViewModel? = null

    /**
     * -1 means no temporary sort type, and initView then keeps the default order.
     */
    private var sortType = -1

    // 首次切换显示模式时直接应用列数，不播放切换动画
    private var shouldInit = true

    /**
     * Item decoration whose span count applyGridColumns keeps equal to the layout manager's, so
     * spacing matches the columns.
     */
    private val gridConfig: BaseItemDecoration by lazy {
        GridConfig.createItemDecoration(5)
    }
    /**
     * Item animator set in initData. applyGridColumns turns on skipAnimations before a full
     * rebind, and setupLoadingController installs the loading controller as its skip checker,
     * which onDestroyView clears.
     */
    private val mFolderTransformAnimator : FadeSlideItemAnimator by lazy {
        FadeSlideItemAnimator()
    }

    /**
     * Consumes and returns the pending first-time flag.
     */
    private fun consumeFirstFlag(): Boolean {
        // Example: the first changeListMode call gets true and applies columns at once; every
        // later call gets false and animates.
        val isFirst = shouldInit
        shouldInit = false
        return isFirst
    }

    /**
     * Lazily creates the side navigation controller.
     */
    private fun ensureDrawerController() {
        // Stays null when the RecyclerView or the activity's side navigation bar isn't available
        // yet, so the next call tries again.
        if (drawerController == null) {
            val recyclerView = fragmentRecyclerView ?: return
            val bar = baseActivity?.sideNavigationBar ?: return
            drawerController = SideNavigationGridController(recyclerView, bar)
        }
    }

    /**
     * Applies grid column configuration for current view mode.
     */
    private fun applyGridColumns(mode: Int) {
        // The column count comes from GridConfig for this mode and activity; the layout manager
        // and the decoration get the same count.
        val spanCount = GridConfig.getColumnCount(activity, mode, 5)
        (fragmentRecyclerView?.layoutManager as? GridLayoutManager)?.spanCount = spanCount
        gridConfig.setSpanCount(spanCount)
        // Without an adapter only the counts change. With one, the view mode is set, the list is
        // rebound in full with item animations skipped, and the parent's ad manager is told the
        // scan mode changed.
        adapter?.let {
            it.setViewMode(mode)
            mFolderTransformAnimator.skipAnimations = true
            it.notifyDataSetChanged()
            (parentFragment as? ApkParentFragment)?.adRequestManager?.refreshOnScanModeChanged()
        }

    }

    override fun createViewModel(): ApkViewModel {
        // Scoped to the parent fragment when present, else the activity, else this fragment, and
        // keyed by tabPosition so each tab gets its own ApkViewModel in the shared store;
        // tabPosition is 0 until onAttach reads it.
        val owner: ViewModelStoreOwner = parentFragment ?: baseActivity ?: this
        val viewModel = ViewModelProvider(owner)[tabPosition.toString(), ApkViewModel::class.java]
        // The controller is bound to the lifecycle and the view model, and its result listener
        // reports back to that same view model.
        val controller = NormalFileOperateController(lifecycle, 16, viewModel)
        controller.setResultListener(FileOperatorListenerImpl(viewModel))
        fileOperateController = controller
        return viewModel
    }

    fun requestInstallPermission() {
        FileLogger.debugWithTag(TAG, "getInstallPerMission")
        // Casts without a check, so baseActivity must be a BaseVMActivity here.
        val activity = baseActivity as BaseVMActivity
        activity.checkGetInstalledAppsPermission(forceShow = true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity ?: return
        // baseActivity is set from the host activity because later steps and createViewModel's
        // fallback owner rely on it.
        baseActivity = activity as BaseVMActivity
        arguments?.let {
            val uriString = it.getString("URI")
            sql = it.getString("SQL")
            sortType = it.getInt("TEMP_SORT_TYPE", -1)
            needFilter = it.getBoolean("IS_NEED_FILTER")
            childDisplay =
                it.getBoolean("childdisplay", false)
            tabPosition = it.getInt("TAB_POSITION")
            hasFoundMoreApp =
                it.getBoolean("HAS_FOUND_MORE_APP", false)
            loadDataOnStart =
                it.getBoolean("loaddata", false)
            sortDesc = it.getInt("TEMP_SORT_DESC", -1)

            // Without both URI and SQL the rest is skipped: uri and adapter stay null, but the
            // flags above are already set.
            if (uriString == null || sql == null) {
                return
            }
            uri = Uri.parse(uriString)
            adapter = WelmeMexAdapter(
                activity,
                tabPosition == 0,
                hasFoundMoreApp,
                lifecycle, parentApkFragment?.adRequestManager,
            )
            // Stable ids let RecyclerView keep item identity across notifyDataSetChanged calls,
            // such as the rebind in applyGridColumns.
            adapter?.setHasStableIds(true)
        }
    }

    override fun initView(view: View) {
        rootView = view.findViewById(R.id.root_view)
        fastScroller = view.findViewById(R.id.fastScroller)
        fragmentRecyclerView = view.findViewById(R.id.recycler_view)
        fragmentRecyclerView?.setOnGenericMotionListener(GenericMotionListener())
        // The RecyclerView must exist in the layout, because it is dereferenced with !! here.
        dragHelper = RecyclerLayoutAnimator(fragmentRecyclerView!!)
        sortEntryView = parentApkFragment?.sortEntryView
        // The default order is set first. A temporary sortType from the arguments then overrides
        // it with sortDesc == 0 as the order flag; without one, the default is set again.
        sortEntryView?.setDefaultOrder(SortRecordModeFactory.getCategorySortKey(16))
        sortType.takeIf { it != -1 }?.let { sortView ->
            sortEntryView?.setSortOrder(sortView, sortDesc == 0)
        } ?: run {
            sortEntryView?.setDefaultOrder(SortRecordModeFactory.getCategorySortKey(16))
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Everything in this block is skipped when the RecyclerView wasn't found, but the padding
        // update and the touch-share attach still run.
        fragmentRecyclerView?.let { recyclerView ->
            recyclerView.addItemDecoration(gridConfig)
            recyclerView.isNestedScrollingEnabled = true
            recyclerView.clipToPadding = false
            // Starts with one column; applyGridColumns sets the real count when the scan mode is
            // first observed.
            val gridLayoutManager = FileGridLayoutManager(context, 1)

            // Items whose view type passes isSupportedViewType take the whole row and any other
            // type takes one cell; e.g. with 4 columns a type-104 item spans 4.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (isSupportedViewType(adapter?.getItemViewType(position))) {
                        gridLayoutManager.spanCount
                    } else {
                        1
                    }
                }
            }
            recyclerView.layoutManager = gridLayoutManager
            recyclerView.itemAnimator = mFolderTransformAnimator

            // All four kinds of item animation use 100 ms.
            recyclerView.itemAnimator?.apply {
                addDuration = 100
                changeDuration = 100
                moveDuration = 100
                removeDuration = 100
            }
            adapter?.let {
                // The adapter is attached only when onAttach created it.
                fragmentRecyclerView!!.adapter = it
            }

        }
        // The top padding uses the stored permission flag; onResumeLoadData repeats this when the
        // permission changes.
        updatePaddingAsync(lastInstalledAppsPermission)
        TouchShareSupplier.attachFragment(this, fileOperateController)
    }

    fun isSupportedViewType(adapterType: Int?): Boolean {
        // True only for view types 101, 103, 104 and 105; a null type, as when there is no
        // adapter, gives false.
        return (adapterType == 101)
            || (adapterType == 104)
            || (adapterType == 103)
            || adapterType == 105
    }

    override fun onDestroy() {
        FileLogger.debugWithTag(TAG, "onDestroy")
        super.onDestroy()
        // The drawer controller is released with its view in onDestroyView, and again here.
        drawerController?.destroy()
        drawerController = null
    }

    override fun onDestroyView() {
        FileLogger.infoWithTag(TAG, "onDestroyView")

        // The animator's skip checker is cleared so it no longer refers to the loading controller,
        // and the drawer controller is destroyed before the views go; toggleDrawer builds a new
        // one for the next view.
        mFolderTransformAnimator.clearSkipChecker()
        drawerController?.destroy()
        drawerController = null

        super.onDestroyView()
    }

    override fun onItemClick(
        item: ItemDetailsLookup.ItemDetails<Int>,
        e: MotionEvent,
    ): Boolean {
        // Always returns true, so the event counts as handled even when nothing happens; clicks
        // act only in list model 1 and when not too fast.
        val bean = fragmentViewModel?.selectionLiveData?.value ?: return true
        if (bean.modelState.listModel.value == 1) {
            if (!FeatureUtils.isClickTooFastAt(101)) {
                // The bean is looked up by selection key in keyMap; a key without a BaseFileBean
                // is ignored.
                val baseFile = bean.keyMap[item.selectionKey] as? BaseFileBean
                FileLogger.debugWithTag(TAG, "onItemClick baseFile=$baseFile")
                if (baseFile == null) {
                    return true
                }
                val context = activity ?: return true
                // 检测是否需要由外部消费事件，如父容器或扩展逻辑
                val needConsume = (parentFragment as? ApkParentFragment)?.onMenuActionSelected(
                    baseFile,
                    fragmentViewModel?.extraLiveData,
                ) == true
                // The controller opens the file only when the parent did not take the event.
                if (!needConsume) {
                    fileOperateController?.onFileClick(context, baseFile, e)
                }
            }
        }
        return true
    }

    fun onMenuItemSelected(item: MenuItem?): Boolean {
        // Returns false for a null item, a too-fast click or an unknown id so the caller can keep
        // handling it; every handled id returns true.
        if (item == null || FeatureUtils.isClickTooFastAt(101)) {
            return false
        }
        when {
            item.itemId == android.R.id.home -> baseActivity?.onBackPressed()
            item.itemId == R.id.actionbar_search -> {
                val globalSearchLauncher = Injector.injectFactory<GlobalSearchLauncher>()
                globalSearchLauncher?.startGlobalSearch(activity, 16, null, null)
                OptimizeStatisticsUtil.reportPageSearch("apk")
                StatisticsUtils.reportPageExposure(activity, "", "search", "category_apk")
            }

            item.itemId == R.id.actionbar_edit -> {
                // Selection mode 2 is the edit mode that observeSelectMode reacts to.
                fragmentViewModel?.setSelectionMode(2)
                OptimizeStatisticsUtil.reportPageEdit("apk")
            }
            item.itemId == R.id.navigation_sort -> showSortPopup()
            item.itemId == R.id.actionbar_scan_mode -> {
                // The pending flag is set on the tab listener before the activity-scoped scan mode
                // is toggled; observeScanMode then reacts to the new value.
                tabListener?.setPendingFlag(true)
                baseActivity?.let { scanModeViewModel?.toggleApkSwitch(it) }
            }

            item.itemId == R.id.action_setting -> {
                val toolbarListener = Injector.injectFactory<ToolbarListener>()
                toolbarListener?.onResume(activity)
                OptimizeStatisticsUtil.reportPageSetting("apk")
                StatisticsUtils.reportPageExposure(activity, "", "setting", "category_apk")
            }
            item.itemId == R.id.action_select_all -> {
                fragmentViewModel?.refreshSelectedIds()
            }
            item.itemId == com.velvatra.common.R.id.action_select_cancel -> {
                fragmentViewModel?.run {
                    // Cancel leaves selection mode only from list model 2, but it is reported as
                    // handled either way.
                    if (selectionMode?.listModel?.value == 2) {
                        setSelectionMode(1)
                    }
                }
            }
            else -> return false
        }
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Returns false on a too-fast click, when detached, or when there is no controller;
        // otherwise the controller's result is returned.
        if (FeatureUtils.isClickTooFastAt(101)) {
            return false
        }
        val baseActivity = activity ?: return false
        return fileOperateController?.onNavigationItemSelected(baseActivity, item) ?: false
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag lets onResume redo its empty check and lets showEmptyView show again
        // when the page comes back.
        hasShowEmpty = false
    }

    override fun onResume() {
        super.onResume()
        FileLogger.debugWithTag(TAG, "onResume hasShowEmpty:$hasShowEmpty")
        // While the empty view is marked shown, nothing below runs, not even the column update.
        if (hasShowEmpty) {
            return
        }

        // Empty means items were loaded and the count is 0; a null item list, meaning nothing
        // loaded yet, does not count as empty.
        val tempEmpty = fragmentViewModel?.items != null &&
            fragmentViewModel?.getItemCount() == 0

        FileLogger.debugWithTag(TAG, "onResume tempEmpty:$tempEmpty")
        // 如果数据为空 → 显示空页
        if (tempEmpty && !isShowPermissionEmptyView) {
            loadingController?.dismiss(true)
            showEmptyView()
        }

        // In scan mode 2 the column count is recomputed on each resume from GridConfig for the
        // current activity.
        val mode = scanModeViewModel?.getScanMode()?.value
        if (mode == 2) {
            applyGridColumns(2)
        }
    }

    override fun onResumeLoadData() {
        // Counted before the isAdded check, so calls made while detached also use up the
        // first-call exception.
        resumeLoadCount++
        if (!isAdded) return
        // A quick repeat after the first call only syncs the sort entry with the adapter instead
        // of reloading: 12 items make a hidden entry visible with count 12, 0 items hide it.
        if (FeatureUtils.isClickTooFast() && resumeLoadCount != 1) {
            if (adapter?.itemCount ?: 0 > 0) {
                if (sortEntryView?.visibility == View.GONE) {
                    sortEntryView?.visibility = View.VISIBLE
                    sortEntryView?.apply { setCountText(adapter?.itemCount ?: 0) }
                }
            } else {
                sortEntryView?.visibility = View.GONE
            }
            return
        }
        // 权限为空 → 不加载
        if (checkShowPermissionEmpty(false)) {
            // While the permission empty view is shown the count reads 0 and nothing loads.
            sortEntryView?.setCountText(0)
            return
        }

        val vm = fragmentViewModel ?: return

        // 检查是否可以获取已安装列表
        val canGetInstalled = PermissionUtils.canGetInstalledApps()
        // A change is found against the cached value; e.g. cached true and now false updates the
        // cache and recomputes the padding.
        val permissionChanged = lastInstalledAppsPermission != canGetInstalled

        if (permissionChanged) {
            lastInstalledAppsPermission = canGetInstalled
            val bean = vm.selectionLiveData.value
            val fileListModel = bean?.modelState
            // The tab listener and navigation are refreshed only while the selection state is
            // missing or not yet initialized.
            if (bean == null || fileListModel == null || !fileListModel.initState) {
                tabListener?.onSelectModeChanged(true, false)
                (baseActivity as? NavigationItemController)?.refresh()
            }
            // 更新 padding
            updatePaddingAsync(canGetInstalled)
        }

        // The loader controller comes from the activity's store when present, else this
        // fragment's.
        val provider: ViewModelStoreOwner = baseActivity ?: this
        val loader = LoaderViewModel.getLoaderController(provider)
        // Loading starts on each call, then the temporary sort values are passed; a sort popup
        // change later resets them to -1.
        vm.startLoading(loader, uri, sql, tabPosition, needFilter)
        vm.updateLoaderParams(sortType, sortDesc)
    }

    override fun bringToFront(status: Int) {
        // Only GONE is passed on to the base class; other statuses are ignored.
        if (View.GONE == status) {
            super.bringToFront(status)
        }
    }

    fun updatePaddingAsync(isPermissionChanged: Boolean) {
        // Needs both the RecyclerView and the toolbar. The work is posted on the toolbar so
        // measured heights are available, and the posted block checks isAdded again because the
        // fragment may detach before it runs.
        val rv = fragmentRecyclerView ?: return
        val anchor = toolbar ?: return
        anchor.post {
            if (!isAdded) return@post

            // Keeps an existing bottom padding; only a zero bottom gets the default dimension.
            val bottom =
                if (rv.paddingBottom == 0) {
                    MyApplication.getAppContext().resources.getDimensionPixelSize(
                        com.velvatra.common.R.dimen.ftp_text_margin_bottom,
                    )
                } else {
                    rv.paddingBottom
                }

            rv.setPadding(
                rv.paddingLeft,
                getRecyclerViewTopPadding(isPermissionChanged),
                rv.paddingRight,
                bottom,
            )
        }
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        // Changes that UIConfigMonitor does not count as relevant are ignored; otherwise columns,
        // empty view, sort popup, file controller and selection mode are refreshed.
        if (!UIConfigMonitor.isRelevantChange(configList)) {
            return
        }
        // With no scan mode yet, mode 1 is assumed and no columns are applied.
        val mode = scanModeViewModel?.getScanMode()?.value ?: 1
        if (mode == 2) {
            applyGridColumns(mode)
        }
        baseActivity?.let { _ ->
            mFileEmptyController.showEmptyView()
        }
        sortPopupController.dismiss()
        fileOperateController?.onConfigurationChanged(context?.resources?.configuration)
        // The mode is set again only when it already is edit mode 2.
        if (fragmentViewModel?.run {
                selectionMode?.listModel?.value
            } == 2
        ) {
            fragmentViewModel?.setSelectionMode(2)
        }
        refreshAdapter()
    }

    override fun pressBack(): Boolean {
        // Returns the view model's result for leaving selection mode, or false without a view
        // model, so the host can handle back itself.
        return fragmentViewModel?.exitSelectionMode() ?: false
    }

    override fun startObserve() {
        baseActivity?.let {
            // Taken from the activity's ViewModelProvider, so every fragment of that activity that
            // asks for it shares the same scan mode.
            scanModeViewModel = ViewModelProvider(it).get(ApkScanModeViewModel::class.java)
        }
        // The observers start in a post on the RecyclerView and only while still added; the
        // loading controller is set up last.
        fragmentRecyclerView?.post {
            if (isAdded) {
                observeSelectMode()
                observeUIState()
                observeScrollPosition()
                observeScanMode()
                setupLoadingController()
            }
        }
    }

    /**
     * Leaves selection mode if the list is currently in it.
     */
    fun resetViewModelModeIfNecessary() {
        // isDataReady is true only in select mode, so mode 1 is set only then.
        if (isDataReady()) {
            fragmentViewModel?.setSelectionMode(1)
        }
    }

    private fun showSortPopup() {
        val baseActivity = baseActivity ?: return
        StatisticsUtils.reportEvent(baseActivity, "sequence_action")
        OptimizeStatisticsUtil.reportPageSort("apk")
        // The popup gets the temporary sort values and the record key built from 16.
        val config = Bundle().apply {
            putInt("TEMP_SORT_TYPE", sortType)
            putInt("TEMP_SORT_DESC", sortDesc)
            putString("record_mode", SortRecordModeFactory.getCategorySortKey(16))
        }

        // Anchored to the parent's sort_entry_anchor view, which is null when the parent has no
        // view.
        val sortAnchorView = parentFragment?.view?.findViewById<View?>(com.velvatra.common.R.id.sort_entry_anchor)
        sortPopupController.showPopup(baseActivity, sortAnchorView, config,
            object : SortChangeListener {
                override fun onSortChanged(orientation: Boolean, type: Int, anchorChange: Boolean) {
                    // Only a change with orientation true updates the entry and reloads; the
                    // temporary values are reset to -1 first, so the ones from the arguments no
                    // longer apply.
                    if (orientation) {
                        sortEntryView?.setSortOrder(type, anchorChange)
                        fragmentViewModel?.updateLoaderParams(-1, -1)
                        fragmentViewModel?.reloadData()
                    }
                }

                override fun onDismiss() {
                    sortEntryView?.reset()
                }
            },
        )
    }

    private fun observeSelectMode() {
        fragmentViewModel?.let { vm ->
            vm.selectionMode?.listModel?.observe(this) { mode ->
                if (vm.selectionMode?.initState != true || !isCurrentTab()) {
                    toolbar?.setTag(com.velvatra.common.R.id.toolbar_animation_id, true)
                    return@observe
                }
                FileLogger.debugWithTag(TAG, "startListSelectModeObserver: mListModel=$mode")
                val isEditMode = mode == 2
                // Edit mode is 2: the adapter switches choice mode, and in edit mode the parent
                // locks the ViewPager and gets the selected items.
                adapter?.switchChoiceMode(isEditMode)
                if (isEditMode) {
                    parentApkFragment?.disableViewPagerScroll()
                    (parentFragment as? ApkParentFragment)?.handleItemOperation(fragmentViewModel?.getSelectedItems())
                } else {
                    (parentFragment as? ApkParentFragment)?.let { parent ->
                        val value = fragmentViewModel?.extraLiveData?.value
                        // Leaving edit mode hands the current extra data back to the parent's
                        // onMenuActionSelected.
                        parent.onMenuActionSelected(value, fragmentViewModel?.extraLiveData)
                    }
                }

                fragmentRecyclerView?.let { recyclerView ->
                    // The page's own activity has navigation_tool; the home hands on its bar (getRootView).
                    val navTool = baseActivity?.run { findViewById<View>(R.id.navigation_tool) ?: Injector.injectFactory<ActivityCallbacks>()?.getRootView(this) }
                    val bottom = if (isEditMode) {
                        // 编辑模式：按底部工具栏计算底部边距
                        ViewUtils2.getListBottomPadding(recyclerView, navTool)
                    } else {
                        // 非编辑模式：使用默认底部边距
                        MyApplication.getAppContext().resources.getDimensionPixelSize(
                            com.velvatra.common.R.dimen.ftp_text_margin_bottom,
                        )
                    }
                    recyclerView.setPadding(
                        recyclerView.paddingLeft,
                        recyclerView.paddingTop,
                        recyclerView.paddingRight,
                        bottom,
                    )
                    // The fast scroller's track ends at the same bottom inset as the list.
                    fastScroller?.let { scroller ->
                        scroller.trackMarginBottom = bottom
                    }
                    // The bar is shown after this (the home's has no height yet): once it is laid out, both take its height.
                    if (isEditMode) navTool?.doOnLayout {
                        val padding = ViewUtils2.getListBottomPadding(recyclerView, it)
                        recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight, padding)
                        fastScroller?.trackMarginBottom = padding
                    }
                }

                // 通知 Navigation 更新
                val navController = baseActivity as? NavigationItemController
                // In edit mode the navigation bar is reset and filled by the view model; otherwise
                // it is just refreshed.
                navController?.let {
                    if (isEditMode) {
                        navController.reset()
                        vm.updateNavigation(navController)
                    } else {
                        navController.refresh()
                    }
                }
                toolbar?.let { topBar ->
                    val actionRunnable = if (isEditMode) {
                        // 进入多选模式
                        Runnable {
                            // Reports selectable count, selected count and items, e.g. 3 selected
                            // out of 10 selectable.
                            tabListener?.onSelectionChanged(
                                true,
                                vm.selectableCount(),
                                vm.selectionLiveData?.value?.selectedItems?.size ?: 0,
                                vm.getSelectedItems(),
                            )
                        }
                    } else {
                        // 普通模式
                        Runnable {
                            tabListener?.onSelectModeChanged(true, vm.getItemCount() == 0)
                            tabListener?.updateMode()
                        }
                    }
                    // The tab-listener runnable goes through changeActionModeAnim, animated only
                    // when the toolbar carries the tag; the tag is then set so later switches
                    // animate.
                    changeActionModeAnim(
                        topBar,
                        actionRunnable,
                        topBar.getTag(com.velvatra.common.R.id.toolbar_animation_id) == true,
                    )
                    topBar.setTag(com.velvatra.common.R.id.toolbar_animation_id, true)
                }
            }
        }
    }

    private fun setupLoadingController() {
        this.activity?.let {
            loadingController = LoadingController(it, this).apply {
                setLiveData(
                    fragmentViewModel?.listLiveData,
                    rootView,
                ) {
                    // Loading counts as finished with data only when at least one item is
                    // selectable; that also hides the empty view and clears hasShowEmpty.
                    val isNotEmpty = (fragmentViewModel?.selectableCount() ?: 0) > 0
                    FileLogger.debugWithTag(TAG, "isNotEmpty $isNotEmpty")
                    if (isNotEmpty) {
                        hasShowEmpty = false
                        mFileEmptyController.hideFileEmptyView()
                    }
                    isNotEmpty
                }
                // The animator asks the loading controller whether to skip animations;
                // onDestroyView clears this.
                mFolderTransformAnimator.skipChecker = this
            }
        }
    }

    private fun observeScanMode() {
        // Every scan-mode value goes to changeListMode; the first one applies columns without
        // animation.
        scanModeViewModel?.getScanMode()?.observe(this) { mode ->
            changeListMode(mode)
        }
    }

    private fun observeScrollPosition() {
        fragmentViewModel?.scrollTrigger?.observe(this) {
            // Null triggers are ignored; the cast assumes the grid layout manager set in initData.
            if (it != null) {
                (fragmentRecyclerView?.layoutManager as GridLayoutManager).scrollToPosition(it)
            }
        }
    }

    /**
     * This method is used to start ui data state observer
     *
     */
    private fun observeUIState() {
        // Every selection-state update refreshes the sort count, empty view and visibilities, then
        // branches on edit mode 2.
        fragmentViewModel?.selectionLiveData!!.observe(this) {
            val apkSize = fragmentViewModel!!.getItemCount()
            FileLogger.debugWithTag(
                TAG,
                "startUIDataStateObserver " +
                    "apkSize=$apkSize" +
                    ", selectSize=${it.selectedItems.size}" +
                    ", keyWord=${it.keyWord} ",
            )
            // The count shown excludes ad entries; see updateSortCount.
            updateSortCount(it.fileList as List<MediaFileWrapper>)
            if (apkSize == 0) {
                showEmptyView()
                sortEntryView?.visibility = View.GONE
                // INVISIBLE keeps the scroller's layout space while hiding it.
                fastScroller?.visibility = View.INVISIBLE
            } else {
                hasShowEmpty = false
                mFileEmptyController.hideFileEmptyView()
                sortEntryView?.visibility = View.VISIBLE
                fastScroller?.visibility = View.VISIBLE
            }
            // Outside edit mode the adapter gets the sort keyword, the list and the selected
            // items, and ads are requested; only an ArrayList fileList is passed on.
            if (it.modelState.listModel.value != 2) {
                (parentFragment as? ApkParentFragment)?.let { parent ->
                    val value = fragmentViewModel?.extraLiveData?.value
                    parent.onMenuActionSelected(value, fragmentViewModel?.extraLiveData)
                }
                if (it.fileList is java.util.ArrayList<*>) {
                    adapter?.apply {
                        setSortKey(it.keyWord)
                        updateData(it.fileList as ArrayList<MediaFileWrapper>, it.selectedItems)
                        requestAd(it.fileList as ArrayList<MediaFileWrapper>)
                    }
                }
                tabListener?.let { listener ->
                    listener.onSelectModeChanged(
                        false,
                        apkSize == 0,
                    )
                    listener.updateMode()
                }
                // An empty list wraps its content; otherwise the list fills the parent.
                fragmentRecyclerView?.layoutParams?.height =
                    if (apkSize == 0) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                // In edit mode only the selection is reported and the adapter updated; the
                // parent's ad manager refreshes if the list changed, and no new ad request is
                // made.
                tabListener?.onSelectionChanged(
                    false,
                    fragmentViewModel!!.selectableCount(),
                    it.selectedItems.size,
                    fragmentViewModel!!.getSelectedItems(),
                )
                if (it.fileList is java.util.ArrayList<*>) {
                    adapter?.updateData(it.fileList as ArrayList<MediaFileWrapper>, it.selectedItems)
                    parentApkFragment?.adRequestManager?.refreshIfListChanged()
                    (parentFragment as? ApkParentFragment)?.handleItemOperation(
                        fragmentViewModel?.getSelectedItems(),
                    )
                }
            }
        }

        fragmentViewModel?.extraLiveData?.observe(this) {
            // Each extra-data value is handed straight to the adapter.
            adapter?.setBean(it)
        }
    }

    private fun changeListMode(listMode: Int) {
        // The layout type is stored first. Without a toolbar nothing else happens, and the
        // first-time flag is kept for a later call.
        fragmentViewModel?.layoutType = listMode
        if (toolbar == null) {
            return
        }

        if (consumeFirstFlag()) {
            applyGridColumns(listMode)
            return
        }

        fragmentRecyclerView?.let {
            // Touch is blocked and scrolling stopped during the animation; the TouchListener turns
            // touch back on when it completes.
            it.mTouchable = false
            it.stopScroll()
        }

        dragHelper?.startAnimation(
            object : SpanChangeListener {
                override fun onComplete() {
                    (fragmentRecyclerView?.layoutManager as? GridLayoutManager)?.scrollToPosition(0)

                    // After the span animation the list scrolls to the top and the new columns
                    // apply.
                    applyGridColumns(listMode)
                }
            },
            object : TouchListener {
                override fun onComplete() {
                    fragmentRecyclerView?.mTouchable = true
                }
            },
        )
    }

    /**
     * This method is used to show empty view.
     *
     */
    private fun showEmptyView() {
        // Runs once until hasShowEmpty is cleared. It needs both the activity and rootView;
        // otherwise only the fast scroller is brought to front.
        if (hasShowEmpty) {
            return
        }
        val baseActivity = baseActivity
        val rootView = rootView
        if (baseActivity != null && rootView != null) {
            mFileEmptyController.showEmptyState(baseActivity, rootView)
            hasShowEmpty = true

            // 若已发现更多APK且footer未创建，则创建并添加footer view
            if (hasFoundMoreApp && footerView == null) {
                footerView = createFooterView()
                footerView?.let { mFileEmptyController.addEmptyChildView(it) }
            }

            (parentFragment as? ApkParentFragment)?.notifyPreviewChanged()
        }
        // Brings the fast scroller above its siblings, the empty view included.
        fastScroller?.bringToFront()
        FileLogger.debugWithTag(TAG, "showEmptyView")
    }

    /**
     * This method is used to is data ready
     *
     * @return return value of isDataReady
     */
    fun isDataReady(): Boolean {
        // True only when the view model reports select mode; a null view model gives false.
        return fragmentViewModel?.isSelectMode() == true
    }

    /**
     * This method is used to is current tab
     *
     * @return return value of isCurrentTab
     */
    fun isCurrentTab(): Boolean {
        // False when there is no parent fragment, since null never equals the tab position.
        return parentApkFragment?.tabPosition == tabPosition
    }

    /**
     * This method is used to is empty view shown
     *
     * @return return empty view
     */
    fun isEmptyViewShown(): Boolean {
        return hasShowEmpty
    }

    override fun getLayoutResId(): Int = R.layout.apk_list_fragment

    override fun getPermissionEmptyViewStubId(): Int = R.id.common_permission_empty

    fun getRecyclerViewTopPadding(isPermissionChanged: Boolean): Int {
        // Callers pass the current installed-apps permission. As a side effect, the sort entry's
        // top margin is set to 12dp when the flag is true and to 0 otherwise, and then read back;
        // the cast needs a LinearLayout parent.
        val sortViewHeight = sortEntryView?.measuredHeight ?: 0
        val toolbarHeight = toolbar?.measuredHeight ?: 0
        sortEntryView?.let { v ->
            val lp = v.layoutParams as LinearLayout.LayoutParams
            if (isPermissionChanged) {
                lp.topMargin = MyApplication.getAppContext().resources.getDimensionPixelSize(
                    com.velvatra.common.R.dimen.dimen_12dp,
                )
            } else {
                lp.topMargin = 0
            }
            v.layoutParams = lp
        }
        val sortEntryMarginTop = sortEntryView?.let { v ->
            (v.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        } ?: 0
        FileLogger.infoWithTag(
            TAG,
            "getRecyclerViewTopPadding sortView:$sortViewHeight, sortEntryMarginTop:$sortEntryMarginTop",
        )
        val dividerH = MyApplication.getAppContext().resources.getDimensionPixelSize(
            com.velvatra.common.R.dimen.divider_background_height,
        )
        val smallLayoutPad = if (isPermissionChanged) {
            MyApplication.getAppContext().resources.getDimensionPixelSize(com.velvatra.common.R.dimen.tablayout_small_layout_height)
        } else {
            0
        }
        // Sum of toolbar, divider, sort entry height, its margin and, with the flag, the small tab
        // layout height; e.g. 56 + 1 + 40 + 12 + 32 = 141 px with the flag and 56 + 1 + 40 = 97
        // without.
        return toolbarHeight + dividerH + sortViewHeight + sortEntryMarginTop + smallLayoutPad
    }

    fun createFooterView(): View {
        // Inflated with no parent; clicking the find-more text passes tabPosition == 0 to
        // FeatureGate.setEnabled.
        val footerViews = LayoutInflater.from(context).inflate(R.layout.category_apk_footer_view, null)
        val findMore = footerViews.findViewById<TextView>(R.id.head_tv_find_more_apps)
        findMore.setOnClickListener {
            val feature = Injector.injectFactory<FeatureGate>()
            feature?.setEnabled(it.context, tabPosition == 0)
        }
        return footerViews
    }

    override fun createPermissionEmptyView(permissionEmptyViews: ViewGroup?) {
        // After the base class builds the permission empty view, the app bar padding is posted
        // again.
        super.createPermissionEmptyView(permissionEmptyViews)
        super.postAppBarPadding()
    }

    /**
     * This method is used to set tab listener
     *
     * @param tabListener Set TabChanged listener.
     */
    /** An APK tab has no expanded groups, so there is nothing to collapse. */
    fun collapseAll() {
    }

    fun setTabListener(tabListener: ScanModeSwitch) {
        // Until a listener is set, the selection and mode callbacks in this class are skipped.
        this.tabListener = tabListener
    }

    /**
     * This method is used to set toolbar title
     *
     * @param toolbar The parameter toolbar
     * @param title The parameter title
     */
    fun setToolbarTitle(toolbar: COUIToolbar?, title: String) {
        // The toolbar is used by the padding, mode-switch and selection code; changeListMode
        // stores only the layout type until it is set. The title is only stored.
        this.toolbar = toolbar
        this.title = title
    }

    /**
     * This method is used to refresh adapter
     *
     */
    fun refreshAdapter() {
        // The adapter is rebound only in scan mode 1, which is also assumed when the mode is
        // unknown; mode 2 gets applyGridColumns in onUIConfigChanged.
        val scanMode = scanModeViewModel?.getScanMode()?.value ?: 1
        if (scanMode == 1) {
            adapter?.notifyDataSetChanged()
        }
        // Re-apply responsive margins after configuration changes
        sortEntryView?.applyMargins()
    }

    /**
     * This method is used to request ad
     *
     * @param fileList The parameter fileList
     */
    fun requestAd(fileList: java.util.ArrayList<MediaFileWrapper>) {
        FileLogger.infoWithTag(
            TAG,
            "startRequestAd:  mTabPosition:$tabPosition   $fileList",
        )
        // Needs an activity and the parent's ad manager; tab 1 skips the request when
        // AdRequestManager says to hide install ads.
        val activity = baseActivity ?: return
        val adHelper = parentApkFragment?.adRequestManager ?: return
        if (tabPosition == 1 && AdRequestManager.isHideApkInstallAd()) {
            return
        }
        // The message id is made once from TAG and cached, and the adapter receives it as query
        // text.
        if (mMsgIdApkAd.isNullOrEmpty()) {
            val msgId = adHelper.normalizeName(
                TAG,
            )
            mMsgIdApkAd = msgId
            adapter?.apply { setQueryText(msgId) }
        }
        // 子广告请求
        adHelper.requestSubAd(activity, mMsgIdApkAd!!, adapter!!, fileList, false)

        // 主广告请求
        adHelper.requestCommonAd(activity, adapter!!, fileList)
    }

    fun updateSortCount(fileList: List<MediaFileWrapper>) {
        val rawCount = fileList.size
        // Ad entries are not counted: 20 entries with 2 ads show 18. The cast needs an ArrayList.
        val adCount = AdBase.countFiles(fileList as ArrayList<MediaFileWrapper>)
        sortEntryView?.setCountText(rawCount - adCount)
    }

    /**
     * This method is used to perform operation
     *
     * @param fileOperation The parameter fileOperation
     * @param list The parameter list
     */
    fun performOperation(fileOperation: Int, list: List<*>?) {
        activity?.let {
            // Only the String entries of the list reach the controller as paths; operations 5 and
            // 10 keep selection mode, and every other operation returns to mode 1.
            fileOperateController?.onSelectPathReturn(it, fileOperation, list?.filterIsInstance<String>())
        }
        if (fileOperation != 5 && fileOperation != 10) {
            fragmentViewModel?.setSelectionMode(1)
        }
    }

    /**
     * This method is used to toggle drawer
     *
     * @param isOpen The parameter isOpen
     * @return true if the drawer animation was started or is already running, false otherwise
     */
    fun toggleDrawer(isOpen: Boolean): Boolean {
        val mode = scanModeViewModel?.getScanMode()?.value
        // Returns false in scan mode 1; a null mode still goes ahead.
        if (mode == 1) {
            return false
        }
        ensureDrawerController()
        val controller = drawerController ?: return false
        // Returns true while an animation is running, without starting another.
        if (controller.isDoingAnimation()) {
            return true
        }
        // Passes the screen width, the drawer width (0 without a side bar) and 5 to the
        // controller.
        val sideList = ViewUtils2.getScreenSize(activity).x
        val drawerWidth = baseActivity?.sideNavigationBar?.drawerViewWidth ?: 0
        controller.doOpenOrCloseAnim(
            isOpen,
            sideList,
            drawerWidth,
            5,
        )
        return true
    }

    companion object {
        /**
         * Used as the log tag and as the input for the ad message id in requestAd.
         */
        private const val TAG = "ApkFragment"
    }
}
