/*
 * Runs the file search screen. It turns query text into loader runs through LoaderCallbacks and a
 * lazily made LoaderController, and publishes each GlobalSearchResult on searchResultLiveData.
 * Filter choices are kept one per parent condition in filterMap and mirrored into the
 * SavedStateHandle. Search history lives in historyLiveData and is written through
 * SearchIndexBridge off the main thread. An optional deep search over Android data files is merged
 * into the current result, and the tip headers added for it are removed once it finishes.
 * setCategory must run before the first search, because the loader type is chosen from category
 * when the loader is first created.
 */
package com.oplus.filemanager.category.globalsearch.ui

import android.content.Intent
import android.util.ArrayMap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.base.BaseFileBean
import app.base.BaseViewModel
import app.base.ContentObservers
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderCallbacks as LoaderCallbackHelper
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.oplus.filemanager.category.globalsearch.bean.SearchHeaderBean
import com.oplus.filemanager.category.globalsearch.bean.SearchResultBean2
import com.oplus.filemanager.category.globalsearch.bean.SearchResultSubList
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterConditionManager
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterItem
import com.oplus.filemanager.category.globalsearch.ui.loader.DriveFileSearchLoader
import com.oplus.filemanager.category.globalsearch.ui.loader.GlobalSearchLoader
import com.oplus.filemanager.category.globalsearch.ui.loader.LocalMixLoader
import com.oplus.filemanager.category.globalsearch.ui.loader.MixSearchLoader
import com.oplus.filemanager.category.globalsearch.ui.loader.PickerSearchLoader
import com.oplus.filemanager.category.globalsearch.ui.loader.RecycleBinSearchLoader
import com.oplus.filemanager.category.globalsearch.ui.loader.RemoteFileSearchLoader
import com.oplus.filemanager.category.globalsearch.ui.loader.ThirdAppFileSearchLoader
import com.oplus.filemanager.dfm.DFMManager
import data.PathFileWrapper
import search.detail.SearchUtil
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.activity.ActivityCallbacks as AdapterRegistry
import filemanager.loader.UriLoadResult
import search.SearchIndexBridge
import app.sort.SortHelper

/**
 * mSavedState carries the last query word and the last toggled-on filters, so the screen can
 * restore them when the ViewModel is rebuilt.
 */
class GlobalSearchViewModel(val mSavedState: SavedStateHandle) : BaseViewModel() {

    companion object {
        private const val TAG = "GlobalSearchViewModel"

        /**
         * Written with the raw query word, which may be null, on every query change that is not
         * skipped.
         */
        private const val LAST_SEARCH_KEY = "LAST_SEARCH_KEY"
        /**
         * Read by checkDefaultSelectFilter to restore selections and rewritten by toggleFilter.
         */
        private const val LAST_SELECT_FILTERS = "LAST_SELECT_FILTERS"
    }

    /**
     * When set, a repeated query with the same word shortly after the last search is skipped once.
     */
    var ignoreNextSearch = false

    /**
     * The current search word.
     */
    private var searchWord: String = ""

    /**
     * Time of the last query change that was not skipped. onQueryTextChange compares it with the
     * current time to decide whether to drop a repeated word.
     */
    private var lastSearchTime: Long = 0

    /**
     * Stays Int.MIN_VALUE until setCategory runs. It picks the loader in createLoader, the default
     * filter and whether deep search is offered, and it is also passed to initLoader as the loader
     * id.
     */
    var category: Int = Int.MIN_VALUE
        private set

    /**
     * A null value means there is nothing to show. It is set to null when the category changes and
     * when the query becomes empty.
     */
    val searchResultLiveData = MutableLiveData<GlobalSearchResult?>()
    /**
     * Keyed by the id of a filter item's parent condition, so each condition holds at most one
     * selected item.
     */
    val filterMap = MutableLiveData<ArrayMap<Int, FilterItem>?>()
    val historyLiveData = MutableLiveData<MutableList<SearchHistoryModel>?>()

    fun getHistoryData(): MutableLiveData<MutableList<SearchHistoryModel>?> = historyLiveData

