/*
 * Loads album media from MediaStore on a background thread, sorts it and builds a key-to-item map.
 * onStartLoading reads the sort type and order from SortPrefs, using the picker album mode or the
 * album mode depending on useImageSortConfig. It then redelivers any cached non-empty result and
 * calls forceLoad when content changed or nothing usable is cached. loadInBackground queries
 * through MediaStoreQuery.buildInsertMedia, sorts and indexes the rows in sortAndIndex, and hands
 * the sorted list to an injected ActivityCallbacks when one exists. Every result passes through
 * setResult, which caches it and delivers it only while the loader is started.
 */
package com.oplus.filemanager.category.album.ui

import app.base.BaseFileBean

import android.content.ContentValues
import android.content.Context
import app.activity.ActivityCallbacks
import app.base.AsyncCursorLoader
import app.compat2.MediaStoreQuery
import app.sort.SortHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import data.AlbumLoadResult
import data.MediaStoreFileWrapper
import java.util.Locale

class AlbumLoader : AsyncCursorLoader {

    /** 排序方式（ 使用 SortPrefs 进行排序 ）*/
    private var sortMode = 20
    /** 是否升序 */
    private var sortAscending = true

    private var queryValues: ContentValues
    private var useImageSortConfig: Boolean
    private var projection: Array<String>? = null

    constructor(
        context: Context,
        queryValues: ContentValues,
        useImageSortConfig: Boolean,
        projection: Array<String>?
    ) : super(context) {
        this.queryValues = queryValues
        this.useImageSortConfig = useImageSortConfig
        this.projection = projection
    }

    companion object {
        const val TAG = "ImageLoader"
    }

    /**
     * Routes the background result through setResult, so the reset check and caching apply before
     * delivery.
     */
    override fun deliverResult(data: Any?) {
        setResult(data as AlbumLoadResult?)
    }

    private var result: AlbumLoadResult? = null

    fun setResult(loaded: AlbumLoadResult?) {
        // After a reset the cache is cleared and nothing is delivered.
        if (mReset) {
            this.result = null
            return
        }
        this.result = loaded
        // While stopped the result is only cached, and onStartLoading redelivers it later.
        if (mStarted) {
            super.deliverResult(loaded)
        }
    }

    /**
     * Items with a path are keyed by the lowercase path hash under the default locale, so "/A.jpg"
     * and "/a.jpg" share a key. A null or empty path falls back to mediaId.
     */
    private fun itemKey(item: MediaStoreFileWrapper): Int {
        val path = item.path
        return if (path.isNullOrEmpty()) {
            item.mediaId
        } else {
            path.lowercase(Locale.getDefault()).hashCode()
        }
    }

    /** 查询数据、排序并建立索引，然后通知回调更新列表 */
    override fun loadInBackground(): AlbumLoadResult {
        val query = queryValues
        val queryProjection = projection
        val loadResult = MediaStoreQuery.buildInsertMedia(query, queryProjection)
        val output: AlbumLoadResult = sortAndIndex(loadResult)
        // updateList runs only if injectFactory returns an instance; the returned result is built
        // either way.
        val activityCallbacks = LazyResolver.injectFactory<ActivityCallbacks>()
        activityCallbacks?.updateList(output.resultList)
        return output
    }

    override fun forceLoad() {
        // Exceptions from starting the load are logged and swallowed, so the previous cached
        // result stays in place.
        try {
            super.forceLoad()
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "forceLoad ${e.message}")
        }
    }

    /** 进行排序并建立索引映射 */
    private fun sortAndIndex(input: AlbumLoadResult): AlbumLoadResult {
        val fileCount = input.resultList.size
        val result = mutableListOf<MediaStoreFileWrapper>()
        val group: MutableList<MediaStoreFileWrapper> =
            ArrayList(input.resultList)
        val lastSectionMap: HashMap<Int, MediaStoreFileWrapper> = HashMap()
        FileLogger.infoWithTag(
            TAG,
            "preHandleAlbumResultBackground data size $fileCount"
        )
        //排序
        @Suppress("UNCHECKED_CAST")
        SortHelper.sortFiles(group as MutableList<BaseFileBean>, sortMode, sortAscending)
        FileLogger.infoWithTag(
            TAG,
            "preHandleAlbumResultBackground after sort add label size ${group.size}"
        )
        result.addAll(group)

        // On duplicate keys the item later in sorted order wins, so the map can hold fewer entries
        // than the list.
        for (item in result) {
            lastSectionMap[itemKey(item)] = item
        }

        FileLogger.infoWithTag(
            TAG,
            "preHandleAlbumResultBackground result size  ${result.size}, fileCount =$fileCount"
        )

        return AlbumLoadResult(result, lastSectionMap)
    }

    /** 设置排序顺序 */
    fun setSortAscending(isAsc: Boolean) {
        sortAscending = isAsc
    }

    /** 设置排序类型 */
    fun setSortMode(fileSortType: Int) {
        sortMode = fileSortType
    }

    fun setAscending(isAscending: Boolean) {
        sortAscending = isAscending
    }

    /** 初始化排序类型，传入 -1 时读取已保存的排序类型 */
    fun initSortMode(fileSortType: Int) {
        // Only -1 triggers a preference lookup, and any other value is stored as given. The sort
        // order is not changed here.
        var fileSortType = fileSortType
        var sortMode = fileSortType
        if (fileSortType == -1) {
            if (useImageSortConfig) {
                fileSortType = SortPrefs.getSortType(MyApplication.context, SortRecordModeFactory.getPickerAlbumMode())
                sortMode = fileSortType
            } else {
                fileSortType = SortPrefs.getSortType(MyApplication.context, SortRecordModeFactory.getAlbumMode())
                sortMode = fileSortType
            }
        }
        this.sortMode = sortMode
    }

    //当加载器开始加载/等待结果时调用
    override fun onStartLoading() {
        //支持图库选择ui，排序方式
        //开始加载时更新排序类型和排序顺序
        if (useImageSortConfig) {
            sortMode = SortPrefs.getSortType(MyApplication.context, SortRecordModeFactory.getPickerAlbumMode())
            sortAscending = SortPrefs.getSortOrder(SortRecordModeFactory.getPickerAlbumMode())
        } else {
            sortMode = SortPrefs.getSortType(MyApplication.context, SortRecordModeFactory.getAlbumMode())
            sortAscending = SortPrefs.getSortOrder(SortRecordModeFactory.getAlbumMode())
        }
        //如果有数据，调用setResult(result)显示之前加载的数据
        if (result != null && result!!.resultList.isNotEmpty()) {
            setResult(result)
        }
        //如果数据集已经改变或没有数据，重新加载
        if (takeContentChanged() || result == null || result!!.resultList.size == 0) forceLoad()
    }

    //当加载器要停止加载时调用
    override fun onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad()
    }
}
