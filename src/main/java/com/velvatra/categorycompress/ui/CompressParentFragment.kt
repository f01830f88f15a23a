/*
 * Hosts a five-tab pager of CategoryCompressFragment children, one per archive filter key, and
 * routes toolbar, menu, selection, drag and navigation events to whichever child sits at
 * currentTabIndex. Arguments read in onAttach (child display, load flag, category count, temporary
 * sort) shape the toolbar and are forwarded to newly built children. initData builds or reuses the
 * children, attaches the pager adapter and rebuilds the toolbar, and only then creates the view
 * model and starts the scan-mode and side-navigation observers, so viewModel is null before that
 * point and the methods reading it fall back to defaults. Selection callbacks swap the toolbar
 * between its normal menu and the edit-mode menu and lock or unlock paging together.
 */
package com.velvatra.categorycompress.ui

import ui.hooks.ActivityHook
import app.fold.FoldConfig

import android.content.Context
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
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.tablayout.COUITabLayout
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.velvatra.categorycompress.R
import com.velvatra.common.MyApplication
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.view.ViewPagerWrapperForPC
import com.google.android.material.appbar.COUIDividerAppBarLayout
import app.base.BaseFileBean
import app.base.BaseRecyclerFragmentAdapter
import app.base.BaseVMFragment
import app.loader.BackPressHandler
import app.loader.BackPressHandler2
import app.loader.ScanModeSwitch
import app.fold.OrientationEvent
import app.fold.ScreenFoldConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.activity.ActivityCallbacks
import app.navigation.NavigationItemController

/**
 * Many of the host interface methods simply delegate to currentFragment() and return false or
 * null, or do nothing, when no child exists at the current index.
 */
