package com.oplus.filemanager.category.globalsearch.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.loader.ActivityResultHandler
import app.loader.ScanModeSwitch
import app.navigation.NavigationGate
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.IdResources
import com.velvatra.common.MenuResources
import com.velvatra.common.MyApplication
import com.oplus.filemanager.R.plurals as PluralsResources
import com.velvatra.common.DimenResources
import com.velvatra.common.StringResources
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.controller.navigation.NavigationType
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.ToolbarMenuUtils
import com.oplus.encrypt.EncryptActivity
import com.oplus.filemanager.category.globalsearch.GlobalSearchLayouts
import com.oplus.filemanager.category.globalsearch.GlobalSearchMenus
import com.oplus.filemanager.category.globalsearch.GlobalSearchViewIds
import com.oplus.filemanager.category.globalsearch.controller.FilterListener
import com.oplus.filemanager.category.globalsearch.controller.GlobalSearchHistoryController
import com.oplus.filemanager.category.globalsearch.controller.SearchActionListener
import com.oplus.filemanager.category.globalsearch.controller.SearchController
import com.oplus.filemanager.category.globalsearch.controller.SearchKeywordListener
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterCondition
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterConditionManager
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterItem
import com.oplus.labelmanager.AddFileLabelController
import com.oplus.selectdir.SelectPathController
import loader.LabelListener
import searchcontroller.ISearchController

/**
 * The global search page: the search bar in the toolbar, one result page (GlobalSearchFragment)
 * for the category it was opened from, and the bottom navigation tool while items are selected.
 * Every key typed is searched through GlobalSearchViewModel, which the result page shares. While
 * the search text is empty the kept keywords show (GlobalSearchHistoryController); a submitted word
 * is kept, and a tapped one is searched again. While results are chosen the toolbar counts them
 * (ScanModeSwitch), and the bar, its paths, the toolbar's items and back go to the result page.
 */
