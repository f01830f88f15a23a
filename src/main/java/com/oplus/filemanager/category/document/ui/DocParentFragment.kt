/*
 * Hosts a tabbed document browser: tab 0 uses the "total" string as its title, and each further
 * tab is titled with an uppercased format from the "document_format_array" argument. Each tab is a
 * DocumentFragment shown in a view pager, while this parent owns the toolbar, tab strip,
 * create-file button and scan-mode state. Arguments are read in onAttach, and initData then builds
 * the tab titles, creates or reuses one child per title, wires the pager and toolbar, and observes
 * the scan-mode LiveData and the side navigation status. Most host callbacks (menu, back, drag,
 * selection, refresh) are forwarded to the child at currentTab, found by index in the fragments
 * list, whose order follows tabTitles. Selection callbacks switch the toolbar between the normal
 * menu and the edit-mode menu, and lock pager swiping and tab taps while editing.
 */
package com.oplus.filemanager.category.document.ui

import ads.AdBase
import ads.AdRequestManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.DragEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.ActionMenuItem
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.base.BaseRecyclerFragmentAdapter
import app.base.BaseVMFragment
import ui.hooks.ActivityHook
import app.activity.ActivityCallbacks
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.tablayout.COUITabLayout
import com.garberex.appcompat.tablayout.a_2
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
import com.velvatra.common.utils.DeviceStatusUtils
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.OpenAnyManager
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.view.FeedbackFloatingButton
import com.velvatra.common.view.ViewPagerWrapperForPC
import com.google.android.material.appbar.COUIDividerAppBarLayout
import com.oplus.filemanager.category.document.DocumentLayouts
import com.oplus.filemanager.category.document.DocumentMenus
import com.oplus.filemanager.category.document.DocumentViewIds
import app.fold.FoldConfig
import app.fold.OrientationEvent
import app.loader.BackPressHandler
import app.loader.BackPressHandler2 as FragmentOperateListener
import app.loader.ScanModeSwitch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.navigation.NavigationItemController as NavigationInterface
import org.apache.commons.io.FilenameUtils
import java.util.Locale

/**
 * Implements the host interfaces so the activity can drive selection, preview, drag and back
 * handling through one object; the ScanModeController is stored by setViewModel in initData, and
 * getViewModel returns null.
 */
