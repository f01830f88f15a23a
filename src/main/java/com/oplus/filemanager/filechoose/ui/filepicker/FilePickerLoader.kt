/*
 * Supplies MediaStore query parts for one picker category: the audio table filtered by storage
 * path for MUSIC, suffix-filtered documents for DOCUMENT, and the external files table with no
 * selection for any other category. The base loader uses getUri, getProjection and getSelection to
 * query. createFromCursor turns each row into a MediaFileWrapper, dropping rows whose file no
 * longer exists or that the document filter rejects, and marks music rows with the audio local
 * type. Items are keyed by their MediaStore id. sortItems hands the list to an injected callback
 * without reordering it itself.
 */
package com.oplus.filemanager.filechoose.ui.filepicker

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import app.activity.ActivityCallbacks
import app.animation.MediaUris
import app.animation.VolumeEnvironment
import app.base.BaseFileBean
import app.compat2.MediaStoreQuery
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.LazyResolver
import com.oplus.filemanager.category.document.ui.DocumentFilter
import data.MediaFileWrapper
import filemanager.loader.BaseUriLoader

class FilePickerLoader(context: Context, private var category: Int) :
    BaseUriLoader(context) {

    /**
     * Resolved once per loader. It is used inside LIKE '%…%' patterns, so any row whose path
     * contains it anywhere matches, for example "/x/Music/a.mp3" when the path is "/x".
     */
    private val storagePath = VolumeEnvironment.resolveExternalSdDir(
        MyApplication.getAppContext()
    )
    /**
     * Created only for DOCUMENT, so the filter calls in beforeQuery and createFromCursor do
     * nothing for other categories.
     */
    private var documentFilter: DocumentFilter? = null

    init {
        registerObserver()
        if (category == DOCUMENT) {
            documentFilter = DocumentFilter()
        }
    }

    override fun keyOf(value: BaseFileBean): Any? {
        // The cast relies on every item being a MediaFileWrapper, which is what createFromCursor
        // produces.
        return getFileId(value as MediaFileWrapper)
    }

    override fun getProjection(): Array<String> {
        return PROJECTION
    }

    override fun getSelection(): String? {
        val selection = when (category) {
            MUSIC -> {
                "${MediaStore.Audio.Media.DATA} LIKE '%$storagePath%'"
            }

            DOCUMENT -> {
                getDocSelection()
            }

            else -> {
                null
            }
        }
        FileLogger.d(TAG, "getSelection = selection")
        return selection
    }

    override fun getUri(): Uri {
        // Only MUSIC uses the audio URI. DOCUMENT and every other category query the generic
        // external files table.
        val result = when (category) {
            MUSIC -> {
                MediaUris.AUDIO_URI
            }

            else -> {
                MediaStore.Files.getContentUri("external")
            }
        }
        FileLogger.d(TAG, "getUri = $result")
        return result
    }

    override fun getObservedUris(): Array<Uri>? {
        FileLogger.d(TAG, "getObserverUri(): Not yet implemented")
        return null
    }

    override fun getSelectionArgs2(): Array<String>? {
        FileLogger.d(TAG, "getSelectionArgs(): Not yet implemented")
        return null
    }

    override fun beforeQuery() {
        super.beforeQuery()
        // The document filter's options are refreshed before querying. For non-document loaders
        // the filter is null and this line does nothing.
        documentFilter?.updateFilterOptions(-1)
    }

    override fun sortItems(
        list: List<BaseFileBean>
    ): List<BaseFileBean> {
        // An ActivityCallbacks implementation is resolved on each call. If none exists, the list
        // is returned untouched. This method never reorders the list.
        val activityCallbacks: ActivityCallbacks? = LazyResolver.injectFactory<ActivityCallbacks>()
        activityCallbacks?.updateList(list)
        return list
    }

    override fun createFromCursor(cursor: Cursor, uri: Uri?): MediaFileWrapper? {
        // The column indices follow PROJECTION order: id, data, display name, size, date modified,
        // mime type. Reordering PROJECTION would break these reads.
        val id = cursor.getInt(0)
        val path = cursor.getString(1)
        val name = cursor.getString(2)
        val size = cursor.getLong(3)
        // MediaStore stores this in seconds, so it is scaled to milliseconds, for example 5
        // becomes 5000.
        val dateModified = cursor.getLong(4) * 1000
        val mimeType = cursor.getString(5)
        // Fall back to the file's own time when MediaStore has no modification date
        val modified = when (dateModified) {
            0L -> {
                FileLogger.d(TAG, "dateModified is 0")
                // If the file time cannot be read either, the item gets 0.
                FileTimeUtil.getFileTimeMillis(path) ?: 0L
            }

            else -> {
                dateModified
            }
        }
        val mediaFileWrapper = MediaFileWrapper(
            id,
            path,
            name,
            mimeType,
            size,
            modified,
            MediaUris.FILES_URI
        )
        // The existence check runs before the filter, so stale MediaStore rows are dropped
        // whatever the category.
        if (JavaFileHelper.exists2(mediaFileWrapper).not()) {
            FileLogger.d(TAG, "createFromCursor: mediaFileWrapper not exists ")
            return null
        }
        if (documentFilter?.shouldFilter(mediaFileWrapper) == true) {
            FileLogger.d(TAG, "createFromCursor filter file")
            return null
        }
        if (category == MUSIC) {
            // Music rows become the audio local type unless the wrapper already carries the
            // playlist type.
            if (mediaFileWrapper.localType != LOCAL_TYPE_AUDIO_PLAY_LIST) {
                mediaFileWrapper.localType = LOCAL_TYPE_AUDIO
            }
        }
        return mediaFileWrapper
    }


    /**
     * Builds the document WHERE clause from the suffix clause given by MediaStoreQuery, then adds
     * a location restriction. Below API 30 the restriction keeps rows on the external-primary or
     * external volume. From API 30 it keeps rows whose path contains storagePath.
     */
    fun getDocSelection(): String {
        val sql = StringBuilder()
        val suffixList = ArrayList<String>()
        suffixList.addAll(DOC_SUFFIXES)

        sql.append(MediaStoreQuery.getMediaStoreSql(DOCUMENT, suffixList))
        // AND is added only when the suffix clause is non-empty, so an empty clause leaves the
        // location restriction standing alone.
        if (!TextUtils.isEmpty(sql)) {
            sql.append(" AND ")
        }
        if (!AndroidVersionChecks.isAtLeastApi30()) {
            // Restrict the query to the external volumes
            sql.append(" ( ")
            sql.append("${MediaStore.Files.FileColumns.VOLUME_NAME} = '${MediaStore.VOLUME_EXTERNAL_PRIMARY}'")
            sql.append(" or ")
            sql.append("${MediaStore.Files.FileColumns.VOLUME_NAME} = '${MediaStore.VOLUME_EXTERNAL}'")
            sql.append(" ) ")

        } else {
            sql.append("${MediaStore.Files.FileColumns.DATA} LIKE '%$storagePath%'")
        }
        FileLogger.d(TAG, "getDocSelection: sql = $sql")
        return sql.toString()
    }

    fun getFileId(item: MediaFileWrapper): Int? {
        return item.id
    }


    companion object {
        private const val TAG = "FileSelectionLoader"
        private const val MUSIC = 0
        private const val DOCUMENT = 3
        private const val LOCAL_TYPE_AUDIO = 8
        private const val LOCAL_TYPE_AUDIO_PLAY_LIST = 1610612736
        private val DOC_SUFFIXES = arrayListOf(
            ".txt",
            ".doc",
            ".docx",
            ".xls",
            ".xlsx",
            ".ppt",
            ".pptx",
            ".pdf",
            ".ofd",
        )
        /**
         * createFromCursor reads these columns by position, so this order must stay as it is.
         */
        val PROJECTION = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MIME_TYPE
        )
    }
}
