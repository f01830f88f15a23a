/*
 * Loads recycle-bin rows from the store URI, keeps only rows from the last 30 days whose file
 * still exists on disk and whose name matches the optional keyword, then sorts them and appends a
 * footer item. The query's order comes from `sortType` through `getSortOrder`, while `sortItems`
 * rereads the saved sort type and direction from `SortPrefs` before sorting in memory. `sortItems`
 * also hands the unsorted loaded items to an injected `ActivityCallbacks`.
 */
package com.velvatra.recyclebin.ui

import app.activity.ActivityCallbacks
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import com.velvatra.common.MyApplication
import com.velvatra.common.RecycleStore
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import app.base.BaseFileBean
import data.RecycleFileWrapper
import filemanager.loader.BaseUriLoader
import app.sort.SortHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import java.io.File
import java.util.Locale

class RecycleBinLoader(context: Context) : BaseUriLoader(context) {
    companion object {
        private const val TAG = "RecycleBinLoader"
    }

    /**
     * Starts from the saved recycle-bin sort type. `setSortType` changes it and `sortItems`
     * overwrites it.
     */
    var sortType: Int? = SortPrefs.getSortType(MyApplication.getContext(), SortRecordModeFactory.getRecycleBinKey())

    var filterKeyword: String? = null

    init {
        registerObserver()
    }

    fun getNonNullString(value: String?): String {
        return value ?: ""
    }

    /**
     * Column 0 is read as the file path and column 1 as the display name, so the projection must
     * keep that order. Rows with an empty path or name, a missing file, or a non-matching name
     * return null.
     */
    override fun createFromCursor(cursor: Cursor, baseUri: Uri?): RecycleFileWrapper? {
        val filePath = cursor.getString(0)
        val displayName = cursor.getString(1)
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(displayName)) {
            Logger2.debugWithTag(TAG, "createFromCursor file is empty")
            return null
        }
        if (!File(filePath).exists()) {
            Logger2.debugWithTag(TAG, "createFromCursor file not exists")
            return null
        }
        // Only the display name is lowercased with the default locale. The keyword is compared as
        // stored, so "Photo.JPG" matches "photo" but not "Photo".
        if (!filterKeyword.isNullOrEmpty()
            && !displayName.lowercase(Locale.getDefault()).contains(filterKeyword!!)
        ) {
            return null
        }
        return RecycleFileWrapper(cursor, baseUri)
    }

    /**
     * Wrappers are keyed by their id. Any other bean yields a null key.
     */
    override fun keyOf(item: BaseFileBean): Any? {
        return (item as? RecycleFileWrapper)?.id
    }

    /**
     * Any value other than -1 is stored as given. The order string is then pushed to the loader at
     * once.
     */
    fun setSortType(sortType: Int) {
        // sortType 为 -1 时使用已保存的排序方式
        this.sortType = if (sortType == -1) {
             SortPrefs.getSortType(MyApplication.getContext(),
                 SortRecordModeFactory.getRecycleBinKey())
        } else {
            sortType
        }
        setSortOrder(getSortOrder())
    }
    
    override fun getProjection() = RecycleFileWrapper.projection

    override fun getSelection(): String {
        // 查询最近30天回收站的文件
        val currentTimeMillis = System.currentTimeMillis()
        // 30 days is 2,592,000,000 ms, so the window runs from now minus that up to now, both ends
        // inclusive under SQL `between`.
        val expired = currentTimeMillis - 30L * 24 * 60 * 60 * 1000
        var baseSelection = (" recycle_date between " + expired + " and "
                + currentTimeMillis)
        baseSelection += " AND "
        baseSelection += " ( recycle_date IS NOT NULL ) "
        Logger2.debugWithTag(TAG, "getSelection: $baseSelection")
        return baseSelection
    }
    override fun getSelectionArgs2(): Array<String>? = null

    /**
     * A type of 7 orders by size, largest first, and 99 orders by recycle date, newest first.
     * Every other value, null included, orders by display name.
     */
    override fun getSortOrder(): String {
        var sortOrder: String
        when (sortType) {
            7 -> {
                sortOrder = "_size DESC"
            }

            99 -> {
                sortOrder = "recycle_date DESC"
            }
            else -> {
                sortOrder = "_display_name"
            }
        }
        Logger2.debugWithTag(TAG, "getSortOrder  $sortOrder")
        return sortOrder
    }
    /**
     * The sort type and direction are reread from preferences here, so a type set earlier through
     * `setSortType` does not survive into the in-memory sort.
     */
    override fun sortItems(items: List<BaseFileBean>): List<BaseFileBean> {
        val context = MyApplication.getContext()
        sortType = SortPrefs.getSortType(context, SortRecordModeFactory.getRecycleBinKey())
        val isAscending = SortPrefs.getSortOrder(SortRecordModeFactory.getRecycleBinKey())
        val fileCount = items.size
        val result = mutableListOf<BaseFileBean>()
        val copyList = items.toMutableList()
        Logger2.debugWithTag(TAG, "preHandleResultBackground data size $fileCount")
        // 文件排序
        if (sortType != null) {
            // The cast relies on `toMutableList` giving an `ArrayList` and on every item being a
            // `RecycleFileWrapper`.
            @Suppress("UNCHECKED_CAST")
            SortHelper.sortRecycleFiles(copyList as ArrayList<RecycleFileWrapper>, sortType!!, isAscending)
            Logger2.debugWithTag(TAG, "preHandleResultBackground after sort add label size ${copyList.size}")
        }
        result.addAll(copyList)
        // The footer is added only for a non-empty list. For example, 5 loaded files give a result
        // of 6 items.
        if (fileCount > 0) {
            val tips = RecycleFileWrapper("", 0, 3, fileCount)
            result.add(tips)
            Logger2.debugWithTag(TAG, "preHandleResultBackground add Tips footer")
        }

        // 将原始数据同步给 ActivityCallbacks
        Injector.injectFactory<ActivityCallbacks>()?.apply {
            setItems(items)
        }

        Logger2.debugWithTag(TAG, "preHandleResultBackground result size  ${result.size}, fileCount =$fileCount")
        return result
    }


    override fun getUri() = RecycleStore.RecycleFiles.fileUri

    override fun getObservedUris(): Array<Uri>? {
        return null
    }
}
