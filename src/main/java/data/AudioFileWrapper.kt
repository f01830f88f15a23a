/*
 * Adds a playback duration to MediaFileWrapper for audio entries built from explicit values rather
 * than from a cursor. The constructor fills the shared fields through initData and copies the
 * duration into extra, while bindCursor only logs a warning.
 */
package data

import android.database.Cursor
import android.net.Uri
import com.velvatra.common.utils.FileLogger

open class AudioFileWrapper : MediaFileWrapper {

    var duration: Int? = null

    constructor(
            id: Int?,
            absPath: String?,
            displayName: String?,
            mimeType: String?,
            size: Long,
            dateModified: Long,
            duration: Int?,
            uri: Uri?
    ) : super() {
        initData(id, absPath, displayName, mimeType, size, dateModified, uri)
        this.duration = duration
        // A null duration is stored as 0 in extra.
        this.extra = duration?.toLong() ?: 0L
    }

    constructor() : super()

    override val wrapperTypeNum: Int
        get() = orientation

    override fun bindCursor(cursor: Cursor, uri: Uri?) {
        FileLogger.warnWithTag("AudioFileWrapper",
                "Not impl, please use the method createData(id, absPath, displayName, mimeType, size, dateModified, uri) "
        )
    }

    override fun toString(): String {
        return "MediaFileWrapper(mOrientation=$orientation, mHeight=$height, mWidth=$width)+" + super.toString()
    }
}
