/*
 * Runs a background search that merges file-label matches with content-provider rows into one
 * GlobalSearchResult for the global search screen. Each load first gathers label results, then
 * queries the subclass-defined URI, projection, selection and sort order. It keys every result by
 * its item hash and splits the rows into the "all" and "related" lists of a SearchResultSubList,
 * which it hands to the injected ActivityCallbacks. Callers set the search key before loading, and
 * each loadMore call advances the page counter that decides whether category headers are added.
 */
package com.oplus.filemanager.category.globalsearch.ui.loader

import android.database.Cursor
import android.net.Uri
import app.activity.ActivityCallbacks
import app.base.AsyncCursorLoader
import app.base.BaseFileBean
import app.compat2.FeatureCompat
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.TrackingUtils
import com.velvatra.common.utils.closeQuietly
import com.oplus.filemanager.category.globalsearch.bean.SearchLabelBean
import com.oplus.filemanager.category.globalsearch.bean.SearchResultSubList
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchViewModel
import com.oplus.filemanager.provider.FileLabelDbHelper
import com.oplus.filemanager.provider.FileLabelMappingDBHelper
import app.db.entity.FileLabelMappingEntity
import filemanager.loader.UriLoadResult
import java.io.File
import java.util.Locale
import search.detail.SearchUtil
import state.callbacks.StateListener

abstract class GlobalSearchLoader : AsyncCursorLoader(MyApplication.getContext()) {

    companion object {
        private const val TAG = "GlobalSearchLoader"
        /**
         * Upper bound on the rows that genAllTabData copies into the "all" tab when its switch is
         * on.
         */
        const val DISPLAY_MAX_COUNT: Int = 5
    }


    var mSearchKey: String? = null
    private var mLowerCaseSearchKey: String? = null
    /**
     * Zero-based result page: setSearchKey resets it when the key changes, onReset resets it, and
     * loadMore increments it; headers are added only on page 0.
     */
    var page = 0

    /**
     * Labels go first, so for a key shared with a label, the file row put later in itemKeyMap
     * replaces the label entry. The lists are filled and submitted only if the thread was not
     * interrupted after classification; otherwise a result with no all or related rows is still
     * returned.
     */
    override fun loadInBackground(): GlobalSearchViewModel.GlobalSearchResult? {
        val fileUriList = ArrayList<BaseFileBean>()
        val subList = SearchResultSubList()
        val itemKeyMap = HashMap<Int, BaseFileBean>()
        val tabFiles: ArrayList<BaseFileBean> = subList.pendingItems

        FileLogger.d(TAG, "loadInBackground 0 -> this $this")

        // 本地搜索查询标签
        if (isSupportLabel()) {
            searchLabel(tabFiles, itemKeyMap)
            subList.clearPendingItems()
            FileLogger.d(TAG, "loadInBackground this $this -> label ${tabFiles.size}")
        }

        // 本地搜索查询内容
        var startTime = System.currentTimeMillis()
        val files = search()
        var endTime = System.currentTimeMillis()
        FileLogger.d(TAG, "loadInBackground 1 $this -> page $page search data(size=${files.size}, duration=${endTime - startTime})")

        // 查询结果分发数据
        startTime = System.currentTimeMillis()
        val setSearchResult = ArrayList<BaseFileBean>()
        files.forEach {
            // A null key skips only the map entry; the file still reaches the sub-lists below.
            val setKey = getItemKey(it)
            if (setKey != null) {
                itemKeyMap[setKey] = it
            }
        }
        subList.parseSubItemList(files)
        endTime = System.currentTimeMillis()
        FileLogger.d(TAG, "loadInBackground 2 $this -> classify data(size=${files.size}, duration=${endTime - startTime})")

        // 如果没有取消,则根据查询结果更新SearchResultSubList
        if (!isCancelled) {
            startTime = System.currentTimeMillis()
            val openOptimizationSwitch = isSupportSpecialAllTab()
            if (openOptimizationSwitch) {
                // Here subList.allItems is the target list, files the non-label rows, and tabFiles
                // the label rows, matching genAllTabData's parameter order.
                genAllTabData(subList.allItems, files, tabFiles, true)
            } else {
                // 全部标签
                if (page == 0 && files.isNotEmpty()) {
                    addCategoryHeader(subList.allItems, true)
                }
                subList.allItems.addAll(tabFiles)
                subList.allItems.addAll(files)
            }
            // 相关结果
            if (page == 0 && files.isNotEmpty()) {
                addCategoryHeader(subList.relatedItems, true)
            }
            subList.relatedItems.addAll(tabFiles)
            subList.relatedItems.addAll(files)
            setSearchResult.addAll(files)
            FileLogger.d(TAG, "loadInBackground $this SpecialAllTab:$openOptimizationSwitch openSwitch:true allTab:${subList.allItems}")

            // 更新SearchResultSubList
            Injector.injectFactory<ActivityCallbacks>()?.also {
                // If no ActivityCallbacks factory is injected, the sub-list is not submitted but
                // is still attached to the returned result.
                subList.submitToManager(it)
            }

            endTime = System.currentTimeMillis()
            FileLogger.d(TAG, "loadInBackground 3 $this -> page $page sort data(size=${fileUriList.size}, duration=${endTime - startTime})")
        }

        return GlobalSearchViewModel.GlobalSearchResult(
            UriLoadResult(fileUriList, HashMap<Any, BaseFileBean>(itemKeyMap))
        ).also {
            it.subList = subList
            it.title = mSearchKey
            it.itemList = setSearchResult
            it.position = page
            it.path = this.javaClass.name
        }
    }

