/*
 * Wraps one media store row passed in as separate values and derives its content URI, local type
 * and MIME type in the constructor. The integer media type is kept privately and exposed only as
 * wrapperTypeNum. It is separate from the string mediaType, which holds the MIME type.
 */
package data

import android.content.ContentUris
import android.webkit.MimeTypeMap
import app.base.BaseFileBean
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileTypeUtils
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.util.Locale

class MediaStoreFileWrapper : BaseFileBean {
    var mediaId: Int = 0
    var dateAdded: Long = 0
    var duration: Long = 0
    private var mediaFileType: Int = 0
    var mediaIdValue: Int
        get() = mediaId
        set(value) {
            mediaId = value
        }

    constructor() : super()

    constructor(
            dateAdded: Long,
            path: String?,
            duration: Long,
            mediaType: Int,
            mediaId: Int,
            size: Long,
            dateModified: Long,
            displayName: String?
    ) : super() {
        this.mediaId = mediaId
        this.dateAdded = dateAdded
        this.duration = duration
        this.mediaFileType = mediaType
        this.path = path
        this.size = size
        // The input is in seconds and is stored in milliseconds, so 5 becomes 5000.
        this.dateModified = dateModified * 1000
        this.displayName = displayName

        this.uri = ContentUris.withAppendedId(
                FileMediaHelper.getImagesUri(), this.mediaId.toLong()
        )

        // The local type comes from the path's extension and defaults to 1, while the MIME type
        // below uses the display name.
        this.localType =
                FileTypeHelper.getTypeByExtension(FilenameUtils.getExtension(path))
                        ?: 1

        // With a zero size, size and modified time are read from the file, and the file time
        // replaces the scaled value set above.
        if (this.path != null && this.size == 0L) {
            val file = File(this.path!!)
            this.size = file.length()
            this.dateModified = file.lastModified()
        }

        this.mediaType =
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        FileTypeUtils.getFileExtension(this.displayName)?.lowercase(Locale.US)
                )
    }

    override val wrapperTypeNum: Int
        get() {
            return mediaFileType
        }
}
