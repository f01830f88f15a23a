/*
 * Turns one row from the distributed file provider's search cursor into a file item. bindCursor
 * picks the reader by the URI's prefix: files rows go to initDataFromFilesCursor, media or dmp
 * rows go to initDataFromDfmProviderCursor. Both readers move the raw path onto DFMManager's mount
 * path, store modification times in milliseconds and ask DFMManager for an authorized uri. Only
 * the provider reader also reads highlight JSON, recall type and data_type, and data_type decides
 * whether size, time and type come from the row or from the file.
 */
package com.oplus.filemanager.category.globalsearch.bean

import android.database.Cursor
import android.net.Uri
import android.provider.BaseColumns
import android.provider.MediaStore
import android.text.TextUtils
import app.base.MediaFileBean
import com.velvatra.common.MyApplication
import com.velvatra.common.base.HighLightEntity
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.GsonUtil
import com.velvatra.common.utils.getValueFromCursor
import com.oplus.filemanager.dfm.DFMManager
import data.PathFileWrapper
import org.apache.commons.io.FilenameUtils

class SearchDfmFileWrapper(cursor: Cursor, uri: Uri?) : MediaFileBean(cursor, uri) {

    /**
     * Keeps the path exactly as the cursor returned it, while path holds the version rewritten by
     * resolveDfmPath.
     */
    var dataPath: String? = null

    var dataType: Int = -1 // 只有Dfm 的item才会查询 data_type 字段

    /** The recall type the search row carries (-1 when it has none). */
    override val wrapperTypeNum: Int
        get() = wrapperTypeNumValue

    override fun bindCursor(cursor: Cursor, uri: Uri?) {
        // A uri that matches neither prefix, including a null one (its toString gives "null"),
        // runs no branch, so every field keeps its default.
        when {
            isFilesUri(uri) -> {
                initDataFromFilesCursor(cursor)
            }
            isDmpUri(uri) -> {
                initDataFromDfmProviderCursor(cursor)
            }
        }
    }

    /**
     * Example: "/storage/emulated/0/a.txt" with prefix "/mnt/x" becomes "/mnt/x/a.txt", and a path
     * under any other root is returned as it is.
     */
    private fun replacePrefix(origPath: String, prefix: String): String {
        return when {
            origPath.startsWith("/storage/emulated/0") -> {
                origPath.replace("/storage/emulated/0", prefix)
            }

            origPath.startsWith("/storage/sdcard") -> {
                origPath.replace("/storage/sdcard", prefix)
            }

            else -> origPath
        }
    }

    /**
     * When DFMManager has no mount path, the cursor path is used without any rewrite.
     */
    private fun resolveDfmPath(origPath: String): String {
        val mountPath = DFMManager.mountPath ?: return origPath
        return replacePrefix(origPath, mountPath)
    }

    fun initDataFromFilesCursor(cursor: Cursor) {
        id = cursor.getValueFromCursor(BaseColumns._ID)
        dataPath = cursor.getValueFromCursor(MediaStore.Files.FileColumns.DATA)
        path = resolveDfmPath(dataPath ?: "")

        displayName = cursor.getValueFromCursor(MediaStore.Files.FileColumns.DISPLAY_NAME)
        size = cursor.getValueFromCursor<Long>(MediaStore.Files.FileColumns.SIZE) ?: 0L
        dateModified =
            (
                cursor.getValueFromCursor<Long>(
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                ) ?: 0L
                ) * 1000 // 该字段搜索结果返回的是秒，需要转成毫秒
        // This reader never queries data_type, so dataType is set to 0 and isDfmDataType is false
        // for these rows.
        dataType = 0
        mimeType = cursor.getValueFromCursor(MediaStore.Files.FileColumns.MIME_TYPE)
        uri = DFMManager.getAuthorizedUri(path ?: "", MyApplication.getAppContext())
        localType =
            FileTypeHelper.getFileType(FilenameUtils.getExtension(displayName)) ?: 1
    }

    fun isFilesUri(uri: Uri?): Boolean {
        // The prefix check ignores case.
        val result = uri.toString().startsWith("content://com.oplus.dfs.mediaprovider/files", true)
        FileLogger.debugWithTag(TAG, "checkFileUri uri $uri, result $result")
        return result
    }