class GlobalSearchActivity : EncryptActivity(), ISearchController, SearchActionListener, FilterListener,
    SearchKeywordListener, ScanModeSwitch, ActivityResultHandler, NavigationBarView.OnItemSelectedListener, LabelListener {

    companion object {
        private const val TAG = "GlobalSearchActivity"
        private const val CATEGORY_TYPE = "CATEGORY_TYPE"
        private const val FRAGMENT_TAG = "GlobalSearchFragment"

        /**
         * The extras are the ones the picker search hands over too: the category the search
         * starts from, the calling package and the current folder.
         */
        @JvmStatic
        fun startGlobalSearch(context: Activity?, categoryType: Int, extra: String?, destPath: String?) {
            context ?: return
            FileLogger.debugWithTag(TAG, "startGlobalSearch category:$categoryType")
            context.startActivity(Intent(context, GlobalSearchActivity::class.java).apply {
                putExtra(CATEGORY_TYPE, categoryType)
                putExtra("P_PACKAGE", extra)
                putExtra("CurrentDir", destPath)
            })
        }
    }

    private var toolbar: COUIToolbar? = null
    private var coordinatorLayout: ViewGroup? = null
    private var navigationController: NavigationController? = null
    private val searchController: SearchController by lazy { SearchController(lifecycle) }
    private val historyController: GlobalSearchHistoryController by lazy { GlobalSearchHistoryController(lifecycle) }
    private val selectPathController: SelectPathController by lazy { SelectPathController(lifecycle) }
    private val addFileLabelController by lazy { AddFileLabelController(lifecycle) }
    private val sharedRecycledViewPool = RecyclerView.RecycledViewPool()
    private var fragment: GlobalSearchFragment? = null
    private var viewModel: GlobalSearchViewModel? = null
    private var categoryType = Int.MIN_VALUE

    override val layoutId: Int
        get() = GlobalSearchLayouts.search_activity

    override fun initView() {
        categoryType = IntentExtrasUtil.getIntExtra(intent, CATEGORY_TYPE, Int.MIN_VALUE)
        FileLogger.debugWithTag(TAG, "initView category:$categoryType")
        toolbar = findViewById(GlobalSearchViewIds.toolbar)
        coordinatorLayout = findViewById(GlobalSearchViewIds.coordinator_layout)
        navigationController = NavigationController(lifecycle, NavigationType.DEFAULT, GlobalSearchViewIds.navigation_tool)
        toolbar?.let {
            it.menu.clear()
            it.title = ""
            it.inflateMenu(GlobalSearchMenus.global_search_menu)
            searchController.showSearchView(this, it, GlobalSearchViewIds.actionbar_search_view, this, true, false)
            it.setOnMenuItemClickListener { item -> fragment?.onMenuItemSelected(item) ?: false }
        }
        val vm = ViewModelProvider(this, SavedStateViewModelFactory(application, this))[GlobalSearchViewModel::class.java]
        vm.setCategory(categoryType, intent)
        viewModel = vm
        initFragment()
        // The result page shows what the view model found, filtered by the chips selected on it;
        // with no search (no word yet) it stays hidden under the history.
        vm.searchResultLiveData.observe(this) { data ->
            findViewById<View>(GlobalSearchViewIds.fragment_container).visibility = if (data == null) View.INVISIBLE else View.VISIBLE
            fragment?.onSearchDataUpdate(data)
        }
        vm.filterMap.observe(this) { map -> map?.let { fragment?.onSelectedFilterChange(it) } }
        historyController.setSearchKeywordListener(this)
        updateHistory(searchController.getSearchText()?.toString())
    }

    /** The history shows below the toolbar while there is no search text, the results otherwise. */
    private fun updateHistory(text: String?) {
        if (text.isNullOrEmpty()) {
            val toolbarHeight = resources.getDimensionPixelOffset(DimenResources.toolbar_height)
            historyController.show(this, coordinatorLayout, toolbarHeight, this)
        } else {
            historyController.removeFromParent()
        }
    }

    /** A tapped history keyword is searched again. */
    override fun onSearchKeyword(str: String?) {
        if (!str.isNullOrEmpty()) {
            searchController.setSearchText(str, true)
        }
    }

    private fun initFragment() {
        // After recreation the page is found by its tag and reused.
        val page = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? GlobalSearchFragment
            ?: GlobalSearchFragment().apply {
                arguments = Bundle().apply { putInt(CATEGORY_TYPE, categoryType) }
            }
        fragment = page
        page.filterController.setFilterListener(this)
        page.setTabListener(this)
        supportFragmentManager.beginTransaction()
            .replace(GlobalSearchViewIds.fragment_container, page, FRAGMENT_TAG)
            .commit()
    }

    override fun getFragment(): Fragment? = fragment

    override fun getSearchViewModel(): GlobalSearchViewModel? = viewModel

    override fun getSearchBar(): SearchController = searchController

    override fun getCategoryType(): Int = categoryType

    override fun getFilterData(): List<FilterCondition>? = FilterConditionManager.getConditionList(categoryType)

    /** The filters make no sense in the recycle bin, where only deleted files are searched. */
    override fun isFilterPanelDisabled(): Boolean = categoryType == 1001

    override fun getHeaderView(): View? = findViewById(GlobalSearchViewIds.appbar_layout)

    fun getSharedRecycledViewPool(): RecyclerView.RecycledViewPool = sharedRecycledViewPool

    override fun onSelectModeChanged(isSelectMode: Boolean) {
        if (isSelectMode) {
            searchController.closeSoftInput()
        }
    }

    fun showNavigationBar(navigationType: NavigationType) {
        navigationController?.setNavigationType(navigationType, this)
        navigationController?.showNavigation(this, 0)
    }

    fun hideNavigationBar(navigationType: NavigationType, animate: Boolean) {
        FileLogger.debugWithTag(TAG, "hideNavigationBar $navigationType animate:$animate")
        navigationController?.hideNavigation(this)
    }

    /** Which bottom-bar items the selection allows, asked each time the selection changes. */
    fun setNavigationItemProvider(provider: NavigationGate) {
        navigationController?.applyMenuEnable(provider)
    }

    override fun reloadData() {
        val searchText = searchController.getSearchText()
        FileLogger.debugWithTag(TAG, "reloadData $searchText")
        viewModel?.onQueryTextChange(searchText?.toString())
    }

    override fun hideSoftInput() {
        searchController.closeSoftInput()
    }

    /** Looks through the app's Android/data folders too, and tells how many files it found. */
    fun startDeepSearch() {
        if (FileManagerUtils.isClickTooFast()) {
            return
        }
        viewModel?.deepSearch { count ->
            val resources = MyApplication.getAppContext().resources
            ToastUtils.showShortToastText(
                if (count == 0) {
                    resources.getString(StringResources.deep_search_done_no_file_toast)
                } else {
                    resources.getQuantityString(PluralsResources.deep_search_done_toast, count, count)
                }
            )
        }
    }

    /** Searches the current text again, e.g. after files changed. */
    fun refresh() {
        reloadData()
    }

    override fun onItemSelected(str: String) {
        viewModel?.onQueryTextChange(str)
        updateHistory(str)
    }

    /** A submitted word (the keyboard's search key, a tapped keyword) is searched and kept. */
    override fun onPathChanged(str: String) {
        viewModel?.onQueryTextChange(str)
        historyController.addHistory(str)
    }

    override fun onRefresh() {
        reloadData()
    }

    override fun onClose() {
        finish()
    }

    /** A chip tapped on the result page selects its filter, or drops it when it was selected. */
    override fun onFilterChanged(filterItem: FilterItem) {
        viewModel?.toggleFilter(filterItem)
    }

    override fun onFilterCleared() {
        val selected = viewModel?.filterMap?.value?.values?.toList() ?: return
        viewModel?.removeFilters(selected)
    }

    /** Filters that no longer fit the results (e.g. a device gone) are dropped. */
    override fun onFilteredListLoaded(list: List<FilterItem>) {
        viewModel?.removeFilters(list)
    }

    /**
     * Results chosen: the toolbar counts them beside Cancel and Select all, in the search field's place.
     * The field's item stays in the menu, hidden, so the same field comes back.
     */
    override fun onSelectionChanged(needInit: Boolean, realFileSize: Int, selectedFileSize: Int, selectItems: ArrayList<BaseFileBean>) {
        val bar = toolbar ?: return
        if (needInit && bar.menu.findItem(IdResources.action_select_all) == null) {
            searchController.setHeaderVisible(false)
            bar.menu.findItem(GlobalSearchViewIds.actionbar_search_view)?.isVisible = false
            bar.setIsTitleCenterStyle(true)
            bar.inflateMenu(MenuResources.menu_edit_mode)
        }
        ToolbarMenuUtils.updateSelectionTitle(bar, selectedFileSize, realFileSize == selectedFileSize)
    }

    /** The choice ended: the search field is back. */
    override fun onSelectModeChanged(needInit: Boolean, empty: Boolean) {
        val bar = toolbar ?: return
        if (bar.menu.findItem(IdResources.action_select_all) == null) return
        bar.menu.removeItem(IdResources.action_select_cancel)
        bar.menu.removeItem(IdResources.action_select_all)
        bar.menu.findItem(GlobalSearchViewIds.actionbar_search_view)?.isVisible = true
        bar.setIsTitleCenterStyle(false)
        bar.title = ""
        searchController.setHeaderVisible(true)
    }

    override fun refreshScanModeItemIcon(withAnimation: Boolean) {
    }

    override fun setPendingFlag(flag: Boolean) {
    }

    override fun updateMode() {
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean = fragment?.onNavigationItemSelected(item) ?: false

    override fun showSelectPathDialog(code: Int) {
        selectPathController.showSelectPathFragment(supportFragmentManager, code)
    }

    override fun showSelectPathDialog(code: Int, path: String?) {
        selectPathController.showSelectPathFragment(supportFragmentManager, code, path)
    }

    override fun onSelect(code: Int, paths: List<String>?) {
        fragment?.fromSelectPathResult(code, paths)
    }

    override fun isPanelShowing(): Boolean =
        selectPathController.isDialogShowing() || addFileLabelController.isDialogShowing(supportFragmentManager)

    override fun showLabelDialog(fileList: ArrayList<BaseFileBean>) {
        addFileLabelController.showDialog(supportFragmentManager, fileList)
    }

    override fun onLabelsSaved() {
        fragment?.onResumeLoadData()
    }

    override fun onBackPressed() {
        // Back first ends a choice or closes the filter panel on the result page.
        if (fragment?.pressBack() == true) return
        super.onBackPressed()
    }
}
