/*
 * Turns a shared global search result into the list shown for one category, applies the user's
 * filter conditions, and keeps the selection consistent. The host calls configure first to set the
 * category and reload callback. onSearchDataUpdate stores a new SearchResult and filters off the
 * main thread; onFilterSelectUpdate filters again when conditions change. Both paths pair the
 * filtered list with a filter hash taken before filtering, and publish to selectionState on the
 * main thread only if that hash still matches. The selection overrides never mix remote and local
 * files and skip labels, headers and third-app entries.
 */
package com.oplus.filemanager.category.globalsearch.ui

import android.util.ArrayMap
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.collection.ArraySet
import androidx.lifecycle.MutableLiveData
import app.base.BaseCursorItem
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import app.base.RemoteFileBean
import app.base.ThirdAppFileWrapper
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.controller.navigation.NavigationType
import com.velvatra.common.utils.DeviceStatusUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.TextPatterns
import com.velvatra.common.utils.ToastUtils
import com.oplus.filemanager.category.globalsearch.bean.CategoryFileWrapper
import com.oplus.filemanager.category.globalsearch.bean.MoreFileWrapper
import com.oplus.filemanager.category.globalsearch.bean.SearchHeaderBean
import com.oplus.filemanager.category.globalsearch.bean.SearchLabelBean
import com.oplus.filemanager.category.globalsearch.bean.SearchResultBean2
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterConditionManager
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterFactory
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterItem
import app.filebrowser.FileBrowserLauncher
import ui.hooks.ActivityHook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.filemanager.service.FileOperations
import search.detail.SearchUtil

/**
 * Abstract base: subclasses can override getSelectableCount, getSelectedCountLimit and
 * getNavigationType to change select-all limits and navigation.
 */
abstract class GlobalSearchFragmentViewModel : BaseSelectionViewModel(), ActivityHook {
    companion object {
        private const val TAG = "GlobalSearchFragmentViewModel"
    }

    /**
     * configure and onSearchDataUpdate reset this to null. The filter job compares it by identity
     * to detect that a newer result replaced the one it filtered.
     */
    var searchResult: SearchResult? = null

    /**
     * Called by reloadData; configure supplies it.
     */
    var loadData: (() -> Unit)? = null

    /**
     * Tracks only the filter-change job. onFilterSelectUpdate cancels it before starting a new
     * one, and onCleared cancels it; the jobs started by onSearchDataUpdate are not stored here.
     */
    var searchJob: Job? = null

    /**
     * Selected filter items keyed by condition id. getFilterHash and innerFilterData read it.
     */
    var filterSelection: ArrayMap<Int, FilterItem>? = null

    /**
     * When true, checkNeedReloadData returns false, so filtering always starts from the category
     * sublist.
     */
    var skipReload = false

    /**
     * Starts at 1; tryResetLoadState checks for 2.
     */
    val loadState = InitStateModel(MutableLiveData(1))

    val fileEvent = MutableLiveData<BaseFileBean>()

    var pickerSelectedKeys: List<Int>? = null

    /**
     * Int.MIN_VALUE means no category was set. checkNeedReloadData treats that as the case where
     * filtering may use the full display list.
     */
    var category: Int = Int.MIN_VALUE

    /**
     * Chooses which filter conditions apply. configure defaults it to category.
     */
    var filterCategory: Int = Int.MIN_VALUE

    val searchKey: String?
        get() = searchResult?.searchKey

    open fun getSelectableCount(): Int = getRealFileSize()

    open fun getSelectedCountLimit(): Int = getRealFileSize()

    /**
     * Null when nothing is selected, otherwise whether any selected item is a RemoteFileBean;
     * selectAll branches on all three states.
     */
    val remoteSelectionState: Boolean?
        get() = getSelectedItems().takeIf { it.isNotEmpty() }?.let { list ->
            containsRemoteFile(list)
        }

    /**
     * Adds up the hash codes of each selected item's desc, so the order of the map does not
     * matter, and a null or empty selection gives 0. For example, descs hashing to 5 and 7 give 12
     * in either order.
     */
    private fun getFilterHash(): Long {
        return filterSelection?.values?.sumOf { it.desc.hashCode().toLong() } ?: 0L
    }

    protected fun containsRemoteFile(fileList: List<BaseFileBean>?): Boolean {
        return fileList?.filterIsInstance<RemoteFileBean>()?.isNotEmpty() == true
    }

    override fun reloadData() {
        loadData?.invoke()
    }

