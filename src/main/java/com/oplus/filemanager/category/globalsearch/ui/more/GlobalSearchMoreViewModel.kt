/*
 * Runs the "more results" page of global search. Each keyword goes to a SearchLoaderCallback,
 * which creates one loader for the view model's searchType through a LoaderController and reuses
 * it for later keywords. Each finished page is merged with earlier pages that share its title and
 * then posted to resultsLiveData. A separate deep search collects Android data files through
 * AndroidDataHelper and stores them in searchCache under their keyword; they are merged into the
 * shown results only while that keyword is still the saved one. The last keyword and the selected
 * filters live in SavedStateHandle, so init can restore the filters, which are held per parent id
 * in filtersLiveData.
 */
package com.oplus.filemanager.category.globalsearch.ui.more

import app.activity.ActivityCallbacks
import android.util.ArrayMap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.base.BaseFileBean
import app.base.BaseViewModel
import app.base.ContentObservers
import app.base.DriveFileWrapper
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderCallbacks
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.oplus.filemanager.category.globalsearch.bean.CategoryFileWrapper
import com.oplus.filemanager.category.globalsearch.bean.SearchHeaderBean
import com.oplus.filemanager.category.globalsearch.bean.SearchResultSubList
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterConditionManager
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterItem
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchViewModel.DeepSearchResult
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchViewModel.GlobalSearchResult
import com.oplus.filemanager.category.globalsearch.ui.loader.DriveFileSearchLoader
import com.oplus.filemanager.category.globalsearch.ui.loader.GlobalSearchLoader
import com.oplus.filemanager.category.globalsearch.ui.loader.LocalMixLoader
import com.oplus.filemanager.category.globalsearch.ui.loader.NormalFileSearchLoader
import com.oplus.filemanager.category.globalsearch.ui.loader.RemoteFileSearchLoader
import com.oplus.filemanager.category.globalsearch.ui.loader.ThirdAppFileSearchLoader
import data.PathFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import search.detail.SearchUtil
import app.sort.SizeSortComparator
import java.lang.ref.WeakReference
import java.util.Collections

class GlobalSearchMoreViewModel(private val mSavedState: SavedStateHandle) : BaseViewModel() {

    companion object {
        private const val TAG = "GlobalSearchMoreViewModel"
        private const val SAVE_LAST_SEARCH_KEY = "LAST_SEARCH_KEY"
        private const val SAVE_LAST_SELECT_FILTERS = "LAST_SELECT_FILTERS"
    }

    /**
     * createLoader maps 2055 to the local mix loader; init overwrites this before the first load,
     * and the loader then keeps whatever type was set when it was created.
     */
    private var searchType = 2055
    @Volatile
    private var searchCache: DeepSearchResult? = null
    /**
     * Keyed by parent filter id, so each filter group holds at most one selected item.
     */
    private val filtersLiveData = MutableLiveData<ArrayMap<Int, FilterItem>>()
    private val resultsLiveData = MutableLiveData<GlobalSearchResult>()
    private val loaderCallback = SearchLoaderCallback(this)

    /**
     * Clears old results before restoring the saved filters, so a re-initialised page starts empty
     * but keeps its last filter choice.
     */
    fun init(type: Int) {
        FileLogger.d(TAG, "init $type")
        searchType = type
        resultsLiveData.value = null
        checkDefaultSelectFilter()
    }

    fun getSavedState(): SavedStateHandle {
        return mSavedState
    }

    fun setSearchCache(data: DeepSearchResult?) {
        searchCache = data
    }

    fun getSearchCache(): DeepSearchResult? {
        return searchCache
    }

    fun getFiltersLiveData(): MutableLiveData<ArrayMap<Int, FilterItem>> {
        return filtersLiveData
    }

    fun getResultsLiveData(): MutableLiveData<GlobalSearchResult> {
        return resultsLiveData
    }

    /**
     * The flag is set by loadData and markLoading. It is cleared when a page finishes, on cancel,
     * and when deep search completes.
     */
    fun isLoading(): Boolean {
        return loaderCallback.isLoading()
    }

    /** True when the results already hold the deep search's files for the current keyword. */
    fun isDeepSearch(): Boolean {
        return searchCache != null && searchCache?.key == mSavedState.get<String>(SAVE_LAST_SEARCH_KEY)
    }

