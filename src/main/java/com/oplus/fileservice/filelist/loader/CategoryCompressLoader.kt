/*
 * Loads archive files from the MediaStore files URI, either for every archive extension in
 * PathConfig or for one given type. The selection is built once in the constructor from
 * compressType. The SQL sort order and the in-memory sort both follow sortType, which setSortType
 * changes for later loads. createFromCursor drops rows with no path or name, hidden names when
 * hidden files are off, missing files or directories below API 30, and rows with one excluded
 * format value.
 */
package com.oplus.fileservice.filelist.loader

import android.content.Context
import android.database.Cursor
import android.net.Uri
import app.animation.MediaUris
import app.base.BaseFileBean
import app.category.PathConfig
import app.compat2.MediaStoreQuery
import app.sort.SortHelper
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.BlacklistUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTimeUtil
import data.MediaFileWrapper
import java.io.File
import java.util.ArrayList

/**
 * 压缩包分类加载器
 * @param context Context
 * @param compressType 压缩包类型
 */
internal class CategoryCompressLoader(context: Context, compressType:String) : BaseUriLoader(context) {
    companion object {
        private const val TAG = "WebCategoryCompressLoader"
        /**
         * Column order must match the indices 0 to 6 that createFromCursor reads.
         */
        private val PROJECTION  = arrayOf(
            "_id",
            "_data",
            "_display_name",
            "_size",
            "date_modified",
            "mime_type",
            "format"
        )
    }

    private var compressType = compressType
    private var sortType = 0
    private var selection = ""

    private val minSize : Int
    private val limitEnabled : Boolean
    init {
        // initLoader only reads the constant files URI, so it does not depend on the selection
        // built after it.
        initLoader()
        buildSelection()
        minSize  = BlacklistUtils.getCategoryOfType(32)
        limitEnabled = minSize > 0
    }

    private fun  buildSelection() {
        val sb = StringBuilder()
        // "all" selects the full extension list; any other value t becomes the one-element list
        // [t].
        if (compressType == "all") {
            //表示全部压缩文件格式
            val allType = PathConfig.archiveExtensions
            sb.append(MediaStoreQuery.getMediaStoreSql(32, allType))
        } else {
            val type = ArrayList<String>()
            type.add(compressType)
            sb.append(MediaStoreQuery.getMediaStoreSql(32, type))
        }
        selection = sb.toString()
    }

    override fun getUri(): Uri? {
        return MediaUris.FILES_URI
    }

    override fun getUris(): Array<Uri>? {
        return null
    }

    override fun getProjection(): Array<String> {
        return PROJECTION
    }

    override fun getSelection(): String {
        return selection
    }

    override fun getSelectionArgs(): Array<String>? {
        return null
    }

    override fun getSortOrder(): String {
        return sortOrderFor(sortType)
    }

    override fun sortItems(list: MutableList<BaseFileBean?>): MutableList<BaseFileBean?> {
        // Types 7 and 9 keep the order from the query; all others are re-sorted in memory.
        if (sortType != 9 && sortType != 7) {
            SortHelper.sortFilesByCategory(list as MutableList<BaseFileBean>, sortType, 32, true)
        }
        return list
    }

    override fun createFromCursor(cursor: Cursor, uri: Uri?): MediaFileWrapper? {
        val path = cursor.getString(1)
        val displayName = cursor.getString(2)
        // Path and name are checked before any other column is read, so rejected rows cost no
        // further work.
        if (path.isNullOrEmpty() || displayName.isNullOrEmpty()) {
            return null
        }
        if (!FileVisibility.isShowHiddenFiles() && displayName.startsWith(".")) {
            FileLogger.d(TAG, "ignore hidden object: $displayName")
            return null
        }

        // One File object serves both the existence check and the directory check.
        val file = File(path)
        if (!AndroidVersionChecks.isAtLeastApi30()) {
            if (!file.exists()|| file.isDirectory) {
                return null
            }
        }

        // The directory check on a null format applies on every API level. A format of 12289 drops
        // the row.
        if (cursor.isNull(6)) {
            FileLogger.d(TAG, "createFromCursor: format is null")
            if (file.isDirectory) {
                return null
            }
        } else if (cursor.getInt(6) == 12289) {
            return null
        }
        val id = cursor.getInt(0)
        val size = cursor.getLong(3)
        // Seconds become milliseconds; a zero falls back to the file's own time, or to 0.
        var dateModified = cursor.getLong(4) * 1000
        val mimeType = cursor.getString(5)
        if (dateModified == 0L) {
            FileLogger.d(TAG, "dateModified is 0")
            val timeMillis: Long = FileTimeUtil.getFileTimeMillis(path) ?: 0L
            dateModified = timeMillis
        }
        val item = MediaFileWrapper(
            id, path, displayName,
            mimeType, size, dateModified, MediaUris.FILES_URI
        )
        return item
    }

    /**
     * Takes effect on the next load, when loadInBackground reads getSortOrder again.
     */
    fun setSortType(sortType: Int) {
        this.sortType = sortType
    }
}
