/*
 * Hosts the APK category screen as a pager of ApkFragment tabs. Index 0 is the not-installed list
 * and index 1 is the installed list, which is added only while
 * PermissionUtils.canGetInstalledApps() is true. Selection, menu, drag, loading and navigation
 * calls are mostly forwarded to currentFragment, which is the entry of tabFragments at
 * tabPosition. The toolbar's setting, edit and scan-mode items are rebuilt from isChildDisplay,
 * isOperating, the scan-mode LiveData and the activity's side-navigation status. parseArguments
 * runs in onAttach, and initData must create both tab fragments before initViewPager dereferences
 * them.
 */
package com.oplus.filemanager.category.apk.ui

import ui.hooks.ActivityHook
import ads.AdBase
import ads.AdRequestManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.DragEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.menu.ActionMenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.base.BaseFragmentPagerAdapter
import app.base.BaseVMFragment
import app.activity.ActivityCallbacks
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.panel.m_2
import com.garberex.appcompat.tablayout.COUITabLayout
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MenuResources
import com.velvatra.common.MyApplication
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.DeviceStatusUtils
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.view.ViewPagerWrapperForPC
import com.velvatra.common.view.viewpager.RTLViewPager
import com.google.android.material.appbar.AppBarLayout
import com.oplus.filemanager.category.apk.ApkLayouts
import com.oplus.filemanager.category.apk.ApkMenus
import com.oplus.filemanager.category.apk.ApkViewIds
import app.compat2.FeatureCompat
import app.fold.FoldConfig
import app.fold.OrientationEvent
import app.fold.ScreenFoldConfig
import app.loader.BackPressHandler
import app.loader.BackPressHandler2
import app.loader.ScanModeSwitch
import app.feature.gate.FeatureGate
import iv.g_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.navigation.NavigationItemController

