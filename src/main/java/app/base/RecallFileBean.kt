/*
 * Builds a file bean from a recall search cursor, looking columns up by name instead of by
 * position. It reads the recall type, id, path, name, size and time, builds the item URI from the
 * id, and parses an optional JSON highlight into a HighLightEntity. As in MediaFileBean, a zero
 * size is replaced with size and time from the path wrapper. Local and media types come from the
 * recall type and the file extension.
 */
package app.base

import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.velvatra.common.base.HighLightEntity
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.GsonUtil
import com.velvatra.common.utils.RecallTypeReader
import data.PathFileWrapper
import java.util.Locale

class RecallFileBean(cursor: Cursor, mContentUri: Uri?) : MediaFileBean(cursor, null) {
    companion object {}

    override fun bindCursor(cursor: Cursor, contentUri: Uri?) {
        val pathIndex = cursor.getColumnIndex("absolutePath")
        val lastModifiedIndex = cursor.getColumnIndex("lastModified")
        val highlightIndex = cursor.getColumnIndex("highlight")
        val typeIndex = cursor.getColumnIndex("type")
        val sizeIndex = cursor.getColumnIndex("size")
        val displayIndex = cursor.getColumnIndex("filename")
        val idValueIndex = cursor.getColumnIndex("identification")
        // The recallType column is read as a blob and decoded by RecallTypeReader.
        val recallType = RecallTypeReader.read(cursor.getBlob(cursor.getColumnIndex("recallType")))
        this.recallType = recallType
        id = cursor.getInt(idValueIndex)
        path = cursor.getString(pathIndex)
        displayName = cursor.getString(displayIndex)
        size = cursor.getLong(sizeIndex)
        // Unlike MediaFileBean, the time is stored as read, with no scaling from seconds to
        // milliseconds.
        dateModified = cursor.getLong(lastModifiedIndex)
        val uri = contentUri?.buildUpon()?.appendPath(id.toString())?.build()
        this.uri = uri
        // The highlight column is optional; when it is absent or empty, highLight is not assigned
        // here.
        if (highlightIndex != -1) {
            val highlight = cursor.getString(highlightIndex)
            if (!TextUtils.isEmpty(highlight)) {
                val highLightEntity = GsonUtil.fromJson2(highlight, HighLightEntity::class.java)
                // If the parse result is not a HighLightEntity, highLight is set to null.
                highLight = highLightEntity as? HighLightEntity
            }
        }
        path?.let {
            val store = PathFileWrapper(it)
            if (size == 0L) {
                size = store.size
                dateModified = store.dateModified
            }
        }
        // Recall type 7 is shown as a directory (local type 2); 1 is the fallback for unknown extensions
        localType =
            if (cursor.getInt(typeIndex) == 7) {
                2
            } else {
                FileTypeHelper.getFileType(FileTypeUtils.getFileExtension(displayName)) ?: 1
            }
        mediaType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileTypeUtils.getFileExtension(displayName)?.lowercase(Locale.US))


    }
}
