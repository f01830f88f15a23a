/*
 * Loads recycle-bin entries through a content URI, keeping only those whose recycle_date falls in
 * the last 30 days. The loader supplies the URI, projection, selection and a SQL sort order picked
 * by sortMode. Each cursor row goes through createFromCursor, which skips a row if its path or
 * name is empty, if its file is gone (below API 30 only), or if its name does not contain keyword.
 * sortItems then keeps only RecycleFileWrapper items and re-sorts some modes in memory.
 * setSortMode is the way to change mode so that the query order follows it.
 */
package com.oplus.fileservice.filelist.loader

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import app.base.BaseFileBean
import app.sort.SortHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import com.velvatra.common.MyApplication
import com.velvatra.common.RecycleStore
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import data.RecycleFileWrapper
import java.io.File
import java.util.Locale

/**
 * 功能描述:
 * 基于uri的回收站文件列表加载器
 */
internal class WebRecycleBinLoader(context: Context) : BaseUriLoader(context) {

    /**
     * Sort mode codes: 0 sorts by name, 7 by size descending, 99 by recycle date descending, and
     * any other value sorts by name in the query. Assigning it directly does not refresh the query
     * order; setSortMode does.
     */
    @JvmField
    var sortMode = 0
    /**
     * Case-insensitive name filter applied in createFromCursor; null or empty disables filtering.
     */
    var keyword: String? = null

    init {
        // Runs after sortMode and keyword already hold their defaults, because property
        // initializers run first in declaration order.
        initLoader()
    }

    override fun getUris(): Array<Uri>? {
        return null
    }

    override fun getProjection(): Array<String> {
       return  RecycleFileWrapper.projection
    }

    override fun getSelection(): String {
        // 30 days in milliseconds: 30*24*60*60 = 2,592,000 as Int, and the trailing 1000L makes
        // the product Long 2,592,000,000, which would overflow Int.
        val timePeriod: Long = 30 * 24 * 60 * 60 * 1000L
        // The window ends at the moment of the call; for now = T it spans T - 2,592,000,000 to T,
        // both ends included by SQL BETWEEN.
        val currentTime = System.currentTimeMillis()

        // 构造查询条件
        var selection = ""
        // 时间范围查询条件
        selection += " $COLUMN_RECYCLE_DATE between ${currentTime - timePeriod} and $currentTime AND "
        // 非空查询条件
        selection += " ( $COLUMN_RECYCLE_DATE IS NOT NULL ) "

        FileLogger.debugWithTag(TAG, "getSelection: $selection")
        // Values are inlined into the text, which is why getSelectionArgs returns null.
        return selection
    }

    override fun getSortOrder(): String {
        // The name order carries no direction, so SQL sorts it ascending.
        val sortOrder = when (sortMode) {
            // 按名称
            0 -> MediaStore.MediaColumns.DISPLAY_NAME
            // 按大小
            7 -> "${MediaStore.MediaColumns.SIZE} DESC"
            // 按时间
            99 -> "$COLUMN_RECYCLE_DATE DESC"
            // 默认按名称
            else -> MediaStore.MediaColumns.DISPLAY_NAME
        }

        FileLogger.debugWithTag(TAG, "getSortOrder  $sortOrder")
        return sortOrder
    }

    override fun getUri(): Uri {
        return RecycleStore.RecycleFiles.fileUri
    }

    override fun getSelectionArgs(): Array<String>? {
       return null
    }

    override fun sortItems(list: MutableList<BaseFileBean?>): MutableList<BaseFileBean?> {
        val fileCount = list.size
        val result = mutableListOf<BaseFileBean?>()
        // filterIsInstance drops nulls and beans of other types, so the result can be shorter than
        // fileCount.
        val copyFiles = ArrayList(list.filterIsInstance<RecycleFileWrapper>())

        FileLogger.debugWithTag(TAG, "preHandleResultBackground data size $fileCount")

        // For modes 0, 2 and 7 the in-memory ascending sort decides the final order, replacing the
        // query order. Mode 2 has no SQL branch and is queried by name first. Modes such as 99
        // keep the cursor order.
        when (sortMode) {
            0, 2, 7 -> SortHelper.sortRecycleFiles(
                copyFiles,
                sortMode,
                isAsc = true,
                showType = false
            )
        }

        FileLogger.debugWithTag(
            TAG,
            "preHandleResultBackground after sort add label size " + copyFiles.size
        )
        result.addAll(copyFiles)

        FileLogger.debugWithTag(
            TAG,
            "preHandleResultBackground result size = ${result.size}, fileCount =$fileCount",
        )
        return result
    }

    /**
     * 根据游标创建RecycleFileWrapper对象
     * @param cursor 数据库游标
     * @return 创建的RecycleFileWrapper对象，若创建失败则返回null
     */
    override fun createFromCursor(cursor: Cursor, uri: Uri?): RecycleFileWrapper? {
        // 从游标中读取文件路径与文件名
        val path = cursor.getString(SEARCH_COLUMN_INDEX_DATA)
        // Assumes the projection puts the file path at index 0 and the display name at index 1.
        val fileName = cursor.getString(SEARCH_COLUMN_INDEX_NAME)
        // 若路径或文件名为空，则返回null
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            FileLogger.debugWithTag(TAG, "createFromCursor file is empty")
            return null
        }
        // 判断文件是否存在
        if (!AndroidVersionChecks.isAtLeastApi30() && !File(path).exists()) {
            FileLogger.debugWithTag(TAG, "createFromCursor file not exists")
            return null
        }

        // A null or empty keyword keeps every row; otherwise the lowercased name must contain the
        // lowercased keyword.
        val searchPrefix = keyword?.lowercase(Locale.getDefault())
        // 搜索文件名
        if (!searchPrefix.isNullOrEmpty() && !fileName.lowercase(Locale.getDefault()).contains(searchPrefix)) {
            // Example: keyword "Doc" keeps "mydoc.txt", because both lowercase to a match on
            // "doc".
            return null
        }

        // 创建RecycleFileWrapper对象
        return RecycleFileWrapper(cursor, uri)
    }

    /**
     * 设置排序模式
     */
    fun setSortMode(sort: Int) {
        // -1 means reuse the sort type saved in SortPrefs under the recycle-bin key.
        this.sortMode = if (sort == -1) {
            SortPrefs.getSortType(
                MyApplication.getAppContext(),
                SortRecordModeFactory.getRecycleBinKey()
            )
        } else {
            sort
        }
        // 设置排序
        setSortOrder(getSortOrder())
    }
    companion object {
        private val TAG = "WebRecycleBinLoader"
        /**
         * Column compared in both the selection and the date sort.
         */
        private const val COLUMN_RECYCLE_DATE = "recycle_date"
        private const val SEARCH_COLUMN_INDEX_DATA = 0
        private const val SEARCH_COLUMN_INDEX_NAME = 1
    }
}