    /**
     * Besides answering, this asks the loader for the next page when more data is expected;
     * hasMore turns false once a finished page has no items in allItems.
     */
    fun canLoadMore(): Boolean {
        return loaderCallback.loadMore()
    }

    /**
     * Only sets the loading flag; the page request itself is issued by canLoadMore.
     */
    fun loadMore() {
        loaderCallback.markLoading()
    }

    /**
     * Null or empty text clears results and cancels the running load; otherwise the keyword is
     * reported and loaded. The text is saved in both cases, and the deep-search key checks compare
     * against this saved value.
     */
    fun onQueryTextChange(newText: String?) {
        FileLogger.d(TAG, "onQueryTextChange $newText")
        if (newText.isNullOrEmpty()) {
            resultsLiveData.value = null
            loaderCallback.cancelLoad()
        } else {
            OptimizeStatisticsUtil.reportSearchKeyword(newText)
            loaderCallback.loadData(newText)
        }
        mSavedState.set(SAVE_LAST_SEARCH_KEY, newText)
    }

    /**
     * Restores filters saved by selectFilter into the current map, keyed by each item's parent id;
     * with nothing saved, the map is set back unchanged, or empty.
     */
    private fun checkDefaultSelectFilter() {
        val temp = filtersLiveData.value ?: ArrayMap()
        val list = mSavedState.get<ArrayList<FilterItem>>(SAVE_LAST_SELECT_FILTERS)
        list?.forEach { filterItem ->
            FileLogger.d(TAG, "checkDefaultSelectFilter: Find the restore filter[$filterItem]")
            temp[filterItem.parent.id] = filterItem
        }
        filtersLiveData.value = temp
    }

    /**
     * Appends the page to the shown results, then may rebuild the SearchHeaderBean markers before
     * posting. A null merge result is only logged.
     */
    fun onSearchDataReturn(data: GlobalSearchResult?) {
        val old = resultsLiveData.value
        val newData = appendData(old, data)
        if (newData != null) {
            // isAndroidDataAccessAllowed is compared with true, so a null answer skips this step.
            // Example: with cache key "abc" and saved key "abc", no header is added because
            // deep-search files are already merged.
            if (AndroidDataHelper.isAndroidDataAccessAllowed() == true && (searchCache == null || searchCache?.key != mSavedState.get<String>(
                    SAVE_LAST_SEARCH_KEY
                ))
            ) {
                if (newData.itemList.isEmpty()) {
                    //Do nothing
                } else {
                    // Old markers are removed from all seven lists first, so repeated pages never
                    // stack headers. One is then appended to allItems in every case, and to each
                    // category list only when that list has items.
                    newData.subList.allItems.removeIf { it is SearchHeaderBean }
                    newData.subList.documentItems.removeIf { it is SearchHeaderBean }
                    newData.subList.apkItems.removeIf { it is SearchHeaderBean }
                    newData.subList.audioItems.removeIf { it is SearchHeaderBean }
                    newData.subList.videoItems.removeIf { it is SearchHeaderBean }
                    newData.subList.otherItems.removeIf { it is SearchHeaderBean }
                    newData.subList.compressedItems.removeIf { it is SearchHeaderBean }
                    newData.subList.allItems.add(SearchHeaderBean())
                    if (!newData.subList.documentItems.isNullOrEmpty()) {
                        newData.subList.documentItems.add(SearchHeaderBean())
                    }
                    if (!newData.subList.apkItems.isNullOrEmpty()) {
                        newData.subList.apkItems.add(SearchHeaderBean())
                    }
                    if (!newData.subList.audioItems.isNullOrEmpty()) {
                        newData.subList.audioItems.add(SearchHeaderBean())
                    }
                    if (!newData.subList.videoItems.isNullOrEmpty()) {
                        newData.subList.videoItems.add(SearchHeaderBean())
                    }
                    if (!newData.subList.otherItems.isNullOrEmpty()) {
                        newData.subList.otherItems.add(SearchHeaderBean())
                    }
                    if (!newData.subList.compressedItems.isNullOrEmpty()) {
                        newData.subList.compressedItems.add(SearchHeaderBean())
                    }
                }
            }
            // postValue is used here, so this may run off the main thread. appendData may already
            // have changed the old object in place.
            resultsLiveData.postValue(newData)
        } else {
            FileLogger.w(TAG, "onSearchDataReturn: data is null")
        }
    }

