/*
 * Runs a search-results screen for one category. It is started with a category and a search word,
 * which it reads from the intent; from these it picks the navigation bar type and builds the
 * toolbar search view once layout is done. Typed text reaches onItemSelected and goes to a
 * main-thread handler, which starts a search at once and sends the query to the view model after a
 * 400 ms debounce. The view model's result and filter LiveData feed the single
 * GlobalSearchMoreFragment, which also gets menu, navigation and back-press events. File
 * operations, path picking and labels go to lazily created controllers, and results reload after
 * each operation.
 */
package com.oplus.filemanager.category.globalsearch.ui.more

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MenuItem
import android.view.ViewGroup
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFileBean
import app.base.DriveFileWrapper
import app.loader.ActionResultListener
import app.loader.ActivityResultHandler
import app.loader.BackPressHandler
import app.loader.ScanModeSwitch
import app.navigation.NavigationGate
import app.navigation.NavigationItemController
import loader.LabelListener
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.panel.m_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.IdResources
import com.velvatra.common.MenuResources
import com.velvatra.common.MyApplication
import com.oplus.filemanager.R.plurals as PluralsResources
import com.velvatra.common.StringResources
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.controller.navigation.NavigationType
import com.velvatra.common.dragselection.DragDropSelectionViewModel
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.google.android.material.appbar.COUIDividerAppBarLayout
import com.oplus.encrypt.EncryptActivity
import com.oplus.filemanager.category.globalsearch.GlobalSearchLayouts
import com.oplus.filemanager.category.globalsearch.GlobalSearchMenus
import com.oplus.filemanager.category.globalsearch.GlobalSearchViewIds
import com.oplus.filemanager.category.globalsearch.controller.SearchActionListener
import com.oplus.filemanager.category.globalsearch.controller.SearchController
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterItem
import com.oplus.labelmanager.AddFileLabelController
import com.oplus.selectdir.SelectPathController