    /**
     * Only when the load state is 2 does this switch the selection mode to 1, and it reports
     * whether it did.
     */
    fun tryResetLoadState(): Boolean {
        if (loadState.model.value == 2) {
            setSelectionMode(1)
            return true
        }
        return false
    }

    /**
     * Labels and items with illegal file name characters return true without reaching super, so
     * they never start selection mode.
     */
    override fun enterSelectionMode(position: Int): Boolean {
        val item = selectionState.value?.keyMap?.get(position) as? BaseFileBean
        if (item is SearchLabelBean) {
            return true
        }
        if (TextPatterns.containsIllegalFileNameChars(item?.displayName)) {
            FileLogger.d(TAG, "enterSelectionMode $item is illegal filename")
            return true
        }
        return super.enterSelectionMode(position)
    }

    /**
     * False for a null list; true if any item is a label or cursor item.
     */
    fun containsSearchItem(list: List<BaseFileBean>?): Boolean =
        list?.filter { it is SearchLabelBean || it is BaseCursorItem }
            ?.isNotEmpty() == true


    /**
     * 初始化配置
     */
    fun configure(
        loadData: () -> Unit,
        category: Int,
        filterCategory: Int = category,
        skipReload: Boolean = false,
    ) {
        this.loadData = loadData
        this.category = category
        this.filterCategory = filterCategory
        this.skipReload = skipReload
        // Clearing the result makes onFilterSelectUpdate a no-op until onSearchDataUpdate brings
        // new data.
        this.searchResult = null
    }

    fun onSearchDataUpdate(
        data: GlobalSearchViewModel.GlobalSearchResult?,
        title: String? = data?.title,
    ) {
        FileLogger.i(TAG, "onSearchDataUpdate category $category, this $this")
        loadState.updateInitState(true)
        searchResult = null
        if (data != null) {
            // The category sublist becomes mResultList and the full item list becomes displayList;
            // checkNeedReloadData later chooses between them.
            val subData = data.subList.getSubListByCategory(category).toMutableList()
            searchResult = SearchResult(subData, data.uriLoadResult.resultMap, data.title).apply {
                displayList = data.itemList
            }
            FileLogger.i(
                TAG,
                "onSearchDataUpdate dataList ${subData.size}, allData: ${searchResult?.displayList?.size}}"
            )
            val subDataNameList = subData.map { it.displayName }
            val testDataNameList = searchResult?.displayList?.map { it.displayName }
            FileLogger.i(
                TAG,
                "onSearchDataUpdate dataList $subDataNameList, allData: $testDataNameList"
            )
            launchSafe {
                withContext(Dispatchers.IO) {
                    // A set, so a key that is both kept from the old selection and preselected by
                    // the picker is stored once.
                    val keySet = ArraySet<Int>()
                    // 保留仍存在于新结果中的已选项
                    if (searchResult != null) {
                        val selectedList = selectionState.value?.selectedList
                        if (!selectedList.isNullOrEmpty()) {
                            for (key in selectionState.value!!.selectedList) {
                                // An old selected key survives only if the new result map still
                                // contains it, so selections of vanished items are dropped.
                                if (data.uriLoadResult.resultMap.containsKey(key)) {
                                    keySet.add(key)
                                }
                            }
                        }
                    }
                    // The hash is taken before the list is filtered, so a filter change made
                    // during filtering shows up as a mismatch at the main-thread check.
                    val pair = filterDataWithHash()
                    // Picker preselected keys follow the same rule: they are kept only if present
                    // in the new result map.
                    pickerSelectedKeys?.let { list ->
                        FileLogger.d(TAG, "onSearchDataUpdate pickerSelectedKeyList ${list.size}")
                        for (key in list) {
                            if (data.uriLoadResult.resultMap.containsKey(key)) {
                                keySet.add(key)
                            }
                        }
                    }
                    withContext(Dispatchers.Main) {
                        // If the filter selection changed while this job ran, its list is not
                        // published.
                        if (pair.first == getFilterHash()) {
                            val oldList = searchResult?.mResultList
                            val filteredList = pair.second
                            // If the category sublist ends with a SearchHeaderBean and the
                            // filtered list is non-empty without one at its end, that header is
                            // appended. For example, old [a, b, H] filtered to [a] becomes [a, H];
                            // an empty filtered list stays empty.
                            if (oldList != null && oldList.size > 0) {
                                val last = oldList.last()
                                if (filteredList.isNotEmpty() && filteredList.last() !is SearchHeaderBean &&
                                    last is SearchHeaderBean) {
                                    FileLogger.d(TAG, "onSearchDataUpdate: add deepSearchTips")
                                    filteredList.add(last)
                                }
                            }
                            selectionState.value = FileListModel(
                                pair.second,
                                loadState,
                                keySet.toCollection(ArrayList()),
                                data.uriLoadResult.resultMap,
                                data.title ?: ""
                            )
                        }
                    }
                }
            }
        } else {
            // Null data publishes an empty model titled with the given title, which clears the
            // list and selection.
            selectionState.value = FileListModel(
                arrayListOf(),
                loadState,
                arrayListOf(),
                hashMapOf(),
                title ?: ""
            )
        }
    }