    /**
     * Holds this ViewModel only through a WeakReference, so the callback object alone does not
     * keep the ViewModel alive.
     */
    private val loaderCallback = LoaderCallbacks(this)

    private var _searchController: LoaderController? = null
    /**
     * Created on first use; onCleared destroys it only if it was ever created.
     */
    fun getSearchController(): LoaderController {
        if (_searchController == null) {
            _searchController = LoaderController()
        }
        return _searchController!!
    }

    /**
     * Marked volatile because deepSearch writes it from a Dispatchers.Default coroutine while
     * onSearchFinished reads it from another coroutine.
     */
    @Volatile
    var deepSearchResult: DeepSearchResult? = null

    var pickerMode = false
    var searchDirs: Array<out String>? = null

    /**
     * Clears the old result synchronously, so call it on the main thread. The default and restored
     * filters are then applied before the current-folder entry is inserted.
     */
    fun setCategory(category: Int, intent: Intent) {
        this.category = category
        searchResultLiveData.value = null
        checkDefaultSelectFilter(intent)
        applyCurrentDirFilter(intent)
    }

    /**
     * Only for categories 1006 and 1007: inserts a filter item with id 512, labelled as the
     * current folder and carrying the CurrentDir extra as its value, at the front of the items of
     * the second condition (index 1). If the condition list is null, nothing is added.
     */
    fun applyCurrentDirFilter(intent: Intent) {
        if (category == 1006 || category == 1007) {
            val conditions = FilterConditionManager.getConditionList(category)
            val condition = conditions?.get(1)
            condition?.let {
                val path = IntentExtrasUtil.getStringExtra(intent, "CurrentDir")
                val currentDirItem = FilterItem(
                    512,
                    condition,
                    MyApplication.appContext.getString(FileManagerStringIds.current_folder),
                    path
                )
                (it.items as MutableList<FilterItem>).add(0, currentDirItem)
            }
        }
    }

    /**
     * Builds the selection by starting from the current filterMap and adding the category's
     * default item. Restored items from saved state are put afterwards, so they win on the same
     * parent key. Example: a default under parent 3 and a restored item under parent 3 leave only
     * the restored one.
     */
    private fun checkDefaultSelectFilter(intent: Intent) {
        val filterMap = filterMap.value ?: ArrayMap()
        FileLogger.debugWithTag(TAG, "checkDefaultSelectFilter start $category")
        var item: FilterItem? = null
        when (category) {
            // Category 64 preselects the item whose description matches the localized download
            // label.
            64 -> {
                val string = MyApplication.appContext.getString(FileManagerStringIds.download)
                item = FilterConditionManager.findItemByDesc(Int.MIN_VALUE, string)
            }
            512 -> {
                val filterPackageName = IntentExtrasUtil.getStringExtra(intent, "P_PACKAGE")
                if (!filterPackageName.isNullOrEmpty()) {
                    FileLogger.debugWithTag(TAG, "checkDefaultSelectFilter: package=$filterPackageName")
                    // Removing the extra means a later call with the same Intent does not
                    // preselect this package again.
                    intent.removeExtra("P_PACKAGE")
                    item = FilterConditionManager.findItemByPackage(Int.MIN_VALUE, filterPackageName)
                }
            }
            // Category 2054 preselects the item named after the remote device. With no device name
            // nothing is preselected, and only an error is logged.
            2054 -> {
                val deviceName = DFMManager.remoteDeviceName
                if (!deviceName.isNullOrEmpty()) {
                    item = FilterConditionManager.findItemByDesc(Int.MIN_VALUE, deviceName)
                    FileLogger.debugWithTag(TAG, "checkDefaultSelectFilter dfmDeviceName $deviceName, item $item")
                } else {
                    FileLogger.errorWithTag(TAG,"checkDefaultSelectFilter dfm deviceName null, return")
                }
            }
        }
        if (item != null) {
            val parentConditionId = item.parent.id
            FileLogger.debugWithTag(TAG, "checkDefaultSelectFilter: Find the default filter[$item]," +
                " filterMap $filterMap, parentConditionId $parentConditionId")
            filterMap.put(item.parent.id, item)
        }
        val filterList = mSavedState.get<ArrayList<FilterItem>>(LAST_SELECT_FILTERS)
        filterList?.forEach {
            FileLogger.debugWithTag(TAG, "checkDefaultSelectFilter: Find the restore filter[$it]")
            filterMap.put(it.parent.id, it)
        }
        // Assigned with setValue, so this path must run on the main thread.
        this.filterMap.value = filterMap
    }