    /**
     * Single choice within each group. Choosing the item already stored for its parent removes it,
     * and any other item replaces the parent's entry. The saved list is cleared first and ends
     * holding at most the newly chosen item. A null filter only clears the saved list and re-posts
     * the map.
     */
    fun selectFilter(filter: FilterItem?) {
        val temp = filtersLiveData.value ?: ArrayMap()
        val list = mSavedState.get<ArrayList<FilterItem>>(SAVE_LAST_SELECT_FILTERS) ?: ArrayList()
        list.clear()
        //单选
        filter?.let { item ->
            item.parent?.let {
                val oldFilterId = it.id
                val oldFilter = temp[oldFilterId]
                if (oldFilter?.id == item.id) {
                    temp.remove(oldFilterId)
                } else {
                    temp[oldFilterId] = item
                    list.add(item)
                }
            }
        }
        mSavedState.set(SAVE_LAST_SELECT_FILTERS, list)
        filtersLiveData.postValue(temp)
    }

    /**
     * Removes a group's entry only if its stored item has the same id as the given one; the list
     * in SavedStateHandle is left as it is.
     */
    fun removeFilters(filterItems: List<FilterItem>) {
        val temp = filtersLiveData.value ?: ArrayMap()
        filterItems.forEach { filterItem ->
            val id = filterItem.parent.id
            val item = temp[id]
            if (item != null && item.id == filterItem.id) {
                temp.remove(id)
            }
        }
        filtersLiveData.postValue(temp)
    }