    abstract fun createFromCursor(cursor: Cursor, uri: Uri?): BaseFileBean?

    abstract fun getProjection(): Array<String>?
    abstract fun getUri(): Uri
    abstract fun getSelection(): String?
    abstract fun getSortOrder(): String?
    open fun getItemKey(item: BaseFileBean): Int? {
        return SearchUtil.getItemHashCode(item, false)
    }

    val isCancelled: Boolean
        get() = Thread.currentThread().isInterrupted.also {
            if (it) {
                FileLogger.d(TAG, "loadInBackground interrupted, key=${getSelection()}")
            }
        }

    /**
     * Returns only rows whose path exists on disk; any exception during the query or iteration is
     * logged, and the rows collected so far are returned.
     */
    open fun search(): List<BaseFileBean> {
        val list = ArrayList<BaseFileBean>()
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                getUri(), getProjection(),
                getSelection(), null, getSortOrder()
            )

            if (cursor != null && !isCancelled) {
                // Cancellation is checked per row, so an interrupt mid-cursor yields a partial
                // list rather than none.
                while (cursor.moveToNext() && !isCancelled) {
                    val file = createFromCursor(cursor, getUri())
                    if (file != null && isFileExit(file)) {
                        list.add(file)
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.e(TAG, e.message)
        } finally {
            // Runs on success, failure and a null cursor alike, so the cursor never outlives this
            // call.
            cursor.closeQuietly()
        }

        return list
    }

    open fun searchLabel(items: ArrayList<BaseFileBean>, itemKeyMap: HashMap<Int, BaseFileBean>) {
        searchResultFromFileLabel2(items, itemKeyMap)
    }

    /**
     *  FileLabelEntity
     *      |---FileLabelMappingEntity
     * */
    fun searchResultFromFileLabel2(items: ArrayList<BaseFileBean>, itemKeyMap: HashMap<Int, BaseFileBean>) {
        // With no key set, no label is searched and items is left unchanged.
        val searchKey = mSearchKey ?: return

        // 根据搜索字符串获取FileLabelEntity数据列表
        val labelList = FileLabelDbHelper.getLabelsByNameFuzzy(searchKey)
        labelList?.forEach { label ->
            if (!isCancelled) {
                val labelBean = SearchLabelBean(label)
                // 根据FileLabelEntity 的 entityId 获取FileLabelMappingEntity 数据列表
                val mappingBeans = FileLabelMappingDBHelper.getFileListByLabelId(label.entityId)
                // 给labelBean 的 resultItems 赋值
                labelBean.resultItems = mappingBeans as ArrayList<FileLabelMappingEntity>
                // 将mappingBeans添加进去图标文档下的子项
                labelBean.children.addAll(labelBean.resultItems)

                // Labels without an item key are dropped entirely, so items and itemKeyMap stay in
                // step.
                val setKey = getItemKey(labelBean)
                if (setKey != null) {
                    items.add(labelBean)
                    itemKeyMap[setKey] = labelBean
                }
            }
        }

        // The event fires when items is non-empty, whether or not this call added anything to it.
        if (items.isNotEmpty()) {
            //标签检索结果点击量，和全文检索做区分
            TrackingUtils.reportSimpleEvent(MyApplication.getContext(), "label_search_in_result")
        }
        FileLogger.i(TAG, "searchResultFromFileLabel, items $items")
    }

    open fun isFileExit(file: BaseFileBean): Boolean {
        val filePath = file.path
        // A bean with a null path counts as missing and is excluded from results.
        return filePath?.let { File(it).exists() } ?: false
    }

    /**
     * Returns how many header rows were inserted; the base adds none and returns 0, and
     * genAllTabData forwards that count to addMoreFooter.
     */
    open fun addCategoryHeader(items: ArrayList<BaseFileBean>, openSwitch: Boolean) = 0
    open fun addMoreFooter(items: ArrayList<BaseFileBean>, itemCount: Int, headerCount: Int) = Unit

    open fun setSearchKey(searchKey: String) {
        // Reloading with an unchanged key keeps the current page, so only a new key restarts
        // paging.
        if (mSearchKey != searchKey) {
            page = 0
        }

        mSearchKey = searchKey
        mLowerCaseSearchKey = searchKey?.lowercase(Locale.getDefault())

        FileLogger.i(TAG, "setSearchKey $searchKey, this $this")
    }

    fun isOpenThirdAppSearchSwitch(): Boolean {
        // When this flag is enabled, the preference and visibility checks are skipped and the
        // result is always true.
        if (FeatureCompat.isFlagCEnabled()) {
            FileLogger.w(TAG, "isOpenThirdAppSearchSwitch in exp region, result true")
            return true
        }

        val switchOn = PreferencesUtils.getBoolean(key = "third_app_search_function_show", default = false)
        // A missing StateListener counts as not visible, so the result is false.
        val featureOn = Injector.injectFactory<StateListener>()?.isVisible() ?: false
        val resultOn = switchOn && featureOn
        FileLogger.i(TAG, "isOpenThirdAppSearchSwitch switchOn $switchOn && featureOn $featureOn, result $resultOn")
        return resultOn
    }

    /**
     * 是否需要走标签查询
     */
    open fun isSupportLabel() = true

    /**
     * 是否需要走特殊排序的全部标签,
     * 默认不支持
     */
    open fun isSupportSpecialAllTab() = false

    /**
     * Builds the "all" tab as label rows followed by non-label rows. With openSwitch on, 2 labels
     * and 7 files give 9 items: a header, the first 5 items, and a footer reporting 9. With labels
     * only, no footer is added even if they exceed five.
     */
    open fun genAllTabData(tabFiles: ArrayList<BaseFileBean>, allFiles: List<BaseFileBean>, labelFiles: List<BaseFileBean>, openSwitch: Boolean) {
        val items = ArrayList<BaseFileBean>()
        FileLogger.d(TAG, "genAllTabData tabFiles: ${tabFiles.size} all:${allFiles.size} label:${labelFiles.size} openSwitch:$openSwitch")
        items.addAll(labelFiles)
        items.addAll(allFiles)
        // 有数据才显示all栏目，才插入标题
        var headerCount = 0
        if (items.isNotEmpty()) {
            // No header is inserted for an empty result, so headerCount stays 0.
            headerCount = addCategoryHeader(tabFiles, openSwitch)
        }
        if (!openSwitch) {
            //show全部
            tabFiles.addAll(items)
        } else {
            val end = Math.min(items.size, DISPLAY_MAX_COUNT)
            // subList here is List.subList, a view of items whose rows are copied into tabFiles by
            // addAll.
            tabFiles.addAll(items.subList(0, end))
            if (allFiles.isNotEmpty()) {
                // 有非标签的结果时，底部添加"更多"
                addMoreFooter(tabFiles, labelFiles.size + allFiles.size, headerCount)
            }
        }
    }

    override fun onStartLoading() {
        forceLoad()
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    override fun onReset() {
        // Cancels any running load before resetting paging, so a finished load cannot report an
        // old page.
        onStopLoading()

        page = 0
    }

    override fun forceLoad() {
        try {
            // Exceptions from the base loader are logged and swallowed, so a failed start leaves
            // the previous result in place.
            super.forceLoad()
        } catch (e: Exception) {
            FileLogger.w(TAG, "forceLoad ${e.message}")
        }
    }

    fun loadMore() {
        // Incremented before loading, so loadInBackground sees the new page and adds no headers
        // for pages after 0.
        page++
        forceLoad()
    }

}