    /**
     * Reads the stored history on Dispatchers.Default and posts it, so observers see it on the
     * main thread.
     */
    fun loadHistory() {
        launchSafe {
            withContext(Dispatchers.Default) {
                val historyList = SearchIndexBridge.getSearchModels()
                getHistoryData().postValue(historyList)
            }
        }
    }

    /**
     * A blank word leaves history untouched and returns false. A word already present, matched by
     * key, is moved to the front. Otherwise an id is requested from SearchIndexBridge off the main
     * thread, and the new entry is added at index 0 on the main thread only when that id is zero
     * or more.
     */
    fun onQueryTextSubmit(word: String): Boolean {
        if (word.isBlank()) {
            return false
        }

        // If the word is already in the history, move it to the top
        val historyData = historyLiveData
        val historyList = historyData.value ?: mutableListOf<SearchHistoryModel>()

        val historyIndex = historyList.indexOfFirst { word == it.key }
        var isInsertRet = false
        if (historyIndex >= 0) {
            moveHistoryToTop(historyList[historyIndex])
            isInsertRet = false
        } else {
            // When historyLiveData was null, this publishes the newly made empty list. The
            // coroutine below then mutates the same instance that observers hold.
            historyData.postValue(historyList)

            launchSafe {
                withContext(Dispatchers.Default) {
                    SearchIndexBridge.toSearchId(word).let { id ->
                        withContext(Dispatchers.Main) {
                            if (id < 0) {
                                FileLogger.errorWithTag(TAG, "onQueryTextSubmit: add history fail")
                                isInsertRet = false
                            } else {
                                historyList.add(0, SearchHistoryModel(id, word, System.currentTimeMillis()))
                                historyData.postValue(historyList)
                                isInsertRet = true
                            }
                        }
                    }
                }
            }
        }
        return isInsertRet
    }

    /**
     * Removes the entries from the in-memory list first, which needs equals to match id, key and
     * time. It then deletes them from the store on Dispatchers.Default.
     */
    fun removeHistory(historyList: List<SearchHistoryModel>) {
        val currentHistory = historyLiveData.value
        currentHistory?.removeAll(historyList)
        historyLiveData.postValue(currentHistory)
        launchSafe {
            withContext(Dispatchers.Default) {
                SearchIndexBridge.removeModels(historyList)
            }

        }
    }

    /**
     * Empties the shared list in place and reposts it, so every holder of that list instance sees
     * it empty.
     */
    fun clearHistory() {
        val currentHistory = historyLiveData.value
        currentHistory?.clear()
        historyLiveData.postValue(currentHistory)
        launchSafe {
            withContext(Dispatchers.Default) {
                SearchIndexBridge.getIndexCount()
            }
        }
    }

    /**
     * The model is removed before its time is changed. SearchHistoryModel.equals compares time, so
     * removing it after the update would find no match and leave a duplicate.
     */
    private fun moveHistoryToTop(batchModel: SearchHistoryModel) {
        val historyList = historyLiveData.value ?: mutableListOf()
        historyList.remove(batchModel)
        batchModel.time = System.currentTimeMillis()
        historyList.add(0, batchModel)
        historyLiveData.postValue(historyList)
        launchSafe {
            withContext(Dispatchers.Default) {
                SearchIndexBridge.removeModel(batchModel)
            }
        }
    }

    /**
     * True from search or markLoading until a load finishes, is cancelled, or a deep search
     * completes.
     */
    fun isSearchLoading() = loaderCallback.loading

    fun markLoading() {
        loaderCallback.markLoading()
    }