class ApkParentFragment :
    BaseVMFragment<ApkScanModeViewModel>(),
    BackPressHandler,
    NavigationBarView.c_2,
    COUITabLayout.c_2,
    ScanModeSwitch,
    FilePreviewView,
    BackPressHandler2 {
    /**
     * Null whenever tabPosition is not below tabFragments.size, for example position 1 while only
     * the not-installed tab is listed, or after onDestroy empties the list.
     */
    val currentFragment: ApkFragment?
        get() = getFragmentAt(this.tabPosition)

    /**
     * Assigned by createTabFragment for index 0. initViewPager and rebuildTabs dereference it with
     * !!, so createTabFragment must have run first.
     */
    private var uninstalledFragment: ApkFragment? = null
    /**
     * Assigned by createTabFragment for every index other than 0 and dereferenced with !! only
     * when the installed tab is shown.
     */
    private var installedFragment: ApkFragment? = null
    var tabPosition = 0
        private set
    private var previewListener: FilePreviewMenuListener? = null
    /**
     * Set only in onSelectModeChanged. While it is true, the edit item drops to the overflow and
     * the scan-mode item keeps its icon form.
     */
    private var isOperating = false
    private var dragHelper: DragScrollHelper? = null
    /**
     * One-shot flag set by setPendingFlag and read and cleared by consumeSkipNextRefresh, so it
     * affects only the next scan-mode refresh.
     */
    private var skipNextRefresh = false
    var adRequestManager: AdRequestManager? = null
        private set
    var scanModeViewModel: ApkScanModeViewModel? = null
        private set
    private var toolbarView: COUIToolbar? = null
    private var coordinatorLayout: ViewGroup? = null
    private var tabLayout: COUITabLayout? = null
    private var viewPager: RTLViewPager? = null
    private var viewPagerWrapper: ViewPagerWrapperForPC? = null
    var sortEntryView: SortEntryView? = null
        private set
    private var uri: Uri? = null
    private var sql: String? = null
    private var toolbarTitle: String? = null
    private var isChildDisplay = false
    private var needLoadData = false
    /**
     * -1 means no temporary sort was passed in the arguments; the value is forwarded unchanged to
     * each newly built ApkFragment.
     */
    private var tempSortType = -1
    private var tempSortDesc = -1
    /**
     * Read once when the fragment is constructed. Its size of 2 sets how many tab fragments are
     * created and the pager's offscreen page limit, and its order matches the tab indices.
     */
    private val tabTitles = arrayOf(
        MyApplication.getContext().resources.getString(FileManagerStringIds.no_install_text),
        MyApplication.getContext().resources.getString(FileManagerStringIds.has_install_text)
    )
    /**
     * The list the pager adapter shows, with one or two entries and always the not-installed
     * fragment first. The adapter keeps this same list, so changes become visible after
     * setupAdapter.
     */
    private val tabFragments = ArrayList<ApkFragment>()

    /**
     * Undoes disableTabSwitch: re-enables swiping and the tab layout and takes the pager wrapper
     * out of edit mode.
     */
    private fun enableTabSwitch() {
        this.viewPager?.isUserInputEnabled = true
        this.tabLayout?.isEnabled = true
        this.viewPagerWrapper?.setEditMode(false)
    }

    /**
     * Returns the flag and resets it. For example, after setPendingFlag(true) the first call
     * returns true and every later call returns false until the flag is set again.
     */
    private fun consumeSkipNextRefresh(): Boolean {
        val result = this.skipNextRefresh
        this.skipNextRefresh = false
        return result
    }

    /**
     * Rebuilds the normal, non-selection menu. The setting item shows only outside child display,
     * and the edit item follows updateEditMenuItem.
     */
    private fun initToolbar() {
        val toolbar = this.toolbarView
        if (toolbar != null) {
            toolbar.getMenu().clear()
            toolbar.setIsTitleCenterStyle(false)
            toolbar.setTitle(this.toolbarTitle)
            toolbar.inflateMenu(this.getMenuResId())
            this.updateSettingMenu(toolbar, !this.isChildDisplay)
            this.updateEditMenuItem(toolbar, this.isChildDisplay)
        }
        val hostActivity = baseActivity
        if (hostActivity != null) {
            // The toolbar becomes the activity's support action bar. Outside child display the
            // home button shows a back arrow.
            hostActivity.setSupportActionBar(this.toolbarView)
            val actionBar = hostActivity.supportActionBar
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(!this.isChildDisplay)
                actionBar.setHomeAsUpIndicator(g_2.coui_back_arrow)
            }
        }
        val previewCallback = this.previewListener
        // The top padding is applied only when no preview listener has its menu enabled. When the
        // coordinator layout is missing the method returns here, which is its last step anyway.
        if (previewCallback == null || !previewCallback.isMenuEnabled()) {
            val layout = this.coordinatorLayout ?: return
            layout.setPadding(layout.getPaddingLeft(), m_2.l(MyApplication.getContext()), layout.getPaddingRight(), layout.getPaddingBottom())
        }
    }

    /**
     * Does nothing when the inflated menu has no setting item.
     */
    private fun updateSettingMenu(toolbar: COUIToolbar, shouldVisible: Boolean) {
        val menuItem = toolbar.menu.findItem(ApkViewIds.action_setting) ?: return
        menuItem.setVisible(shouldVisible)
    }

    /**
     * Works like updateSettingMenu but on any Menu, such as the one passed to onCreateOptionsMenu.
     */
    fun updateSettingMenuItem(menu: Menu) {
        val menuItem = menu.findItem(ApkViewIds.action_setting) ?: return
        menuItem.setVisible(!this.isChildDisplay)
    }

    /**
     * The edit item becomes an always-shown icon only when the side-navigation status is 1, no
     * operation is running and the page is in child display. For example, status 2 or a null
     * status sends it to the overflow with no icon.
     */
    private fun updateEditMenuItem(toolbar: COUIToolbar, isChildDisplay: Boolean) {
        val menuItem = toolbar.menu.findItem(ApkViewIds.actionbar_edit) ?: return
        val activity = baseActivity
        val currentPos = activity?.getSideNavigationStatus()?.value
        if (
            currentPos != null &&
            currentPos == 1 &&
            !this.isOperating &&
            isChildDisplay
        ) {
            menuItem.setIcon(DrawableResources.color_tool_menu_ic_edit)
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
            return
        }
        menuItem.setIcon(null)
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
    }

    /**
     * With side-navigation status 2, no running operation and child display, the scan-mode item
     * becomes a text entry in the overflow. In every other case it becomes an always-shown icon
     * with no title.
     */
    private fun updateScanModeItem(item: MenuItem, title: String, force: Boolean, iconRes: Int) {
        val activity = baseActivity
        val currentPos = activity?.getSideNavigationStatus()?.value
        if (
            currentPos != null &&
            currentPos == 2 &&
            !this.isOperating &&
            this.isChildDisplay
        ) {
            item.setIcon(null)
            item.setTitle(title)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            return
        }
        item.setTitle(null)
        // When force is true the icon is set at once; otherwise AnimationUtils2 animates the
        // change to the new icon.
        if (force) {
            item.setIcon(iconRes)
        } else {
            AnimationUtils2.animateIconChange(item, iconRes, baseActivity)
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
    }

    /**
     * Stops swiping and tab taps and puts the pager wrapper into edit mode while items are
     * selected.
     */
    private fun disableTabSwitch() {
        this.viewPager?.isUserInputEnabled = false
        this.tabLayout?.isEnabled = false
        this.viewPagerWrapper?.setEditMode(true)
    }

    /**
     * Returns without observing when the view model or its LiveData is null, so it has to run
     * after initData assigns scanModeViewModel.
     */
    private fun observeScanMode() {
        val vm = this.scanModeViewModel ?: return
        val liveData = vm.getScanMode() ?: return
        // Each scan-mode change refreshes the toolbar icon in a runDelayed block. The refresh
        // passes false only when setPendingFlag(true) was called since the last change.
        liveData.observe(this) {
            delay {
                this.refreshScanModeItemIcon(!this.consumeSkipNextRefresh())
            }
        }
    }

    /**
     * Each status change re-evaluates the scan-mode and edit items. The change is skipped while
     * the base toolbar is not set.
     */
    private fun observeSideNavigationStatus() {
        val liveData = baseActivity?.getSideNavigationStatus() ?: return
        liveData.observe(this) {
            FileLogger.d(ApkParentFragment.TAG, "sideNavigationStatus observe: $it")
            val currentToolbar = toolbar ?: return@observe
            refreshScanModeItemIcon()
            this.updateEditMenuItem(currentToolbar, this.isChildDisplay)
        }
    }

    /**
     * The first call builds an adapter over tabFragments. Later calls only notify it, which makes
     * the pager ask getItemPosition again for each fragment it holds.
     */
    fun setupAdapter() {
        val viewPager = this.viewPager ?: return
        if (viewPager.adapter == null) {
            viewPager.adapter = ApkFragmentAdapter(this.tabFragments)
        } else {
            viewPager.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Switches the toolbar to the edit-mode menu on the first selection event, unless a tab layout
     * exists and is already in edit mode.
     */
    override fun onSelectionChanged(
        needInit: Boolean,
        totalCount: Int,
        selectedCount: Int,
        selectList: ArrayList<BaseFileBean>
    ) {
        val toolbar = this.toolbarView
        if (toolbar != null) {
            if (needInit) {
                val tabLayoutInstance = this.tabLayout
                if (tabLayoutInstance == null || !tabLayoutInstance.isInEditMode) {
                    toolbar.getMenu().clear()
                    toolbar.setIsTitleCenterStyle(true)
                    toolbar.inflateMenu(MenuResources.menu_edit_mode)
                }
            }
            // Selection mode locks tab switching. onSelectModeChanged unlocks it through
            // enableTabSwitch.
            this.disableTabSwitch()
            // The title's all-selected state is set when every item is selected; for example, 3 of
            // 3 selects it and 2 of 3 does not.
            ToolbarMenuUtils.updateSelectionTitle(toolbar, selectedCount, totalCount == selectedCount)
            val hostActivity = baseActivity
            (hostActivity as? NavigationItemController)?.setNavigateItemAble(
                selectedCount > 0 && !DragUtils.isDragInProgress,
                FileUtils2.hasFlaggedFile(selectList)
            )
            val actionBar2 = baseActivity
            if (actionBar2 != null) {
                ToolbarMenuUtils.tagToolbarDropButtons(this.toolbar, actionBar2)
            }
        }
        // The home button is hidden during selection even when no toolbar is set.
        baseActivity?.getSupportActionBar()?.setDisplayHomeAsUpEnabled(false)
    }

    override fun getTagId(): Int = 16

    /**
     * Both tab fragments are created before initViewPager because it reads them with !!.
     */
    override fun initData(savedInstanceState: Bundle?) {
        tabTitles.indices.forEach { index ->
            this.createTabFragment(index)
        }
        this.initViewPager()
        this.initToolbar()
        baseActivity?.let {
            this.scanModeViewModel = ViewModelProvider(it)[ApkScanModeViewModel::class.java]
        }
        // An ad manager is created only when ads are allowed, APK ads are supported and the
        // network is available; otherwise adRequestManager stays null.
        val canRequestApkAd = AdBase.shouldShowAd() &&
            AdRequestManager.isSupportApkAd() &&
            DeviceStatusUtils.isNetworkAvailable(MyApplication.getContext())
        if (canRequestApkAd) {
            this.adRequestManager = AdRequestManager(lifecycle)
        }
        observeScanMode()
        observeSideNavigationStatus()
    }

    override fun onRestoreState(bundle: Bundle?) {
        // Later reads of arguments, such as the reset_toolbar flag in onResumeLoadData, see the
        // restored bundle.
        arguments = bundle
    }

    /**
     * Null when there is no current fragment or it has no operate controller.
     */
    override fun createSelectionHandler(recentOperateBridge: ActivityHook.ActivityInfoProvider): ActivityHook.SelectionListener? =
        currentFragment?.fileOperateController?.listener

    override fun setToolbar2(toolbar2: COUIToolbar) {
        this.toolbarView = toolbar2
    }

    /**
     * The APK category has no folder path, so an empty string is always returned.
     */
    override fun getCurrentPath() = ""

    override fun setMenuListener(operate: FilePreviewMenuListener) {
        this.previewListener = operate
    }

    /**
     * True only when the current fragment's view model reports select mode; false when there is no
     * current tab.
     */
    override fun isSelectionMode() = currentFragment?.fragmentViewModel?.isSelectMode() == true

    fun notifyPreviewChanged() {
        this.previewListener?.onSelectionEnd()
    }

    /**
     * First tells the current tab whether the preview is in edit mode, then returns whether the
     * preview listener accepts the items. It returns false when there is no listener.
     */
    fun handleItemOperation(operateItems: List<BaseFileBean>?): Boolean {
        currentFragment?.fileOperateController?.setPreviewOpen(isEditModeActive)
        return this.previewListener?.canHandleItems(operateItems) == true
    }

    fun onMenuActionSelected(file: BaseFileBean?, data: androidx.lifecycle.LiveData<*>?): Boolean =
        this.previewListener?.onMenuActionSelected(file, data) == true

    /**
     * False when no preview listener is set.
     */
    val isEditModeActive: Boolean
        get() = this.previewListener?.canSelectAll() == true

    override fun handleDragEvent(event: DragEvent): Boolean {
        // The scroll helper is created on the first drag event from the RecyclerView current at
        // that time. It is dropped when the tab changes, so the next drag builds it again.
        this.dragHelper = this.dragHelper ?: DragScrollHelper(getRecyclerView())
        dragHelper?.onDragEvent(event)
        return this.dragHelper?.isOffsetChanged() == true
    }

    override fun refreshData() {
        val layout = this.coordinatorLayout ?: return
        // The work is posted to the coordinator layout's message queue so that it runs after the
        // pending view work.
        layout.post {
            val canGetInstalledApps = PermissionUtils.canGetInstalledApps()
            // Compares the current permission with the value stored last time. If it changed, only
            // the new value is stored; if not, the tab layout's visibility is set from it.
            // updateTabs runs in both cases and sets the visibility again through rebuildTabs. For
            // example, stored false and now true stores true, then adds and shows the installed
            // tab.
            if (canGetInstalledApps != PreferenceUtils.getBoolean(key = "last_installed_apps_PERMISSION", default = false)) {
                PreferenceUtils.putBoolean(key = "last_installed_apps_PERMISSION", value = canGetInstalledApps)
            } else {
                this.tabLayout?.setVisibility(if (canGetInstalledApps) View.VISIBLE else View.GONE)
            }
            this.updateTabs(canGetInstalledApps)
        }
    }

    /**
     * Leaving or changing selection mode always unlocks tab switching first.
     */
    override fun onSelectModeChanged(isClear: Boolean, isOperating: Boolean) {
        this.enableTabSwitch()
        val toolbar = this.toolbarView
        if (toolbar != null) {
            // isClear restores the normal title and menu in place of the edit-mode menu.
            if (isClear) {
                toolbar.getMenu().clear()
                toolbar.setIsTitleCenterStyle(false)
                toolbar.setTitle(this.toolbarTitle)
                toolbar.inflateMenu(this.getMenuResId())
            }
            // Stored before updateEditMenuItem runs because that method reads isOperating.
            this.isOperating = isOperating
            this.updateSettingMenu(toolbar, !this.isChildDisplay)
            this.updateEditMenuItem(toolbar, this.isChildDisplay)
            // While an operation runs, sorting is disabled and the edit item is hidden; its
            // visibility is set here after updateEditMenuItem.
            toolbar.menu.findItem(ApkViewIds.navigation_sort)?.setEnabled(!isOperating)
            toolbar.menu.findItem(ApkViewIds.actionbar_edit)?.setVisible(!isOperating)
            this.updateSettingMenuItem(toolbar.menu)
            // The preview listener gets the rebuilt menu last, so its changes come after the
            // fragment's own updates.
            this.previewListener?.prepareMenu(toolbar.getMenu())
            val host = baseActivity
            if (host != null) {
                ToolbarMenuUtils.tagToolbarDropButtons(this.toolbar, host)
            }
        }
        baseActivity?.getSupportActionBar()?.let { bar ->
            bar.setDisplayHomeAsUpEnabled(!this.isChildDisplay)
            bar.setHomeAsUpIndicator(g_2.coui_back_arrow)
        }
    }

    override fun toggleSearchMode(enable: Boolean) = currentFragment?.toggleDrawer(enable) == true

    override fun dismissDialogs() {
        currentFragment?.refreshAdapter()
    }

    /**
     * Turns off only swiping; unlike disableTabSwitch, tab taps and the wrapper's mode are left
     * unchanged.
     */
    fun disableViewPagerScroll() {
        this.viewPager?.isUserInputEnabled = false
    }

    override fun asFragment() = this

    /**
     * False while no current tab exists.
     */
    override fun isDataLoaded() = currentFragment?.isDataReady() == true

    /**
     * Each dragged item's index in the page's list (getSelectedList returns the whole list the
     * adapter shows) is its adapter position. Items not in the list, or with no bound view holder,
     * are skipped. Returns null when there is
     * no current fragment or selection list.
     */
    override fun getFileList(): ArrayList<View>? {
        // Returns an empty list, not null, when the current tab has a list but no dragged item is
        // shown in it.
        val dragFileList = DragUtils.dragFileList
        val resultList = ArrayList<View>()
        val currentAdapterList = currentFragment?.getSelectedList()
        if (currentAdapterList != null) {
            val listSize = currentAdapterList.size
            dragFileList?.forEach { item ->
                val matchedPosition = currentAdapterList.indexOf(item)
                if (matchedPosition >= 0 && matchedPosition < listSize) {
                    val holderView = getRecyclerView()?.findViewHolderForAdapterPosition(matchedPosition)?.itemView
                    if (holderView != null) {
                        resultList.add(holderView)
                    }
                }
            }
            return resultList
        }
        return null
    }

    /**
     * Returns early when the toolbar, its menu or the scan-mode item is missing.
     */
    override fun refreshScanModeItemIcon(withAnimation: Boolean) {
        FileLogger.d(ApkParentFragment.TAG, "refreshScanModeItemIcon withAnimation=$withAnimation")
        val toolbar = this.toolbarView ?: return
        val menu = toolbar.getMenu() ?: return
        val scanModeItem = menu.findItem(ApkViewIds.actionbar_scan_mode) ?: return
        val localContext = MyApplication.getContext()
        val contextResources = localContext.resources
        // A scan-mode value of 1 selects the grid icon and the palace_view label. Any other value,
        // including null, selects the list icon and the list_view label.
        val isPalaceMode = this.scanModeViewModel?.getScanMode()?.value == 1
        val labelText = if (isPalaceMode) {
            contextResources.getString(FileManagerStringIds.palace_view)
        } else {
            contextResources.getString(FileManagerStringIds.list_view)
        }
        val iconId = if (isPalaceMode) {
            DrawableResources.color_tool_menu_ic_mode_grid
        } else {
            DrawableResources.color_tool_menu_ic_mode_list
        }
        // The label is always set as the content description, even when updateScanModeItem clears
        // the visible title.
        scanModeItem.setContentDescription(labelText)
        this.updateScanModeItem(scanModeItem, labelText, withAnimation, iconId)
    }

    override fun showLoading() {
        val dragFileList = DragUtils.dragFileList
        val currentAdapterList = currentFragment?.getSelectedList()
        if (currentAdapterList != null) {
            val listSize = currentAdapterList.size
            // Uses the same list-index-to-adapter-position mapping as getFileList to redraw each
            // dragged row.
            dragFileList?.forEach { item ->
                val matchedPosition = currentAdapterList.indexOf(item)
                if (matchedPosition >= 0 && matchedPosition < listSize) {
                    // Tells the current RecyclerView adapter to rebind each dragged row.
                    this.getRecyclerView()?.adapter?.notifyItemChanged(matchedPosition)
                }
            }
        }
    }

    /**
     * Child display is also written into the arguments under "childdisplay", so parseArguments
     * picks it up after a later attach.
     */
    override fun setEditable(isEditable: Boolean) {
        this.isChildDisplay = isEditable
        this.getArguments()?.putBoolean("childdisplay", this.isChildDisplay)
        val toolbar = this.toolbarView
        if (toolbar != null) {
            this.updateSettingMenu(toolbar, !this.isChildDisplay)
            this.updateEditMenuItem(toolbar, this.isChildDisplay)
            refreshScanModeItemIcon()
        }
        val hostActivity = baseActivity
        val actionBar = hostActivity?.getSupportActionBar() ?: return
        val fragment = currentFragment
        // When the current tab reports its data is ready, the home button shows a cancel icon;
        // otherwise it shows only outside child display.
        if (fragment != null && fragment.isDataReady()) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(kw.c_2.coui_menu_ic_cancel)
        } else {
            actionBar.setDisplayHomeAsUpEnabled(!this.isChildDisplay)
        }
    }

    /**
     * Does nothing until a drag has created the scroll helper.
     */
    override fun refreshToolbar() {
        this.dragHelper?.resetDragY()
    }

    override fun getLayoutResId() = ApkLayouts.apk_parent_fragment

    override fun getRecyclerView(): RecyclerView? = currentFragment?.getRecyclerView()

    /**
     * The parent keeps no view model of its own; scanModeViewModel is obtained from the activity
     * in initData.
     */
    override fun getViewModel(): ViewModel? = null

    override fun updateItems(operation: Int, list: List<*>?) {
        currentFragment?.performOperation(operation, list)
    }

    /**
     * Menu used by initToolbar, onSelectModeChanged and onCreateOptionsMenu for the normal state.
     */
    open fun getMenuResId(): Int = ApkMenus.category_apk_menu

    override fun initView(view: View) {
        this.coordinatorLayout = view.findViewById(ApkViewIds.coordinator_layout)
        appBarLayout = view.findViewById<AppBarLayout>(IdResources.appbar_layout)
        // The layout's toolbar is used only when no preview listener has its menu enabled;
        // otherwise the one passed to setToolbar2 is kept.
        if (this.previewListener == null || !this.previewListener!!.isMenuEnabled()) {
            this.toolbarView = view.findViewById(IdResources.toolbar)
        }
        toolbar = this.toolbarView
        this.tabLayout = view.findViewById(IdResources.tab_layout)
        this.viewPager = view.findViewById(ApkViewIds.viewPager)
        this.viewPagerWrapper = view.findViewById(ApkViewIds.view_pager_wrapper)
        this.sortEntryView = view.findViewById(IdResources.sort_entry_view)
        // A sort-entry click is sent as a synthetic navigation_sort menu item through
        // onOptionsItemSelected, so the current tab handles it as it would the toolbar sort
        // action.
        this.sortEntryView?.setClickSortListener {
            onOptionsItemSelected(
                ActionMenuItem(
                    view.getContext(),
                    0,
                    ApkViewIds.navigation_sort,
                    0,
                    0,
                    ""
                )
            )
        }
        // The pager wrapper's start notifications are forwarded to the injected ActivityCallbacks
        // for the host activity; nothing happens without an activity or an injected factory.
        this.viewPagerWrapper?.notifyMainViewPager = { isOnStart ->
            baseActivity?.let { activity ->
                Injector.injectFactory<ActivityCallbacks>()?.setVisible(activity, isOnStart)
            }
        }
        // The tab layout starts hidden, and refreshData decides whether to show it.
        this.tabLayout?.setVisibility(View.GONE)
        this.refreshData()
    }

    override fun onViewReady() {
        currentFragment?.getRecyclerView()?.resetScrollPosition()
    }

    /**
     * True only when the device supports the feature and an injected FeatureGate exists and is
     * enabled; false in every other case.
     */
    fun hasFoundMoreApp(): Boolean {
        if (FeatureCompat.isSupportMoreApp()) {
            val featureGate = Injector.injectFactory<FeatureGate>()
            if (featureGate != null && featureGate.isEnabled()) {
                return true
            }
        }
        return false
    }

    fun reloadCurrentTab() {
        currentFragment?.onResumeLoadData()
    }

    /**
     * Does the same as reloadCurrentTab.
     */
    override fun hideLoading() {
        currentFragment?.onResumeLoadData()
    }

    /**
     * Reuses the child fragment already at this index in childFragmentManager, if there is one,
     * and builds a new ApkFragment with the parsed arguments only when none is there.
     */
    open fun createTabFragment(index: Int): Fragment {
        val fragments = childFragmentManager.getFragments()
        val hasFoundMoreApp = hasFoundMoreApp()
        var fragment: Fragment? = if (fragments.isNotEmpty() && fragments.size > index) {
            fragments[index]
        } else {
            null
        }
        if (fragment == null) {
            fragment = ApkFragment()
            val bundle = Bundle()
            bundle.putInt("TAB_POSITION", index)
            bundle.putString("URI", this.uri.toString())
            bundle.putString("SQL", this.sql)
            bundle.putBoolean("HAS_FOUND_MORE_APP", hasFoundMoreApp)
            bundle.putInt("TEMP_SORT_TYPE", this.tempSortType)
            bundle.putInt("TEMP_SORT_DESC", this.tempSortDesc)
            fragment.setArguments(bundle)
        }
        // Toolbar, title and tab listener are wired only for ApkFragment instances. Index 0 fills
        // uninstalledFragment and any other index fills installedFragment.
        if (fragment is ApkFragment) {
            fragment.setToolbarTitle(this.toolbarView, this.toolbarTitle ?: "")
            fragment.setTabListener(this)
            if (index == 0) {
                this.uninstalledFragment = fragment
            } else {
                this.installedFragment = fragment
            }
        }
        return fragment
    }

    override fun setPendingFlag(skip: Boolean) {
        this.skipNextRefresh = skip
    }

    /**
     * Keeps the installed tab out of the list when installed apps cannot be read. setupAdapter and
     * setupTabLayout still run and return early if the pager is missing.
     */
    private fun initViewPager() {
        val viewPager = this.viewPager
        if (viewPager != null) {
            this.tabFragments.clear()
            if (PermissionUtils.canGetInstalledApps()) {
                this.tabFragments.add(this.uninstalledFragment!!)
                this.tabFragments.add(this.installedFragment!!)
            } else {
                this.tabFragments.add(this.uninstalledFragment!!)
            }
            viewPager.setCurrentItem(0)
            // Limit 2 keeps both tab pages alive when the user switches between them.
            viewPager.offscreenPageLimit = tabTitles.size
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER)
        }
        setupAdapter()
        setupTabLayout()
    }

    /**
     * Returns unless both the tab layout and the pager exist. It runs again after each rebuild in
     * updateTabs.
     */
    fun setupTabLayout() {
        val tabLayout = this.tabLayout ?: return
        val viewPager = this.viewPager ?: return
        tabLayout.j0(viewPager, false)
        tabLayout.z(this)
        tabLayout.setUpdateindicatorposition(true)
    }

    /**
     * Missing keys fall back to false for the flags and -1 for both sort values.
     */
    private fun parseArguments() {
        val args = this.getArguments()
        if (args != null) {
            var parseUri = args.getString("URI")
            this.uri = Uri.parse(parseUri)
            this.sql = args.getString("SQL")
            this.toolbarTitle = IntentExtrasUtil.getTitle(MyApplication.getContext(), args)
            parseUri = "childdisplay"
            this.isChildDisplay = args.getBoolean(parseUri, false)
            this.needLoadData = args.getBoolean("loaddata", false)
            this.tempSortType = args.getInt("TEMP_SORT_TYPE", -1)
            this.tempSortDesc = args.getInt("TEMP_SORT_DESC", -1)
        }
    }

    /**
     * Skipped while the fragment is not added. The reload is posted 100 ms later on the
     * coordinator layout, so it runs after the rebuilt adapter is set; it does not run when that
     * layout is null.
     */
    fun updateTabs(canGetInstalledApps: Boolean) {
        if (!isAdded) {
            return
        }
        this.rebuildTabs(canGetInstalledApps)
        this.coordinatorLayout?.postDelayed({
            this.reloadCurrentTab()
        }, 100L)
        this.setupTabLayout()
    }

    fun rebuildTabs(showInstalledTab: Boolean) {
        // With fewer than two listed tabs, both tab fragments are fetched again, which reuses any
        // child fragments that already exist and reassigns the two fields.
        if (this.tabFragments.size < 2) {
            this.tabTitles.indices.forEach { index ->
                this.createTabFragment(index)
            }
        }
        this.tabFragments.clear()
        if (showInstalledTab) {
            this.tabFragments.add(this.uninstalledFragment!!)
            this.tabFragments.add(this.installedFragment!!)
            this.tabLayout?.setVisibility(View.VISIBLE)
        } else {
            this.tabFragments.add(this.uninstalledFragment!!)
            this.tabLayout?.setVisibility(View.GONE)
            this.viewPager?.setCurrentItem(0)
            this.tabPosition = 0
        }
        this.setupAdapter()
    }

    override fun collapseAll() {
        currentFragment?.collapseAll()
    }

    /**
     * Returns the scan-mode value, or 1 while the view model or its value is absent.
     */
    override fun getCurrentPosition(): Int {
        val value = this.scanModeViewModel?.getScanMode()?.value
        return value ?: 1
    }

    override fun updateMode() {
        // Runs on the main dispatcher in the activity's lifecycle scope; nothing runs when the
        // fragment has no activity.
        activity?.lifecycle?.coroutineScope?.launch(Dispatchers.Main) {
            val checkedItems = currentFragment?.getCurrentList()
            val checkedCount = checkedItems?.size ?: 0
            (baseActivity as? NavigationItemController)?.setNavigateItemAble(
                checkedCount > 0 && !DragUtils.isDragInProgress,
                FileUtils2.hasFlaggedFile(checkedItems)
            )
        }
    }

    /**
     * Arguments are parsed at attach time so that uri, sql, title and child display are ready
     * before the views and tab fragments use them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.parseArguments()
    }

    /**
     * After this, the tab list is empty and currentFragment returns null.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.tabFragments.clear()
    }

    override fun onResumeLoadData() {
        currentFragment?.onResumeLoadData()
        val args = arguments ?: return
        // reset_toolbar is a one-shot request: the toolbar is reattached as the action bar once,
        // and then the flag is cleared in the arguments.
        if (args.getBoolean("reset_toolbar", false)) {
            val hostActivity = baseActivity
            if (hostActivity != null) {
                hostActivity.setSupportActionBar(this.toolbarView)
                hostActivity.getSupportActionBar()?.setDisplayHomeAsUpEnabled(!this.isChildDisplay)
                hostActivity.getSupportActionBar()?.setHomeAsUpIndicator(g_2.coui_back_arrow)
            }
            args.putBoolean("reset_toolbar", false)
        }
    }

    override fun onTabReselected(tab: r5.c_2?) {
    }

    /**
     * Ignores a null tab. The drag helper is dropped so the next drag builds it for the new tab's
     * list.
     */
    override fun onTabSelected(tab: r5.c_2?) {
        if (tab == null) return
        this.tabPosition = tab.d()
        this.dragHelper = null
        this.reloadCurrentTab()
        // Reports tab 0 as "uninstall" and tab 1 as "install", with an empty tag for any other
        // position.
        val tabTag = when (this.tabPosition) {
            0 -> "uninstall"
            1 -> "install"
            else -> ""
        }
        OptimizeStatisticsUtil.reportPageTab("apk", tabTag)
    }

    override fun onTabUnselected(tab: r5.c_2?) {
    }

    /**
     * Only fragments that are currently added receive the config change.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        this.tabFragments.forEach { fragment ->
            if (fragment.isAdded()) {
                fragment.onUIConfigChanged(configList)
            }
        }
        // A fold or orientation change puts the pager back on tabPosition without animation, once
        // even if several such events arrive together.
        for (effect in configList) {
            if (effect is ScreenFoldConfig || effect is OrientationEvent) {
                this.viewPager?.setCurrentItem(this.tabPosition, false)
                break
            }
        }
    }

    /**
     * False when there is no current tab.
     */
    override fun onNavigationItemSelected(item: MenuItem) = currentFragment?.onNavigationItemSelected(item) == true

    override fun onMenuItemSelected(item: MenuItem): Boolean = this.onOptionsItemSelected(item)

    /**
     * super handles the item only when there is no current tab; otherwise the tab's result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        currentFragment?.onMenuItemSelected(item) ?: super.onOptionsItemSelected(item)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val fragment = currentFragment
        // A tab whose data is ready gets the edit-mode menu; otherwise the normal menu is
        // inflated.
        if (fragment != null && fragment.isDataReady()) {
            inflater.inflate(MenuResources.menu_edit_mode, menu)
        } else {
            inflater.inflate(getMenuResId(), menu)
        }
        val toolbar = this.toolbarView
        if (toolbar != null) {
            refreshScanModeItemIcon()
            this.updateSettingMenu(toolbar, !this.isChildDisplay)
            this.updateEditMenuItem(toolbar, this.isChildDisplay)
        }
        this.updateSettingMenuItem(menu)
    }

    /**
     * False unless the current tab implements BackPressHandler and consumes the press.
     */
    override fun pressBack() = (currentFragment as? BackPressHandler)?.pressBack() == true

    /**
     * For example, with only the not-installed tab listed, position 1 returns null.
     */
    fun getFragmentAt(position: Int): ApkFragment? = if (position < this.tabFragments.size) {
        this.tabFragments[position]
    } else {
        null
    }

    override fun showMessage(currentPath: String) {
    }

    /**
     * Applied to every listed tab, not only the current one.
     */
    override fun setPermissionEmptyVisible(stringRes: Int) {
        this.tabFragments.forEach { fragment ->
            fragment.setPermissionEmptyVisible(stringRes)
        }
    }

    override fun startObserve() {
    }

    /**
     * Holds the same list object as tabFragments, so rebuildTabs changes its content before
     * setupAdapter notifies it.
     */
    inner class ApkFragmentAdapter(
        val mFragments: ArrayList<ApkFragment>
    ) : BaseFragmentPagerAdapter(this@ApkParentFragment) {
        override fun getItem(position: Int): Fragment =
            mFragments[position]

        override fun getCount(): Int =
            mFragments.size

        /**
         * Titles are taken by position, so with one tab listed only the not-installed title is
         * used.
         */
        override fun getPageTitle(position: Int): CharSequence =
            tabTitles[position]

        // Tab fragments report their index in the current list so removed tabs are dropped by the pager
        override fun getItemPosition(`object`: Any): Int =
            if (`object` is ApkFragment) {
                // For example, after the installed tab is removed, indexOf returns -1 for
                // installedFragment, and POSITION_NONE tells the pager to drop that page.
                this.mFragments.indexOf(`object`).let { if (it >= 0) it else POSITION_NONE }
            } else {
                super.getItemPosition(`object`)
            }
    }

    companion object {
        private const val TAG = "ApkParentFragment"
    }
}
