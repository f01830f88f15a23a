/*
 * Fills a file bean from a MediaStore Files cursor whose columns follow PROJECTION order, then
 * fills in missing values from the file system. When the cursor size is zero, size and time come
 * from the path wrapper. If the time is still zero, it comes from FileTimeUtil. The media type is
 * the MIME type mapped from the lowercased extension.
 */
package app.base

import android.database.Cursor
import android.mtp.MtpConstants
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.FileTypeUtils
import data.PathFileWrapper
import java.io.File
import java.util.Locale

open class MediaFileBean(cursor: Cursor, contentUri: Uri?) : BaseCursorItem(cursor, contentUri) {

    companion object {
        private const val TAG = "BaseFileBean"

        /**
         * bindCursor reads by position, so queries must keep this order, from _ID at index 0 to
         * format at index 6.
         */
        val PROJECTION = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MIME_TYPE,
            "format"
        )
    }

    override fun bindCursor(cursor: Cursor, contentUri: Uri?) {
        id = cursor.getInt(0)
        path = cursor.getString(1)
        displayName = cursor.getString(2)
        size = cursor.getLong(3)
        // MediaStore stores seconds and this bean keeps milliseconds, so 1200 becomes 1200000.
        dateModified = (cursor.getLong(4) * 1000)
        mimeType = cursor.getString(5)
        // The item URI is the content URI with the id appended, or null when no content URI is
        // given.
        uri = contentUri?.buildUpon()?.appendPath(id.toString())?.build()

        path?.let {
            val store = PathFileWrapper(it)
            // A zero size also replaces the cursor time, even when the cursor time was set.
            if (size == 0L) {
                size = store.size
                dateModified = store.dateModified
            }
        }
        if (dateModified == 0L) {
            FileLogger.debugWithTag(TAG, "dateModified is 0")
            dateModified = FileTimeUtil.getFileTimeMillis(path) ?: 0
        }
        // Column 6 is the MTP format; 2 is the directory type, 1 the fallback for unknown extensions
        localType = if (cursor.isNull(6)) {
            FileLogger.debugWithTag(TAG, "createData format is null")
            if (File(path).isDirectory) {
                2
            } else {
                FileTypeHelper.getFileType(FileTypeUtils.getFileExtension(displayName)) ?: 1
            }
        } else {
            // MtpConstants.FORMAT_ASSOCIATION is the MTP format for folders, so only that format
            // gives 2 here; every other format is typed by extension.
            if (cursor.getInt(6) != MtpConstants.FORMAT_ASSOCIATION) {
                FileTypeHelper.getFileType(FileTypeUtils.getFileExtension(displayName)) ?: 1
            } else {
                2
            }
        }
        mediaType =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                FileTypeUtils.getFileExtension(
                    displayName
                )?.lowercase(
                    Locale.US
                )
            )
    }
}