    /**
     * Runs on Dispatchers.Default. Files are gathered through onFileFound, and onSearchComplete
     * stores them under the current searchWord, merges them into the shown result and strips the
     * deep-search tips. The callback then receives pathList.size on the main thread.
     */
    fun deepSearch(searchDoneFunction: (Int) -> Unit) {
        viewModelScope.launch(Dispatchers.Default) {
            FileLogger.debugWithTag(TAG, "deepSearch start")
            // Empties the list of the previous DeepSearchResult in place before a new list
            // replaces it in onSearchComplete.
            deepSearchResult?.deepSearchResultList?.clear()
            val files = mutableListOf<BaseFileBean>()
            AndroidDataHelper.searchAndroidDataFiles(searchWord, object : AndroidDataHelper.DeepSearchListener {
                override fun onFileFound(path: String) {
                    files.add(PathFileWrapper(path))
                }

                override fun onSearchComplete(pathList: List<String>) {
                    FileLogger.debugWithTag(TAG, "deepSearch done ${pathList.size}")
                    if (deepSearchResult == null) {
                        deepSearchResult = DeepSearchResult(searchWord, files)
                    } else {
                        deepSearchResult?.key = searchWord
                        deepSearchResult?.deepSearchResultList = files
                    }
                    // Merges into whatever result is shown at completion time; a null result is
                    // skipped inside mergeDeepSearchResultData.
                    mergeDeepSearchResultData(searchResultLiveData.value, files)
                    // remove search tips
                    searchResultLiveData.value?.subList?.let { sub ->
                        sub.allItems.removeIf {it is SearchHeaderBean}
                        sub.documentItems.removeIf {it is SearchHeaderBean}
                        sub.apkItems.removeIf {it is SearchHeaderBean}
                        sub.audioItems.removeIf {it is SearchHeaderBean}
                        sub.videoItems.removeIf {it is SearchHeaderBean}
                        sub.otherItems.removeIf {it is SearchHeaderBean}
                        sub.compressedItems.removeIf {it is SearchHeaderBean}
                    }
                    // Reposts the same object, so observers are told about the in-place changes
                    // above.
                    searchResultLiveData.postValue(searchResultLiveData.value)


                    // Clears the shared loading flag, as onSearchFinished does for normal loads.
                    loaderCallback.loading = false
                    viewModelScope.launch(Dispatchers.Main) {
                        searchDoneFunction(pathList.size)
                    }
                }

            })
        }
    }

    /**
     * Deep search is offered only when Android data access is allowed and the category is none of
     * 1001, 2054 and 1010000.
     */
    fun isDeepSearchAllowed(): Boolean {
        return AndroidDataHelper.isAndroidDataAccessAllowed() == true
            && category != 1001
            && category != 2054
            && category != 1010000
    }

    /**
     * Adds one SearchHeaderBean tip to allItems, and one to each non-empty type list, when all of
     * these hold: not picker mode, deep search allowed, no deep result yet for the current word,
     * and a non-empty itemList. deepSearch later removes these tips. Null data is only logged, so
     * the previous result stays on screen.
     */
    fun onSearchDataReturn(data: GlobalSearchResult?) {
        if (data != null) {
            if (!pickerMode && isDeepSearchAllowed() && deepSearchResult?.key != searchWord) {
                if (data.itemList.isNotEmpty()) {
                    FileLogger.debugWithTag(TAG, "add searchDeepTips")
                    data.subList.allItems.add(SearchHeaderBean())
                    data.subList.apply {
                        if (documentItems.isNotEmpty()) documentItems.add(SearchHeaderBean())
                        if (apkItems.isNotEmpty()) apkItems.add(SearchHeaderBean())
                        if (audioItems.isNotEmpty()) audioItems.add(SearchHeaderBean())
                        if (videoItems.isNotEmpty()) videoItems.add(SearchHeaderBean())
                        if (otherItems.isNotEmpty()) otherItems.add(SearchHeaderBean())
                        if (compressedItems.isNotEmpty()) compressedItems.add(SearchHeaderBean())
                    }
                }
            }
            searchResultLiveData.postValue(data)
        } else {
            FileLogger.warnWithTag(TAG,"onSearchDataReturn: data is null")
        }
    }

