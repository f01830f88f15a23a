/*
 * Loads archive files from the MediaStore files table for category 32 and turns each usable row
 * into a MediaFileWrapper. The constructor builds the category SQL once into selection2.
 * getSelection and getSelectionArgs2 then add an optional mime_type filter whose placeholders and
 * arguments stay in step. createFromCursor drops rows that are directories or have no path or
 * name. sortItems orders the list in place, using the values from setPaging if that was called
 * before loading and saved sort preferences otherwise, and hands the list to any injected
 * ActivityCallbacks.
 */
package com.velvatra.categorycompress.ui

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import app.base.BaseFileBean
import app.activity.ActivityCallbacks
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.BlacklistUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.Injector
import app.compat2.MediaStoreQuery
import data.MediaFileWrapper
import filemanager.loader.BaseUriLoader
import app.animation.MediaUris
import app.sort.SortHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import java.io.File
import java.util.Locale

internal class CategoryCompressLoader(
    context: Context,
    private var compressType: String,
    private var recentFirst: Boolean,
    private var mimeTypes: Array<String>?
) : BaseUriLoader(context) {

    /**
     * Holds the category SQL that buildSelection writes during init; every selection starts from
     * it.
     */
    private var selection2 = ""
    /**
     * -1 means no explicit sort was set, so sortItems falls back to saved preferences; setPaging
     * overwrites both page fields.
     */
    private var page = -1
    private var pageState = -1
    private val hasLimit: Boolean
    private val limit: Int

    override fun keyOf(item: BaseFileBean): Any? {
        return hashKeyOf(item as MediaFileWrapper)
    }

    override fun getUri(): Uri {
        return MediaUris.FILES_URI
    }

    /**
     * With mimeTypes ["a", "b"] the result is "<selection2> AND (mime_type IN (?, ?))", with one
     * placeholder per entry, filled by getSelectionArgs2 in the same order.
     */
    override fun getSelection(): String {
        val types = mimeTypes
        if (types != null && (types.contains("*/*") || types.contains("application/*"))) {
            return selection2
        }

        if (mimeTypes == null) {
            return selection2
        }

        val mediaTypeSelection =
            "mime_type IN (${mimeTypes!!.joinToString(", ", "", "") { "?" }})"
        return "$selection2 AND ($mediaTypeSelection)"
    }

    /**
     * Returns null in exactly the cases where getSelection adds no placeholders, so the argument
     * count always matches the "?" count.
     */
    override fun getSelectionArgs2(): Array<String?>? {
        val types = mimeTypes ?: return null
        if (types.contains("*/*") || types.contains("application/*")) {
            return null
        }
        return Array<String?>(types.size) { types[it] }
    }

    override fun getObservedUris(): Array<Uri>? {
        return null
    }

    override fun getProjection(): Array<out String?> {
        return PROJECTION
    }

    override fun sortItems(items: List<BaseFileBean>): List<BaseFileBean> {
        // The base loader hands over its own ArrayList, sorted in place.
        val list = items as MutableList<BaseFileBean>
        // When paging is set, page is the sort type and pageState 0 is passed as the order flag;
        // otherwise the picker or the normal category preference key is chosen by recentFirst.
        if (page != -1) {
            SortHelper.sortFilesByCategory(list, page, 32, pageState == 0)
        } else if (recentFirst) {
            SortHelper.sortFilesByCategory(
                list, SortPrefs.getSortType(
                    MyApplication.context,
                    SortRecordModeFactory.getPickerCategorySortKey(32)
                ),
                32,
                SortPrefs.getSortOrder(SortRecordModeFactory.getPickerCategorySortKey(32))
            )
        } else {
            SortHelper.sortFilesByCategory(
                list,
                SortPrefs.getSortType(
                    MyApplication.context,
                    SortRecordModeFactory.getCategorySortKey(32)
                ),
                32,
                SortPrefs.getSortOrder(SortRecordModeFactory.getCategorySortKey(32))
            )
        }

        // The sorted list is pushed to the callbacks only when the injector supplies one; the same
        // list is returned either way.
        val callbacks = Injector.injectFactory<ActivityCallbacks>()
        callbacks?.updateList(list)
        return list
    }

    override fun createFromCursor(cursor: Cursor, uri: Uri?): MediaFileWrapper? {
        // Column indexes follow PROJECTION order: 0 _id, 1 _data, 2 _display_name, 3 _size, 4
        // date_modified, 5 mime_type, 6 format.
        val data = cursor.getString(1)
        val name = cursor.getString(2)
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(name)) {
            return null
        }

        var file = File(data!!)
        // Below API 30 the disk is checked, so entries whose file is missing or is a directory are
        // dropped; from API 30 on this check is skipped.
        if (!AndroidVersionChecks.isAtLeastApi30() &&
            (!file.exists() || file.isDirectory)
        ) {
            return null
        }

        // With no format value, the only directory test left is the file on disk.
        if (cursor.isNull(6)) {
            FileLogger.debugWithTag("CategoryCompressLoader", "createFromCursor: format is null")
            if (file.isDirectory) {
                return null
            }
        } else if (cursor.getInt(6) == 12289) {
            // 12289 (0x3001) is the MTP association format, i.e. a directory
            return null
        }

        val id = cursor.getInt(0)
        val length = cursor.getLong(3)
        // date_modified is stored in seconds, so 1,000 becomes 1,000,000 ms; 0 stays 0 and
        // triggers the fallback below.
        val seconds = cursor.getLong(4) * 1000
        val mimeType = cursor.getString(5)
        val lastModified = if (seconds == 0L) {
            FileLogger.debugWithTag("CategoryCompressLoader", "dateModified is 0")
            // Reads the timestamp from the file itself and uses 0 if none is available.
            FileTimeUtil.getFileTimeMillis(data) ?: 0L
        } else {
            seconds
        }

        return MediaFileWrapper(id, data, name, mimeType, length, lastModified, MediaUris.FILES_URI)
    }

    /**
     * Lowercasing makes "/A.zip" and "/a.zip" share a key, which keyOf relies on; an empty path
     * falls back to the row id.
     */
    fun hashKeyOf(item: MediaFileWrapper): Int? {
        return if (TextUtils.isEmpty(item.path)) {
            item.id
        } else {
            item.path!!.lowercase(Locale.getDefault()).hashCode()
        }
    }

    companion object {
        /**
         * createFromCursor reads columns by position, so any change to this order must be matched
         * there.
         */
        private val PROJECTION = arrayOf(
            "_id",
            "_data",
            "_display_name",
            "_size",
            "date_modified",
            "mime_type",
            "format"
        )
    }

    init {
        // Runs after the field initializers, so selection2 already exists when buildSelection
        // replaces it.
        registerObserver()
        buildSelection()
        limit = BlacklistUtils.getCategoryOfType(32)
        hasLimit = limit > 0
    }

    private fun buildSelection() {
        val sb = StringBuilder()
        // "all" expands to every archive type of CategoryCompressViewModel.archiveExtensions. Any other value queries that
        // single type.
        if ("all" == compressType) {
            sb.append(MediaStoreQuery.getMediaStoreSql(32, CategoryCompressViewModel.archiveExtensions))
        } else {
            val list = ArrayList<String>()
            list.add(compressType)
            sb.append(MediaStoreQuery.getMediaStoreSql(32, list))
        }

        this.selection2 = sb.toString()
    }

    /**
     * This takes effect only if it is called before sortItems runs, because sorting reads page and
     * pageState at that moment.
     */
    fun setPaging(res: Int, recent: Int) {
        this.page = res
        this.pageState = recent
    }
}
