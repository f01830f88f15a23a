/*
 * Searches the MediaStore files table for names that contain the keyword, returning at most
 * MEDIA_LIMIT_COUNT MediaFileBean items. buildSelection puts together the SQL filter from the
 * loader's fileType and keyword, search runs it with the provider's own identity and turns the
 * rows into beans, and collectResults adds each bean to SearchResultData as a filtered item. Like
 * the other loaders, search reports its outcome through resultCode: 200 when the query finishes,
 * 104 when it throws. isSupport accepts every request, so this loader is never rejected on keyword
 * or type.
 */
package com.oplus.filemanager.apiproxy.services.loader

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.mtp.MtpConstants
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.provider.MediaStore
import app.base.BaseFileBean
import app.base.MediaFileBean
import app.category2.FileListHelper
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.SimpleWordUtils
import com.velvatra.common.utils.closeQuietly
import com.oplus.filemanager.apiproxy.services.utils.SearchFileType
import search.result.SearchResultData

class MediaSearchMethodImpl(context: Context) : SearchLoader(context) {

    private companion object {
        private const val MEDIA_LIMIT_COUNT = 10 // 最大返回结果
        private const val TAG = "MediaSearchMethodImpl"
    }

    override fun search(contentResolver: ContentResolver, keyword: String, docType: Int): List<BaseFileBean> {
        val uri = getFileUri()
        val projection = getProjection()
        val selection = buildSelection()
        val queryArgs = Bundle().apply {
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            // The limit is passed to the provider rather than enforced while reading rows.
            putInt(ContentResolver.QUERY_ARG_LIMIT, MEDIA_LIMIT_COUNT)
        }
        resultCode = 200
        return sequence {
            // query the media store with this process's own identity
            val identityToken = Binder.clearCallingIdentity()
            var cursor: Cursor? = null
            try {
                // A null cursor is not counted as an error: resultCode stays 200 and the list is
                // empty.
                cursor = contentResolver.query(uri, projection, queryArgs, null)
                FileLogger.debugWithTag(TAG, "handleSearch keyword:$keyword fileType:$docType -> result:${cursor?.count}")
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        createItem(cursor, uri)?.let { yield(it) }
                    }
                    resultCode = 200
                }
            } catch (e: Exception) {
                FileLogger.errorWithTagAndThrowable(TAG, "handleSearch keyword:$keyword fileType:$docType error", e)
                // Items already yielded are kept, so the caller may get some results along with
                // code 104.
                resultCode = 104
            } finally {
                closeQuietly(cursor)
                Binder.restoreCallingIdentity(identityToken)
            }
        }.toList()
    }

    override fun isSupport(keyword: String, docType: Int): Boolean {
        return true
    }

    override fun collectResults(
        files: List<BaseFileBean>,
        searchData: SearchResultData
    ) {
        // Whether the keyword is a simple word is worked out once and then passed to the filtering
        // of every file.
        val isSimpleWord = SimpleWordUtils.isSimpleWord(keyword)
        files.forEach {
            searchData.addFilteredItem(it, isSimpleWord)
        }
    }

    private fun createItem(cursor: Cursor, uri: Uri?): BaseFileBean? {
        // Column index 1 of MediaFileBean.PROJECTION is taken as the path for the ignore check.
        return if (isIgnoredPath(cursor.getString(1))) {
            null
        } else {
            MediaFileBean(cursor, uri)
        }
    }

    /** The columns MediaFileBean reads by position, the format among them. */
    fun getProjection(): Array<out String> {
        return MediaFileBean.PROJECTION
    }

    /**
     * Conditions go in the order type or root path, then keyword, then the base filter. For
     * example, fileType 0 with keyword a'b gives the root-path condition, AND _display_name LIKE
     * '%a''b%', AND (format != association), plus the hidden-path condition when hidden files are
     * hidden.
     */
    fun buildSelection(): String {
        val builder = StringBuilder()
        appendSuffixFilter(builder, fileType)
        appendKeywordFilter(builder, keyword)
        appendBaseFilter(builder)
        return builder.toString().also { FileLogger.debugWithTag(TAG, "getSelection keyword:$keyword fileType:$fileType -> $it") }
    }

    fun getFileUri(): Uri {
        return FileMediaHelper.filesContentUri
    }

    fun appendSuffixFilter(builder: StringBuilder, fileType: Int) {
        // If FileListHelper cannot be injected, no type condition is added and the selection
        // starts with the keyword filter.
        val fileListHelper = Injector.injectFactory<FileListHelper>() ?: return
        // Type 0 limits results to the root path condition; any other type is turned into a suffix
        // condition for that document type, with hidden suffixes filtered out first.
        val suffixCondition = if (fileType == 0) {
            fileListHelper.getRootPath(context)
        } else {
            val suffix = fileListHelper.buildSummary(fileListHelper.filterHidden(arrayListOf(SearchFileType.getDocSuffix(fileType))))
            suffix
        }
        if (builder.isNotEmpty()) {
            builder.append(" AND ")
        }
        builder.append(suffixCondition)
    }

    fun appendKeywordFilter(builder: StringBuilder, keyword: String?) {
        // An empty or null keyword adds no name condition, so any name matches within the other
        // filters.
        if (keyword.isNullOrEmpty()) {
            return
        }
        if (builder.isNotEmpty()) {
            builder.append(" AND ")
        }
        // quotes are doubled so the keyword stays inside the SQL string literal
        builder.append(MediaStore.Files.FileColumns.DISPLAY_NAME).append(" LIKE '%").append(keyword.replace("'", "''")).append("%'")
    }

    fun appendBaseFilter(builder: StringBuilder) {
        if (builder.isNotEmpty()) {
            builder.append(" AND ")
        }
        // Rows in the MTP association format, which MediaStore uses for folders, are left out, so
        // only files match.
        builder.append("(format != ").append(MtpConstants.FORMAT_ASSOCIATION).append(")")
        // Unless hidden files are shown, any path with a segment that starts with a dot is
        // excluded.
        if (!FileVisibility.isShowHiddenFiles()) {
            builder.append(" AND ").append("(").append(MediaStore.Files.FileColumns.DATA).append(" NOT LIKE '%/.%'").append(")")
        }
    }
}