    /**
     * Drops every SearchResultBean2 from allItems only; the per-type lists are left as they are.
     * The same object is then reposted.
     */
    fun onThirdAppCardIgnore() {
        val result = searchResultLiveData.value
        if (result != null) {
            val rangeMap = result.subList.allItems
            FileLogger.infoWithTag(TAG,"onThirdAppCardIgnore rangeMap")
            rangeMap.removeIf {it is SearchResultBean2 }
            searchResultLiveData.postValue(result)
        }

    }

    /**
     * Selecting the item already chosen for its parent clears that parent; any other item replaces
     * it. The saved list is cleared each time and holds at most the item just turned on. Example:
     * parent 5 has item 7 selected; toggling 7 removes it and saves []; toggling 8 then sets 5→8
     * and saves [8]. A null item only empties the saved list.
     */
    fun toggleFilter(filterItem: FilterItem?) {
        val selectFilterMap = filterMap.value ?: ArrayMap()
        val filterList = mSavedState.get<ArrayList<FilterItem>>(LAST_SELECT_FILTERS) ?: ArrayList<FilterItem>()
        filterList.clear()
        if (filterItem != null) {
            filterItem.parent?.let { parent ->
                val key = parent.id
                val selected = selectFilterMap[key]
                if (selected != null && selected.id == filterItem.id) {
                    selectFilterMap.remove(key)
                } else {
                    selectFilterMap[key] = filterItem
                    filterList.add(filterItem)
                }
            }
        }
        mSavedState[LAST_SELECT_FILTERS] = filterList
        filterMap.postValue(selectFilterMap)
    }

    /**
     * Removes a parent's selection only when the selected item has the same id as the one passed;
     * other selections under that parent stay.
     */
    fun removeFilters(filterItems: List<FilterItem>) {
        val selectFilterMap = filterMap.value ?: ArrayMap()
        filterItems.forEach {
            val key = it.parent.id
            val value = selectFilterMap[key]
            if (value != null && value.id == it.id) {
                selectFilterMap.remove(key)
            }
        }
        filterMap.postValue(selectFilterMap)
    }

    /**
     * Drops the call when the word equals the last one, ignoreNextSearch is set, and fewer than
     * 2000 ms have passed. Example: last change at 10000 and now 11500 gives 1500 and is dropped;
     * at 12000 the difference is 2000 and the search runs. A negative difference, from the clock
     * going back, is never dropped.
     */
    fun onQueryTextChange(word: String?) {
        FileLogger.debugWithTag(TAG, "onQueryTextChange word $word")
        var ignoreSearch = false
        val timeNow = System.currentTimeMillis()
        FileLogger.debugWithTag(TAG, "onQueryTextChange word  lastSearchTime - timeNow" + (lastSearchTime - timeNow))
        if (searchWord == word && ignoreNextSearch) {
            val delTa: Long = timeNow - lastSearchTime
            if (delTa in 0..1999) {
                ignoreSearch = true
            }
        }
        // Reset on every call, so ignoreNextSearch suppresses at most one repeat.
        ignoreNextSearch = false
        if (ignoreSearch) {
            FileLogger.infoWithTag(TAG, "onQueryTextChange search return")
            return
        }
        searchWord = word ?: ""
        lastSearchTime = timeNow

        // An empty or null word clears the result and cancels any running load instead of
        // searching.
        if (word.isNullOrEmpty() ) {
            searchResultLiveData.value = null
            loaderCallback.cancelLoad()
        } else {
            OptimizeStatisticsUtil.reportSearchKeyword(word)
            loaderCallback.search(word)
        }

        mSavedState[LAST_SEARCH_KEY] = word
    }

    /**
     * clearSupportFilter is called on FilterConditionManager itself, not on this instance, after
     * the base class cleanup.
     */
    override fun onCleared() {
        FileLogger.infoWithTag(TAG,"onCleared")
        super.onCleared()
        FilterConditionManager.clearSupportFilter()
        _searchController?.destroyAll()
    }