    /**
     * Runs on the IO dispatcher and hands a fresh list to AndroidDataHelper, which fills it
     * through onFileFound. A missing saved keyword searches with an empty string, and
     * searchDoneFunction later receives the count of found paths.
     */
    fun deepSearch(searchDoneFunction: (Int) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            FileLogger.d(TAG, "deepSearch start")
            // Empties the old cached list in place; the cache's key stays until onSearchComplete
            // replaces both.
            searchCache?.deepSearchResultList?.clear()
            val list = ArrayList<BaseFileBean>()
            val searchWord = mSavedState.get<String>(SAVE_LAST_SEARCH_KEY) ?: ""
            AndroidDataHelper.searchAndroidDataFiles(searchWord, DeepSearchCallback(list, searchWord, searchDoneFunction))
        }
    }

    /**
     * Clears the filters held by FilterConditionManager and destroys every loader of the
     * controller; controller is still null if no load ever started.
     */
    override fun onCleared() {
        super.onCleared()
        FilterConditionManager.clearSupportFilter()
        controller?.destroyAll()
    }

    /**
     * Does nothing for null data. Otherwise the injected ActivityCallbacks, if any, updates the
     * files, and each file goes into the URI map under its item hash code, or 0 when that is null.
     * data then merges the list. When the list is non-empty, a temporary SearchResultSubList is
     * built, split into categories by parseSubItemList, and merged into data.subList with
     * data.size, or 0.
     */
    fun mergeDeepSearchResultData(data: GlobalSearchResult?, deepSearchList: MutableList<BaseFileBean>) {
        if (data != null) {
            val activityCallbacks = Injector.injectFactory<ActivityCallbacks>()
            activityCallbacks?.updateList(deepSearchList)
            deepSearchList.forEach {
                data.uriLoadResult.resultMap[SearchUtil.getItemHashCode(it, false) ?: 0] = it
            }
            data.mergeDeepSearchResult(deepSearchList)
            if (deepSearchList.isNotEmpty()) {
                val subListTemp = SearchResultSubList()
                subListTemp.allItems.addAll(0, deepSearchList)
                subListTemp.parseSubItemList(deepSearchList) // 深度查询结果
                data.subList.mergeFrom(subListTemp, false, data.size ?: 0)
            }
        }
    }

    /**
     * Created on the first getController call and reused for every later load.
     */
    private var controller: LoaderController? = null
    fun getController(): LoaderController {
        if (controller == null) {
            controller = LoaderController()
        }
        return controller!!
    }

    /**
     * Holds the view model weakly, so a load that finishes after it is gone only logs a warning.
     */
    private class SearchLoaderCallback(viewModel: GlobalSearchMoreViewModel) : LoaderCallbacks {
        private val viewModelRef = WeakReference(viewModel)
        private var loader: GlobalSearchLoader? = null
        private var loading = false
        /**
         * Reset to true when the keyword changes and set from the size of each finished page.
         */
        private var hasMore = true
        private var searchKey: String? = null
        private var startTime = 0L
        /**
         * Reached from initLoader. It builds the loader for the view model's searchType and
         * applies a keyword set before creation; without a view model it returns a plain
         * ContentObservers.
         */
        override fun onCreateLoader(): ContentObservers {
            return viewModelRef.get()?.let {
                loader = createLoader(it.searchType)
                searchKey?.let {
                    loader?.setSearchKey(it)
                }
                loader as GlobalSearchLoader
            } ?: ContentObservers(MyApplication.getAppContext())
        }

        /**
         * The cast fails with ClassCastException for any non-null value that is not a
         * GlobalSearchResult.
         */
        override fun onLoadComplete(data: Any?) {
            onLoadFinished(data as GlobalSearchResult?)
        }

        /**
         * The first call goes through initLoader; later calls set the key on the existing loader
         * and force a reload. Example: "ab" then "abc" resets hasMore to true, while repeating
         * "abc" keeps its current value.
         */
        fun loadData(word: String) {
            FileLogger.d(TAG, "loadData $word")
            loading = true
            if (searchKey != word) {
                hasMore = true
            }
            searchKey = word
            if (loader == null) {
                viewModelRef.get()?.let {
                    it.getController().initLoader(it.searchType, this)
                }
            } else {
                FileLogger.i(TAG, "loadData setSearchKey $word and forceLoad")
                loader?.setSearchKey(word)
                loader?.forceLoad()
            }
        }

        /**
         * @return true 表示还有数据，false 表示已经没更多数据了
         */
        fun loadMore(): Boolean {
            FileLogger.d(TAG, "loadMore $hasMore")
            if (hasMore) {
                loader?.loadMore()
            }
            return hasMore
        }

        /**
         * If the cached deep search matches this loader's keyword, its files are merged on IO
         * before onSearchDataReturn appends and posts the page. The statistics report runs at
         * once, not after that coroutine, and measures from the time the loader was created.
         */
        private fun onLoadFinished(data: GlobalSearchResult?) {
            val end = System.currentTimeMillis()
            val dataSize = data?.subList?.allItems?.size ?: 0
            FileLogger.d(TAG, "SearchLoaderCallBack onLoadFinished size= $dataSize")
            hasMore = dataSize > 0
            loading = false
            viewModelRef.get()?.let { viewModel ->
                viewModel.launchSafe {
                    val searchDeepResult = viewModel.getSearchCache()
                    if (searchDeepResult != null && searchDeepResult.key == searchKey) {
                        withContext(Dispatchers.IO) {
                            viewModel.mergeDeepSearchResultData(data, searchDeepResult.deepSearchResultList)
                        }
                    }
                    viewModel.onSearchDataReturn(data)
                }
            } ?: FileLogger.w(TAG, "onLoadComplete: viewModel is null")
            OptimizeStatisticsUtil.reportSearchSuccess(
                startTime, end, end - startTime
            )
        }

        fun setLoading(isLoading: Boolean) {
            loading = isLoading
        }

        /**
         * Clears the flag even when no loader exists yet.
         */
        fun cancelLoad() {
            loading = false
            loader?.cancelLoad()
        }

        fun isLoading(): Boolean {
            return loading
        }

        fun markLoading() {
            loading = true
        }

        // Picks the loader for the search type; unknown types use the local loader
        private fun createLoader(type: Int): GlobalSearchLoader {
            // Taken only when the loader is created; because the loader is reused, later queries
            // keep this start time.
            startTime = System.currentTimeMillis()
            return when (type) {
                2057 -> ThirdAppFileSearchLoader(false)
                2056 -> DriveFileSearchLoader(false)
                2055 -> createLocalLoader()
                1010000 -> RemoteFileSearchLoader(false)
                else -> createLocalLoader()
            }
        }

        private fun createLocalLoader(): NormalFileSearchLoader {
            return LocalMixLoader(
                false
            )
        }
    }

    /**
     * Puts CategoryFileWrapper entries before DriveFileWrapper entries. Every other pair,
     * including two of the same kind, falls back to the size comparator built with true.
     */
    private class ResultComparator : Comparator<BaseFileBean> {
        override fun compare(first: BaseFileBean, second: BaseFileBean): Int {
            return if (first is CategoryFileWrapper && second is DriveFileWrapper) {
                -1
            } else if (second is CategoryFileWrapper && first is DriveFileWrapper) {
                1
            } else {
                SizeSortComparator.getSizeComparator(true).compare(first, second)
            }
        }
    }

    /**
     * A new result counts as a further page when old exists, the titles match and the new position
     * is not 0. Its sublist and URI map then go into old, which is returned. Otherwise new
     * replaces old. Example: old "cat" and new "cat" at position 1 append, while new "cats", or
     * position 0, starts over.
     */
    private fun appendData(old: GlobalSearchResult?, new: GlobalSearchResult?): GlobalSearchResult? {
        return if (old != null && old.title == new?.title && new?.position != 0) {
            FileLogger.i(
                TAG,
                "appendData old page ${old.position}, new page ${new?.position}"
            )
            old.subList.mergeFrom(new?.subList)
            // Drive search results are sorted again after each merged page
            if (searchType == 2056) {
                Collections.sort(old.subList.allItems, ResultComparator())
            }
            old.uriLoadResult.resultMap.putAll(new?.uriLoadResult?.resultMap ?: emptyMap())
            old
        } else {
            FileLogger.i(
                TAG,
                "appendData old.searchKey ${old?.title}, new.searchKey ${new?.title}" +
                    ", newData?.page ${new?.position} ,return newData"
            )
            new
        }
    }

    /**
     * Declared inner, so it reads and writes the view model's searchCache, saved state, results
     * and loader callback.
     */
    inner class DeepSearchCallback(
        private val list: MutableList<BaseFileBean>,
        private val searchWord: String,
        private val searchDone: (Int) -> Unit
    ) : AndroidDataHelper.DeepSearchListener {
        /**
         * Fills the list created by deepSearch; that same list becomes the cache's list on
         * completion.
         */
        override fun onFileFound(path: String) {
            list.add(PathFileWrapper(path))
        }

        /**
         * Stores the list under searchWord, reusing an existing cache object. Files are merged and
         * markers removed only if the keyword is still the saved one. The loading flag is cleared,
         * and the callback gets pathList's size on the main thread, in every case.
         */
        override fun onSearchComplete(pathList: List<String>) {
            FileLogger.d(TAG, "deepSearch done ${pathList.size}")
            if (searchCache == null) {
                searchCache = DeepSearchResult(searchWord, list)
            } else {
                searchCache?.key = searchWord
                searchCache?.deepSearchResultList = list
            }
            // A missing saved keyword compares as empty, just as deepSearch built searchWord.
            val isCurrentKey = searchWord == (mSavedState.get<String>(SAVE_LAST_SEARCH_KEY) ?: "")
            if (isCurrentKey) mergeDeepSearchResultData(resultsLiveData.value, list)
            resultsLiveData.value?.subList?.takeIf { isCurrentKey }?.let {
                it.allItems.removeIf { baseBean -> baseBean is SearchHeaderBean }
                it.documentItems.removeIf { baseBean -> baseBean is SearchHeaderBean }
                it.apkItems.removeIf { baseBean -> baseBean is SearchHeaderBean }
                it.audioItems.removeIf { baseBean -> baseBean is SearchHeaderBean }
                it.videoItems.removeIf { baseBean -> baseBean is SearchHeaderBean }
                it.otherItems.removeIf { baseBean -> baseBean is SearchHeaderBean }
                it.compressedItems.removeIf { baseBean -> baseBean is SearchHeaderBean }
            }
            // Posts the same instance again so observers see the changes made to it in place.
            if (isCurrentKey) resultsLiveData.postValue(resultsLiveData.value)
            loaderCallback.setLoading(false)
            viewModelScope.launch(Dispatchers.Main) {
                searchDone(pathList.size)
            }
        }
    }
}
