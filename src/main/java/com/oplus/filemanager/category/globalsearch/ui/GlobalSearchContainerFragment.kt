/*
 * Runs the picker's global search page: a toolbar search view above a tab strip and a ViewPager2
 * of PickerGlobalSearchFragment pages, with one page for each file category derived from the host
 * picker's MIME types. A chosen keyword goes through a main-looper handler. The handler first
 * resets the pages and the loading state (readySearch), then 500 ms later pushes the query into
 * the shared GlobalSearchViewModel (clearSearch). The view model's result and filter LiveData are
 * then fanned out to every page that exists. The view model's saved state holds the keyword, tab
 * and filter keys; they are read back after the toolbar is laid out and removed when no page
 * handles back. Selection callbacks from the pages swap the toolbar menu and lock the tabs and
 * swiping while in edit mode.
 */
package com.oplus.filemanager.category.globalsearch.ui

import app.fold.FoldConfig
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.ArrayMap
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider

import app.base.BaseRecyclerFragmentAdapter
import app.base.BaseVMFragment
import app.base.BaseViewModel
import app.base.BaseFileBean
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.tablayout.COUITabLayout
import com.garberex.appcompat.tablayout.COUITabLayoutMediator
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.MenuResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.dragselection.DragSelectionListener
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.view.ViewPagerWrapperForPC
import com.google.android.material.appbar.COUIDividerAppBarLayout
import com.oplus.filemanager.category.globalsearch.GlobalSearchLayouts
import com.oplus.filemanager.category.globalsearch.GlobalSearchMenus
import com.oplus.filemanager.category.globalsearch.GlobalSearchViewIds
import com.oplus.filemanager.category.globalsearch.controller.FilterListener
import com.oplus.filemanager.category.globalsearch.controller.GlobalSearchHistoryController
import com.oplus.filemanager.category.globalsearch.controller.SearchActionListener
import com.oplus.filemanager.category.globalsearch.controller.SearchController
import com.oplus.filemanager.category.globalsearch.controller.SearchKeywordListener
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterConditionManager
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterItem
import globalsearch.ui.GlobalSearchContract
import searchcontroller.ISearchController
import app.navigation.NavigationItemController
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterCondition
import app.loader.BackPressHandler
import app.loader.PickerHost
import app.loader.ScanModeSwitch
import app.menu.MenuItemSelectListener
import r5.c

/**
 * Fragment displayed in global search page.
 */