    /**
     * The first search hands this object to the controller through initLoader. onCreateLoader
     * builds the loader and applies the stored word. Later searches reuse that loader with
     * setSearchKey and forceLoad.
     */
    class LoaderCallbacks(viewModel: GlobalSearchViewModel) : LoaderCallbackHelper {

        var loading = false

        var searchWord: String? = null
            private set

        private var loader: GlobalSearchLoader? = null

        private val viewModelRef = WeakReference(viewModel)

        private var searchStartTime: Long = 0

        /**
         * If the ViewModel is gone, a plain ContentObservers is returned and loader stays null, so
         * the next search goes through initLoader again.
         */
        override fun onCreateLoader(): ContentObservers {
           return viewModelRef.get()?.let { viewModel ->
                createLoader(viewModel.category).also {
                    this.loader = it
                    // search stores the word before calling initLoader, so the new loader starts
                    // with the query that caused it.
                    this.searchWord?.also {
                        loader?.setSearchKey(it)
                    }
                }
            } ?: ContentObservers(MyApplication.appContext)
        }

        /**
         * Category 1001 gets the recycle-bin loader and 1021 the picker loader with the
         * ViewModel's pickerMode and searchDirs. Every other category gets a MixSearchLoader over
         * four loaders, in the order local, remote, drive, third-app. The start time is reset here
         * as well.
         */
        private fun createLoader(category: Int): GlobalSearchLoader {
            FileLogger.debugWithTag(TAG, "getGlobalSearchLoader category:$category")
            searchStartTime = System.currentTimeMillis()
            return when (category) {
                1001 -> {
                    RecycleBinSearchLoader()
                }
                1021 -> {
                    val viewModel = viewModelRef.get()
                    PickerSearchLoader(viewModel?.pickerMode == true,
                        viewModel?.searchDirs
                    )
                }
                else -> {
                    MixSearchLoader(mutableListOf<GlobalSearchLoader>().apply {
                             add(LocalMixLoader())
                             add(RemoteFileSearchLoader())
                             add(DriveFileSearchLoader())
                             add(ThirdAppFileSearchLoader())
                    })
                }
            }
        }

        /**
         * data must be a GlobalSearchResult or null; any other type makes the cast throw.
         */
        override fun onLoadComplete(data: Any?) {
            onSearchFinished(data as GlobalSearchResult?)
        }

        /**
         * Records the word and start time before loading, so both onCreateLoader and
         * onSearchFinished can use them.
         */
        fun search(word: String) {
            loading = true
            searchWord = word
            searchStartTime = System.currentTimeMillis()
            if (loader == null) {
                viewModelRef.get()?.also {
                    it.getSearchController().initLoader(it.category, this)
                }
            } else {
                loader?.setSearchKey(word)
                loader?.forceLoad()
            }
        }

        fun cancelLoad() {
            loading = false
            loader?.cancelLoad()
        }

        fun markLoading() {
            loading = true
        }

        /**
         * Clears loading, then merges stored deep results only when their key equals the word this
         * load ran for. The merge runs on Dispatchers.Default, and the data is then passed to
         * onSearchDataReturn. The reported duration is finish minus start; for example, a start at
         * 1000 and a finish at 1350 report 350 ms.
         */
        fun onSearchFinished(data: GlobalSearchResult?) {
            val searchFinishTime = System.currentTimeMillis()
            FileLogger.debugWithTag(TAG, "SearchLoaderCallBack onLoadFinished size=" + data?.uriLoadResult?.resultList?.size)
            loading = false
            val viewModel = viewModelRef.get()
            viewModel?.launchSafe {
                viewModel.deepSearchResult?.also { deepSearchResult ->
                    if (deepSearchResult.key == searchWord) {
                        withContext(Dispatchers.Default) {
                            viewModel.mergeDeepSearchResultData(data, deepSearchResult.deepSearchResultList)
                        }
                    }
                }
                viewModel.onSearchDataReturn(data)
            }
            OptimizeStatisticsUtil.reportSearchSuccess(searchStartTime, searchFinishTime, searchFinishTime - searchStartTime)
        }

    }