    /**
     * The hash is read before filtering starts, so callers can detect a selection that changed
     * meanwhile.
     */
    private fun filterDataWithHash(): Pair<Long, MutableList<BaseFileBean>> {
        return Pair(getFilterHash(), innerFilterData())
    }

    private fun innerFilterData(): MutableList<BaseFileBean> {
        FileLogger.d(TAG, "innerFilterData begin category:$filterCategory")
        // Filters the full display list only when checkNeedReloadData allows it, otherwise the
        // category sublist. If the chosen list is null, it returns an empty list at once.
        var dataList: MutableList<BaseFileBean> = if (checkNeedReloadData(filterSelection)) {
            searchResult?.displayList ?: run {
                FileLogger.w(TAG, "innerFilterData failed: allData data is null")
                return ArrayList()
            }
        } else {
            searchResult?.mResultList ?: run {
                FileLogger.w(TAG, "innerFilterData failed: origin data is null")
                return ArrayList()
            }
        }

        dataList.forEach { data ->
            // 对于 searchLabelBean 需要同步刷新设置的 children，这些地方必须重新赋值，否则之前设置的就包含在里面了
            if (data is SearchLabelBean) {
                data.children.clear()
                data.children.addAll(data.resultItems)
                FileLogger.v(
                    TAG,
                    "innerFilterData reset label = ${data.labelEntity.labelName}, size = ${data.resultItems.size}, filterSize = ${data.children.size}"
                )
            }
        }

        // Conditions are visited in the order returned for filterCategory.
        val supportFilter = FilterConditionManager.getConditionList(filterCategory)

        if (!supportFilter.isNullOrEmpty()) {
            for (condition in supportFilter) {
                // Conditions without a selected item are skipped.
                val item = filterSelection?.get(condition.id) ?: continue
                val itemVisibleInCategory = item.checkVisibleInCategory(filterCategory)
                FileLogger.d(
                    TAG,
                    "innerFilterData: find filter [${item.desc}],"
                            + " start filter data dataSize ${dataList.size}"
                            + " itemVisible $itemVisibleInCategory,"
                            + " data List ${dataList.map { it.displayName }}"
                )
                // An item not visible in this category leaves the list unchanged, and so does a
                // condition for which createFilter returns null.
                if (itemVisibleInCategory) {
                    FilterFactory.createFilter(condition.id)?.let {
                        // Each filter's output becomes the next filter's input, so the conditions
                        // apply one after another.
                        dataList = it.applyFilter(item, dataList).toMutableList()
                    }
                } else {
                    FileLogger.w(
                        TAG,
                        "select an invisible item $item, do not fileter, use original dataList"
                    )
                }
            }
            return dataList
        }
        FileLogger.d(TAG, "innerFilterData: supportFilter is empty")
        return dataList
    }