class GlobalSearchContainerFragment : BaseVMFragment<BaseViewModel>(),
    SearchActionListener,
    NavigationBarView.c,
    FilterListener,
    COUITabLayout.c,
    SearchKeywordListener,
    ScanModeSwitch,
    DragSelectionListener,
    GlobalSearchContract,
    ISearchController,
    MenuItemSelectListener,
    BackPressHandler {

    private var mRootView: COUIDividerAppBarLayout? = null
    private var mToolBar: COUIToolbar? = null
    private var mTabView: COUITabLayout? = null
    private var mViewPager: COUIViewPager2? = null
    private var mViewPagerWrapper: ViewPagerWrapperForPC? = null
    private var mCoordinatorLayout: ViewGroup? = null
    /**
     * Index into mCategoryTypes of the visible page; getFragment, the statistics event and the
     * pager sync in the result observer all read it.
     */
    private var mCurrentTab: Int = 0
    /**
     * MIME types from the PickerHost activity; null or unmatched types make initCategories fall
     * back to every category.
     */
    private var mFilterTypes: Array<String>? = null
    /**
     * Category requested through the CATEGORY_TYPE argument; initCategories turns it into
     * mCurrentTab, and getFilterData uses it to pick the filter conditions.
     */
    private var mCategoryType = ALL_FILE

    /**
     * Set only at the end of startObserve, so every call before that finds null and does nothing.
     */
    private var mSearchDataModel: GlobalSearchViewModel? = null
    private var lastKeyword: String = ""
    private var mLoadingLayout: ViewGroup? = null
    /**
     * Created lazily by showLoadingIfStale the first time loading must be shown, then reused.
     */
    private var mLoadingController: LoadingController? = null

    /**
     * The container itself receives filter callbacks for the pages.
     */
    override fun getListController(): FilterListener {
        return this
    }

    /**
     * Get the value of SearchController
     */
    override fun getSearchController(): SearchController {
        return mSearchController
    }

    /**
     * Initialize its toolbar in selected mode.
     *
     * @param needInitMenu  True if it need to update menu, otherwise false.
     * @param realFileSize  The real file size.
     * @param selectCount   The count of select items.
     * @param selectedItems The select items.
     */
    override fun onSelectionChanged(
        needInitMenu: Boolean, realFileSize: Int,
        selectCount: Int, selectedItems: java.util.ArrayList<BaseFileBean>
    ) {
        // No toolbar means no view yet, so the whole selection update is skipped.
        val toolBar = mToolBar ?: return
        // The edit menu is inflated only when the caller asks and the tab layout is not already in
        // edit mode, so repeated selection changes do not rebuild the menu.
        if (needInitMenu) {
            if (mTabView?.isInEditMode != true) {
                toolBar.menu.clear()
                toolBar.setIsTitleCenterStyle(true)
                toolBar.inflateMenu(MenuResources.menu_edit_mode)
                Logger.i("PickerSearchContainerFragment", "initToolbarSelectedMode INFLATE SELECT MENU")
            }
        }
        // Runs on every selection change, so swiping and tab switching stay disabled for as long
        // as pages report selections.
        enterEditMode()

        // Equal counts mean everything is selected, e.g. 5 of 5 gives true and 3 of 5 gives false;
        // 0 of 0 also gives true, but select-all is then disabled below.
        val isSelectAll = realFileSize == selectCount
        Logger.i(
            "PickerSearchContainerFragment",
            "initToolbarSelectedMode needInit $needInitMenu, mTabView?.isInEditMode ${mTabView?.isInEditMode}"
            + " realFileSize $realFileSize, selectedFileSize $selectCount, isSelectAll $isSelectAll, selectItems size ${selectedItems.size}"
        )
        ToolbarMenuUtils.updateSelectionTitle(toolBar, selectCount, isSelectAll)
        ToolbarMenuUtils.tagToolbarDropButtons(toolBar, requireContext())

        /*select all*/
        val itemSelectAll = toolBar.menu?.findItem(IdResources.action_select_all)
        // Select-all is enabled while at least one file is listed.
        itemSelectAll?.isEnabled = realFileSize > 0
    }

    /**
     * Start searching the text at once and reload the data after a delay.
     */
    override fun onItemSelected(text: String) {
        // After onDestroy the handler is null, so late selections are dropped.
        mUIHandler?.let { handler ->
            handler.sendMessage(handler.obtainMessage(MSG_READY_SEACH, text))
            // Dropping the pending reload before posting a new one debounces it: calls at 0 ms and
            // 300 ms each reset the pages at once, but only one clearSearch runs, at 800 ms.
            handler.removeMessages(MSG_CLEAR_SEACH)
            handler.sendEmptyMessageDelayed(MSG_CLEAR_SEACH, 500)
        }
    }

    /**
     * Get the id of this fragment.
     */
    override fun getTagId(): Int {
        // getTagId and getSearchState both return this fixed id, and startObserve passes it to the
        // view model's setCategory as well.
        return TAG_ID_PICKER_SEARCH
    }

    override fun getSearchState(): Int {
        return TAG_ID_PICKER_SEARCH
    }

    /** The search keyword task listener.*/
    override fun onSearchKeyword(keyword: String?) {
        // Null or empty keywords from the history list are ignored.
        if (!keyword.isNullOrEmpty()) {
            mSearchController.setSearchText(keyword, true)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The picker's MIME types pick the type tabs.
        mFilterTypes = (baseActivity as? PickerHost)?.getMimeTypes()
        // Pages must be built before initToolbar, because the tab mediator labels tabs from
        // mCategoryTypes.
        setupPages()
        initToolbar()

        mHistoryController.setSearchKeywordListener(this)
        // Flag taken from the loaddata argument in onAttach.
        if (mLoadDataOnResume) {
            onResumeLoadData()
        }
    }

    /**
     * Add the query string to the search history.
     *
     * @param query The query string.
     */
    override fun setQuery(query: String) {
        mHistoryController.addHistory(query)
    }

    /**
     * initialize its toolbar in normal mode.
     * @param needInitMenu True if it need to update menu, otherwise false.
     * @param isEmpty  Whether the result is empty.
     */
    override fun onSelectModeChanged(needInitMenu: Boolean, isEmpty: Boolean) {
        Logger.i(
            "PickerSearchContainerFragment", "initToolbarNormalMode needInit $needInitMenu"
                        + ", empty $isEmpty"
        )
        // The normal search menu replaces the edit menu only when needInitMenu is set; the header
        // is shown again and edit mode is left in every case.
        mToolBar?.let { toolBar ->
            if (needInitMenu) {
                toolBar.menu?.clear()
                toolBar.inflateMenu(GlobalSearchMenus.global_search_menu)
            }
            Logger.i("PickerSearchContainerFragment", "initToolbarNormalMode INFLATE SERACH MENU")
            mSearchController.setHeaderVisible(true)
            ToolbarMenuUtils.tagToolbarDropButtons(toolBar, requireContext())
        }
        exitEditMode()
    }

    /**
     * Show the search header unless in select mode.
     *
     * @param selectMode True if in select mode.
     */
    override fun setSearchVisible(selectMode: Boolean) {
        Logger.i("PickerSearchContainerFragment", "showOrHideSearchController selectModel $selectMode")
        // Header is hidden exactly while pages are in select mode.
        mSearchController.setHeaderVisible(!selectMode)
    }

    /** The picker's search has no scan-mode item, so there is no icon to refresh. */
    override fun refreshScanModeItemIcon(withAnimation: Boolean) {
    }

    override fun setPendingFlag(flag: Boolean) {
    }

    override fun updateMode() {
        // Only a host that implements NavigationItemController gets its navigation refreshed by
        // the current page's view model.
        val navigation = baseActivity as? NavigationItemController ?: return
        getFragment()?.getCurrentViewModel()?.updateNavigation(navigation)
    }

    override fun getSearchBar(): SearchController = mSearchController

    override fun getCategoryType(): Int = mCategoryType

    /**
     * Conditions are looked up for the category the page was opened with, not the tab that is
     * currently selected.
     */
    override fun getFilterData(): List<FilterCondition>? = FilterConditionManager.getConditionList(mCategoryType)

    override fun isFilterPanelDisabled(): Boolean = false

    override fun getHeaderView(): View? = mRootView

    /**
     * Route the page callbacks to the matching container methods: select mode hides the header,
     * reloadData runs clearSearch, and hideSoftInput closes the keyboard.
     */
    override fun onSelectModeChanged(isSelectMode: Boolean) = setSearchVisible(isSelectMode)

    override fun reloadData() = clearSearch()

    override fun hideSoftInput() = mSearchController.closeSoftInput()

    /** get the searching status. */
    override fun isSearching(): Boolean {
        // Reports false while the view model has not been observed yet.
        return getSearchViewModel()?.isSearchLoading() ?: false
    }

    override fun onPathChanged(text: String) {
        // Clears the skip flag that onTabSelected sets, so that the next search runs.
        mSearchDataModel?.ignoreNextSearch = false
        // A new search starts only when none is loading, but the text is still added to history
        // either way.
        if (mSearchDataModel?.isSearchLoading() != true) {
            onItemSelected(text)
        }
        setQuery(text)
    }

    /**
     * Get the view model.
     *
     * @return The view model.
     */
    override fun getViewModel(): GlobalSearchViewModel? {
        return getSearchViewModel()
    }

    fun c(isEntered: Boolean) {
        // Do nothing
    }

    override fun onRefresh() {
        // Do nothing
    }

    override fun getFragment(): PickerGlobalSearchFragment? {
        // Null when the page for the current tab has not been created or attached yet.
        return getFragmentAt(mCurrentTab)
    }

    @Suppress("DEPRECATION")
    fun getFragmentAt(position: Int): PickerGlobalSearchFragment? {
        // Pages are looked up by the tag f plus their position; this only finds them because
        // CategoryPagerAdapter returns the position as the item id.
        return childFragmentManager.findFragmentByTag("f$position") as? PickerGlobalSearchFragment
    }

    override fun getLayoutResId(): Int = GlobalSearchLayouts.search_container_fragment

    override fun getSearchViewModel(): GlobalSearchViewModel? {
        return mSearchDataModel
    }

    override fun initView(rootView: View) {
        mRootView = rootView.findViewById(GlobalSearchViewIds.appbar_layout)
        mToolBar = rootView.findViewById(GlobalSearchViewIds.toolbar)
        mTabView = rootView.findViewById(GlobalSearchViewIds.tab_layout)
        mViewPager = rootView.findViewById(GlobalSearchViewIds.viewPager)
        mViewPagerWrapper = rootView.findViewById(GlobalSearchViewIds.view_pager_wrapper)
        mCoordinatorLayout = rootView.findViewById(GlobalSearchViewIds.coordinator_layout)
        mLoadingLayout = rootView.findViewById(GlobalSearchViewIds.loading_layout)
    }

    /**
     * Reload the results for the current search text, or show the history when it is empty.
     */
    override fun clearSearch() {
        // Null text returns before the view model is told anything; empty text shows history and
        // then sends an empty query; non-empty text shows loading unless cached results already
        // match.
        val text = mSearchController.getSearchText()
        Logger.d("PickerSearchContainerFragment", "reloadData: start=$text")
        if (!text.isNullOrEmpty()) {
            showLoadingIfStale()
        } else {
            if (text == null) return
            val contentHeight =
                resources.getDimensionPixelOffset(DimenResources.toolbar_height)
            mHistoryController.show(
                requireActivity(), mCoordinatorLayout, contentHeight, this
            )
        }
        // This is the call that actually starts the query; readySearch only prepares the pages for
        // it.
        mSearchDataModel?.onQueryTextChange(text?.toString())
        Logger.i("PickerSearchContainerFragment", "notifySelectModel FROM reloadData")
    }

    /**
     * Remove the given filter items.
     *
     * @param invalidItems The filter items to remove.
     */
    override fun onFilteredListLoaded(invalidItems: List<FilterItem>) {
        Logger.d("PickerSearchContainerFragment", "onFileterItemRemoved: $invalidItems")
        // The view model drops filters that no longer apply to the loaded list.
        mSearchDataModel?.removeFilters(invalidItems)
    }

    fun n(show: Boolean) {
        //nothing
    }

    /**
     * Ordered category ids, one for each tab and page; the position in this list is the tab index
     * used everywhere else.
     */
    private var mCategoryTypes = ArrayList<Int>()

    /**
     * Builds the tab categories and picks the starting tab; the example types below are only an
     * illustration of the ordering.
     */
    fun initCategories() {
        val filterTypes = mFilterTypes
        // File types derived from the picker's MIME types; an empty result means no restriction.
        val finalFilterArray =
            FileTypeUtils.getFileTypesForMimeTypes(filterTypes)

        // No usable types: all seven categories are shown, with ALL_FILE first.
        if (finalFilterArray.isEmpty()) {
            mCategoryTypes = arrayListOf(
                ALL_FILE,
                TYPE_IMAGE,
                TYPE_VIDEO,
                TYPE_AUDIO,
                TYPE_DOC,
                TYPE_APK,
                TYPE_COMPRESS
            )
        } else {
            // ALL_FILE is always the first tab; the other categories follow in the order their
            // first matching type appears. For example, a video type and then an image type give
            // ALL_FILE, TYPE_VIDEO and TYPE_IMAGE.
            mCategoryTypes.add(ALL_FILE)
            finalFilterArray.forEach {
                val intValue = it.toInt()
                // Each contains check keeps a category from being added twice when several file
                // types belong to it.
                when {
                    FileTypeHelper.isImageType(intValue) &&
                            !mCategoryTypes.contains(TYPE_IMAGE) -> {
                        mCategoryTypes.add(TYPE_IMAGE)
                    }

                    FileTypeHelper.isVideoType(intValue) &&
                            !mCategoryTypes.contains(TYPE_VIDEO) -> {
                        mCategoryTypes.add(TYPE_VIDEO)
                    }

                    FileTypeHelper.isAudioType(intValue) &&
                            !mCategoryTypes.contains(TYPE_AUDIO) -> {
                        mCategoryTypes.add(TYPE_AUDIO)
                    }

                    FileTypeHelper.isDocType(intValue) &&
                            !mCategoryTypes.contains(TYPE_DOC) -> {
                        mCategoryTypes.add(TYPE_DOC)
                    }

                    FileTypeHelper.isAPKType(intValue) &&
                            !mCategoryTypes.contains(TYPE_APK) -> {
                        mCategoryTypes.add(TYPE_APK)
                    }

                    FileTypeHelper.isCompressType(intValue) &&
                            !mCategoryTypes.contains(TYPE_COMPRESS) -> {
                        mCategoryTypes.add(TYPE_COMPRESS)
                    }
                }
            }
        }

        // Selects the tab of the requested category; for example, TYPE_VIDEO in a list of
        // ALL_FILE, TYPE_IMAGE and TYPE_VIDEO gives tab 2. If the category is absent, mCurrentTab
        // keeps its previous value, which starts at 0.
        mCategoryTypes.forEachIndexed { position, categoryType ->
            if (mCategoryType == categoryType) {
                mCurrentTab = position
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        baseActivity = this.activity as BaseVMActivity
        if (baseActivity == null) return
        // Without arguments, the on-resume loading flag and the category keep their defaults.
        val intent = arguments ?: return
        mLoadDataOnResume = intent.getBoolean("loaddata", false)
        mCategoryType = intent.getInt("CATEGORY_TYPE", ALL_FILE)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger.i("PickerSearchContainerFragment", "onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
        // Only pages that currently exist get the new configuration.
        collectFragments().forEach { fragment -> fragment.onConfigurationChanged(newConfig) }
    }

    override fun onDestroy() {
        Logger.e("PickerSearchContainerFragment", "onDestroy")
        // Pending search and reload messages and the delayed keyboard post are dropped. With the
        // handler nulled, later posts made through it do nothing.
        mUIHandler?.removeCallbacksAndMessages(null)
        mUIHandler = null
        // Adapter pages are dropped along with the fragment.
        mFragments.clear()
        super.onDestroy()
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        return false
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Toolbar and navigation actions go to the visible page, and are reported as unhandled
        // when there is none.
        return getFragment()?.onNavigationItemSelected(item) ?: false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return getFragment()?.onMenuItemSelected(item) ?: super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        // Without privacy consent or storage permission, focus and the keyboard are cleared before
        // resuming.
        if (!PrivacyPolicyController.hasAgreedPrivacy()
            || !PermissionUtils.hasStoragePermissionNow()) {
            dismiss()
        }
        Logger.i("PickerSearchContainerFragment", "onResume")
        super.onResume()
    }

    override fun onResumeLoadData() {
        val value = mSearchController.getSearchText()
        // With no search text, history fills the content area and the keyboard opens after 500 ms;
        // with existing text nothing is reloaded here.
        if (value.isNullOrEmpty()) {
            val contentHeight =
                resources.getDimensionPixelOffset(DimenResources.toolbar_height)
            mHistoryController.show(requireActivity(), mCoordinatorLayout, contentHeight, this)
            //让键盘在搜索页出现
            mUIHandler?.postDelayed( {
                mSearchController.showSoftInput()
            }, 500)
        }
    }

    override fun onTabReselected(tab: c?) {
        //nothing
    }

    override fun onTabSelected(tab: c?) {
        tab ?: return
        // The current tab index now comes from the selected tab, so getFragment and the statistics
        // lookup follow the new tab.
        mCurrentTab = tab.d()
        Logger.d(
            "PickerSearchContainerFragment",
            "onTabSelected mTabIndex $mCurrentTab,selectedByClick ${tab.e()}"
        )
        mSearchDataModel?.apply {
            // Marks the next search to be skipped and stores the tab in saved state, where
            // restoreState reads it back.
            ignoreNextSearch = true
            mSavedState[KEY_SELECT_TAB] = mCurrentTab
        }
        if (tab.e()) {
            mViewPager?.setCurrentItem(mCurrentTab, false)
        }
        // The newly current page is told that a tab selection has just happened.
        getFragment()?.setAfterTabSelected(true)

        StatisticsUtils.reportSimpleEvent(
            MyApplication.getAppContext(),
            when (mCategoryTypes[mCurrentTab]) {
                TYPE_IMAGE -> {
                    "search_type_tab_picture_click"
                }
                TYPE_VIDEO -> {
                    "search_type_tab_video_click"
                }
                TYPE_AUDIO -> {
                    "search_type_tab_audio_click"
                }
                TYPE_DOC -> {
                    "search_type_tab_doc_click"
                }
                TYPE_APK -> {
                    "search_type_tab_apk_click"
                }
                TYPE_COMPRESS -> {
                    "search_type_tab_archives_click"
                }
                else -> {
                    "search_type_tab_all_click"
                }
            }
        )
    }

    override fun onTabUnselected(tab: c?) {
        // Only the first unselect clears focus and the keyboard; the flag is then cleared and
        // never set again in this class.
        if (shouldCancelSearch) {
            dismiss()
            shouldCancelSearch = false
        }
    }

    override fun onUIConfigChanged(tabsConfigList: Collection<FoldConfig>) {
        mSearchDataModel?.loadHistory()
    }

    override fun onFilterCleared() {
        dismiss()
        getFragment()?.showOrHidePanel()
    }

    override fun pressBack(): Boolean {
        // Null when there is no current page; only an explicit false from the page wipes the saved
        // state, and null is returned as false without clearing anything.
        val handled = getFragment()?.pressBack()
        if (handled == false) {
            try {
                // Removes keyword, tab and filter keys so a later restoreState starts empty.
                mSearchDataModel?.mSavedState?.apply {
                    remove<Any>(KEY_SEARCH_KEY)
                    remove<Any>(KEY_SELECT_TAB)
                    remove<Any>(
                        KEY_SELECTED_FILTERS
                    )
                }
                mSearchDataModel?.apply {
                    val lastMap = filterMap.value
                    // Empties the selected-filter map in place and clears the supported filters in
                    // FilterConditionManager.
                    lastMap?.clear()
                    FilterConditionManager.clearSupportFilter()
                }
            } catch (e: Throwable) {
                Logger.e(
                    "PickerSearchContainerFragment",
                    "pressBack: $e"
                )
            }
        }
        return handled ?: false
    }

    /**
     * Set from the loaddata argument; when true, initData runs onResumeLoadData once.
     */
    private var mLoadDataOnResume = false

    /**
     * Filter item listener.
     *
     * @param item The filter item.
     */
    override fun onFilterChanged(item: FilterItem) {
        Logger.d(
            "PickerSearchContainerFragment", "onFilterClick: ${item.desc}"
        )
        // Toggles the filter in the view model; its filterMap observer then pushes the new
        // selection to every page.
        mSearchDataModel?.toggleFilter(item)
    }

    override fun getRootView2(): View? {
        return mRootView
    }

    /**
     * Both controllers are created on first use and bound to this fragment's lifecycle.
     */
    private val mSearchController by lazy { SearchController(lifecycle) }
    private val mHistoryController by lazy { GlobalSearchHistoryController(lifecycle, true) }
    /**
     * Page fragments in the same order as mCategoryTypes; the adapter hands them out by position.
     */
    private var mFragments = arrayListOf<Fragment>()

    /**
     * Runs on the main looper, so both message types touch views and the view model on the UI
     * thread, after the code that sent them.
     */
    private var mUIHandler: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_READY_SEACH -> {
                    readySearch(msg.obj?.toString())
                }

                MSG_CLEAR_SEACH -> {
                    clearSearch()
                }
            }
        }
    }

    override fun startObserve() {
        // Scoped to the activity when one is attached, with saved-state support, so mSavedState
        // survives recreation.
        val model = ViewModelProvider(
            this.activity ?: this, SavedStateViewModelFactory(
                requireActivity().application, this.activity ?: this
            )
        ).get(GlobalSearchViewModel::class.java)
        // Puts the view model in picker mode and limits its search to the host's MIME types; the
        // cast assumes the activity is a PickerHost.
        model.pickerMode = true
        model.searchDirs = (baseActivity as PickerHost).getMimeTypes()
        val intent = requireActivity().intent
        model.setCategory(TAG_ID_PICKER_SEARCH, intent)

        //搜索经过过滤的结果
        model.searchResultLiveData.observe(this) { data: GlobalSearchViewModel.GlobalSearchResult? ->
            val list = data?.uriLoadResult?.resultList
            Logger.d(
                "PickerSearchContainerFragment",
                "mSearchDataModel observe: size=${list?.size}"
            )
            // Every existing page gets the new result and closes its filter panel, then the
            // loading view is hidden.
            collectFragments().forEach { fragment ->
                fragment.apply {
                    onSearchDataUpdate(data)
                    hideFilterPanel()
                }
            }
            hideLoadingView()
            // Only set current item if it's different from the current one
            if (mViewPager?.currentItem != mCurrentTab) {
                try {
                    mViewPager?.setCurrentItem(mCurrentTab, false)
                } catch (e: Exception) {
                    Logger.e(
                        "PickerSearchContainerFragment",
                        "ViewPager setCurrentItem failed in observe: tab=$mCurrentTab, ${e.message}"
                    )
                }
            }
        }

        //搜索过滤的条件
        model.filterMap.observe(this) { map: ArrayMap<Int, FilterItem>? ->
            map ?: return@observe
            Logger.d(
                "PickerSearchContainerFragment",
                "mFilterSelectedDataModel observer, selected size =" + map.size
            )
            collectFragments().forEach { fragment ->
                fragment.onSelectedFilterChange(map)
            }
        }

        // Assigned last, after both observers are registered.
        mSearchDataModel = model
    }

    override fun dismiss() {
        // Clears focus, closes the keyboard and marks focus as pending on the search controller,
        // in that order.
        mSearchController.clearSearchFocus()
        mSearchController.closeSoftInput()
        mSearchController.markFocusPending()
    }

    override fun shouldAttachPcConnect(): Boolean {
        return false
    }

    fun showLoadingIfStale() {
        val dataModel = mSearchDataModel ?: return
        // The result title is compared with the current search text: a match means the cached
        // result already belongs to this keyword, so loading stays hidden.
        val title = dataModel.searchResultLiveData.value?.title
        // Show loading only if we don't have cached results for current keyword
        if (title != mSearchController.getSearchText().toString()) {
            if (mLoadingController == null) {
                // Created on first need and kept for later calls.
                mLoadingController = LoadingController(requireActivity(), this)
            }
            mLoadingLayout?.let { mLoadingController?.showInGroup(it) }
        }
    }

    /*
    * dismiss the input panel and close the global search
    * */
    override fun onClose() {
        dismiss()
        // Leaves the page through the activity's normal back handling.
        baseActivity?.onBackPressed()
    }

    private fun collectFragments(): ArrayList<PickerGlobalSearchFragment> {
        val result = arrayListOf<PickerGlobalSearchFragment>()
        // Checks each category position and keeps only pages that are attached, so pages that have
        // not been created yet are skipped.
        mCategoryTypes.forEachIndexed { position, _ ->
            getFragmentAt(position)?.let {
                result.add(it)
            }
        }
        return result
    }

    private fun enterEditMode() {
        // Edit mode blocks swiping, tab clicks and the wrapper's input together; exitEditMode
        // reverses all three.
        mViewPager?.setUserInputEnabled(false)
        mTabView?.setEnabled(false)
        mViewPagerWrapper?.setEditMode(true)
    }

    private fun exitEditMode() {
        mViewPager?.setUserInputEnabled(true)
        mTabView?.setEnabled(true)
        mViewPagerWrapper?.setEditMode(false)
    }

    private fun initToolbar() {
        mToolBar?.apply {
            menu?.clear()
            mToolBar?.setIsTitleCenterStyle(false)
            title = ""
            inflateMenu(GlobalSearchMenus.global_search_menu)
            Logger.i("PickerSearchContainerFragment", "initToolbar INFLATE SERACH MENU")
        }

        // Do not set the tab by default, need to hide the tab
        mTabView?.visibility = View.GONE

        // Posted so the search view is attached and restoreState runs only after layout;
        // restoreState also needs mSearchDataModel, so it does nothing if observing has not
        // started by then.
        mRootView?.post {
            Logger.i("PickerSearchContainerFragment", "notifySelectModel FROM initToolbar")
            initSearchController()
            // show the search header by default
            setSearchVisible(false)
            restoreState()
        }
        mTabView?.let { tabLayout ->
            mViewPager?.let { viewPager2 ->
                COUITabLayoutMediator(
                    tabLayout,
                    viewPager2
                ) { tab, position ->
                    val stringRes = when (mCategoryTypes[position]) {
                        ALL_FILE -> FileManagerStringIds.total
                        TYPE_IMAGE -> FileManagerStringIds.string_photos
                        TYPE_VIDEO -> FileManagerStringIds.string_videos
                        TYPE_AUDIO -> FileManagerStringIds.string_audio
                        TYPE_DOC -> FileManagerStringIds.string_documents
                        TYPE_APK -> FileManagerStringIds.string_apk
                        TYPE_COMPRESS -> FileManagerStringIds.string_compress
                        else -> FileManagerStringIds.total
                    }
                    tab.l(getString(stringRes).trim())
                }.attach()
                mTabView?.setUpdateindicatorposition(true)
                mTabView?.H()
            }
        }
    }

    private fun hideLoadingView() {
        mLoadingController?.dismiss()
    }

    private fun initSearchController() {
        Logger.i("PickerSearchContainerFragment", "initSearchController")
        // Skipped when the layout has no toolbar.
        val tool = mToolBar ?: return
        mSearchController.apply {
            showSearchView(requireActivity(), tool, GlobalSearchViewIds.actionbar_search_view, this@GlobalSearchContainerFragment)
            // A non-empty keyword is written into the search view and prepared straight away,
            // without the handler.
            if (lastKeyword.isNotEmpty()) {
                setSearchText(lastKeyword, true)
                readySearch(lastKeyword)
            }
        }
    }

    private fun setupPages() {
        // Must run first, because the number of pages comes from the category list.
        initCategories()
        for (position in 0 until mCategoryTypes.size) {
            // After recreation, the fragment manager still holds the pages, so they are reused;
            // otherwise a new page is given its category through the CATEGORY_TYPE argument.
            val adpFragment = childFragmentManager.findFragmentByTag("f$position") ?: run {
                val fragment = PickerGlobalSearchFragment()
                val bundle = Bundle()
                bundle.putInt("CATEGORY_TYPE", mCategoryTypes[position])
                fragment.arguments = bundle
                fragment
            }
            when (adpFragment) {
                is PickerGlobalSearchFragment -> {
                    adpFragment.setTabListener(this)
                    mFragments.add(adpFragment)
                }
            }
        }

        mViewPager?.let { viewPager ->
            viewPager.offscreenPageLimit = mCategoryTypes.size
            viewPager.overScrollMode = View.OVER_SCROLL_NEVER
            viewPager.adapter = CategoryPagerAdapter(this, mCategoryTypes)
            // Use post to ensure ViewPager is properly attached before setting current item
            viewPager.post {
                try {
                    viewPager.setCurrentItem(mCurrentTab, false)
                    mTabView?.z(this)
                } catch (e: Exception) {
                    Logger.e(
                        "PickerSearchContainerFragment",
                        "ViewPager setCurrentItem failed in init: tab=$mCurrentTab, ${e.message}"
                    )
                }
            }
        }
    }

    private var shouldCancelSearch: Boolean = true

    inner class CategoryPagerAdapter(
        private val activity: GlobalSearchContainerFragment,
        private val categoryList: ArrayList<Int>
    ) : BaseRecyclerFragmentAdapter(activity) {
        /**
         * Returns the prebuilt page at that position instead of creating one, so mFragments must
         * be filled before the pager asks for pages.
         */
        override fun createFragment(position: Int): Fragment = mFragments[position]

        override fun getItemCount(): Int {
            // Counts the outer category list rather than the categoryList argument; both refer to
            // the same list when built in setupPages.
            return mCategoryTypes.size
        }

        /**
         * Stable ids equal to the position, which the f-plus-position tag lookup relies on.
         */
        override fun getItemId(position: Int) = position.toLong()
    }

    private fun restoreState() {
        val model = mSearchDataModel ?: return
        var query: String? = null
        var lastSelectTab: Int? = null
        try {
            // Entries of the wrong type throw on the cast; the error is logged, and whatever was
            // read before it is kept.
            query = model.mSavedState.get<Any>(KEY_SEARCH_KEY) as String?
            lastSelectTab = model.mSavedState.get<Any>(KEY_SELECT_TAB) as Int?
        } catch (e: Exception) {
            Logger.d("PickerSearchContainerFragment", "restoreState failed: ${e.message}")
        }

        // A saved keyword marks the view model as loading and is put back into the search view.
        if (query.isNullOrEmpty().not()) {
            model.markLoading()
            mSearchController.setSearchText(query!!, false)
        }
        // The saved tab index is applied without animation.
        lastSelectTab?.let { mViewPager?.setCurrentItem(it, false) }
        // With a saved keyword the keyboard is closed to show its results; without one the
        // keyboard opens for typing.
        if (query.isNullOrEmpty().not()) {
            dismiss()
        } else {
            mSearchController.showSoftInput()
        }
    }

    private fun readySearch(keyword: String?) {
        Logger.d("PickerSearchContainerFragment", "readySearch: start=$keyword")
        mSearchDataModel?.apply {
            // Loading is marked whenever the search view has any text, even empty text.
            if (mSearchController.getSearchText() != null) {
                markLoading()
            }
            val liveData = searchResultLiveData
            // The old result is cleared in place so that pages do not keep showing it.
            liveData.value?.clearResults()
        }

        // Every existing page is cleared for the new keyword and has its search state reset.
        collectFragments().onEach { fragment ->
            fragment.onSearchDataUpdate(null, keyword)
            fragment.resetSearchState()
        }

        //添加或移除Tab和listContainer
        mTabView?.visibility = if (mCategoryTypes.size > 1) View.VISIBLE else View.GONE
        // Tabs show only for a non-empty keyword with more than one category. For example, a
        // single ALL_FILE category with a keyword keeps the tabs gone but shows the pager.
        val visibility =
            if (keyword.isNullOrEmpty() || mCategoryTypes.size <= 1) View.GONE else View.VISIBLE
        val pagerVisibility = if (keyword.isNullOrEmpty()) View.GONE else View.VISIBLE
        mTabView?.visibility = visibility
        // The pager's visibility is set in a post, after the current layout pass.
        mViewPager?.let { viewPager -> viewPager.post { viewPager.visibility = pagerVisibility } }
        // A keyword removes the history view and shows loading unless the cache matches; an empty
        // keyword brings history back and hides loading.
        if (keyword.isNullOrEmpty().not()) {
            mHistoryController.removeFromParent()
            showLoadingIfStale()
        } else {
            requireActivity()?.let {
                val contentHeight =
                    resources.getDimensionPixelOffset(DimenResources.toolbar_height)
                mHistoryController.show(requireActivity(), mCoordinatorLayout, contentHeight, this)
                hideLoadingView()
            }
        }
    }

    companion object {
        /**
         * Message codes for the UI handler: prepare pages now, then reload later.
         */
        private const val MSG_READY_SEACH = 100
        private const val MSG_CLEAR_SEACH = 101
        /**
         * Id returned by getTagId and getSearchState and passed to the view model's setCategory.
         */
        private const val TAG_ID_PICKER_SEARCH = 1021
        /**
         * Keys in the view model's saved state, read by restoreState and removed by pressBack.
         */
        private const val KEY_SEARCH_KEY = "LAST_SEARCH_KEY"
        private const val KEY_SELECT_TAB = "LAST_SELECT_TAB"
        private const val KEY_SELECTED_FILTERS = "LAST_SELECT_FILTERS"

        // Category types of the search tabs
        private const val ALL_FILE = Int.MIN_VALUE
        /**
         * Category ids are compared only by equality, to choose tabs, labels and statistics
         * events.
         */
        private const val TYPE_IMAGE = 1
        private const val TYPE_AUDIO = 2
        private const val TYPE_DOC = 3
        private const val TYPE_VIDEO = 4
        private const val TYPE_APK = 16
        private const val TYPE_COMPRESS = 32
    }
}