    fun isDmpUri(uri: Uri?): Boolean {
        val uriStr = uri.toString()
        val result = (
            uriStr.startsWith("content://com.oplus.dfs.mediaprovider/media", true) ||
                uriStr.startsWith("content://com.oplus.dfs.mediaprovider/dmp", true)
            )
        FileLogger.debugWithTag(TAG, "checkDmpUri uri $uri, result $result")
        return result
    }

    // dfm Provider 给过来的uri 有可能是 files 或media 这2个类型，这2个类型的cursor 取值逻辑不一样，所以这里需要兼容下
    fun initDataFromDfmProviderCursor(cursor: Cursor) {
        id = cursor.getValueFromCursor(BaseColumns._ID)
        dataPath = cursor.getValueFromCursor(MediaStore.MediaColumns.DATA)
        path = resolveDfmPath(dataPath ?: "")
        displayName = cursor.getValueFromCursor(MediaStore.MediaColumns.DISPLAY_NAME)
        size = cursor.getValueFromCursor<Long>(MediaStore.MediaColumns.SIZE) ?: 0L
        // A missing value leaves -1, so the row counts as non-DFM and its time is treated as
        // seconds.
        dataType = cursor.getValueFromCursor<Int>("data_type") ?: -1
        val modifiedTime = cursor.getValueFromCursor<Long>(MediaStore.MediaColumns.DATE_MODIFIED) ?: 0L
        // DFM rows (data_type 1) already give milliseconds, and other rows give seconds, so 1700
        // becomes 1700000.
        dateModified = if (!isDfmDataType()) modifiedTime * 1000 else modifiedTime
        // A zero here means the row carried no time, so the file's own time on disk is used, or 0
        // when that is null.
        if (dateModified == 0L) {
            FileLogger.debugWithTag(TAG, "mDateModified is 0")
            dateModified = FileTimeUtil.getFileTimeMillis(path) ?: 0L
        }
        var highLightStr: String? = cursor.getValueFromCursor("highlight")
        // When the highlight is null or empty, highLight is left untouched, so only non-empty JSON
        // is parsed.
        if (highLightStr.isNullOrEmpty()) {
            highLightStr = ""
        }
        if (!TextUtils.isEmpty(highLightStr)) {
            highLight = GsonUtil.fromJson2(highLightStr, HighLightEntity::class.java) as HighLightEntity?
        }
        wrapperTypeNumValue = cursor.getValueFromCursor<Int>("recall_type") ?: -1
        val typeColIndex = cursor.getColumnIndex("type")
        val mimeTypeColIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
        if (isDfmDataType()) {
            path?.let {
                val pathFileWrapper = PathFileWrapper(it)
                // When a DFM row reports size 0, both size and time are read from the file itself,
                // replacing the time set above.
                if (size == 0L) {
                    size = pathFileWrapper.size
                    dateModified = pathFileWrapper.dateModified
                }
            }
            setTypeFromCursor(cursor, typeColIndex)
            uri = DFMManager.getAuthorizedUri(path ?: "", MyApplication.getAppContext())
        } else {
            uri = DFMManager.getAuthorizedUri(path ?: "", MyApplication.getAppContext())
            // A null mime string is stored as an empty string.
            mimeType = cursor.getString(mimeTypeColIndex) ?: ""
            localType = FileTypeHelper.getFileType(FilenameUtils.getExtension(displayName)) ?: 1
        }
        FileLogger.debugWithTag(
            TAG,
            "initDataFromDFMProviderCursor recallType $wrapperTypeNum, highLight ${this.highLight}, " +
                "cursorPath $dataPath, realPath $path",
        )
    }

    fun isDfmDataType(): Boolean {
        return dataType == 1
    }

    fun setTypeFromCursor(cursor: Cursor, typeColIndex: Int) {
        // A type column value of 7 gives localType 2. Any other value gives the type of the
        // display name's extension, or 1 when there is none.
        localType = if (cursor.getInt(typeColIndex) == 7) {
            2
        } else {
            FileTypeUtils.getExtension(displayName).run {
                FileTypeHelper.getFileType(this) ?: 1
            }
        }
    }

    companion object {
        private const val TAG = "SearchDFMFileWrapper"
    }
}
