/*
 * Shows a swipeable set of SuperListFragment pages, one for each category id 0–5, over a set of
 * source paths and a package. Most menu, selection, drag and back-press calls go to whichever
 * child currentTab points at. Arguments are read on attach and again on each resume-load. initData
 * then builds or reuses the children, binds the pager and tabs, gets the ScanModeViewModel and
 * starts the observers. The fragments list is shared with the pager adapter, so list index, pager
 * position and tab index must stay aligned. The resumePending flag is set in onPause and consumed
 * by refreshByNewIntent; it decides whether a refresh reloads the visible page or returns to page
 * 0.
 */
package com.velvatra.superapp.ui.superapp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.DragEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.view.menu.ActionMenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.LiveData as v_2
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.panel.m_2
import com.garberex.appcompat.tablayout.COUITabLayout
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.appcompat.viewpager.COUIViewPager2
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
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.view.ViewPagerWrapperForPC
import com.velvatra.superappsource.helper.SuperAppHelper
import com.google.android.material.appbar.COUIDividerAppBarLayout
import app.base.BaseFileBean
import app.base.BaseRecyclerFragmentAdapter
import app.base.BaseVMFragment
import app.fold.FoldConfig
import app.fold.OrientationEvent
import app.fold.ScreenFoldConfig
import app.loader.BackPressHandler
import app.loader.BackPressHandler2
import app.loader.ScanModeSwitch
import app.navigation.NavigationItemController
import com.oplus.filemanager.R.drawable as AppCompatDrawables
import com.oplus.filemanager.R.drawable as SnackBarDrawables
import app.span.findCategoryItem
import ui.hooks.ActivityHook
import filemanager.category.CategoryItem
import app.activity.ActivityCallbacks
import com.oplus.filemanager.R.id as SuperAppIds
import com.oplus.filemanager.R.layout as SuperAppLayouts
import com.oplus.filemanager.R.menu as SuperAppMenus
import tabs.CoreTab
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as the screen-level scan-mode switch, preview view, back-press handler and tab listener,
 * and delegates nearly all of these calls to the current child page.
 */
