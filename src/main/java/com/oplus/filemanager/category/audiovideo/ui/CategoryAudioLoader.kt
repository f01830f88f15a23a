/*
 * Loads audio or video entries from MediaStore for a category list. It builds the query's
 * selection, sort clause and URI from the file type, the optional mime types and the stored sort
 * preferences. The base loader runs the query, turns each row into an AudioFileWrapper through
 * createFromCursor, keys items with keyOf and orders the list with sortItems. sortType and
 * sortOverride are shared state: applySortType and applySortWithOverride change them and push a
 * new query sort clause through setSortOrder, and sortItems reads them for the in-memory order.
 */
package com.oplus.filemanager.category.audiovideo.ui

import app.activity.ActivityCallbacks
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.net.Uri
import android.provider.MediaStore
import app.base.BaseFileBean
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.BlacklistUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.Injector
import app.compat2.FeatureCompat
import app.compat2.MediaStoreQuery
import data.AudioFileWrapper
import filemanager.loader.BaseUriLoader
import app.animation.CategoryHelper
import app.animation.MediaUris
import app.animation.VolumeEnvironment
import app.sort.SortHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import java.util.Locale

class CategoryAudioLoader(
    context: Context,
    private var _uri: Uri?,
    private var baseSelection: String?,
    private var fileType: Int,
    private var isNeedFilter: Boolean,
    private var isAlternateSource: Boolean = false,
    private var mimeTypes: Array<String>? = null
) : BaseUriLoader(context) {

    /**
     * Starts from the picker sort key when isAlternateSource is set and from the category key
     * otherwise; both apply methods later replace it.
     */
    private var sortType = if (isAlternateSource) {
        SortPrefs.getSortType(MyApplication.getContext(), SortRecordModeFactory.getPickerCategorySortKey(fileType))
    } else {
        SortPrefs.getSortType(MyApplication.getContext(), SortRecordModeFactory.getCategorySortKey(fileType))
    }

    private val dataPathPrefix = VolumeEnvironment.resolveExternalSdDir(MyApplication.getContext())
    private val secondaryPathPrefix = VolumeEnvironment.getOtgSdPath(MyApplication.getContext())
    /**
     * Size threshold used by createFromCursor; a value of zero or less turns the size check off
     * even when isNeedFilter is set.
     */
    private val minFileSize = BlacklistUtils.getCategoryOfType(fileType)

    // -1 uses the stored sort direction; any other value overrides it.
    private var sortOverride = -1

    init {
        registerObserver()
    }

    override fun getObservedUris(): Array<Uri>? = null

    override fun getProjection(): Array<String> = defaultProjection

    override fun getSelection(): String? {
        // fileType 2 is audio, 4 is video
        val typeFilter = when (fileType) {
            2 -> if (mimeTypes != null && !mimeTypes!!.contains("*/*") && mimeTypes?.contains("audio/*") == false) {
                " AND (" + MediaStore.Files.FileColumns.MIME_TYPE + " IN (" + mimeTypes!!.joinToString(", ", "", "") { DatabaseUtils.sqlEscapeString(it) } + "))"
            } else ""

            4 -> if (mimeTypes != null && !mimeTypes!!.contains("*/*") && mimeTypes?.contains("video/*") == false) {
                " AND (" + MediaStore.Files.FileColumns.MIME_TYPE + " IN (" + mimeTypes!!.joinToString(", ", "", "") { DatabaseUtils.sqlEscapeString(it) } + "))"
            } else ""

            else -> ""
        }
        // Audio with the path filter enabled returns early, so baseSelection and the
        // excluded-storage clause are never added on this path.
        if (fileType == 2 && !FeatureCompat.isAudioPathFilterDisabled()) {
            return if (isNeedFilter) {
                "(" + CategoryHelper.getAudioFilterCondition(MyApplication.getContext()) + ") $typeFilter"
            } else {
                "${MediaStore.Files.FileColumns.DATA} LIKE '$dataPathPrefix%'$typeFilter"
            }
        }
        // baseSelection is used only for types 2 and 4; any other type starts with no selection.
        var selection =
            if (fileType == 2 || fileType == 4) baseSelection else null
        // Below API 30 the selection is returned without typeFilter or the excluded-storage
        // clause.
        if (AndroidVersionChecks.isAtLeastApi30()) {
            val builder = if (selection.isNullOrEmpty()) StringBuilder() else StringBuilder(selection)
            builder.append(typeFilter)
            MediaStoreQuery.appendExcludedStorage(builder)
            selection = builder.toString()
        }
        return selection
    }

    override fun getSelectionArgs2(): Array<String>? = null

    override fun getSortOrder(): String? {
        // Only these two types are ordered by the query; the final order is still applied in
        // sortItems.
        return when (sortType) {
            9 -> MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
            7 -> MediaStore.Files.FileColumns.SIZE + " DESC"
            else -> null
        }
    }

    /**
     * An explicit URI from the constructor always wins over the type-based default.
     */
    override fun getUri(): Uri {
        if (_uri != null) return _uri!!
        return when (fileType) {
            2 -> MediaUris.AUDIO_URI
            4 -> MediaUris.VIDEO_URI
            else -> MediaStore.Files.getContentUri("external")
        }
    }

    /**
     * An override of 0 means ascending and any other value except -1 means descending; -1 falls
     * back to the stored order for the matching key.
     */
    override fun sortItems(list: List<BaseFileBean>): List<BaseFileBean> {
        val isAscending = when {
            sortOverride != -1 -> sortOverride == 0
            isAlternateSource -> SortPrefs.getSortOrder(SortRecordModeFactory.getPickerCategorySortKey(fileType))
            else -> SortPrefs.getSortOrder(SortRecordModeFactory.getCategorySortKey(fileType))
        }
        // Sorts in place, so the list passed in must really be mutable; the same instance is
        // handed to the injected callbacks, if any, and then returned.
        SortHelper.sortFilesByCategory(list as MutableList<BaseFileBean>, sortType, fileType, isAscending)
        Injector.injectFactory<ActivityCallbacks>()?.updateList(list)
        return list
    }

    /**
     * Columns are read by index, so their order must match defaultProjection.
     */
    override fun createFromCursor(cursor: Cursor, alternateUri: Uri?): AudioFileWrapper? {
        val id = cursor.getInt(0)
        val path = cursor.getString(1)
        val displayName = cursor.getString(2)
        val size = cursor.getLong(3)
        // MediaStore stores DATE_MODIFIED in seconds; for example, 1,700,000,000 becomes
        // 1,700,000,000,000 ms.
        var date = cursor.getLong(4) * 1000L
        val mimeType = cursor.getString(5)
        val duration = cursor.getInt(6)
        // A zero date falls back to the file's own time, or to 0 when that lookup returns null.
        val finalDate = if (date == 0L) {
            FileLogger.debugWithTag("CategoryAudioLoader", "dateModified is 0")
            FileTimeUtil.getFileTimeMillis(path) ?: 0L
        } else date

        val item = AudioFileWrapper(
            id, path, displayName, mimeType, size, finalDate, duration, alternateUri ?: getUri()
        )
        FileLogger.debugWithTag(
            "CategoryAudioLoader",
            "createFromCursor: mIsNeedFilter = $isNeedFilter + mCurrentFileType = $fileType"
        )
        // From API 30 on, every row is kept here; below it, rows that exists2 rejects are dropped.
        val shouldKeep = AndroidVersionChecks.isAtLeastApi30() || JavaFileHelper.exists2(item)
        if (!shouldKeep) return null
        // The type field is overwritten with the category value for types 2 and 4, but DRM items
        // keep their type.
        when (fileType) {
            2 -> {
                if (item.localType != FileTypeHelper.TYPE_DRM) {
                    item.localType = 8
                }
            }

            4 -> {
                if (item.localType != FileTypeHelper.TYPE_DRM) {
                    item.localType = 16
                }
            }

            else -> {}
        }
        // For example, with isNeedFilter set and a threshold of 1024, a 500-byte item is dropped
        // and a 2048-byte item is kept.
        return if (!isNeedFilter || minFileSize <= 0 || item.size >= minFileSize) item else null
    }

    override fun keyOf(item: BaseFileBean): Int? {
        val p = item.path
        // Paths that differ only in case share a key; an empty path falls back to the row id, and
        // the cast assumes the item is an AudioFileWrapper.
        return if (p.isNullOrEmpty()) (item as AudioFileWrapper).id else p.lowercase(Locale.getDefault()).hashCode()
    }

    /**
     * A type of -1 reloads the stored type; the override is cleared, so sortItems goes back to the
     * stored direction.
     */
    fun applySortType(type: Int) {
        sortType = if (type == -1) {
            if (isAlternateSource) SortPrefs.getSortType(MyApplication.getContext(), SortRecordModeFactory.getPickerCategorySortKey(fileType))
            else SortPrefs.getSortType(MyApplication.getContext(), SortRecordModeFactory.getCategorySortKey(fileType))
        } else type
        setSortOrder(getSortOrder())
        sortOverride = -1
    }

    /**
     * Same as applySortType, but it keeps the caller's direction override for the next sortItems
     * call.
     */
    fun applySortWithOverride(type: Int, overrideValue: Int) {
        sortType = if (type == -1) {
            if (isAlternateSource) SortPrefs.getSortType(MyApplication.getContext(), SortRecordModeFactory.getPickerCategorySortKey(fileType))
            else SortPrefs.getSortType(MyApplication.getAppContext(), SortRecordModeFactory.getCategorySortKey(fileType))
        } else type
        setSortOrder(getSortOrder())
        sortOverride = overrideValue
    }

    companion object {
        /**
         * The index reads in createFromCursor depend on this column order.
         */
        val defaultProjection = arrayOf(
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DURATION
        )
    }
}