    /**
     * No-op for null data. Each deep file is put into resultMap under its item hash code, and 0 is
     * used when that code is null. Files with equal keys overwrite one another, so the last one
     * wins. The files are then merged into itemList, and, if any exist, into subList at offset
     * result.size, or 0 when size is null.
     */
    fun mergeDeepSearchResultData(data: GlobalSearchResult?, deepSearchResultList: MutableList<BaseFileBean>) {
        data?.let { result ->
            val adapterRegistry = Injector.injectFactory<AdapterRegistry>()
            adapterRegistry?.updateList(deepSearchResultList)
            deepSearchResultList.forEach { file ->
                result.uriLoadResult.resultMap[SearchUtil.getItemHashCode(file, false) ?: 0] = file
            }
            result.mergeDeepSearchResult(deepSearchResultList)
            if (deepSearchResultList.isNotEmpty()) {
                val deepSearchTempData = SearchResultSubList()
                deepSearchTempData.allItems.addAll(0, deepSearchResultList)
                deepSearchTempData.parseSubItemList(deepSearchResultList)
                val subList = result.subList
                subList.mergeFrom(deepSearchTempData, false, result.size?: 0)
           }
        }
    }

    /**
     * equals and hashCode look only at uriLoadResult, so two results wrapping the same
     * uriLoadResult count as equal whatever their lists, title or size.
     */
    class GlobalSearchResult(val uriLoadResult: UriLoadResult) {
        var title: String? = null
        /**
         * Number of leading itemList entries that are local files. While it is null,
         * mergeDeepSearchResult returns without changing itemList.
         */
        var size: Int? = null
        var path: String? = null
        var subList = SearchResultSubList()
        /**
         * -1 means no position is set; clearResults restores it.
         */
        var position: Int = -1

        var itemList: MutableList<BaseFileBean> = mutableListOf<BaseFileBean>()


        /**
         * @deepSearchResultList 是搜索得到的 androidData 目录下全部文件
         */
        fun mergeDeepSearchResult(deepSearchResultList: MutableList<BaseFileBean>) {
            // The first size itemList are local files. They are merged with the deep results and
            // sorted folders first, each group by name, and the remaining itemList keep their order
            // after them. Example: size 2, itemList [a, b, x]; the local part is [a, b] and x stays
            // last. If itemList is shorter than size, neither slice is taken and itemList ends up
            // holding only the deep results.
            val localFileSize = size?: return
            FileLogger.debugWithTag(TAG, "mergeDeepSearchResult localFileSize=$size")

            // Split itemList at localFileSize: local file itemList and the remaining itemList
            var localFileItems: MutableList<BaseFileBean> = mutableListOf<BaseFileBean>()
            val tempList: MutableList<BaseFileBean> = mutableListOf<BaseFileBean>()
            if (itemList.size >= localFileSize) {
                // This is a view backed by itemList, so it must be read before itemList.clear() below.
                // The tail is copied into tempList for the same reason.
                localFileItems = itemList.subList(0, localFileSize)
                tempList.addAll(itemList.subList(localFileSize, itemList.size))
            }


            // new folders
            val newFolders: MutableList<BaseFileBean> = mutableListOf<BaseFileBean>()
            // new files
            val newFiles: MutableList<BaseFileBean> = mutableListOf<BaseFileBean>()

            // new list
            val newList: MutableList<BaseFileBean> = mutableListOf<BaseFileBean>()

            // Every folder goes to newFolders and every file to newFiles whatever its source, so
            // the merged part is grouped by type, not by origin.
            deepSearchResultList.forEach { baseFile ->
                if (baseFile.isFolder()) {
                    newFolders.add(baseFile)
                } else {
                    newFiles.add(baseFile)
                }
            }

            localFileItems.forEach { localFile ->
                if (localFile.isFolder()) {
                    newFolders.add(localFile)
                } else {
                    newFiles.add(localFile)
                }
            }

            SortHelper.sortByName(newFolders)
            SortHelper.sortByName(newFiles)
            newList.apply {
                addAll(newFolders)
                addAll(newFiles)
            }

            // merge itemList
            itemList.clear()
            this.itemList.addAll(newList)
            this.itemList.addAll(tempList)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GlobalSearchResult) return false