open class SuperAppParentFragment :
    BaseVMFragment<ScanModeViewModel>() ,
    ScanModeSwitch,
    COUITabLayout.c_2,
    FilePreviewView,
    BackPressHandler2 {

    /**
     * Index of the selected tab, used for both fragments and categoryIds; it stays 0 until
     * onTabSelected runs.
     */
    private var currentTab = 0
    /**
     * Comes from the "P_SUPER_PATH_LIST" argument, or is overwritten by findSourceCardBean,
     * findPackageCardBean or setPathParams; children receive it as "super_list_path" and through
     * setPathAndPackage.
     */
    private var superPaths: Array<String>? = null
    private var superDirDepth = 0
    /**
     * When true, initData starts a load at once, and only the first child is created with its own
     * "loaddata" flag set.
     */
    private var loadDataOnResume = false
    /**
     * Mirrors the "childdisplay" argument and setEditable; when true the up arrow and the setting
     * item are hidden and the edit item may be shown.
     */
    private var childDisplay = false
    /**
     * Set by every refreshByNewIntent and by setPendingFlag; the modeState observer passes its
     * negation to refreshScanModeItemIcon.
     */
    private var refreshPending = false
    /**
     * Set in onPause and read-and-cleared by consumeResumePending, so only the first refresh after
     * a pause takes the reload-visible-page path.
     */
    private var resumePending = false
    /**
     * Set by setMenuListener. While its isMenuEnabled returns true, initView skips the toolbar
     * lookup and refreshToolbar2 skips the top padding.
     */
    private var operateCallback: FilePreviewMenuListener? = null
    /**
     * The toolbar handed to every child and installed as the support action bar; it stays null if
     * the menu listener was enabled at initView, unless setToolbar2 supplies one.
     */
    private var toolbar4: COUIToolbar? = null
    private var coordinatorLayout: ViewGroup? = null
    private var appBarLayout3: COUIDividerAppBarLayout? = null
    private var tabLayout: COUITabLayout? = null
    private var viewPager: COUIViewPager2? = null
    private var viewPagerWrapper: ViewPagerWrapperForPC? = null
    private var sortEntryView: SortEntryView? = null
    private var title: String? = null
    private var viewModel: ScanModeViewModel? = null
    private var editMode = false
    /**
     * A missing "TITLE_RES_ID" reads as 0, so after readArguments this is 0 rather than -1, and
     * the string "TITLE" argument is used.
     */
    private var titleResId = -1
    /**
     * -1 means no category type yet; getTagId then returns its fixed fallback value.
     */
    private var categoryType = -1
    private var loadable = true
    private var dragHelper: DragScrollHelper? = null
    private var packageName: String? = null
    /**
     * Both stay -1 unless an argument supplies them or a recent-card lookup forces them to 9 and
     * 0.
     */
    private var tempSortType = -1
    private var tempSortDesc = -1
    /**
     * Starts as an empty string, but readArguments replaces it with the "file_path" argument,
     * which may be null.
     */
    private var filePath: String? = ""

    /**
     * Each id equals its position. The array size (6) fixes the page count, the offscreen limit
     * and how many children initData creates.
     */
    private val categoryIds: IntArray = intArrayOf(0, 1, 2, 3, 4, 5)

    /**
     * Listed in the same order as categoryIds; refreshToolbar2 labels tab i with tabTitles[i]. The
     * strings are resolved from the application context when the fragment is constructed.
     */
    private val tabTitles: ArrayList<String> = arrayListOf(
        *arrayOf(
            MyApplication.getContext().resources.getString(FileManagerStringIds.total),
            MyApplication.getContext().resources.getString(FileManagerStringIds.string_photos),
            MyApplication.getContext().resources.getString(FileManagerStringIds.string_videos),
            MyApplication.getContext().resources.getString(FileManagerStringIds.string_audio),
            MyApplication.getContext().resources.getString(FileManagerStringIds.string_documents),
            MyApplication.getContext().resources.getString(FileManagerStringIds.string_other)
        )
    )

    /**
     * Filled by initFragment in ascending index order, so entry i is the page at pager position i.
     * The adapter reads it through getFragmentList, and onDestroy empties it.
     */
    protected val fragments: ArrayList<SuperListFragment> = ArrayList()

    /**
     * Null whenever currentTab is at or past the list size, for example before initData or after
     * onDestroy has cleared the list.
     */
    val currentFragment: SuperListFragment?
        get() = getListFragment(currentTab)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs before initView and initData, so the title, paths and flags are ready when the
        // children are built.
        readArguments()
    }

    /**
     * Overwrites every argument-backed field and returns early, leaving the fields unchanged, when
     * there are no arguments. If titleResId is positive, the title comes from that resource;
     * otherwise it comes from "TITLE", with the documents string as the default.
     */
    private fun readArguments() {
        val bundle = arguments ?: return
        titleResId = bundle.getInt("TITLE_RES_ID")
        title = if (titleResId > 0) {
            context?.getString(titleResId)
        } else {
            bundle.getString("TITLE", context?.getString(FileManagerStringIds.string_documents))
        }
        filePath = bundle.getString("file_path")
        superPaths = bundle.getStringArray("P_SUPER_PATH_LIST")
        packageName = bundle.getString("P_PACKAGE")
        superDirDepth = bundle.getInt("SUPER_DIR_DEPTH")
        loadDataOnResume = bundle.getBoolean("loaddata", false)
        childDisplay = bundle.getBoolean("childdisplay", false)
        tempSortType = bundle.getInt("TEMP_SORT_TYPE", -1)
        tempSortDesc = bundle.getInt("TEMP_SORT_DESC", -1)
        val newType = bundle.getInt("DIDE_CATEGORY_TYPE", -1)
        // The new type is pushed to existing children only once a type was already known and the
        // new one differs. For example, with 2 already set and 4 in the arguments, the root view
        // is refreshed and every child gets 4. On the first read, children get the type from their
        // creation bundle instead.
        if (categoryType != -1 && newType != categoryType) {
            rootView?.let {
                super.refreshRootView(it)
                fragments.forEach { fragment -> fragment.setCategoryType(newType) }
            }
        }
        categoryType = newType
    }

    /**
     * Returns null for any index at or past the list size, which covers calls made before initData
     * has created the children.
     */
    fun getListFragment(index: Int): SuperListFragment? {
        return if (index < fragments.size) {
            fragments[index]
        } else {
            null
        }
    }

    private fun setupActionBar(actionBar: ActionBar?) {
        if (actionBar != null) {
            // The up arrow appears only when the fragment is not in child display.
            actionBar.setDisplayHomeAsUpEnabled(!childDisplay)
            actionBar.setHomeAsUpIndicator(AppCompatDrawables.coui_back_arrow)
        }
    }

    /**
     * The edit item becomes an always-shown icon only when the side navigation status value is 1,
     * edit mode is off and childDisplay is true. Otherwise its icon is cleared and it moves to the
     * overflow.
     */
    private fun updateEditMenuItem(toolbar: COUIToolbar, childDisplay: Boolean) {
        toolbar.menu.findItem(SuperAppIds.actionbar_edit)?.let { item ->
            val canShowEdit = baseActivity?.getSideNavigationStatus()?.value == 1
            if (canShowEdit && !editMode && childDisplay) {
                item.setIcon(DrawableResources.color_tool_menu_ic_edit)
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
            } else {
                item.icon = null
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
        }
    }

    private fun updateSettingMenuItem(toolbar: COUIToolbar, visible: Boolean) {
        toolbar.menu.findItem(SuperAppIds.action_setting)?.isVisible = visible
    }

    override fun getLayoutResId(): Int = SuperAppLayouts.super_app_parent_fragment

    override fun initView(view: View) {
        if (operateCallback?.isMenuEnabled() != true) {
            toolbar4 = view.findViewById(IdResources.toolbar)
        }
        // rootView and coordinatorLayout both point at the same coordinator layout view.
        rootView = view.findViewById(SuperAppIds.coordinator_layout)
        // Sets the base class toolbar as well, which observeSideNavigation and the drop-button
        // tagging read instead of toolbar4.
        toolbar = toolbar4
        appBarLayout3 = view.findViewById(IdResources.appbar_layout)
        tabLayout = view.findViewById(IdResources.tab_layout)
        viewPager = view.findViewById(SuperAppIds.viewPager)
        viewPagerWrapper = view.findViewById(SuperAppIds.view_pager_wrapper)
        coordinatorLayout = view.findViewById(SuperAppIds.coordinator_layout)
        sortEntryView = view.findViewById(IdResources.sort_entry_view)
        // A click on the sort entry builds a synthetic menu item with id navigation_sort and sends
        // it through onOptionsItemSelected, which hands it to the current child.
        sortEntryView?.setClickSortListener {
            onOptionsItemSelected(ActionMenuItem(view.context, 0, SuperAppIds.navigation_sort, 0, 0, ""))
        }
        // Passes the wrapper's enable flag to the injected ActivityCallbacks; nothing happens when
        // there is no activity or the injector returns null.
        viewPagerWrapper?.notifyMainViewPager = { enable ->
            baseActivity?.let { activity ->
                val notifier = Injector.injectFactory<ActivityCallbacks>()
                notifier?.setVisible(activity, enable)
            }
        }
    }

    open fun initFragment(index: Int, fragments: List<Fragment>): Fragment {
        // After recreation the restored child whose TAB_POSITION matches this tab is reused. A new
        // SuperListFragment is built when none matches.
        var fragment: Fragment? = fragments.firstOrNull {
            it is SuperListFragment && it.arguments?.getInt("TAB_POSITION") == categoryIds[index]
        }
        if (fragment == null) {
            fragment = SuperListFragment()
            val bundle = Bundle()
            bundle.putInt("TAB_POSITION", categoryIds[index])
            bundle.putString("P_PACKAGE", packageName)
            bundle.putStringArray("super_list_path", superPaths)
            bundle.putInt("TITLE_RES_ID", titleResId)
            bundle.putInt("SUPER_DIR_DEPTH", superDirDepth)
            bundle.putInt("TEMP_SORT_TYPE", tempSortType)
            bundle.putInt("TEMP_SORT_DESC", tempSortDesc)
            bundle.putString("file_path", filePath)
            bundle.putInt("DIDE_CATEGORY_TYPE", categoryType)
            // Only the first tab keeps the load-on-resume flag
            bundle.putBoolean("loaddata", loadDataOnResume && index == 0)
            fragment.arguments = bundle
        }
        // Reused and newly built children both get the toolbar, the title (empty when null) and
        // the parent link. Each call appends to fragments, so each index must be initialised
        // exactly once and in order.
        if (fragment is SuperListFragment) {
            fragment.setToolbarAndTitle(toolbar4, title ?: "")
            fragment.bindParentFragment(this)
            this.fragments.add(fragment)
        }
        return fragment
    }

    /**
     * Order matters here. Children must exist before setupViewPager sets the adapter that reads
     * them, and the adapter must exist before refreshToolbar2 binds the tabs to the pager.
     */
    override fun initData(bundle: Bundle?) {
        val existingFragments = childFragmentManager.fragments
        categoryIds.indices.forEach { index ->
            this.initFragment(index, existingFragments)
        }
        setupViewPager()
        refreshToolbar2()
        if (viewModel == null) {
            // The ViewModel is scoped to the activity when there is one, so other fragments in the
            // same activity share it; an injected model set through setViewModel is kept.
            viewModel = ViewModelProvider(baseActivity ?: this).get(ScanModeViewModel::class.java)
        }
        // Both observers run only after a ViewModel and activity are available; observeSortType
        // observes nothing while viewModel is null.
        observeSortType()
        observeSideNavigation()
        val model = viewModel
        if (loadDataOnResume && model != null) {
            onResumeLoadData()
        }
    }

    /**
     * Re-reads the arguments so updated values take effect, then refreshes with sorted=false,
     * which reloads the current page instead of jumping to page 0.
     */
    override fun onResumeLoadData() {
        readArguments()
        refreshByNewIntent(false)
        val bundle = arguments ?: return
        val resetToolbar = bundle.getBoolean("reset_toolbar", false)
        // "reset_toolbar" is a one-shot flag: the toolbar is re-installed as the action bar, and
        // the flag is cleared in the arguments so the next resume skips this step.
        if (resetToolbar) {
            baseActivity?.let { activity ->
                activity.setSupportActionBar(toolbar4)
                setupActionBar(baseActivity?.supportActionBar)
            }
            bundle.putBoolean("reset_toolbar", false)
        }
    }

    fun refreshRecyclerView() {
        currentFragment?.getRecyclerView()?.requestLayout()
    }

    fun setupViewPager() {
        viewPager?.run {
            // A limit equal to the page count keeps all six children alive, so switching tabs does
            // not recreate them.
            offscreenPageLimit = categoryIds.size
            adapter = SuperAppPagerAdapter(this@SuperAppParentFragment)
            currentItem = 0
            overScrollMode = View.OVER_SCROLL_NEVER
            // The tab layout call is posted to the pager's message queue, so it runs after
            // setupViewPager returns and the adapter is in place.
            post { tabLayout?.z(this@SuperAppParentFragment) }
        }
    }

    override fun getViewModel(): ViewModel? = null

    override fun getRecyclerView(): RecyclerView? {
        return currentFragment?.getRecyclerView()
    }

    /**
     * Returns the current child's operate-controller listener, or null when there is no child or
     * no controller.
     */
    override fun createSelectionHandler(recentOperateBridge: ActivityHook.ActivityInfoProvider): ActivityHook.SelectionListener? {
        return currentFragment
            ?.pikerFileOperateController            ?.listener
    }

    override fun setToolbar2(toolbar2: COUIToolbar?) {
        this.toolbar4 = toolbar2
    }

    fun isDataLoadable(): Boolean = loadable

    override fun refreshData() = Unit

    override fun onRestoreState(savedInstanceState: Bundle?) {
        // The saved state replaces the arguments, so the next readArguments restores the fields
        // from it.
        arguments = savedInstanceState
    }

    /**
     * Children are notified first. On a fold or orientation change, the pager is set back to
     * currentTab without animation, at most once per call because of the break.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        fragments.forEach { it.onUIConfigChanged(configList) }
        for (config in configList) {
            if (config is ScreenFoldConfig || config is OrientationEvent) {
                viewPager?.setCurrentItem(currentTab, false)
                break
            }
        }
    }

    override fun onViewReady() {
        currentFragment?.getRecyclerView()?.requestLayout()
    }

    override fun updateItems(operateType: Int, files: List<*>?) {
        currentFragment?.onFileOperate(operateType, files)
    }

    override fun updateMode() {
        currentFragment?.updateSelectionState()
    }

    override fun setPermissionEmptyVisible(visible: Int) {
        fragments.forEach { it.setPermissionEmptyVisible(visible) }
    }

    override fun startObserve() {}

    /**
     * Reads and clears the flag in one step, so a second call after the same pause returns false.
     */
    fun consumeResumePending(): Boolean {
        val pending = resumePending
        resumePending = false
        return pending
    }

    /**
     * Example: after onPause, a call reloads whatever page the pager shows. With no pause pending,
     * a current page in select mode is reset unless isEditMode is true. Then sorted=true (the
     * default) jumps to page 0 and reloads it, while sorted=false reloads the current page. Both
     * paths need a ViewModel and at least one child.
     */
    fun refreshByNewIntent(sorted: Boolean = true) {
        val pkg = packageName
        if (pkg != null) {
            // keySuffix is updated only when a package name is known; otherwise the previous
            // suffix stays.
            viewModel?.keySuffix = pkg
        }
        toolbar4?.run { title = this@SuperAppParentFragment.title }
        fragments.forEach { fragment ->
            fragment.setPathAndPackage(this.superPaths, packageName)
        }
        refreshPending = true
        val isConsumed = consumeResumePending()
        if (isConsumed) {
            if (viewModel != null && fragments.size > 0) {
                viewPager?.let { vp ->
                    val idx = vp.currentItem
                    if (idx < fragments.size) fragments[idx].onResumeLoadData()
                }
            }
            resumePending = false
        } else if (viewModel != null && fragments.size > 0) {
            viewPager?.let { vp ->
                val idx = vp.currentItem
                if (idx < fragments.size) {
                    val vm = fragments[idx].getViewModel()
                    if (vm?.isSelectMode() == true && !isEditMode()) {
                        fragments[idx].getViewModel()?.resetMode()
                    }
                }
            }
            if (sorted) {
                viewPager?.currentItem = 0
                fragments[0].onResumeLoadData()
            } else {
                refreshCurrentFragment()
            }
        }
    }

    /**
     * Does nothing until a ViewModel exists, so refreshes requested before initData are dropped.
     */
    fun refreshCurrentFragment() {
        FileLogger.debugWithTag(TAG, "refreshCurrentFragment:$viewModel  $this")
        if (viewModel != null) {
            currentFragment?.onResumeLoadData()
        }
    }

    override fun onPause() {
        super.onPause()
        // Marks that the next refreshByNewIntent should reload the visible page rather than reset
        // to page 0.
        resumePending = true
    }

    override fun setMenuListener(operate: FilePreviewMenuListener) {
        operateCallback = operate
    }

    fun getMenuListener(): FilePreviewMenuListener? {
        return operateCallback
    }

    override fun isSelectionMode(): Boolean {
        return currentFragment?.isSelectionMode() ?: false
    }

    override fun toggleSearchMode(search: Boolean): Boolean {
        return currentFragment?.toggleSearchMode(search) ?: false
    }

    /**
     * Asks the menu listener whether the item can be dropped given the status LiveData; returns
     * false when no listener is set.
     */
    fun canDropItem(item: BaseFileBean, status: v_2<*>): Boolean {
        return operateCallback?.onMenuActionSelected(item, status) ?: false
    }

    /**
     * The scroll helper is created lazily on the current child's RecyclerView. onTabSelected
     * discards it, so the next drag binds to the newly shown list. Returns scrollIfInEdge's
     * result, or false when no helper exists.
     */
    override fun handleDragEvent(event: DragEvent): Boolean {
        if (dragHelper == null) {
            dragHelper = DragScrollHelper(getRecyclerView())
        }
        dragHelper?.onDragEvent(event)
        return dragHelper?.scrollIfInEdge() ?: false
    }

    override fun refreshToolbar() {
        dragHelper?.resetDragY()
    }

    fun setLoadDataOnResume(load: Boolean) {
        loadDataOnResume = load
    }

    /**
     * The new value is written back into the arguments, so a later readArguments keeps it. While
     * the current child is in select mode, the home button shows the cancel icon; otherwise the up
     * arrow follows !childDisplay.
     */
    override fun setEditable(editable: Boolean) {
        childDisplay = editable
        arguments?.putBoolean("childdisplay", childDisplay)
        toolbar4?.let {
            updateSettingMenuItem(it, !childDisplay)
            updateEditMenuItem(it, childDisplay)
            refreshScanModeItemIcon()
        }
        baseActivity?.supportActionBar?.let { bar ->
            if (currentFragment?.isInSelectMode() == true) {
                bar.setDisplayHomeAsUpEnabled(true)
                bar.setHomeAsUpIndicator(SnackBarDrawables.coui_menu_ic_cancel)
            } else {
                bar.setDisplayHomeAsUpEnabled(!childDisplay)
            }
        }
    }

    /**
     * The pager and tabs are unlocked first. editMode takes the changed flag, not isEditMode. The
     * menu is rebuilt only when isEditMode is true; after that the edit item is hidden and sort is
     * disabled whenever changed is true.
     */
    override fun onSelectModeChanged(isEditMode: Boolean, changed: Boolean) {
        unlockPagerAfterEdit()
        editMode = changed
        toolbar4?.let { toolbar ->
            if (isEditMode) {
                toolbar.menu.clear()
                toolbar.setIsTitleCenterStyle(false)
                toolbar.title = title
                toolbar.inflateMenu(getMenuResId())
            }
            toolbar.menu.findItem(SuperAppIds.actionbar_edit)?.isVisible = !changed
            toolbar.menu.findItem(SuperAppIds.navigation_sort)?.isEnabled = !changed
            updateSettingMenuItem(toolbar, !childDisplay)
            updateEditMenuItem(toolbar, childDisplay)
            // The menu listener may adjust the rebuilt menu before the drop buttons are tagged.
            operateCallback?.prepareMenu(toolbar.menu)
            baseActivity?.let { activity ->
                ToolbarMenuUtils.tagToolbarDropButtons(this.toolbar, activity)
            }
        }
        baseActivity?.let { activity ->
            setupActionBar(activity.supportActionBar)
        }
    }

    override fun dismissDialogs() {
        currentFragment?.dismissDialogs()
    }

    /**
     * Rebuilds the toolbar menu from getMenuResId and installs the toolbar as the support action
     * bar. Top padding is applied only when the menu listener is not handling menus.
     */
    fun refreshToolbar2() {
        toolbar4?.run {
            menu.clear()
            setIsTitleCenterStyle(false)
            title = this@SuperAppParentFragment.title
            inflateMenu(getMenuResId())
            updateSettingMenuItem(this, !childDisplay)
            updateEditMenuItem(this, childDisplay)
        }
        baseActivity?.run {
            setSupportActionBar(toolbar4)
            setupActionBar(supportActionBar)
        }
        if (operateCallback?.isMenuEnabled() != true) {
            coordinatorLayout?.run {
                setPadding(paddingLeft, m_2.l(baseActivity), paddingRight, paddingBottom)
            }
        }
        // Binds the tabs to the pager and labels tab index i with tabTitles[i]; this relies on
        // setupViewPager having set the adapter.
        tabLayout?.let { tabs ->
            viewPager?.run {
                com.garberex.appcompat.tablayout.a_2(tabs, this) { tab, index ->
                    tab.setText(tabTitles[index])
                }.a()
                tabs.setUpdateindicatorposition(true)
                tabs.H()
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return currentFragment?.onNavigationItemSelected(item) ?: false
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        return currentFragment?.onMenuItemSelected(item) ?: false
    }

    fun observeSortType() {
        // The observer uses this fragment as lifecycle owner, and the icon refresh is deferred
        // through delay. While a refresh is pending it passes false.
        viewModel?.modeState?.observe(this, Observer {
            delay { refreshScanModeItemIcon(!refreshPending) }
        })
    }

    /**
     * Reacts to side navigation status changes by refreshing the scan-mode and edit items, but
     * only while the base class toolbar is set.
     */
    fun observeSideNavigation() {
        baseActivity?.getSideNavigationStatus()?.observe(this, Observer { status ->
            FileLogger.debugWithTag(TAG, "sideNavigationStatus observe: $status")
            toolbar?.let { toolbar ->
                refreshScanModeItemIcon()
                updateEditMenuItem(toolbar, childDisplay)
            }
        })
    }

    /**
     * When the side navigation status value is 2, edit mode is off and childDisplay is true, the
     * item moves to the overflow as text with no icon. Otherwise it is an icon-only action: isArm
     * true sets the icon directly, and false animates the change.
     */
    private fun updateMenuItem(item: MenuItem, details: String?, isArm: Boolean, iconResId: Int) {
        val canHide = baseActivity?.getSideNavigationStatus()?.value == 2 &&
                !editMode && childDisplay

        if (canHide) {
            with(item) {
                icon = null
                title = details
                setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
        } else {
            with(item) {
                title = null
                if (isArm) {
                    setIcon(iconResId)
                } else {
                    AnimationUtils2.animateIconChange(this, iconResId, baseActivity)
                }
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
            }
        }
    }

    override fun refreshScanModeItemIcon(withAnimation: Boolean) {
        FileLogger.debugWithTag(TAG, "refreshScanModeItemIcon withAnimation=$withAnimation")

        // 基础状态校验
        val toolbar = toolbar4 ?: return
        val menu = toolbar.menu ?: return
        val item = menu.findItem(SuperAppIds.actionbar_scan_mode) ?: return

        val resources = MyApplication.getContext().resources

        // A modeState of 1 selects the grid string and icon; any other value, including null,
        // selects the list ones.
        val isGridMode = viewModel?.modeState?.value == 1
        val details = resources.getString(
            if (isGridMode) FileManagerStringIds.palace_view
            else FileManagerStringIds.list_view
        )
        val iconId = if (isGridMode) DrawableResources.color_tool_menu_ic_mode_grid
        else DrawableResources.color_tool_menu_ic_mode_list

        item.contentDescription = details
        // withAnimation is passed as updateMenuItem's isArm, so true sets the icon directly and
        // false goes through animateIconChange.
        updateMenuItem(item, details, withAnimation, iconId)
    }

    override fun setPendingFlag(pending: Boolean) {
        refreshPending = pending
    }

    override fun hideLoading() {
        // 空实现
    }

    /**
     * Redraws each dragged file that appears in the current child's items. indexOf gives -1 for
     * absent files, which the range check skips. It returns early when there is no child, no item
     * list or no drag list.
     */
    override fun showLoading() {
        val draggedFiles = DragUtils.dragFileList
        val listFragment = currentFragment
        val currentItems = listFragment?.currentItems ?: return

        val totalCount = currentItems.size
        if (draggedFiles == null) return

        for (dragFile in draggedFiles) {
            val position = currentItems.indexOf(dragFile)
            if (position in 0 until totalCount) {
                getRecyclerView()?.adapter?.notifyItemChanged(position)
            }
        }
    }

    /**
     * Collects the item views of dragged files at positions that currently have a bound view
     * holder; positions outside the laid-out area are skipped. Returns null without child items,
     * and an empty list when nothing is being dragged.
     */
    override fun getFileList(): ArrayList<View>? {
        val draggedFiles = DragUtils.dragFileList
        val fileViews = ArrayList<View>()

        val listFragment = currentFragment
        val currentItems = listFragment?.currentItems ?: return null

        val totalCount = currentItems.size
        draggedFiles?.forEach { dragFile ->
            val position = currentItems.indexOf(dragFile)
            if (position in 0 until totalCount) {
                val holder = getRecyclerView()?.findViewHolderForAdapterPosition(position)
                holder?.itemView?.let { view ->
                    fileViews.add(view)
                }
            }
        }

        return fileViews
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, currentFragment and getListFragment return null for every index.
        fragments.clear()
    }

    override fun saveState() {
        // Runs on the main dispatcher in the activity's lifecycle scope, and does nothing when the
        // fragment has no activity.
        activity?.lifecycle?.coroutineScope?.launch(Dispatchers.Main) {
            val listFragment = currentFragment
            val currentList = listFragment?.currentList
            val listSize = currentList?.size ?: 0

            val fragmentActivity = baseActivity

            if (fragmentActivity is NavigationItemController) {
                // Navigation items are enabled only when the current list is non-empty and no drag
                // is in progress; the flagged-file and Android-data checks use the same list.
                fragmentActivity.setNavigateItemAble(
                    listSize > 0 && !DragUtils.isDragInProgress,
                    FileUtils2.hasFlaggedFile(currentList),
                    AndroidDataHelper.containsAndroidDataPath(currentList)
                )
            }
        }
    }

    override fun onTabReselected(tab: CoreTab?) = Unit

    override fun getCurrentPath(): String = ""

    override fun showMessage(currentPath: String) = Unit

    override fun collapseAll() = Unit

    /**
     * Tells the current child's controller whether preview is open (based on isEditMode), then
     * lets the menu listener decide whether the files are handled.
     */
    fun onOperateAction(files: List<*>?): Boolean {
        currentFragment?.pikerFileOperateController?.setPreviewOpen(isEditMode())
        return operateCallback?.canHandleItems(files) ?: false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Falls back to the framework handler only when there is no current child.
        return currentFragment?.onMenuItemSelected(item) ?: super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(getMenuResId(), menu)
        toolbar4?.run {
            refreshScanModeItemIcon()
            updateSettingMenuItem(this, !childDisplay)
            updateEditMenuItem(this, childDisplay)
        }
    }

    /**
     * For example, with no category type (-1) the fallback id is returned; with type 4 the tag id
     * is 4.
     */
    override fun getTagId(): Int {
        if (categoryType == -1) {
            return 3000000
        } else {
            return categoryType;
        }
    }

    override fun asFragment(): Fragment = this

    /**
     * Stores the new position and drops the drag helper. The pager is moved only when the tab
     * reports user selection, and the new page is reloaded if a ViewModel exists.
     */
    override fun onTabSelected(tab: CoreTab?) {
        if (tab != null) {
            currentTab = tab.getPosition()
            dragHelper = null
            if (tab.isSelectedByUser()) {
                viewPager?.setCurrentItem(currentTab, false)
            }
            refreshCurrentFragment()

            // Reports the tab under a page mapped from the title; for example, position 2 reports
            // "video", and an out-of-range position reports an empty string.
            OptimizeStatisticsUtil.reportPageTab(OptimizeStatisticsUtil.mapSignalToPage(title?:""), when (currentTab) {
                0 -> "all"
                1 -> "image"
                2 -> "video"
                3 -> "audio"
                4 -> "doc"
                5 -> "other"
                else -> ""
            })
        }
    }

    override fun onTabUnselected(tab: CoreTab?) = Unit

    override fun pressBack(): Boolean {
        // Returns false when there is no current child or it does not handle back presses.
        return (currentFragment as? BackPressHandler)?.pressBack() ?: false
    }

    /**
     * Hands out the existing entries of fragments by position rather than creating new ones, so
     * the list must be full before the pager asks for pages. Item ids are simply the positions.
     */
    inner class SuperAppPagerAdapter(fragment: Fragment) :
        BaseRecyclerFragmentAdapter(fragment) {
        override fun getItemCount(): Int = getCategoryIds().size

        override fun getItemId(position: Int): Long = position.toLong()

        override fun createFragment(position: Int): Fragment {
            return getFragmentList()[position]
        }
    }

    fun getSortEntryView(): SortEntryView? {
        return sortEntryView
    }

    companion object {
        private const val TAG = "SuperAppParentFragment"
    }

    open fun getMenuResId(): Int {
        return SuperAppMenus.super_app_menu
    }

    /**
     * Looks up a source by the "sourcePath" extra first. On a hit, the title, paths and package
     * are taken from it; on a miss, the recent-card lookup runs, and it sets those fields itself
     * when it finds an item.
     */
    fun findSourceCardBean(intent: Intent): CategoryItem? {
        val sourcePath = IntentExtrasUtil.getStringExtra(intent, "sourcePath")
        var categoryItem: CategoryItem? = SuperAppHelper.findSourceByPath(MyApplication.getContext(), sourcePath)
        if (categoryItem == null) {
            categoryItem = findAndCheckRecentCardSourceBeanByIntent(intent)
        } else {
            title = categoryItem.name
            superPaths = categoryItem.filePaths
            packageName = categoryItem.packageName
        }

        return categoryItem
    }

    /**
     * Returns null and changes nothing when "cardType" is missing or empty. Otherwise the
     * temporary sort is forced to 9 and 0, on both the intent and the fields, whether or not an
     * item is found. A toast is shown when nothing matches.
     */
    fun findAndCheckRecentCardSourceBeanByIntent(intent: Intent): CategoryItem? {
        val categoryItems =  SuperAppHelper.getCategoryItems(MyApplication.getAppContext())
        val cardType = IntentExtrasUtil.getStringExtra(intent, "cardType")
        FileLogger.debugWithTag(TAG, "findAndCheckRecentCardSourceBeanByIntent -> cardType = " + cardType)
        if (!cardType.isNullOrEmpty()) {
            val categoryId = cardType.toInt()
            FileLogger.debugWithTag(TAG, "findAndCheckRecentCardSourceBeanByIntent -> categoryId = " + categoryId)
            val sourceAppName = IntentExtrasUtil.getStringExtra(intent, "sourceAppName")
            FileLogger.debugWithTag(TAG, "findAndCheckRecentCardSourceBeanByIntent -> sourceAppName = " + sourceAppName)
            // The click statistic is reported only when a source app name is present.
            if (!sourceAppName.isNullOrEmpty()) {
                StatisticsUtils.reportSimpleEvent(MyApplication.getContext(), "recent_file_card_click")
            }

            val categoryItem = findCategoryItem(categoryItems, categoryId, sourceAppName ?: "")
            if (categoryItem != null) {
                title = categoryItem.name
                superPaths = categoryItem.filePaths
                packageName = categoryItem.packageName
            } else {
                ToastUtils.showShortToast(FileManagerStringIds.could_find_any_files)
            }

            intent.putExtra("TEMP_SORT_TYPE", 9)
            intent.putExtra("TEMP_SORT_DESC", 0)
            tempSortType = 9
            tempSortDesc = 0
            return categoryItem
        }

        return null
    }

    fun findPackageCardBean(intent: Intent): CategoryItem? {
        // On a miss the fallback's result is not returned: this still returns null, though the
        // fallback may already have changed the title, paths and sort fields.
        val categoryItem = SuperAppHelper.findSourceByPackage(MyApplication.getContext(), intent.getStringExtra("pkgName"))
        if (categoryItem == null) {
            findAndCheckRecentCardSourceBeanByIntent(intent)
        } else {
            title = categoryItem.name
            superPaths = categoryItem.filePaths
            packageName = categoryItem.packageName
        }

        return categoryItem
    }

    fun getPackageName(): String? {
        return packageName
    }

    fun getTempSortType(): Int {
        return tempSortType
    }

    fun getTempSortDesc(): Int {
        return tempSortDesc
    }

    fun getTitle(): String? {
        return title
    }

    fun getFragmentViewModel(): ScanModeViewModel? {
        return viewModel
    }

    fun getCurrentToolbar(): COUIToolbar? {
        return toolbar4
    }

    fun getAppBarLayout2(): COUIDividerAppBarLayout? {
        return appBarLayout3
    }

    fun getViewGroup(): ViewGroup? {
        return coordinatorLayout
    }

    fun isLoadDataOnResume(): Boolean {
        return loadDataOnResume
    }

    fun isEditMode(): Boolean {
        // Edit mode here is whatever the menu listener's canSelectAll reports, and false when no
        // listener is set.
        return operateCallback?.canSelectAll() ?: false
    }

    fun getTitleResId(): Int {
        return titleResId
    }

    fun clearOperate() {
        operateCallback?.onSelectionEnd()
    }

    fun getDideCategoryType(): Int {
        return categoryType
    }

    fun getFragmentList(): ArrayList<SuperListFragment> {
        return fragments
    }

    override fun isDataLoaded(): Boolean {
        return currentFragment?.isInSelectMode() ?: false
    }

    fun getCurrentCategoryId(): Int {
        // Returns -1 when currentTab is at or past the number of category ids.
        return if (this.currentTab < this.categoryIds.size) this.categoryIds[this.currentTab] else -1
    }

    override fun getCurrentPosition(): Int {
        // Defaults to 1 when there is no ViewModel or modeState has no value.
        return viewModel?.modeState?.value ?: 1
    }

    fun getCurrentFilePath(): String? {
        return filePath
    }

    fun getSuperPathList(): Array<String>? {
        return superPaths
    }

    fun getSuperPaths(): Array<String>? {
        return superPaths
    }

    fun getCategoryIds(): IntArray {
        return categoryIds
    }

    fun setLoadable(loadable: Boolean) {
        this.loadable = loadable
    }

    fun getSuperDirDepth(): Int {
        return superDirDepth
    }

    /**
     * Only stores the values; children receive the paths and package on the next
     * refreshByNewIntent.
     */
    fun setPathParams(tabTitle: String?, superPathList: Array<String>?, superDirDepth: Int,
                      packageName: String?, currentPath: String?) {
        this.title = tabTitle
        this.superPaths = superPathList
        this.superDirDepth = superDirDepth
        this.packageName = packageName
        this.filePath = currentPath
    }

    fun lockPager() {
        // Disables only swiping; lockPagerForEdit also disables the tabs and puts the wrapper into
        // edit mode.
        viewPager?.setUserInputEnabled(false)
    }

    fun setViewModel(viewModel: ScanModeViewModel?) {
        this.viewModel = viewModel
    }

    private fun unlockPagerAfterEdit() {
        viewPager?.setUserInputEnabled(true)
        tabLayout?.isEnabled = true
        viewPagerWrapper?.setEditMode(false)
    }

    private fun lockPagerForEdit() {
        viewPager?.setUserInputEnabled(false)
        tabLayout?.isEnabled = false
        viewPagerWrapper?.setEditMode(true)
    }

    override fun onSelectionChanged(allSelected: Boolean, totalItems: Int, selectedCount: Int,
                                    selectItems: ArrayList<BaseFileBean>) {
        toolbar4?.run {
            if (allSelected) {
                // The edit-mode menu is inflated only when all items are selected and the tab
                // layout is not already in edit mode.
                if (tabLayout?.isInEditMode != true) {
                    menu.clear()
                    setIsTitleCenterStyle(true)
                    inflateMenu(MenuResources.menu_edit_mode)
                }
            }
            // The pager and tabs are locked on every selection change. onSelectModeChanged unlocks
            // them.
            lockPagerForEdit()
            // The title shows the selected count, and whether every item is selected.
            ToolbarMenuUtils.updateSelectionTitle(this, selectedCount, totalItems == selectedCount)
            (baseActivity as? NavigationItemController)?.setNavigateItemAble(
                selectedCount > 0 && !DragUtils.isDragInProgress,
                FileUtils2.hasFlaggedFile(selectItems),
                AndroidDataHelper.containsAndroidDataPath(selectItems)
            )
            baseActivity?.let { ToolbarMenuUtils.tagToolbarDropButtons(this@SuperAppParentFragment.toolbar, it) }
        }
        // The up arrow is hidden while a selection is active; onSelectModeChanged restores it
        // through setupActionBar.
        baseActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }
}