class GlobalSearchMoreActivity : EncryptActivity(), NavigationItemController, SearchActionListener,
    ScanModeSwitch, ActivityResultHandler, NavigationBarView.OnItemSelectedListener, LabelListener {

    companion object {
        private const val TAG = "GlobalSearchMoreActivity"
        private const val CATEGORY_TYPE = "CATEGORY_TYPE"
        private const val MSG_START_SEARCH = 100
        private const val MSG_RELOAD_DATA = 101

        /**
         * The two extras written here use the same keys that initView reads back, so a caller only
         * needs to pass the category and the word.
         */
        fun start(context: Context, categoryType: Int, searchWord: String) {
            FileLogger.debugWithTag(
                TAG, "start category:" + categoryType + " searchWord:" + searchWord
            )
            context.startActivity(Intent(
                context, GlobalSearchMoreActivity::class.java
            ).apply {
                putExtra(CATEGORY_TYPE, categoryType)
                putExtra("search_word", searchWord)
            })
        }
    }

    // ==================== UI 组件 ====================

    private var toolbar: COUIToolbar? = null
    private var appBarLayout: COUIDividerAppBarLayout? = null
    private var coordinatorLayout: ViewGroup? = null

    // ==================== Controller 延迟初始化 ====================

    /** 导航控制器 */
    private var navigationController: NavigationController? = null

    /**
     * 搜索相关的操作核心控制器
     */
    private val searchController: SearchController by lazy { SearchController(lifecycle) }

    /**
     * Public so other code can query or drive path picking. isPanelShowing reports its dialog
     * state along with the label dialog's.
     */
    val selectPathController: SelectPathController by lazy { SelectPathController(lifecycle) }

    private val addFileLabelController by lazy { AddFileLabelController(lifecycle) }

    /**
     * The drag-selection view model is created once here and shared by the controller and its
     * result listener, so both see the same selection. The controller is built on first use, for
     * example when onSelect runs while no fragment is attached.
     */
    private val fileOperateController: NormalFileOperateController by lazy {
        val dragDropSelectionViewModel = DragDropSelectionViewModel()
        NormalFileOperateController(
            lifecycle,
            1002,
            dragDropSelectionViewModel,
            9
        ).apply {
            setResultListener(FileOperatorListenerImpl(dragDropSelectionViewModel))
            setIsFromSearch(true)
        }
    }

    // 延迟触发搜索与重新加载
    private var handler: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_START_SEARCH -> startSearch(msg.obj?.toString())
                MSG_RELOAD_DATA -> reloadData()
            }
        }
    }

    // ==================== 列表 ====================

    private var fragment: GlobalSearchMoreFragment? = null

    // ==================== ViewModel ====================

    private var viewModel: GlobalSearchMoreViewModel? = null

    // ==================== 分类参数 ====================

    private var categoryType = 0
    private var searchWord: String = ""
    /**
     * Starts as true so that the first notifySelectModel(false, true) call counts as a change and
     * builds the search menu. If it started as false, that setup would be skipped.
     */
    private var lastSelectMode = true

    // ==================== 加载控制器 ====================

    private var loadingController: LoadingController? = null

    override val layoutId: Int get() {
        return GlobalSearchLayouts.activity_global_search_more
    }

    /**
     * 初始化导航控制器
     *
     * 根据分类类型选择对应的导航类型。
     */
    fun initNavigationController() {
        // Category 2055 maps to the default navigation type and 1010000 to the remote one. Every
        // other value, including the 0 used when the extra is missing, gets the drive navigation
        // type.
        navigationController = when (categoryType) {
            2055 -> {
                NavigationController(
                    lifecycle, NavigationType.DEFAULT, GlobalSearchViewIds.navigation_tool
                )
            }
            1010000 -> {
                NavigationController(
                    lifecycle, NavigationType.REMOTE_MAC, GlobalSearchViewIds.navigation_tool
                )
            }
            else -> {
                NavigationController(
                    lifecycle, NavigationType.FILE_DRIVE, GlobalSearchViewIds.navigation_tool
                )
            }
        }
    }

    override fun initView() {
        // The category and word must be read before initNavigationController runs, because that
        // method branches on categoryType.
        registerVmChangedReceiver(null)
        // 从 Intent 获取分类参数
        val intent = intent
        categoryType = IntentExtrasUtil.getIntExtra(intent, CATEGORY_TYPE, 0)
        searchWord = IntentExtrasUtil.getStringExtra(intent, "search_word") ?: ""
        FileLogger.debugWithTag(TAG, "initView category:$categoryType searchWord:$searchWord")
        // 初始化 UI 组件
        appBarLayout = findViewById(GlobalSearchViewIds.appbar_layout)
        toolbar = findViewById(GlobalSearchViewIds.toolbar)
        coordinatorLayout = findViewById(GlobalSearchViewIds.coordinator_layout)
        // 初始化导航控制器
        initNavigationController()
        // 初始化 Toolbar
        initToolbar()
    }

    /**
     * 初始化 Toolbar
     */
    private fun initToolbar() {
        toolbar?.let {
            it.menu.clear()
            it.title = ""
            it.setIsTitleCenterStyle(false)
            it.setOnMenuItemClickListener { item -> onOptionsItemSelected(item) }
        }
        coordinatorLayout?.let {
            // Sets only the top padding and keeps the other three sides as they were.
            val topMargin = m_2.l(this)
            it.setPadding(it.paddingLeft, topMargin, it.paddingRight, it.paddingBottom)
        }
        // Deferred until the app bar has been laid out. notifySelectModel builds the search view
        // and sets the intent word first, then restoreState may overwrite the text with a saved
        // query.
        appBarLayout?.post {
            notifySelectModel(false, true)
            restoreState()
        }
    }

    override fun startObserve() {
        // The saved-state factory lets the view model outlive recreation and hold the last query.
        // init receives categoryType, so initView must have read it first, or 0 is used.
        val vm: GlobalSearchMoreViewModel =
            ViewModelProvider(this, SavedStateViewModelFactory(application, this))[GlobalSearchMoreViewModel::class.java]
        vm.init(categoryType)
        // 搜索结果观察
        vm.getResultsLiveData().observe(this) { result ->
            val uriResult = result?.uriLoadResult
            val resultList = uriResult?.resultList
            FileLogger.debugWithTag(TAG, "startObserve -> mSearchDataModel: size=" + resultList?.size)
            val currentFragment = fragment
            // Results that arrive before the fragment exists are not pushed to it, but the loading
            // indicator is still hidden.
            if (currentFragment != null) {
                currentFragment.setSearchFilter(result)
                currentFragment.hideFilterPanel()
            }
            // 隐藏加载
            hideLoading()
        }
        // 筛选器列表观察
        vm.getFiltersLiveData().observe(this) { filters ->
            FileLogger.debugWithTag(TAG, "startObserve -> mFilterSelectedDataModel, selected size =" + filters.size)
            val currentFragment = fragment
            currentFragment?.applySelectedFilters(filters)
        }
        viewModel = vm
    }

    override fun initData() {
        // After recreation the fragment manager may already hold the fragment under this tag.
        // Reusing it keeps its state, and a new instance is made only when none is found.
        var fragmentInstance = supportFragmentManager.findFragmentByTag("SearchMoreFragment") as? GlobalSearchMoreFragment

        if (fragmentInstance == null) {
            fragmentInstance = GlobalSearchMoreFragment.newInstance(categoryType, searchWord)
        }
        fragment = fragmentInstance

        supportFragmentManager
            .beginTransaction()
            .replace(GlobalSearchViewIds.fragment_container, fragmentInstance, "SearchMoreFragment")
            .commit()
    }

    override fun isPanelShowing(): Boolean {
        // Counts as showing if either the path-picker dialog or the label dialog is open.
        return selectPathController.isDialogShowing() || addFileLabelController.isDialogShowing(supportFragmentManager)
    }

    fun onSelectModeChanged(isSelectMode: Boolean) {
    }

    override fun onSelect(operateId: Int, files: List<String>?) {
        // Focus, keyboard and popup are cleared before the chosen paths are handled. Without a
        // fragment, the operation controller takes the result instead.
        resetSearch()
        if (fragment == null) {
            fileOperateController.onSelectPathReturn(this, operateId, files)
        } else {
            fragment?.fromSelectPathResult(operateId, files)
        }
    }

    /**
     * The search starts at once for every call. Pending reloads are removed before a new one is
     * queued, so typing "a", "ab", "abc" within 400 ms reloads only once, 400 ms after "abc".
     */
    override fun onItemSelected(text: String) {
        handler?.let {
            it.sendMessage(it.obtainMessage(MSG_START_SEARCH, text))
            it.removeMessages(MSG_RELOAD_DATA)
            it.sendEmptyMessageDelayed(MSG_RELOAD_DATA, 400)
        }
    }

    fun showPathPicker(basePath: String?) {
        selectPathController.openSelectPath(
            supportFragmentManager, basePath
        )
    }

    fun reloadData() {
        FileLogger.warnWithTag(TAG, "reloadData $searchWord")
        // A null text aborts. Empty text skips the loading indicator but still sends "" to the
        // view model. Any other text shows loading first.
        val searchText: CharSequence? = searchController.getSearchText()
        FileLogger.debugWithTag(TAG, "reloadData: start=" + searchText)
        if (!searchText.isNullOrEmpty()) {
            showLoading()
        } else if (searchText == null) {
            return
        }
        viewModel?.onQueryTextChange(searchText.toString())
        notifySelectModel(false)
    }

    /**
     * Entering select mode only hides the search header. Leaving it shows the header again only
     * when the previous state was select mode, and with isInit it first rebuilds the menu,
     * attaches the search view, fills in searchWord and starts the search.
     */
    fun notifySelectModel(isSelectMode: Boolean, isInit: Boolean = false) {
        FileLogger.debugWithTag(TAG, "notifySelectModel select:$isSelectMode last:$lastSelectMode init:$isInit")
        if (isSelectMode) {
            searchController.setHeaderVisible(false)
        } else if (lastSelectMode != isSelectMode) {
            toolbar?.let {
                val controller = searchController
                if (isInit) {
                    it.menu.clear()
                    it.inflateMenu(GlobalSearchMenus.global_search_menu)
                    controller.showSearchView(this, it, GlobalSearchViewIds.actionbar_search_view, this, true, false)
                    controller.setSearchText(searchWord, true)
                    startSearch(searchWord)
                }
                controller.setHeaderVisible(true)
            }
        }
        // Saved after every call, so repeated calls with false, once the first has run, do
        // nothing.
        lastSelectMode = isSelectMode
    }

    override fun onRefresh() {
        reloadData()
    }

    /** The search page has no scan-mode item, so there is no icon to refresh. */
    override fun refreshScanModeItemIcon(withAnimation: Boolean) {
    }

    override fun setPendingFlag(flag: Boolean) {
    }

    override fun updateMode() {
        fragment?.getCurrentViewModel()?.updateNavigation(this)
    }

    /**
     * Clears focus, keyboard and popup before the screen closes.
     */
    override fun onClose() {
        resetSearch()
        finish()
    }

    fun applyFilter(filterItem: FilterItem) {
        viewModel?.selectFilter(filterItem)
    }

    /**
     * Undoes what onSelectionChanged adds: it removes the edit-mode cancel and select-all items,
     * shows the search item again and clears the title.
     */
    override fun onSelectModeChanged(
        actionMode: Boolean, isChanged: Boolean
    ) {
        toolbar?.let {
            it.menu.removeItem(IdResources.action_select_cancel)
            it.menu.removeItem(IdResources.action_select_all)
            it.setIsTitleCenterStyle(false)
            it.menu.findItem(GlobalSearchViewIds.actionbar_search_view)?.isVisible = true
            it.title = ""
        }
    }

    override fun onRefreshDataAfterFileOperation(operateId: Int, operationFiles: List<Any>) {
        super.onRefreshDataAfterFileOperation(operateId, operationFiles)
        FileLogger.infoWithTag(TAG, "onRefreshDataAfterFileOperation ")
        val model = viewModel ?: return

        // 操作类型 1 时从结果列表中移除对应文件
        if (operateId == 1) {
            val observeHierarchy = model.getResultsLiveData().value
            operationFiles.forEach {
                val removeResult = observeHierarchy?.subList?.allItems?.removeIf { f -> f == it }
                FileLogger.infoWithTag(TAG, "onRefreshDataAfterFileOperation removeResult $removeResult, deleteItem $it")
            }
        }

        // If any affected file is a DriveFileWrapper for which isKingssoft is true, the method
        // returns early and the reload is skipped. Otherwise the results reload from the current
        // search text.
        val containCalviro = operationFiles.find {
            it is DriveFileWrapper
                    && it.isKingssoft()
        } != null
        if (containCalviro) {
            FileLogger.infoWithTag(
                TAG, "onRefreshDataAfterFileOperation " + "delete file contain calviro, not reload again"
            )
            return
        }
        reloadData()
    }

    override fun setNavigationBinder(actionActivityResultListener: ActionResultListener) {
    }

    override fun showLabelDialog(fileList: ArrayList<BaseFileBean>) {
        addFileLabelController.showDialog(supportFragmentManager, fileList)
    }

    override fun showSelectPathDialog(operateType: Int) {
        // Does nothing until startObserve has set the view model.
        if (viewModel == null) return
        // 使用 SelectPathController 处理
        selectPathController.showSelectPathFragment(
            supportFragmentManager, operateType
        )
    }

    override fun showSelectPathDialog(operateType: Int, targetPath: String?) {
        if (viewModel == null) return
        selectPathController.showSelectPathFragment(
            supportFragmentManager, operateType, targetPath
        )
    }

    override fun onPathSelected(selectPath: Int, fragmentTag: String?) {
    }

    /**
     * 选择操作
     */
    override fun onSelectionChanged(
        isInitStateChanged: Boolean, totalRealFile: Int, selectedFileSize: Int, selectItems: ArrayList<BaseFileBean>
    ) {
        toolbar?.let {
            var isSelectAll = true
            // The search item is hidden and the edit menu is added only on the first change into
            // selection; later calls just update the title.
            if (isInitStateChanged) {
                it.menu.findItem(GlobalSearchViewIds.actionbar_search_view)?.isVisible = false
                it.setIsTitleCenterStyle(true)
                it.inflateMenu(MenuResources.menu_edit_mode)
            }
            // Counts are compared directly. 5 of 5 gives true and 3 of 5 gives false, and 0 of 0
            // also gives true.
            isSelectAll = totalRealFile == selectedFileSize
            FileLogger.infoWithTag(
                TAG, "initToolbarSelectedMode realFileSize $totalRealFile, selectedFileSize $selectedFileSize, isSelectAll $isSelectAll"
            )
            ToolbarMenuUtils.updateSelectionTitle(
                it, selectedFileSize, isSelectAll
            )
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    override fun backToTop() {
        super.backToTop()
        // The list is scrolled only while the fragment is resumed.
        fragment?.let {
            if (it.isResumed) {
                it.getRecyclerView()?.resetScrollPosition()
            }
        }
    }

    override fun onLabelsSaved() {
        FileLogger.infoWithTag(TAG, "onUpdatedLabel $fragment")
        // After labels are saved, the fragment is asked to load its data again.
        fragment?.onResumeLoadData()
    }

    fun onShowLoading(show: Boolean) {
    }

    fun onRefreshFinished() {
    }

    override fun refresh() {
        // refresh removes the navigation bar. reset shows it again and reapplies the bottom
        // padding.
        navigationController?.detachNavigation(this)
    }

    override fun reset() {
        navigationController?.showNavigation(this, 0)
        onPaddingUpdated()
    }

    override fun onPaddingUpdated() {
        navigationController?.adjustBottomPadding(navPaddingBottom)
    }

    override fun onPathChanged(text: String) {
        // Path changes are ignored while the view model reports a search in progress, so a running
        // load is not restarted.
        if (viewModel?.isLoading() == true) return
        onItemSelected(text)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Menu and navigation clicks go to the fragment. Without a fragment, navigation clicks
        // return false and menu clicks fall back to the default handling.
        return fragment?.onNavigationItemSelected(item) ?: false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return fragment?.onMenuItemSelected(item) ?: super.onOptionsItemSelected(item)
    }

    override fun setNavigateItemAble(
        isFavoriteAble: Boolean, isVideoEditAble: Boolean, isPickerPage: Boolean
    ) {
        navigationController?.setNavigateItemAble(
            isFavoriteAble, isVideoEditAble, isPickerPage
        )
    }

    fun setMenuEnable(iMenuEnable: NavigationGate) {
        navigationController?.applyMenuEnable(iMenuEnable)
    }

    // ==================== 内部方法 ====================

    /**
     * 显示加载
     */
    private fun showLoading(force: Boolean = false) {
        val curViewModel = viewModel ?: return
        val curSearchResult = curViewModel.getResultsLiveData().value
        // Loading is shown when there is no result yet, when force is set, or when the cached
        // result's title differs from the current text. For example, title "cat" against text
        // "cats" shows it. The controller is created on first need and then reused.
        if (curSearchResult == null || force || curSearchResult.title != searchController.getSearchText().toString()) {
            if (loadingController == null) {
                loadingController = LoadingController(this, this)
            }
            loadingController?.show()
        }
    }

    /**
     * 隐藏加载控制器
     */
    private fun hideLoading() {
        loadingController?.dismiss(true)
    }

    /**
     * Asks the view model for more results and clears the cached result, then resets the
     * fragment's filter to the new text and refreshes its navigator.
     */
    private fun startSearch(text: String?) {
        FileLogger.debugWithTag(TAG, "readySearch: text=$text")
        viewModel?.let {
            searchController.getSearchText()
            it.loadMore()
            it.getResultsLiveData().value?.clearResults()
        }
        fragment?.let {
            it.setSearchFilter(null, text)
            it.refreshNavigator()
        }
    }

    /**
     * 恢复上次的搜索关键字
     */
    private fun restoreState() {
        val model = viewModel ?: return
        // The saved value is read as a String. An UnsupportedOperationException is logged and
        // treated as no saved query.
        val lastSearch: CharSequence? = try {
            model.getSavedState().get<Any>("LAST_SEARCH_KEY") as String?
        } catch (e: UnsupportedOperationException) {
            FileLogger.debugWithTag(TAG, "restoreState failed: " + e.message)
            null
        }
        // The restored text is set with false as the second argument, while notifySelectModel
        // passes true when it sets the intent word.
        if (!lastSearch.isNullOrEmpty()) {
            model.loadMore()
            searchController.setSearchText(lastSearch, false)
        }
    }

    fun startDeepSearch() {
        // Fast repeat taps are dropped. Otherwise the filter is cleared, loading is forced even if
        // a result exists, and the callback count picks the message: 0 gives the no-file toast,
        // and any other count, such as 3, fills the plural string with that number.
        if (FileManagerUtils.isClickTooFast()) {
            return
        }
        viewModel?.loadMore()
        fragment?.let {
            it.setSearchFilter(null, null)
            it.refreshNavigator()
        }
        showLoading(true)
        viewModel?.deepSearch { count ->
            if (count == 0) {
                ToastUtils.showShortToastText(
                    MyApplication.getAppContext().resources.getString(StringResources.deep_search_done_no_file_toast)
                )
            } else {
                ToastUtils.showShortToastText(
                    MyApplication.getAppContext().resources.getQuantityString(PluralsResources.deep_search_done_toast, count, count)
                )
            }
        }
    }

    fun getViewModel(): GlobalSearchMoreViewModel? {
        return viewModel
    }

    fun isSearchLoading(): Boolean? {
        return viewModel?.isLoading()
    }

    fun isDeepSearchState(): Boolean? {
        return viewModel?.isDeepSearch()
    }

    /**
     * Used before leaving the screen, handling a picked path, or resuming without access, so the
     * keyboard and popup never stay open.
     */
    fun resetSearch() {
        searchController.let {
            it.clearSearchFocus()
            it.closeSoftInput()
            it.dismissPopup()
        }
    }

    override fun onDestroy() {
        // Pending search and reload messages are dropped before teardown.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
        releaseResources()
    }

    fun updateItemList(itemList: List<FilterItem>) {
        viewModel?.removeFilters(itemList)
    }

    override fun onResume() {
        // Access requires both the privacy agreement and storage permission. If either is missing,
        // the search input is reset before resuming.
        val isAgreePermissionAccess = PrivacyPolicyController.Companion.isAgreed() && PermissionUtils.hasStoragePermissionNow()
        if (!isAgreePermissionAccess) {
            resetSearch()
        }
        super.onResume()
    }

    override fun onBackPressed() {
        // The fragment gets first chance at the back press. Only when it does not report it as
        // handled does the default back behavior run.
        val callBack = fragment as? BackPressHandler
        if (callBack?.pressBack() == true) return
        super.onBackPressed()
    }
}