            if (uriLoadResult != other.uriLoadResult) return false

            return true
        }

        override fun hashCode(): Int {
            return uriLoadResult.hashCode()
        }

        override fun toString(): String {
            return "GlobalSearchResult(uriLoadResult=$uriLoadResult)"
        }

        /**
         * Clears the loaded results and resets title and position.
         */
        fun clearResults() {
            // Clear by casting to MutableList
            (uriLoadResult.resultList as? MutableList<BaseFileBean>)?.clear()
            // Only the loaded lists, title and position are reset; size, path, subList and
            // itemList keep their values.
            uriLoadResult.resultMap.clear()
            title = null
            position = -1
        }
    }

    /**
     * equals and hashCode include time, so changing time on an entry held in a list or set changes
     * which entries it matches.
     */
    class SearchHistoryModel(val id: Long, val key: String?, var time: Long?) {



        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SearchHistoryModel) return false

            if (id != other.id) return false
            if (key != other.key) return false
            if (time != other.time) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + (key?.hashCode() ?: 0)
            result = 31 * result + (time?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "SearchHistoryModel(mId=$id, mKey=$key, mTime=$time)"
        }

    }

    /**
     * getFiles and getFolders return the backing lists typed as read-only List, not copies.
     * getTotalCount is their combined size.
     */
    class ResultLists {
        private val fileList: MutableList<BaseFileBean> = mutableListOf()
        private val folderList: MutableList<BaseFileBean> = mutableListOf()

        fun getFileCount() = fileList.size
        fun getFolderCount() = folderList.size
        fun getFiles(): List<BaseFileBean> = fileList
        fun getFolders(): List<BaseFileBean> = folderList
        fun getTotalCount() = getFileCount() + getFolderCount()
    }

    /**
     * Equality compares key and the list by its elements. Both fields are var, and deepSearch
     * reassigns them in place, so hashCode changes over the object's life.
     */
    class DeepSearchResult(var key: String, var deepSearchResultList: MutableList<BaseFileBean>) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DeepSearchResult) return false

            if (key != other.key) return false
            if (deepSearchResultList != other.deepSearchResultList) return false

            return true
        }

        override fun hashCode(): Int {
            var result = key.hashCode()
            result = 31 * result + deepSearchResultList.hashCode()
            return result
        }

        override fun toString(): String {
            return "DeepSearchResult(key=$key, deepSearchResultList=$deepSearchResultList)"
        }

    }

    /**
     * Holds categorized search result lists.
     */
    class CategorizedResults {
        /**
         * Plain holder; every list starts empty and searchTime starts at 0.
         */
        var searchTime: Long = 0L
        // File category lists
        val beanList = ArrayList<BaseFileBean>()
        val sourceList = ArrayList<BaseFileBean>()
        val documentList = ArrayList<BaseFileBean>()
        val audioList = ArrayList<BaseFileBean>()
        val videoList = ArrayList<BaseFileBean>()
        val apkList = ArrayList<BaseFileBean>()
        val compressedList = ArrayList<BaseFileBean>()
        val otherList = ArrayList<BaseFileBean>()
        val extraList = ArrayList<BaseFileBean>()

        // Combined lists
        var pendingItems: List<BaseFileBean>? = null
        /**
         * The combined, extra and set fields start null, so readers must handle the unset case.
         */
        var pendingSet: Set<BaseFileBean>? = null
        var relatedItems: List<BaseFileBean>? = null
        var relatedSet: Set<BaseFileBean>? = null
        var deepItems: List<BaseFileBean>? = null

        // Extra item lists
        var tipItems: List<BaseFileBean>? = null
        var headerItems: List<BaseFileBean>? = null
        var recycleItems: List<BaseFileBean>? = null
    }
}