open class DocParentFragment : BaseVMFragment<ScanModeController>(),
    BackPressHandler, NavigationBarView.c_2, COUITabLayout.c_2, ScanModeSwitch,
    FilePreviewView,
    FragmentOperateListener {

    private var viewPager: COUIViewPager2? = null
    private var coordinatorLayout: ViewGroup? = null
    private var pagerWrapper: ViewPagerWrapperForPC? = null
    private var tabLayout: COUITabLayout? = null
    private var docToolbar: COUIToolbar? = null
    private var dividerAppBarLayout: COUIDividerAppBarLayout? = null
    private var sortEntryView: SortEntryView? = null
    /**
     * Holds scanModeData, whose value 1 selects the grid title and icon for the scan-mode item; it
     * stays null until initData runs.
     */
    private var viewModel: ScanModeController? = null
    private var sql: String? = null
    private var uri: Uri? = null
    private var externalUri: String? = null
    private var documentFormats: ArrayList<String>? = null
    private var title: String? = null
    /**
     * Starts at -1 and is only read in this class, both by getSortOrder and as TEMP_SORT_TYPE for
     * each newly created tab.
     */
    private var sortType = -1
    private var lastOpenTimeOrder = false
    /**
     * Comes from the "childdisplay" argument or setEditable; when true, the settings item is
     * hidden, the edit item may become an icon, and home-as-up is turned off.
     */
    private var childDisplay = false
    /**
     * Passed as "loaddata" only to the tab at position 0.
     */
    private var needLoadData = false
    /**
     * The edit item is made visible only when this count from "p_category_count" is above zero.
     */
    private var categoryCount: Long = 0
    private var menuListener: FilePreviewMenuListener? = null
    private var createFileFab: FeedbackFloatingButton? = null
    /**
     * Index shared by tabTitles and fragments; it changes only in onTabSelected and starts at 0 to
     * match setupViewPager.
     */
    private var currentTab = 0
    /**
     * Index 0 is the localized "total" string; the rest are uppercased extensions in the order of
     * documentFormats.
     */
    val tabTitles = ArrayList<String>()
    /**
     * Filled by initFragment in tab order; TabPagerAdapter serves pages straight from this list,
     * so its order must match tabTitles.
     */
    private var fragments = ArrayList<Fragment>()
    /**
     * Set from the empty flag of onSelectModeChanged; while true, updateModeItem and
     * updateEditItem skip their text-mode and icon forms.
     */
    private var isSelecting = false
    /**
     * Created lazily by handleDragEvent and cleared on every tab change, so a new helper is bound
     * to the new tab's list.
     */
    private var dragHelper: DragScrollHelper? = null
    /**
     * Records the last tryShowFab decision so showFabDelayed shows the button again only if it was
     * allowed.
     */
    private var fabShown = false
    /**
     * One-shot flag read and cleared by consumePendingFlag when the scan mode changes; when set,
     * the icon change is animated.
     */
    private var pendingFlag = false
    /**
     * Created in initData only when ads are allowed, document ads are supported and the network is
     * available; otherwise it stays null.
     */
    var docAdHelper: AdRequestManager? = null
        private set

    /**
     * Replaces the toolbar that every menu update in this class writes to; initView keeps this one
     * when an enabled preview menu listener exists.
     */
    override fun setToolbar2(toolbar: COUIToolbar) {
        docToolbar = toolbar
    }

    /**
     * Overridable so a subclass can supply a different normal-mode menu; onSelectModeChanged and
     * onCreateOptionsMenu also inflate it.
     */
    open val menuRes: Int
        get() = DocumentMenus.category_doc_menu

    /**
     * Reuses a child the fragment manager already holds at the same position, for example after
     * recreation, and otherwise builds a new DocumentFragment whose arguments carry the tab index,
     * its title, the query inputs and the sort settings. Example: with tabTitles ["total", "PDF"],
     * position 1 gets P_Extension "PDF". A DocumentFragment is given the toolbar and title, has
     * this class set as its tab listener and is appended to fragments; a fragment of another type
     * is returned but not tracked.
     */
    open fun initFragment(position: Int, fragmentList: List<Fragment>): Fragment {
        var fragment = if (fragmentList.isEmpty()) {
            null
        } else {
            fragmentList.getOrNull(position)
        }
        if (fragment == null) {
            fragment = DocumentFragment()
            val bundle = Bundle()
            bundle.putInt("TAB_POSITION", position)
            bundle.putString("P_Extension", tabTitles[position])
            bundle.putString("URI", uri.toString())
            bundle.putString("SQL", sql)
            bundle.putInt("TEMP_SORT_TYPE", sortType)
            bundle.putStringArrayList("document_format_array", documentFormats)
            bundle.putBoolean("lastOpenTime", lastOpenTimeOrder)
            // Only the first tab, which setupViewPager shows initially, carries the load-data
            // flag.
            if (position == 0) {
                bundle.putBoolean("loaddata", needLoadData)
            }
            fragment.setArguments(bundle)
        }
        if (fragment is DocumentFragment) {
            fragment.setToolbarTitle(docToolbar, title ?: "")
            fragment.setTabListener(this)
            fragments.add(fragment)
        }
        return fragment
    }

    fun getCurrentFragment(): DocumentFragment? {
        return getFragmentAt(currentTab)
    }

    /**
     * Returns null when the position is past the tracked children, for example before initData has
     * filled fragments.
     */
    fun getFragmentAt(position: Int): DocumentFragment? {
        return if (position < fragments.size) {
            fragments[position] as DocumentFragment
        } else {
            null
        }
    }

    /**
     * Rebuilds the normal menu: settings is shown outside child display, the edit item follows the
     * side-navigation rules and is hidden when the category has no items. It then installs the
     * toolbar as the support action bar with a back arrow. When no enabled preview menu listener
     * exists, the coordinator's top padding is replaced. Finally it binds the tab layout to the
     * pager, so each tab gets its label from tabTitles by position.
     */
    fun setupToolbar() {
        if (docToolbar != null) {
            docToolbar!!.menu.clear()
            docToolbar!!.setIsTitleCenterStyle(false)
            docToolbar!!.title = this.title
            docToolbar!!.inflateMenu(menuRes)
            updateSettingItem(docToolbar!!, !childDisplay)
            updateEditItem(docToolbar!!, childDisplay)

            val editItem: MenuItem? = docToolbar?.getMenu()
                ?.findItem(DocumentViewIds.actionbar_edit)
            editItem?.setVisible(categoryCount > 0)
        }
        val supportActionBar: AppCompatActivity? = baseActivity
        if (supportActionBar != null) {
            supportActionBar.setSupportActionBar(docToolbar)
            val actionBar = supportActionBar.getSupportActionBar()
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(!childDisplay)
                actionBar.setHomeAsUpIndicator(iv.g_2.coui_back_arrow)
            }
        }
        if (menuListener == null || !menuListener!!.isMenuEnabled()) {
            if (coordinatorLayout != null) {
                coordinatorLayout!!.setPadding(
                    coordinatorLayout!!.getPaddingLeft(),
                    com.garberex.appcompat.panel.m_2.l(MyApplication.getContext()),
                    coordinatorLayout!!.getPaddingRight(),
                    coordinatorLayout!!.getPaddingBottom()
                )
            }
        }
        if (tabLayout != null && viewPager != null && tabLayout != null) {
            a_2(
                tabLayout!!,
                viewPager!!
            ) { tab, position -> tab.l(tabTitles[position]) }.a()
            tabLayout!!.setUpdateindicatorposition(true)
            tabLayout!!.H()
        }
    }

    /**
     * Appends rather than replaces, so it relies on tabTitles being empty, which onDestroy
     * restores. Example: "pdf" has no extension per FilenameUtils, so the whole string becomes
     * "PDF"; "a.docx" yields "docx" and then "DOCX".
     */
    fun buildTabTitles() {
        tabTitles.add(MyApplication.getContext().getString(FileManagerStringIds.total))
        if (documentFormats != null && documentFormats!!.size > 0) {
            for (ext in documentFormats!!) {
                var extension = FilenameUtils.getExtension(ext)
                if (TextUtils.isEmpty(extension)) {
                    extension = ext.uppercase(Locale.getDefault())
                } else {
                    extension = extension.uppercase(Locale.getDefault())
                }
                tabTitles.add(extension)
            }
        }
    }

    /**
     * An offscreen limit equal to the tab count keeps every tab's page alive once it has been
     * created; the pager starts on tab 0 to match the initial currentTab.
     */
    fun setupViewPager() {
        if (viewPager == null) return
        viewPager!!.setOffscreenPageLimit(tabTitles.size)
        viewPager!!.setAdapter(TabPagerAdapter(this))
        viewPager!!.setOverScrollMode(View.OVER_SCROLL_NEVER)
        viewPager!!.setCurrentItem(0)
        viewPager!!.post { tabLayout?.z(this) }
    }

    /**
     * Returns false when no tab fragment exists for currentTab.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val currentFragment = getCurrentFragment()
        return currentFragment?.onNavigationItemSelected(item) ?: false
    }

    override fun startObserve() {
    }

    /**
     * Reloads the current tab first, then handles the one-shot "reset_toolbar" argument: it
     * reinstalls the toolbar as the action bar and clears the flag so later resumes skip this
     * step.
     */
    override fun onResumeLoadData() {
        if (getCurrentFragment() != null) {
            getCurrentFragment()!!.onResumeLoadData()
        }
        val arguments = getArguments()
        if (arguments == null) return
        if (arguments.getBoolean("reset_toolbar", false)) {
            val supportActionBar: AppCompatActivity? = baseActivity
            if (supportActionBar != null) {
                supportActionBar.setSupportActionBar(docToolbar)
                val actionBar = baseActivity?.getSupportActionBar()
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(!childDisplay)
                    actionBar.setHomeAsUpIndicator(iv.g_2.coui_back_arrow)
                }
            }
            arguments.putBoolean("reset_toolbar", false)
        }
    }

    /**
     * Takes currentTab from the tab, drops the drag helper bound to the old tab's list, loads the
     * new tab and reports a statistics category by index. Example: index 4 reports "pdf", and any
     * index above 13 reports an empty string.
     */
    override fun onTabSelected(tab: r5.c_2?) {
        if (tab == null) return
        currentTab = tab.d()
        dragHelper = null
        if (tab.e()) {
            viewPager?.setCurrentItem(currentTab, false)
        }
        loadCurrentFragmentData()
        val category = when (currentTab) {
            0 -> "all"
            1 -> "doc"
            2 -> "xls"
            3 -> "ppt"
            4 -> "pdf"
            5 -> "ofd"
            6 -> "iwork"
            7 -> "xmind"
            8 -> "visio"
            9 -> "txt"
            10 -> "cad"
            11 -> "psd"
            12 -> "ai"
            13 -> "md"
            else -> ""
        }
        OptimizeStatisticsUtil.reportPageTab("document", category)
    }

    override fun onTabUnselected(tab: r5.c_2?) {
        FileLogger.infoWithTag("DocParentFragment", "onTabUnselected ")
    }

    override fun onTabReselected(tab: r5.c_2?) {
        FileLogger.infoWithTag("DocParentFragment", "onTabReselected ")
    }

    fun loadCurrentFragmentData() {
        getCurrentFragment()?.onResumeLoadData()
    }

    /**
     * Same effect as loadCurrentFragmentData: only the visible tab reloads.
     */
    override fun refreshData() {
        val currentFragment = getCurrentFragment()
        currentFragment?.onResumeLoadData()
    }

    override fun collapseAll() {
        val currentFragment = getCurrentFragment()
        if (currentFragment != null) {
            currentFragment.collapseAll()
        }
    }

    /**
     * The order matters: initFragment reads tabTitles[position], the pager adapter indexes
     * fragments, and observeCategoryCount does nothing unless the view model is already set.
     */
    override fun initData(savedInstanceState: Bundle?) {
        buildTabTitles()
        // Children still held by the child fragment manager are handed to initFragment so they are
        // reused instead of duplicated.
        val fragments = this.childFragmentManager.fragments
        var index = 0
        val size = tabTitles.size
        while (index < size) {
            initFragment(index, fragments)
            index++
        }
        setupViewPager()
        setupToolbar()
        setViewModel(ViewModelProvider(this).get(ScanModeController::class.java))
        observeCategoryCount()
        observeSideNavigation()
        if (AdBase.shouldShowAd() && AdRequestManager.isSupportDocAd() && DeviceStatusUtils.isNetworkAvailable(
                MyApplication.getContext()
            )
        ) {
            docAdHelper = AdRequestManager(lifecycle)
        }
    }

    /**
     * On every scan-mode change the icon refresh is scheduled through delay; sortEnable is the
     * inverse of the pending flag, so a set flag makes updateModeItem animate the icon once and
     * the flag resets.
     */
    fun observeCategoryCount() {
        if (viewModel != null) {
            val data = viewModel!!.scanModeData
            data.observe(this) {
                delay { refreshScanModeItemIcon(!consumePendingFlag()) }
            }
        }
    }

    /**
     * Both the scan-mode item and the edit item depend on the side navigation status (value 2 and
     * value 1), so each change refreshes them; this happens only when a toolbar is present.
     */
    fun observeSideNavigation() {
        val activity = this.baseActivity
        if (activity != null) {
            val sideNavigationData = activity.getSideNavigationStatus()
            if (sideNavigationData != null) {
                sideNavigationData.observe(this) { side ->
                    FileLogger.debugWithTag(
                        "DocParentFragment",
                        "sideNavigationStatus observe: $side"
                    )
                    val toolbarData: COUIToolbar? = toolbar
                    if (toolbarData != null) {
                        refreshScanModeItemIcon()
                        updateEditItem(toolbarData, childDisplay)
                    }
                }
            }
        }
    }

    /**
     * With needInit, the edit-mode menu replaces the normal one unless the tab layout reports
     * isInEditMode. The title shows the selected count and whether everything is selected, for
     * example 5 of 5 counts as all. Navigation actions are enabled only when at least one file is
     * selected and no drag is running, and the home-as-up button is turned off.
     */
    override fun onSelectionChanged(
        needInit: Boolean,
        realFileSize: Int,
        selectedFileSize: Int,
        selectItems: ArrayList<BaseFileBean>,
    ) {
        if (docToolbar != null) {
            if (needInit && tabLayout?.isInEditMode != true) {
                docToolbar!!.menu.clear()
                docToolbar!!.setIsTitleCenterStyle(true)
                docToolbar!!.inflateMenu(MenuResources.menu_edit_mode)
            }
            enterEditMode()
            ToolbarMenuUtils.updateSelectionTitle(docToolbar!!, selectedFileSize, realFileSize == selectedFileSize)
            val navigation = baseActivity
            if (navigation is NavigationInterface) {
                navigation.setNavigateItemAble(
                    selectedFileSize > 0 && !DragUtils.isDragInProgress,
                    FileUtils2.hasFlaggedFile(selectItems)
                )
            }
            val act = baseActivity
            if (act != null) {
                ToolbarMenuUtils.tagToolbarDropButtons(toolbar, act)
            }
        }
        val supportActionBar: AppCompatActivity? = baseActivity
        supportActionBar?.getSupportActionBar()?.setDisplayHomeAsUpEnabled(false)
    }

    /**
     * Leaves edit mode and, with needInit, restores the normal menu and title. The empty flag is
     * stored in isSelecting, disables sort and hides edit. The preview menu listener, if set, gets
     * a final chance to adjust the menu.
     */
    override fun onSelectModeChanged(needInit: Boolean, empty: Boolean) {
        exitEditMode()
        if (docToolbar != null) {
            if (needInit) {
                docToolbar!!.menu.clear()
                docToolbar!!.setIsTitleCenterStyle(false)
                docToolbar!!.title = title
                docToolbar!!.inflateMenu(menuRes)
            }
            this.isSelecting = empty
            updateSettingItem(docToolbar!!, !childDisplay)
            updateEditItem(docToolbar!!, childDisplay)
            val sortItem = docToolbar!!.menu.findItem(DocumentViewIds.navigation_sort)
            if (sortItem != null) {
                sortItem.setEnabled(!empty)
            }
            val editItem = docToolbar!!.menu.findItem(DocumentViewIds.actionbar_edit)
            if (editItem != null) {
                editItem.setVisible(!empty)
            }
            updateSettingVisibility(docToolbar!!.menu)
            if (menuListener != null) {
                menuListener!!.prepareMenu(docToolbar!!.menu)
            }
            val act = baseActivity
            if (act != null) {
                ToolbarMenuUtils.tagToolbarDropButtons(toolbar, act)
            }
        }
        val supportActionBar: AppCompatActivity? = baseActivity
        if (supportActionBar != null) {
            val actionBar = supportActionBar.getSupportActionBar()
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(!childDisplay)
                actionBar.setHomeAsUpIndicator(iv.g_2.coui_back_arrow)
            }
        }
    }

    override fun setMenuListener(operate: FilePreviewMenuListener) {
        menuListener = operate
    }

    /**
     * Does nothing without a toolbar, menu or scan-mode item. A scan-mode value of 1 picks the
     * grid title and icon; any other value, including null, picks the list ones.
     */
    override fun refreshScanModeItemIcon(sortEnable: Boolean) {
        if (docToolbar == null) return
        val menu = docToolbar!!.menu
        if (menu == null) return
        val item = menu.findItem(DocumentViewIds.actionbar_scan_mode)
        if (item == null) return
        val resource: Resources = MyApplication.getContext().getResources()

        val title: String
        val iconRes: Int

        if (viewModel?.scanModeData?.value == 1) {
            title = resource.getString(FileManagerStringIds.palace_view)
            iconRes = DrawableResources.color_tool_menu_ic_mode_grid
        } else {
            title = resource.getString(FileManagerStringIds.list_view)
            iconRes = DrawableResources.color_tool_menu_ic_mode_list
        }
        item.setContentDescription(title)
        updateModeItem(item, title, sortEnable, iconRes)
    }

    /**
     * When the side navigation status is 2, nothing is being selected and child display is on, the
     * item becomes a text entry in the overflow. Otherwise it is an always-shown icon; sortEnable
     * true sets the icon directly, and false animates the change.
     */
    private fun updateModeItem(
        menuItem: MenuItem,
        title: String,
        sortEnable: Boolean,
        iconRes: Int,
    ) {
        val showTextScanMode = baseActivity?.getSideNavigationStatus()?.value == 2
        if (showTextScanMode && !isSelecting && childDisplay) {
            menuItem.setIcon(null)
            menuItem.title = title
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            return
        }
        menuItem.setTitle(null)
        if (sortEnable) {
            menuItem.setIcon(iconRes)
        } else {
            AnimationUtils2.animateIconChange(menuItem, iconRes, baseActivity)
        }
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
    }

    private fun updateSettingItem(toolbar: COUIToolbar, enable: Boolean) {
        val settingItem = toolbar.menu.findItem(DocumentViewIds.action_setting)
        if (settingItem != null) {
            settingItem.setVisible(enable)
        }
    }

    /**
     * The edit action is shown as an icon only when the side navigation status is 1, nothing is
     * being selected and enable is true; in every other case it moves to the overflow without an
     * icon.
     */
    private fun updateEditItem(toolbar: COUIToolbar, enable: Boolean) {
        val item = toolbar.menu.findItem(DocumentViewIds.actionbar_edit)
        if (item != null) {
            val showTextScanMode = baseActivity?.getSideNavigationStatus()?.value == 1
            if (showTextScanMode && !isSelecting && enable) {
                item.setIcon(DrawableResources.color_tool_menu_ic_edit)
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
            } else {
                item.setIcon(null)
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
        }
    }

    /**
     * Item ids equal positions, so pages are keyed by tab index. createFragment returns the
     * instance already in fragments, so the list must hold one child per title before the pager
     * asks for a page.
     */
    inner class TabPagerAdapter(fragment: Fragment) :
        BaseRecyclerFragmentAdapter(fragment) {

        override fun getItemCount(): Int {
            return tabTitles.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun createFragment(position: Int): Fragment {
            return getFragmentList()[position]
        }
    }

    fun setViewModel(viewModel: ScanModeController?) {
        this.viewModel = viewModel
    }

    /**
     * Returns whether the current tab is in select mode, and false when no tab exists.
     */
    override fun isDataLoaded(): Boolean {
        val currentFragment = getCurrentFragment()
        return currentFragment?.fragmentViewModel?.isSelectMode() ?: false
    }

    fun getDocViewModel(): ScanModeController? {
        return viewModel
    }

    /**
     * Inflates the edit-mode menu while the current tab is selecting, and menuRes otherwise; the
     * toolbar-specific item rules run only when a toolbar is present.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (getCurrentFragment() != null && getCurrentFragment()!!.fragmentViewModel?.isSelectMode() == true) {
            inflater.inflate(MenuResources.menu_edit_mode, menu)
        } else {
            inflater.inflate(menuRes, menu)
        }
        if (docToolbar != null) {
            refreshScanModeItemIcon()
            updateSettingItem(docToolbar!!, !childDisplay)
            updateEditItem(docToolbar!!, childDisplay)
            val editItem = menu.findItem(DocumentViewIds.actionbar_edit)
            editItem?.setVisible(categoryCount > 0)
        }
        updateSettingVisibility(menu)
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        return onOptionsItemSelected(item)
    }

    /**
     * Falls back to the default handling only when there is no current tab; a false returned by
     * the tab is passed on as is.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val currentFragment = getCurrentFragment()
        return currentFragment?.onMenuItemSelected(item)
            ?: super.onOptionsItemSelected(item)
    }

    override fun saveState() {
    }

    override fun getTagId(): Int {
        return 3
    }

    /**
     * Applied to every tracked tab, not only the visible one, so hidden tabs show the same
     * permission state when they are opened.
     */
    override fun setPermissionEmptyVisible(accessState: Int) {
        for (fragment in fragments) {
            (fragment as DocumentFragment).setPermissionEmptyVisible(accessState)
        }
    }

    private fun updateSettingVisibility(menu: Menu) {
        val settingItem = menu.findItem(DocumentViewIds.action_setting)
        if (settingItem != null) {
            settingItem.setVisible(!childDisplay)
        }
    }

    /**
     * Returns the current tab's operate-controller listener, or null when there is no tab or no
     * controller.
     */
    override fun createSelectionHandler(recentOperateBridge: ActivityHook.ActivityInfoProvider): ActivityHook.SelectionListener? {
        val fragment: DocumentFragment? = getCurrentFragment()
        if (fragment != null) {
            val operateController = fragment.getFileOperateController()
            if (operateController != null) {
                return operateController.listener
            }
        }
        return null
    }

    val operate: FilePreviewMenuListener?
        get() = menuListener

    /**
     * For each dragged file found in the current selection, the item at that file's index in the
     * selection list is rebound; files not in the selection are skipped.
     */
    override fun showLoading() {
        val result = DragUtils.dragFileList
        val data = getCurrentFragment()?.getSelectedItems()
        if (data != null) {
            val size = data.size
            result?.forEach { fileBean ->
                val position = data.indexOf(fileBean)
                if (position in 0..<size) {
                    getRecyclerView()?.adapter?.notifyItemChanged(position)
                }
            }
        }
    }

    override fun hideLoading() {
        getCurrentFragment()?.onResumeLoadData()
    }

    /**
     * Writes the new value back into the arguments so that initArguments reads it again after
     * recreation. While the current tab is selecting, the home button shows a cancel icon;
     * otherwise home-as-up is shown only outside child display.
     */
    override fun setEditable(editable: Boolean) {
        childDisplay = editable
        val arguments = getArguments()
        arguments?.putBoolean("childdisplay", childDisplay)
        if (docToolbar != null) {
            updateSettingItem(docToolbar!!, !childDisplay)
            updateEditItem(docToolbar!!, childDisplay)
            refreshScanModeItemIcon(true)
        }
        val supportActionBar: AppCompatActivity? = baseActivity
        if (supportActionBar != null) {
            val actionBar = supportActionBar.getSupportActionBar()
            if (actionBar != null) {
                if (getCurrentFragment() != null && getCurrentFragment()!!.fragmentViewModel?.isSelectMode() == true) {
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    actionBar.setHomeAsUpIndicator(kw.c_2.coui_menu_ic_cancel)
                } else {
                    actionBar.setDisplayHomeAsUpEnabled(!childDisplay)
                }
            }
        }
    }

    override fun showMessage(currentPath: String) {
    }

    /**
     * Returns true only when the current tab is a BackPressHandler and consumed the press.
     */
    override fun pressBack(): Boolean {
        val currentFragment = getCurrentFragment()
        return currentFragment is BackPressHandler && currentFragment.pressBack()
    }

    /**
     * Resets the existing drag helper without rebinding it; with no helper nothing happens.
     */
    override fun refreshToolbar() {
        if (dragHelper != null) {
            dragHelper!!.resetDragY()
        }
    }

    fun notifyOperate() {
        if (menuListener != null) {
            menuListener!!.onSelectionEnd()
        }
    }

    override fun isSelectionMode(): Boolean {
        val fragment = getCurrentFragment()
        return fragment?.fragmentViewModel?.isSelectMode() ?: false
    }

    /**
     * Delegates to the current tab's side-navigation toggle and returns false when there is no
     * tab.
     */
    override fun toggleSearchMode(enabled: Boolean): Boolean {
        val fragment = getCurrentFragment()
        return fragment?.toggleSideNavigation(enabled) ?: false
    }

    /**
     * The helper is bound to the recycler view of the tab that is current at the first drag and
     * reused until a tab change drops it. refreshToolbar resets it but does not rebind it.
     */
    override fun handleDragEvent(event: DragEvent): Boolean {
        if (dragHelper == null) {
            dragHelper = DragScrollHelper(getRecyclerView())
        }
        dragHelper?.onDragEvent(event)
        return dragHelper?.scrollIfInEdge() ?: false
    }

    override fun updateItems(position: Int, files: List<*>?) {
        val fragment = getCurrentFragment()
        fragment?.performFileOperation(position, files)
    }

    override fun asFragment(): Fragment {
        return this
    }

    /** Rebinds the rows of the current tab. */
    override fun dismissDialogs() {
        getCurrentFragment()?.refreshAdapter()
    }

    override fun refreshMenu() {
        refreshToolbar()
    }

    override fun getPreviewAdapter(): ActivityHook? = getCurrentFragment()?.getFileOperateController()

    // Collects the visible item views of the files being dragged.
    override fun getFileList(): ArrayList<View?>? {
        val dragFileList = DragUtils.dragFileList
        val viewList: ArrayList<View?> = ArrayList<View?>()
        val fileListData = getCurrentFragment()?.getSelectedItems()
        if (fileListData != null) {
            val adapterSize = fileListData.size
            dragFileList?.forEach { dragFile ->
                val position = fileListData.indexOf(dragFile)
                if (position >= 0 && position < adapterSize) {
                    val viewHolder = getRecyclerView()?.findViewHolderForAdapterPosition(position)
                    val dragView: View? = viewHolder?.itemView
                    dragView?.let { viewList.add(it) }
                }
            }
            return viewList
        }
        return null
    }

    /**
     * Runs on the main thread in the activity's lifecycle scope and does nothing when the fragment
     * has no activity. It enables navigation actions from the current tab's items, using the same
     * rule as onSelectionChanged.
     */
    override fun updateMode() {
        activity?.lifecycle?.coroutineScope?.launch(Dispatchers.Main) {
            val selectedFiles = getCurrentFragment()?.currentItems
            val size = selectedFiles?.size ?: 0
            val navigation = baseActivity as? NavigationInterface
            navigation?.setNavigateItemAble(
                size > 0 && !DragUtils.isDragInProgress,
                FileUtils2.hasFlaggedFile(selectedFiles)
            )
        }
    }

    /**
     * Absent keys leave sql, uri, externalUri and documentFormats null, the flags false and the
     * count 0; the title falls back to the localized documents string when a context exists.
     */
    private fun setArgumentsFromSource(arguments: Bundle) {
        this.sql = arguments.getString("SQL", null)
        this.title = arguments.getString(
            "TITLE",
            this.getContext()?.getString(FileManagerStringIds.string_documents)
        )
        this.documentFormats = arguments.getStringArrayList("document_format_array")
        this.uri =
            arguments.getString("URI", null)?.toUri()
        this.externalUri = arguments.getString("EXTERNALURI", null)
        this.childDisplay = arguments.getBoolean("childdisplay", false)
        this.needLoadData = arguments.getBoolean("loaddata", false)
        this.categoryCount = arguments.getLong("p_category_count", 0)
        this.lastOpenTimeOrder = arguments.getBoolean("lastOpenTime", false)
        FileLogger.debugWithTag(
            "DocParentFragment", "initArguments mSql = " +
                    sql + " \n mTitle = " + title +
                    " \n mDocArray = " + documentFormats + " \n mUri = " + uri + " \n mExternalUri = " + externalUri +
                    " \nisChildDisplay:" + childDisplay + " mNeedLoadData:" + needLoadData +
                    "\n isLastOpenTimeOrder:" + lastOpenTimeOrder
        )
    }

    /**
     * The button is shown only when the device checks in KtAppUtils and FeatureCompat pass, the
     * device is a tablet and OpenAnyManager reports a create-file function; otherwise it is
     * hidden, and the decision is kept in fabShown.
     */
    fun tryShowFab() {
        var showFab = (KtAppUtils.isOnePlus() && !app.compat2.FeatureCompat.isExportVersion()) && ModelUtils.isTablet()
        showFab = showFab && OpenAnyManager.hasCreateFileFunction
        FileLogger.debugWithTag(
            "DocParentFragment", "tryShowFab = " +
                    "mIsOnePlusDomestic: " + (KtAppUtils.isOnePlus() && !app.compat2.FeatureCompat.isExportVersion()) + ", isTablet: " + ModelUtils.isTablet()
        )
        if (showFab) {
            createFileFab?.setVisibility(View.VISIBLE)
            createFileFab?.l0()
            FileLogger.debugWithTag("DocParentFragment", "show createFileFab")
        } else {
            FileLogger.debugWithTag("DocParentFragment", "hide createFileFab")
            createFileFab?.setVisibility(View.GONE)
        }
        fabShown = showFab
    }

    /**
     * Wires the click before tryShowFab decides visibility; without the view in the layout, only
     * the decision is recorded.
     */
    fun initFab(rootView: View) {
        createFileFab = rootView.findViewById(DocumentViewIds.create_file_fab)
        if (createFileFab != null) {
            createFileFab!!.setFloatingButtonClickListener { createFile() }
        }
        tryShowFab()
    }

    /**
     * Starts an implicit intent pinned to a fixed package and action. Any Throwable from
     * startActivity, such as a missing activity, is logged instead of propagated, and nothing
     * happens without a context.
     */
    private fun createFile() {
        FileLogger.debugWithTag("DocParentFragment", "go to create file")
        val intent = Intent()
        intent.setPackage("andes.oplus.documentsreader")
        intent.setAction("oplus.intent.action.FILE_CREATE_BY_YOZO_SOFT")
        try {
            this@DocParentFragment.getContext()?.startActivity(intent)
        } catch (e: Throwable) {
            FileLogger.errorWithTag("DocParentFragment", "initFab e = " + e.message)
        }
    }

    override fun onViewReady() {
        val fragment: DocumentFragment? = getCurrentFragment()
        fragment?.getRecyclerView()?.resetScrollPosition()
    }

    private fun initArguments() {
        val arguments = getArguments()
        if (arguments == null) return
        setArgumentsFromSource(arguments)
    }

    /**
     * Arguments are read here so the fields are ready before initData and initView use them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        initArguments()
    }

    /**
     * Replaces the arguments with the restored bundle, which initArguments reads on the next
     * attach.
     */
    override fun onRestoreState(bundle: Bundle?) {
        this.setArguments(bundle)
    }

    override fun getLayoutResId(): Int {
        return DocumentLayouts.document_parent_fragment
    }

    override fun getRecyclerView(): RecyclerView? {
        return getCurrentFragment()?.getRecyclerView()
    }

    override fun getViewModel(): ViewModel? {
        return null
    }

    /**
     * docToolbar is taken from the layout only when no enabled preview menu listener exists;
     * otherwise the toolbar given to setToolbar2 is kept. The pager wrapper forwards its dragging
     * state to ActivityCallbacks, which is resolved through Injector and skipped when there is no
     * activity.
     */
    override fun initView(view: View) {
        coordinatorLayout =
            view.findViewById(DocumentViewIds.coordinator_layout)
        dividerAppBarLayout =
            view.findViewById(IdResources.appbar_layout)
        if (menuListener == null || !menuListener!!.isMenuEnabled()) {
            docToolbar = view.findViewById(IdResources.toolbar)
        }
        toolbar = docToolbar
        tabLayout =
            view.findViewById(IdResources.tab_layout)
        viewPager =
            view.findViewById(DocumentViewIds.viewPager)
        pagerWrapper = view.findViewById(DocumentViewIds.view_pager_wrapper)
        sortEntryView =
            view.findViewById(IdResources.sort_entry_view)
        if (sortEntryView != null) {
            sortEntryView!!.setClickSortListener { _: View? -> onSortClick(view) }
        }
        pagerWrapper?.notifyMainViewPager = { isDragging: Boolean ->
            val activity = baseActivity
            if (activity != null) {
                Injector.injectFactory<ActivityCallbacks>()?.setVisible(activity, isDragging)
            }
        }
        initFab(view)
    }

    /**
     * Builds a stand-alone menu item with the navigation_sort id so the sort entry goes through
     * the same path as the toolbar sort action, which is the current tab.
     */
    private fun onSortClick(view: View) {
        onOptionsItemSelected(
            ActionMenuItem(
                view.getContext(),
                0,
                DocumentViewIds.navigation_sort,
                0,
                0,
                ""
            )
        )
    }

    /**
     * Editing locks pager swiping and tab selection and hides the create-file button.
     */
    private fun enterEditMode() {
        if (viewPager != null) {
            viewPager!!.setUserInputEnabled(false)
        }
        if (tabLayout != null) {
            tabLayout!!.setEnabled(false)
        }
        if (pagerWrapper != null) {
            pagerWrapper!!.setEditMode(true)
        }
        createFileFab?.setVisibility(View.GONE)
    }

    /**
     * The button comes back only through showFabDelayed, and only if tryShowFab had allowed it.
     */
    private fun exitEditMode() {
        if (viewPager != null) {
            viewPager!!.setUserInputEnabled(true)
        }
        if (tabLayout != null) {
            tabLayout!!.setEnabled(true)
        }
        if (pagerWrapper != null) {
            pagerWrapper!!.setEditMode(false)
        }
        showFabDelayed()
    }

    /**
     * 延时显示
     */
    fun showFabDelayed() {
        // Posts the reveal 300 ms later on the coordinator; without a coordinator the button stays
        // hidden.
        if (!fabShown) return
        val handler: View? = coordinatorLayout
        if (handler != null) {
            handler.postDelayed({
                createFileFab?.setVisibility(View.VISIBLE)
                createFileFab?.l0()
            }, 300)
        }
    }

    fun disableViewPagerScroll() {
        viewPager?.setUserInputEnabled(false)
    }

    override fun getCurrentPath(): String {
        return ""
    }

    /**
     * Every tracked tab gets the config change. Because every element is typed FoldConfig, reset
     * becomes true whenever the collection is non-empty, and the pager then jumps back to
     * currentTab without animation.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        for (fragment in fragments) (fragment as DocumentFragment).onUIConfigChanged(configList)

        var reset = false
        for (config in configList) {
            if (config is FoldConfig || config is OrientationEvent) {
                reset = true
                break
            }
        }
        if (reset) {
            viewPager?.setCurrentItem(currentTab, false)
        }
    }

    fun getSortEntryView(): SortEntryView? {
        return sortEntryView
    }

    fun getCoordinatorLayout(): ViewGroup? {
        return coordinatorLayout
    }

    fun getUri(): Uri? {
        return uri
    }

    fun getSql(): String? {
        return sql
    }

    fun getDocumentFormats(): ArrayList<String>? {
        return documentFormats
    }

    fun getTitle(): String? {
        return title
    }

    fun getSortOrder(): Int {
        return sortType
    }

    fun getDocToolbar(): COUIToolbar? {
        return docToolbar
    }

    fun getFragmentList(): ArrayList<Fragment> {
        return fragments
    }

    fun isLastOpenTimeOrder(): Boolean {
        return lastOpenTimeOrder
    }

    /**
     * Returns the preview menu listener's canSelectAll answer, and false when no listener is set.
     */
    fun isChildDisplayMode(): Boolean {
        return menuListener?.canSelectAll() ?: false
    }

    /**
     * First tells the current tab's operate controller whether preview is open, then returns
     * whether the listener accepts the list; without a listener the result is false.
     */
    fun previewFiles(list: List<BaseFileBean>?): Boolean {
        val fragment = getCurrentFragment()
        if (fragment != null) {
            val operateController = fragment.getFileOperateController()
            operateController?.setPreviewOpen(isChildDisplayMode())
        }
        return menuListener?.canHandleItems(list) ?: false
    }

    /**
     * Returns false when no preview menu listener is set.
     */
    fun previewFile(file: BaseFileBean?, owner: androidx.lifecycle.LiveData<*>?): Boolean {
        return menuListener?.onMenuActionSelected(file, owner) ?: false
    }

    fun getNeedLoadData(): Boolean {
        return needLoadData
    }

    override fun setPendingFlag(b: Boolean) {
        this.pendingFlag = b
    }

    fun getCurrentTab(): Int {
        return currentTab
    }

    /**
     * Returns the scan-mode value, or 1 when the view model or its value is missing.
     */
    override fun getCurrentPosition(): Int {
        val data: LiveData<Int>? = if (viewModel == null) null else viewModel!!.scanModeData
        return data?.getValue() ?: 1
    }

    fun getAppBarLayout3(): COUIDividerAppBarLayout? {
        return dividerAppBarLayout
    }

    /**
     * Reads and clears the flag in one step, so one setPendingFlag(true) affects exactly one
     * scan-mode refresh.
     */
    private fun consumePendingFlag(): Boolean {
        val value = pendingFlag
        pendingFlag = false
        return value
    }

    /**
     * Empties both lists so that a later initData on this instance appends titles and children
     * from scratch.
     */
    override fun onDestroy() {
        super.onDestroy()
        tabTitles.clear()
        fragments.clear()
    }
}
