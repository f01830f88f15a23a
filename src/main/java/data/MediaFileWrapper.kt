/*
 * Holds a media file's fields on top of BaseCursorItem, filled from explicit values by initData
 * rather than from a cursor, since bindCursor only logs a warning. Besides the copied values,
 * initData derives the item URI, reads size and modification time from disk when size is zero, and
 * sets a local type and a MIME type from the display name's extension. The orientation value is
 * also returned as wrapperTypeNum.
 */
package data

import android.database.Cursor
import android.net.Uri
import android.webkit.MimeTypeMap
import app.base.BaseCursorItem
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTypeUtils
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.util.Locale

open class MediaFileWrapper : BaseCursorItem {

    /**
     * 多媒体视频中的旋转角度
     */
    var orientation = 0

    var height: Int? = null
    var width: Int? = null

    override fun bindCursor(cursor: Cursor, uri: Uri?) {
        FileLogger.warnWithTag("BaseFileBean",
                "Not impl, please use the method createData(id, absPath, displayName, mimeType, size, dateModified, uri) "
        )
    }

    override val wrapperTypeNum: Int
        get() {
            return orientation
        }

    constructor(
            id: Int?,
            absPath: String?,
            displayName: String?,
            mimeType: String?,
            size: Long,
            dateModified: Long,
            uri: Uri?
    ) : super() {
        initData(id, absPath, displayName, mimeType, size, dateModified, uri)
    }

    constructor() : super()

    fun initData(
            id: Int?,
            absPath: String?,
            displayName: String?,
            mimeType: String?,
            size: Long,
            dateModified: Long,
            uri: Uri?
    ) {
        this.id = id
        this.path = absPath
        this.displayName = displayName
        this.size = size
        this.dateModified = dateModified
        this.mimeType = mimeType
        // The id is appended as the last path segment, so a base ending in /files with id 42 gives
        // .../files/42; a null base uri leaves uri null.
        this.uri = uri?.buildUpon()?.appendPath(this.id.toString())?.build()

        // A zero size counts as missing, so size and time both come from the file on disk, and the
        // disk time replaces the given dateModified.
        if (this.path != null && this.size == 0L) {
            val file = File(this.path!!)
            this.size = file.length()
            this.dateModified = file.lastModified()
        }

        // Extensions that FileTypeHelper does not map fall back to type 1.
        this.localType = FileTypeHelper.getTypeByExtension(
                FilenameUtils.getExtension(this.displayName)
        ) ?: 1

        //设置在媒体库文件对应的mime类型
        this.mediaType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                FileTypeUtils.getFileExtension(this.displayName)?.lowercase(Locale.US)
        )

    }

    override fun toString(): String {
        return "MediaFileWrapper(mOrientation=$orientation, mHeight=$height, mWidth=$width)+" + super.toString()
    }


}