open class CompressParentFragment : BaseVMFragment<ComponentListener>(), BackPressHandler, NavigationBarView.c_2,
    COUITabLayout.c_2, ScanModeSwitch, FilePreviewView, BackPressHandler2 {
    /**
     * Index into both fragments and tabKeys. Only onTabSelected changes it, so until a tab is
     * selected currentFragment() resolves to the "all" child at index 0.
     */
    private var currentTabIndex = 0
    /**
     * When true, the settings item is hidden, home-as-up is turned off and the edit item may be
     * promoted to an icon; setEditable also writes it back into arguments.
     */
    private var childDisplay = false

    var loadData = false
        private set

    /**
     * The edit menu item is visible only while this is above zero, so a count of 0 hides it in
     * both onCreateOptionsMenu and refreshToolbarState.
     */
    private var categoryCount = 0L
    var viewModel: ComponentListener? = null
    var fileOperateController: FilePreviewMenuListener? = null
        private set

    var toolbarField: COUIToolbar? = null
        private set
    var dividerAppBarLayout: COUIDividerAppBarLayout? = null
        private set
    private var tabLayout: COUITabLayout? = null
    private var viewPager: COUIViewPager2? = null
    private var viewPagerWrapper: ViewPagerWrapperForPC? = null
    var sortEntryView: SortEntryView? = null
        private set

    /**
     * Order fixes the tab positions, e.g. position 2 is ".rar"; each key is stored as a child's
     * TAB_POSITION argument and matched on restore, and the array size sets the pager item count
     * and offscreen limit.
     */
    val tabKeys = arrayOf("all", ".zip", ".rar", ".7z", ".jar")
    /**
     * Filled by createFragment in tab order, so a list index equals a tab index;
     * getCurrentFragment casts entries directly to CategoryCompressFragment.
     */
    private var fragments: ArrayList<Fragment> = ArrayList()

    /**
     * Mirrors the isEmpty flag from onSelectModeChanged; while true, updateEditMenuItem never
     * promotes the edit icon and updateScanModeItem never takes its text-only branch.
     */
    private var inEditMode = false
    var coordinatorLayout: ViewGroup? = null
        private set

    /**
     * One-shot flag, cleared by consumePendingFlag when the scan-mode observer next fires.
     */
    private var pendingFlag = false

    private var dragScrollHelper: DragScrollHelper? = null

    /**
     * Passing false during selection blocks swipes and tab taps and puts the wrapper into edit
     * mode; passing true reverses all three.
     */
    private fun setPagerInteraction(enabled: Boolean) {
        viewPager?.isUserInputEnabled = enabled
        tabLayout?.isEnabled = enabled
        viewPagerWrapper?.setEditMode(!enabled)
    }

    companion object {
    }

    /**
     * -1 means no temporary sort was passed in arguments; the value is copied into every new
     * child's arguments.
     */
    var tempSortType: Int = -1
        private set
    var tempSortDesc: Int = -1
        private set

    /**
     * Without arguments the previous field values are left unchanged; each key otherwise falls
     * back to its default, e.g. a missing p_category_count gives 0 and hides the edit item.
     */
    fun readArguments() {
        val args = arguments ?: return
        childDisplay = args.getBoolean("childdisplay", false)
        loadData = args.getBoolean("loaddata", false)
        categoryCount = args.getLong("p_category_count", 0L)
        tempSortType = args.getInt("TEMP_SORT_TYPE", -1)
        tempSortDesc = args.getInt("TEMP_SORT_DESC", -1)
    }

    /**
     * Reading arguments here, before the fragment's view lifecycle starts, puts childDisplay,
     * loadData and the sort values in place before the children and toolbar are built.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        readArguments()
    }

    /**
     * Picks the edit-mode menu while the current child is in select mode, otherwise the normal
     * menu; the item updates after that run only when a toolbar has been captured.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val f = currentFragment()
        if (f != null && f.isInSelectMode()) {
            inflater.inflate(com.velvatra.common.R.menu.menu_edit_mode, menu)
        } else {
            inflater.inflate(menuResId, menu)
        }
        toolbarField?.let {
            refreshScanModeItemIcon()
            updateSettingItem(it, !childDisplay)
            updateEditMenuItem(it, childDisplay)
            menu.findItem(R.id.actionbar_edit)?.isVisible = categoryCount > 0L
        }
    }

    /**
     * The toolbar is looked up here only when the preview controller's menu is not enabled;
     * otherwise toolbarField keeps whatever setToolbar2 set.
     */
    override fun initView(view: View) {
        if (fileOperateController?.isMenuEnabled() != true) {
            toolbarField = view.findViewById(com.velvatra.common.R.id.toolbar)
        }
        toolbar = toolbarField
        dividerAppBarLayout = view.findViewById(com.velvatra.common.R.id.appbar_layout)
        tabLayout = view.findViewById(com.velvatra.common.R.id.tab_layout)
        viewPager = view.findViewById(R.id.viewPager)
        viewPagerWrapper = view.findViewById(R.id.view_pager_wrapper)
        coordinatorLayout = view.findViewById(R.id.coordinator_layout)
        sortEntryView = view.findViewById(com.velvatra.common.R.id.sort_entry_view)
        // A tap on the sort entry is turned into a synthetic menu item with id navigation_sort, so
        // the current child handles it exactly like a toolbar sort click.
        sortEntryView?.setClickSortListener {
            onOptionsItemSelected(ActionMenuItem(view.context, 0, R.id.navigation_sort, 0, 0, ""))
        }
        // Visibility changes requested by the wrapper are forwarded to the injected
        // ActivityCallbacks; nothing happens when no activity is attached.
        viewPagerWrapper?.notifyMainViewPager = { enable ->
            baseActivity?.let { activity ->
                Injector.injectFactory<ActivityCallbacks>()?.setVisible(activity, enable)
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.compress_parent_fragment

    override fun getTagId(): Int = 32

    /**
     * childFragmentManager.fragments holds any children restored after recreation, which
     * createFragment reuses instead of duplicating; the view model is created after the toolbar is
     * built, and the two observers follow it because observeScanMode reads it.
     */
    override fun initData(bundle: Bundle?) {
        val fragmentList = childFragmentManager.fragments
        tabKeys.indices.forEach { createFragment(it, fragmentList) }
        setupViewPager()
        refreshToolbarState()
        viewModel = ViewModelProvider(this)[ComponentListener::class.java]
        observeScanMode()
        observeSideNavigation()
    }

    /**
     * The item becomes an always-shown icon only when side navigation status is 1, edit mode is
     * off and b is true (callers pass childDisplay); in every other case it drops its icon and
     * goes to the overflow.
     */
    fun updateEditMenuItem(toolbar: COUIToolbar, b: Boolean) {
        toolbar.menu.findItem(R.id.actionbar_edit)?.let { menuItem ->
            if (baseActivity?.getSideNavigationStatus()?.value == 1 && !inEditMode && b) {
                menuItem.setIcon(com.velvatra.common.R.drawable.color_tool_menu_ic_edit)
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
            } else {
                menuItem.setIcon(null)
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
        }
    }

    /**
     * Called as the selection changes; swaps to the edit-mode menu only when needInit is set and
     * the tab layout is not already in edit mode, so repeated calls just refresh the title.
     */
    override fun onSelectionChanged(
        needInit: Boolean,
        realFileSize: Int,
        selectedFileSize: Int,
        selectItems: ArrayList<BaseFileBean>
    ) {
        toolbarField?.let {
            if (needInit && tabLayout?.isInEditMode != true) {
                it.menu.clear()
                it.setIsTitleCenterStyle(true)
                it.inflateMenu(com.velvatra.common.R.menu.menu_edit_mode)
            }
            setPagerInteraction(false)
            // The all-selected flag is true when both counts match, e.g. 3 of 3 selected, and also
            // 0 of 0.
            ToolbarMenuUtils.updateSelectionTitle(it, selectedFileSize, realFileSize == selectedFileSize)
            (baseActivity as? NavigationItemController)?.setNavigateItemAble(
                selectedFileSize > 0 && !DragUtils.isDragInProgress,
                FileUtils2.hasFlaggedFile(selectItems)
            )
            // Navigation items are enabled only when at least one file is selected and no drag is
            // in progress.
            baseActivity?.let { activity ->
                ToolbarMenuUtils.tagToolbarDropButtons(toolbar, activity)
            }
        }
        // Home-as-up stays off for as long as a selection is shown.
        baseActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    /**
     * inEditMode is recorded before the isAdded check, so the state is kept even when the fragment
     * is detached and the UI work is skipped.
     */
    override fun onSelectModeChanged(needInit: Boolean, isEmpty: Boolean) {
        inEditMode = isEmpty
        if (!isAdded) {
            return
        }
        setPagerInteraction(true)
        toolbarField?.let {
            if (needInit) {
                it.menu.clear()
                it.setIsTitleCenterStyle(false)
                it.title = getString(com.velvatra.common.R.string.string_compress)
                it.inflateMenu(menuResId)
            }
            // Edit item is hidden when the child reports an empty list.
            it.menu.findItem(R.id.actionbar_edit)?.isVisible = !isEmpty
            updateSettingItem(it, !childDisplay)
            updateEditMenuItem(it, childDisplay)
            fileOperateController?.prepareMenu(it.menu)
            baseActivity?.let { activity ->
                ToolbarMenuUtils.tagToolbarDropButtons(toolbar, activity)
            }
        }
        // Leaving selection restores the back arrow, shown only when not in child display.
        baseActivity?.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(!childDisplay)
            setHomeAsUpIndicator(com.velvatra.common.R.drawable.coui_back_arrow)
        }
    }

    /**
     * Replaces the arguments with the saved bundle, so later reads of reset_toolbar in
     * onResumeLoadData and the childdisplay write in setEditable use it.
     */
    override fun onRestoreState(bundle: Bundle?) {
        arguments = bundle
    }

    /**
     * Selection handling comes from the current child's controller; the result is null when there
     * is no child at the current index.
     */
    override fun createSelectionHandler(
        recentOperateBridge: ActivityHook.ActivityInfoProvider
    ): ActivityHook.SelectionListener? =
        currentFragment()?.fileOperateController?.listener

    override fun setToolbar2(toolbar: COUIToolbar) {
        toolbarField = toolbar
    }

    override fun getCurrentPath(): String = ""

    override fun showMessage(currentPath: String) {
    }

    override fun setMenuListener(operate: FilePreviewMenuListener) {
        fileOperateController = operate
    }

    /**
     * False when there is no current child.
     */
    fun isEmptyViewShowing(): Boolean = currentFragment()?.hasShowEmptyView() ?: false

    fun closePreview() {
        fileOperateController?.onSelectionEnd()
    }

    fun getFragmentsList(): ArrayList<Fragment> = fragments

    /**
     * A menu without action_setting is left untouched.
     */
    fun updateSettingItem(toolbar: COUIToolbar, b: Boolean) {
        val menuItem = toolbar.menu.findItem(R.id.action_setting)
        menuItem?.setVisible(b)
    }

    override fun toggleSearchMode(flag: Boolean): Boolean = currentFragment()?.onSideNavigationClicked(flag) ?: false

    override fun dismissDialogs() {
        currentFragment()?.refreshSortAndAdapter()
    }

    fun disableViewPagerScroll() {
        viewPager?.isUserInputEnabled = false
    }

    override fun asFragment(): Fragment = this

    /**
     * Returns false when there is no current child.
     */
    override fun isDataLoaded(): Boolean = currentFragment()?.isInSelectMode() ?: false

    override fun isSelectionMode(): Boolean = currentFragment()?.isInSelectMode() ?: false

    override fun getPreviewAdapter(): ActivityHook? = currentFragment()?.fileOperateController

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun refreshMenu() {
        refreshScanModeItemIcon(false)
    }

    /**
     * Falls back to 1 before the view model exists or before its scan-mode value is set.
     */
    override fun getCurrentPosition(): Int = viewModel?.scanModeLiveData?.value ?: 1

    /**
     * Maps each dragged file to its index in the current child's list and collects the item view
     * of every row currently bound; a file missing from the list, or whose row is not laid out
     * (findViewHolderForAdapterPosition returns null), is skipped. Returns null only when there is
     * no current child.
     */
    override fun getFileList(): ArrayList<View>? {
        val selectedFiles = DragUtils.dragFileList
        val views = ArrayList<View>()
        val fileList = currentFragment()?.getCurrentList() ?: return null
        val size = fileList.size
        selectedFiles?.forEach { file ->
            val index = fileList.indexOf(file)
            if (index >= 0 && index < size) {
                getRecyclerView()?.findViewHolderForAdapterPosition(index)?.itemView?.let { views.add(it) }
            }
        }
        return views
    }

    /**
     * Uses the same index matching as getFileList but rebinds each matched row through
     * notifyItemChanged instead of collecting views.
     */
    override fun refreshToolbar() {
        val selectedFiles = DragUtils.dragFileList
        val fileList = currentFragment()?.getCurrentList() ?: return
        val size = fileList.size
        selectedFiles?.forEach { file ->
            val index = fileList.indexOf(file)
            if (index >= 0 && index < size) {
                getRecyclerView()?.adapter?.notifyItemChanged(index)
            }
        }
    }

    /**
     * The value is also written into arguments so a saved and restored bundle carries it; while
     * the current child is in select mode, home-as-up shows the cancel icon regardless of
     * childDisplay.
     */
    override fun setEditable(childDisplay: Boolean) {
        this.childDisplay = childDisplay
        arguments?.putBoolean("childdisplay", this.childDisplay)
        toolbarField?.let {
            updateSettingItem(it, !this.childDisplay)
            updateEditMenuItem(it, this.childDisplay)
            refreshScanModeItemIcon()
        }
        baseActivity?.supportActionBar?.let { actionBar ->
            val fragment = currentFragment()
            if (fragment != null && fragment.isInSelectMode()) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setHomeAsUpIndicator(com.velvatra.common.R.drawable.coui_menu_ic_cancel)
            } else {
                actionBar.setDisplayHomeAsUpEnabled(!this.childDisplay)
            }
        }
    }

    override fun getRecyclerView(): RecyclerView? = currentFragment()?.getRecyclerView()

    override fun getViewModel(): ViewModel? = null

    /**
     * Non-string elements are dropped before forwarding; a null list is forwarded as null.
     */
    override fun updateItems(index: Int, list: List<*>?) {
        currentFragment()?.fromSelectPathResult(index, list?.filterIsInstance<String>())
    }

    override fun onViewReady() {
        currentFragment()?.getRecyclerView()?.resetScrollPosition()
    }

    /**
     * No-op until initData has created the view model.
     */
    override fun refreshData() {
        if (viewModel != null) {
            currentFragment()?.onResumeLoadData()
        }
    }

    fun isPreviewShowing(): Boolean = fileOperateController?.canSelectAll() ?: false

    override fun setPendingFlag(flag: Boolean) {
        pendingFlag = flag
    }

    /**
     * Returns the pending flag and clears it.
     */
    private fun consumePendingFlag(): Boolean {
        val flag = pendingFlag
        pendingFlag = false
        return flag
    }

    /**
     * Runs on the main dispatcher in the hosting activity's lifecycle scope and does nothing when
     * the fragment has no activity; the navigation items are enabled only when something is
     * selected and no drag is running.
     */
    override fun updateMode() {
        activity?.lifecycle?.coroutineScope?.launch(Dispatchers.Main) {
            val selectedItems = currentFragment()?.getSelectedItems()
            val count = selectedItems?.size ?: 0
            (baseActivity as? NavigationItemController)?.setNavigateItemAble(
                count > 0 && !DragUtils.isDragInProgress,
                FileUtils2.hasFlaggedFile(selectedItems)
            )
        }
    }

    /**
     * The helper is created lazily on the first drag event and bound to the recycler view of the
     * tab current at that moment. A tab switch drops it, so the next drag binds the new tab.
     */
    override fun handleDragEvent(event: DragEvent): Boolean {
        if (dragScrollHelper == null) {
            dragScrollHelper = DragScrollHelper(getRecyclerView())
        }
        dragScrollHelper?.onDragEvent(event)
        return dragScrollHelper?.scrollIfInEdge() ?: false
    }

    override fun onPostResume() {
    }

    /**
     * Clears the helper's stored drag position; nothing happens when no drag has created a helper.
     */
    override fun saveState() {
        dragScrollHelper?.resetDragY()
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean = onOptionsItemSelected(item)

    override fun onNavigationItemSelected(item: MenuItem): Boolean =
        currentFragment()?.onNavigationItemSelected(item) ?: false

    /**
     * The current child gets first claim on every item; super handles it only when no child exists
     * at the current index.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val fragment = currentFragment()
        return if (fragment != null) fragment.onMenuItemSelected(item) else super.onOptionsItemSelected(item)
    }

    /**
     * reset_toolbar is a one-shot request: the toolbar is reinstalled as the support action bar
     * and the flag is cleared so later resumes skip this block.
     */
    override fun onResumeLoadData() {
        currentFragment()?.onResumeLoadData()
        val args = arguments ?: return
        if (args.getBoolean("reset_toolbar", false)) {
            baseActivity?.let {
                it.setSupportActionBar(toolbarField)
                baseActivity?.supportActionBar?.apply {
                    setDisplayHomeAsUpEnabled(!childDisplay)
                    setHomeAsUpIndicator(com.velvatra.common.R.drawable.coui_back_arrow)
                }
            }
            args.putBoolean("reset_toolbar", false)
        }
    }

    /**
     * Reuses the restored child whose TAB_POSITION matches this tab, and otherwise
     * builds a new one. Only tab 0 receives loaddata, so only "all" can load on first show.
     * Children that are not CategoryCompressFragment are never added to fragments.
     */
    open fun createFragment(position: Int, fragmentList: List<Fragment>) {
        var fragment: Fragment? = fragmentList.firstOrNull {
            it is CategoryCompressFragment && it.arguments?.getString("TAB_POSITION") == tabKeys[position]
        }
        if (fragment == null) {
            fragment = CategoryCompressFragment()
            val args = Bundle().apply {
                putString("TAB_POSITION", tabKeys[position])
                if (position == 0) {
                    putBoolean("loaddata", loadData)
                }
                // Both temporary sort values reach every tab, not only tab 0.
                putInt("TEMP_SORT_TYPE", tempSortType)
                putInt("TEMP_SORT_DESC", tempSortDesc)
            }
            fragment.arguments = args
        }
        (fragment as? CategoryCompressFragment)?.let {
            it.updateToolbar(toolbarField)
            it.setTabListener(this@CompressParentFragment)
            fragments.add(fragment)
        }
    }

    /**
     * Clearing the list means a later initData starts from an empty list, and the view references
     * are released with it.
     */
    override fun onDestroy() {
        super.onDestroy()
        fragments.clear()
        tabLayout?.j0(null, false)
        tabLayout = null
        viewPager = null
    }

    /**
     * Open so a subclass can supply another menu; every path that restores the normal menu
     * inflates this resource.
     */
    open val menuResId: Int get() = R.menu.category_compress_menu

    /**
     * Rebuilds the normal menu from scratch, installs the toolbar as the support action bar and
     * restores the back arrow when not in child display.
     */
    fun refreshToolbarState() {
        toolbarField?.apply {
            menu.clear()
            setIsTitleCenterStyle(false)
            title = getString(com.velvatra.common.R.string.string_compress)
            inflateMenu(menuResId)
            updateSettingItem(this, !childDisplay)
            updateEditMenuItem(this, childDisplay)
            menu.findItem(R.id.actionbar_edit)?.isVisible = categoryCount > 0L
        }
        baseActivity?.apply {
            setSupportActionBar(toolbarField)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(!childDisplay)
                setHomeAsUpIndicator(com.velvatra.common.R.drawable.coui_back_arrow)
            }
        }

        // Top padding comes from a helper only when the preview controller's menu is not enabled;
        // the other sides are kept.
        if (fileOperateController?.isMenuEnabled() != true) {
            coordinatorLayout?.apply {
                setPadding(
                    paddingLeft, com.garberex.appcompat.panel.m_2.l(MyApplication.appContext), paddingRight, paddingBottom
                )
            }
        }
        // Bind tab layout and view pager
        tabLayout?.let { tab ->
            viewPager?.let { pager ->
                com.garberex.appcompat.tablayout.a_2(tab, pager) { tabItem, position ->
                    val title = if (position == 0) {
                        // Position 0 is titled with the total string; every other position reads
                        // element position-1 of the type array, upper-cased, e.g. position 3 uses
                        // element 2.
                        resources.getString(com.velvatra.common.R.string.total)
                    } else {
                        resources.getStringArray(com.velvatra.common.R.array.category_compress_type)[position - 1]
                            .uppercase()
                    }
                    tabItem.l(title)
                }.a()
                tab.setUpdateindicatorposition(true)
                tab.H()
            }
        }
    }

    /**
     * Applied to every child; the cast assumes the list holds only CategoryCompressFragment, which
     * createFragment keeps.
     */
    override fun setPermissionEmptyVisible(visible: Int) {
        fragments.forEach {
            (it as CategoryCompressFragment).setPermissionEmptyVisible(visible)
        }
    }

    override fun startObserve() {
    }

    fun previewFile(file: BaseFileBean?, owner: androidx.lifecycle.LiveData<*>?): Boolean =
        fileOperateController?.onMenuActionSelected(file, owner) ?: false

    /**
     * The current child is told whether the preview is showing before the list is handed to the
     * controller, which decides the result; false when no controller is set.
     */
    fun previewFiles(list: List<BaseFileBean>?): Boolean {
        currentFragment()?.fileOperateController?.setPreviewOpen(isPreviewShowing())
        return fileOperateController?.canHandleItems(list) ?: false
    }

    /**
     * An offscreen limit equal to the tab count (5) keeps every tab alive; the tab layout is
     * linked in a posted task so the pager is attached first.
     */
    fun setupViewPager() {
        viewPager?.apply {
            offscreenPageLimit = tabKeys.size
            adapter = FragmentAdapter(this@CompressParentFragment)
            currentItem = 0
            overScrollMode = View.OVER_SCROLL_NEVER
            post { tabLayout?.z(this@CompressParentFragment) }
        }
    }

    override fun collapseAll() {
        currentFragment()?.collapseAll()
    }

    override fun onTabReselected(tab: r5.c_2?) {
        FileLogger.i("CompressParentFragment", "onTabReselected")
    }

    /**
     * Switching tabs drops the drag helper so the next drag binds the new tab's list, reloads the
     * newly current child, and reports the key without its dot; an index outside 0..4 reports an
     * empty string.
     */
    override fun onTabSelected(tab: r5.c_2?) {
        tab?.apply {
            currentTabIndex = tab.d()
            dragScrollHelper = null
            if (tab.e()) {
                viewPager?.setCurrentItem(currentTabIndex, false)
            }

            onResumeLoad()
            val downValue = when (currentTabIndex) {
                0 -> "all"
                1 -> "zip"
                2 -> "rar"
                3 -> "7z"
                4 -> "jar"
                else -> ""
            }
            OptimizeStatisticsUtil.reportPageTab("compress", downValue)
        }
    }

    override fun onTabUnselected(tab: r5.c_2?) {
        FileLogger.i("CompressParentFragment", "onTabUnselected")
    }

    /**
     * Every child receives the config first; on the first fold or orientation entry, the pager is
     * snapped back to currentTabIndex without animation, and the return ensures this happens only
     * once per call.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        fragments.forEach {
            (it as CategoryCompressFragment).onUIConfigChanged(configList)
        }
        configList.forEach {
            if (it is ScreenFoldConfig || it is OrientationEvent) {
                viewPager?.setCurrentItem(currentTabIndex, false)
                return@onUIConfigChanged
            }
        }
    }

    override fun pressBack(): Boolean = (currentFragment() as? BackPressHandler)?.pressBack() ?: false

    /**
     * Scan mode 1 gives the grid icon with the palace_view description; any other value, including
     * null before the view model exists, gives the list icon.
     */
    override fun refreshScanModeItemIcon(withAnimation: Boolean) {
        FileLogger.d("CompressParentFragment", "refreshScanModeItemIcon withAnimation=$withAnimation")
        toolbarField?.menu?.findItem(R.id.actionbar_scan_mode)?.let { menuItem ->
            val resources = MyApplication.appContext.resources
            val desc: String
            val resId: Int
            if (viewModel?.scanModeLiveData?.value == 1) {
                desc = resources.getString(com.velvatra.common.R.string.palace_view)
                resId = com.velvatra.common.R.drawable.color_tool_menu_ic_mode_grid
            } else {
                desc = resources.getString(com.velvatra.common.R.string.list_view)
                resId = com.velvatra.common.R.drawable.color_tool_menu_ic_mode_list
            }
            menuItem.contentDescription = desc
            updateScanModeItem(menuItem, desc, withAnimation, resId)
        }
    }

    /**
     * With side navigation status 2, edit mode off and child display on, the item becomes a
     * text-only overflow entry; otherwise its title is cleared and it is always shown as an icon.
     */
    fun updateScanModeItem(menuItem: MenuItem, string: String, withAnimation: Boolean, resId: Int) {
        if (baseActivity?.getSideNavigationStatus()?.value == 2 && !inEditMode && childDisplay) {
            menuItem.setIcon(null)
            menuItem.title = string
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        } else {
            menuItem.title = null
            if (withAnimation) {
                menuItem.setIcon(resId)
            } else {
                AnimationUtils2.animateIconChange(menuItem, resId, baseActivity)
            }
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        }
    }

    /**
     * Each scan-mode change refreshes the icon after a delay; if setPendingFlag(true) was called
     * first, that refresh passes false and the flag is cleared, so only one refresh is affected.
     */
    fun observeScanMode() {
        viewModel?.scanModeLiveData?.observe(this) {
            delay {
                refreshScanModeItemIcon(!consumePendingFlag())
            }
        }
    }

    /**
     * Each side-navigation status change re-evaluates the scan-mode and edit items, because both
     * depend on that status; nothing runs while no toolbar is set.
     */
    fun observeSideNavigation() {
        baseActivity?.getSideNavigationStatus()?.observe(this) { status ->
            FileLogger.d("CompressParentFragment", "sideNavigationStatus observe: $status")
            toolbar?.let {
                refreshScanModeItemIcon()
                updateEditMenuItem(it, childDisplay)
            }
        }
    }

    fun currentFragment(): CategoryCompressFragment? = getCurrentFragment(currentTabIndex)

    /**
     * Returns null when position is past the end of the list, e.g. before createFragment has
     * filled it.
     */
    fun getCurrentFragment(position: Int): CategoryCompressFragment? {
        return if (position < fragments.size) {
            fragments[position] as CategoryCompressFragment
        } else null
    }

    /**
     * Reloads the current tab once the view model is ready.
     */
    fun onResumeLoad() {
        if (viewModel != null) currentFragment()?.onResumeLoadData()
    }

    /**
     * Pager adapter holding one fragment per compress type tab.
     */
    inner class FragmentAdapter(fragment: Fragment) : BaseRecyclerFragmentAdapter(fragment) {

        /**
         * Fixed at the tab count; createFragment reads fragments directly, so the list must be
         * filled before the pager asks for a page.
         */
        override fun getItemCount(): Int = tabKeys.size

        /**
         * Ids equal positions, which stay stable because the tab set never changes.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }
    }

    /**
     * Falls back to "all" when the index lies beyond the keys.
     */
    fun currentTabKey(): String = if (currentTabIndex < tabKeys.size) tabKeys[currentTabIndex] else "all"
}