    /**
     * The selection is always stored. With filterData false it is only recorded and used by the
     * next filtering pass.
     */
    fun onFilterSelectUpdate(result: ArrayMap<Int, FilterItem>, filterData: Boolean) {
        FileLogger.i(TAG, "onFilterSelectUpdate input result $result, filterData $filterData")
        filterSelection = result
        if (!filterData) {
            return
        }
        searchResult?.let { data ->
            searchJob?.takeIf { it.isActive }?.cancel()
            searchJob = GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    val pair = filterDataWithHash()
                    withContext(Dispatchers.Main) {
                        val filteredList = pair.second
                        val oldList = data.mResultList
                        if (oldList.size > 0) {
                            val last = oldList.last()
                            if (filteredList.isNotEmpty() && filteredList.last() !is SearchHeaderBean &&
                                last is SearchHeaderBean) {
                                FileLogger.d(TAG, "onFilterSelectUpdate: add deepSearchTips")
                                filteredList.add(last)
                            }
                        }
                        // Publishes only if the filters are unchanged and searchResult is still
                        // the same object. It keeps the current selected keys and uses the search
                        // key as the title.
                        if (pair.first == getFilterHash() && searchResult === data) {
                            val selection = getSelectedKeys()
                            selectionState.value = FileListModel(
                                filteredList,
                                loadState,
                                selection,
                                data.mResultMap,
                                data.searchKey ?: ""
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * A null item yields a null key; callers drop nulls with filterNotNull.
     */
    private fun getSelectionUniqueKey(it: BaseFileBean?): Int? {
        return SearchUtil.getItemHashCode(it ?: return null)
    }

    /**
     * True only when skipReload is false, category is Int.MIN_VALUE and at least one filter is
     * selected. For example, an unset category with one filter uses displayList; with no filters
     * it uses mResultList.
     */
    private fun checkNeedReloadData(map: ArrayMap<Int, FilterItem>?): Boolean {
        if (skipReload) {
            return false
        }
        val categoryMeet = category == Int.MIN_VALUE
        val filterNotEmpty = !map.isNullOrEmpty()
        val result = categoryMeet && filterNotEmpty
        FileLogger.i(
            TAG,
            "checkNeedReloadData categoryMeet $categoryMeet, filterNotEmpty $filterNotEmpty, result $result"
        )
        return result
    }

    /**
     * 全选
     */
    fun selectAll() {
        // Acts as a toggle. When the selected count already equals the selectable count, it clears
        // the selection; otherwise it rebuilds the selection according to the current remote
        // state.
        val current = selectionState.value
        if (current != null) {
            val isRemoteSelection = remoteSelectionState
            val canSelect = getSelectableCount()
            val selected = current.selectedList.size
            FileLogger.d(TAG, "selectAll remote Select：$isRemoteSelection, canSelect:$canSelect selected:$selected")
            if (canSelect == selected) {
                current.selectedList.clear()
            } else {
                current.selectedList.clear()
                // A remote selection is extended only with remote files whose names are legal.
                if (isRemoteSelection == true) {
                    val selectFiles =
                        current.fileList.filterIsInstance<RemoteFileBean>().filter {
                            !TextPatterns.containsIllegalFileNameChars(it.displayName)
                        }.map {
                            getSelectionUniqueKey(it)
                        }.filterNotNull()
                    selectionState.value?.selectedList?.addAll(selectFiles)
                } else if (isRemoteSelection == false) {
                    val selectFiles = current.fileList.filterIsInstance<BaseFileBean>().filter {
                        isPlainItem(it)
                    }.filter {
                        it !is ThirdAppFileWrapper
                                && it !is RemoteFileBean
                    }.map {
                        getSelectionUniqueKey(it)
                    }.filterNotNull()
                    selectionState.value?.selectedList?.addAll(selectFiles)
                } else {
                    // With nothing selected, it goes through selectItems, which applies the
                    // remote/local split and drops labels and third-app entries.
                    selectItems(current.fileList.filterIsInstance<BaseFileBean>().map { getSelectionUniqueKey(it) }.filterNotNull())
                }
            }
        }
        // Assigning the same value again notifies observers of the in-place changes to
        // selectedList.
        selectionState.value = selectionState.value
    }

    /**
     * If the list holds no remote files, the keys are returned unchanged. Otherwise the mode comes
     * from the existing selection, or from the input keys when nothing is selected yet. Only keys
     * matching that mode and having legal names are kept. For example, with nothing selected and
     * input [local, remote], the mode is remote and only the remote key stays.
     */
    private fun filterSelectRemoteFile(inputKeys: List<Int>): List<Int> {
        val result = selectionLiveData.value
        val fileList = result?.fileList
        if (!containsRemoteFile(fileList?.filterIsInstance<BaseFileBean>())) {
            return inputKeys
        }
        var lastSelectRemoteFile = false

        val selectedFileList = getSelectedItems()
        val selectedFile = inputKeys.map {
            selectionLiveData.value?.keyMap?.get(it.toInt())
        }.filterIsInstance<BaseFileBean>()
        if (selectedFileList.isEmpty()) {
            lastSelectRemoteFile = containsRemoteFile(selectedFile)
        } else {
            lastSelectRemoteFile = containsRemoteFile(selectedFileList)
        }
        FileLogger.d(
            TAG, "filterSelectRemoteFile last select remote file:$lastSelectRemoteFile"
        )
        val selectFiles = inputKeys.filter { itKey ->
            val item = selectionState.value?.keyMap?.get(itKey.toInt()) as? BaseFileBean
            if (TextPatterns.containsIllegalFileNameChars(item?.displayName)) {
                FileLogger.d(TAG, "filterSelectRemoteFile $item is illegal name")
                return@filter false
            }
            if (lastSelectRemoteFile) item is RemoteFileBean else item !is RemoteFileBean
        }
        FileLogger.i(TAG, "filterSelectRemoteFile inputKeys $inputKeys, select File List: $selectFiles")
        return selectFiles
    }

    /**
     * Maps a few fixed category values to navigation types; any other value gets DEFAULT.
     */
    open fun getNavigationType(category: Int): NavigationType {
        FileLogger.d(TAG, "getNavigationType category:$category")
        return when (category) {
            1001 -> NavigationType.RECYCLE_EDIT
            2054 -> NavigationType.DFM
            1010000 -> NavigationType.REMOTE_MAC
            else -> NavigationType.DEFAULT
        }
    }

    /**
     * False for null and for label, category, more, result and header wrapper beans.
     */
    protected fun isPlainItem(item: BaseFileBean?): Boolean =
        item != null && (item !is SearchLabelBean) && (item !is CategoryFileWrapper)
                && (item !is MoreFileWrapper) && (item !is SearchResultBean2) && (item !is SearchHeaderBean)

    /**
     * 远程文件与本地文件不混合选择，并跳过标签和三方应用条目
     */
    override fun selectItems(keys: List<Number>): Boolean {
        // The remote/local split runs first; then label and third-app keys are removed before
        // super records the selection.
        val result = filterSelectRemoteFile(keys.map { it.toInt() })
        val noneSearchLabelWrapperList = result.filter { itKey ->
            selectionState.value?.keyMap?.get(itKey.toInt()) !is SearchLabelBean
        }.filter {
            selectionState.value?.keyMap?.get(it.toInt()) !is ThirdAppFileWrapper
        }
        FileLogger.i(
            TAG, "selectItems inputKeys $keys, noneSearchLabelWrapperList $noneSearchLabelWrapperList"
        )
        return super.selectItems(noneSearchLabelWrapperList)
    }

    override fun onFileClick(
        activity: ComponentActivity,
        item: BaseFileBean,
        event: MotionEvent?,
        dataList: ArrayList<*>?
    ): Boolean {
        // postValue lets the click reach observers even when it comes from a background thread.
        // Returning false leaves further handling to the caller.
        fileEvent.postValue(item)
        return false
    }

    fun downloadRemoteFile(
        activity: ComponentActivity,
        isSingleMode: Boolean,
        downloadFiles: List<BaseFileBean>
    ) {
        val context = activity
        // Without a network connection, or when no device id is available, it shows a toast and
        // returns before anything is launched.
        if (!DeviceStatusUtils.isNetworkAvailable(context)) {
            FileLogger.w(TAG, "downloadRemoteFile no network!!!")
            ToastUtils.showLongToast(FileManagerStringIds.no_internet_connection)
            return
        }
        val deviceID = Injector.injectFactory<FileOperations>()?.settings?.deviceId
        if (deviceID.isNullOrEmpty()) {
            FileLogger.w(TAG, "downloadRemoteFile device offline")
            ToastUtils.showLongToast(FileManagerStringIds.device_offline)
            return
        }
        val downloadKeys = ArrayList<Pair<String, Long>>()
        downloadFiles.forEach {
            // Only remote files whose isSelected flag is false are queued, each as its original
            // path and size.
            if (it is RemoteFileBean && !it.isSelected) {
                downloadKeys.add(Pair(it.originalPath, it.size))
            }
        }
        // Uses 79 in single mode or when exactly one file is queued, and 78 otherwise.
        val requestCode = if (isSingleMode ||
            downloadKeys.size == 1
        )
            79
        else
            78
        Injector.injectFactory<FileBrowserLauncher>()?.startFileSelection(
            activity,
            deviceID,
            downloadKeys,
            requestCode
        )
    }

    /**
     * The data class's equality and hashCode cover only the constructor properties, so displayList
     * is not part of them.
     */
    data class SearchResult(
        val mResultList: MutableList<BaseFileBean>,
        val mResultMap: HashMap<Any, BaseFileBean>,
        var searchKey: String?
    ) {
        /**
         * Starts as the same list object as mResultList; onSearchDataUpdate sets it to the full
         * item list.
         */
        var displayList: MutableList<BaseFileBean> = mResultList
    }


    override fun onCleared() {
        // Cancels only the filter job; the onSearchDataUpdate jobs are not tracked here.
        searchJob?.cancel()
        searchJob = null
    }
}
