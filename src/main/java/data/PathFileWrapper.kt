/*
 * Describes a file known only by its path and reads its size, modification time and type lazily.
 * While attributesPending is non-null, the first read of size, dateModified or localType calls
 * loadAttributes, which fills them from the file system. When no name is set, displayName falls
 * back to the path's last segment. Duration is fetched only on request through loadDuration and
 * kept in extra.
 */
package data

import android.webkit.MimeTypeMap
import app.base.BaseFileBean
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.MediaDurationUtil
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes
import java.util.Locale

open class PathFileWrapper : BaseFileBean {

    @Volatile
    var attributesPending: Byte? = 0

    override var size = 0L
        get() {
            if (attributesPending != null) {
                loadAttributes()
            }
            return field
        }

    override var dateModified = 0L
        get() {
            if (attributesPending != null) {
                loadAttributes()
            }
            return field
        }

    override var localType = 1
        get() {
            if (attributesPending != null) {
                loadAttributes()
            }
            return field
        }

    override var displayName: String? = null
        get() {
            // For example, an empty name with path /sdcard/Music/song.mp3 yields song.mp3.
            return if (field.isNullOrEmpty()) {
                if (!path.isNullOrEmpty()) File(path!!).name else null
            } else {
                field
            }
        }

    constructor(absolutePath: String) : super() {
        this.path = AndroidDataHelper.replaceAndroidDataPath(absolutePath)
    }

    constructor(absolutePath: String, type: Int) : super() {
        this.path = AndroidDataHelper.replaceAndroidDataPath(absolutePath)
        // This type lasts only until the first lazy load, which replaces it with a value derived
        // from the file attributes.
        this.localType = type

        //设置在媒体库文件对应的mime类型
        this.mediaType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                FileTypeUtils.getFileExtension(this.displayName)?.lowercase(Locale.US)
        )
    }

    fun loadDuration(): Long {
        try {
            extra = MediaDurationUtil.getDuration(this)
        } catch (e: Throwable) {
            FileLogger.errorWithTagAndThrowable("PathFileWrapper", "Failed to getDuration", e)
        }
        // On failure the error is logged and the earlier extra value is returned.
        return extra
    }

    fun loadAttributes() {
        attributesPending = null
        if (!path.isNullOrEmpty()) {
            try {
                val attributes = Files.readAttributes(
                        File(path!!).toPath(),
                        BasicFileAttributes::class.java
                )
                if (attributes != null) {
                    this.size = attributes.size()
                    this.dateModified = attributes.lastModifiedTime().toMillis()
                    // Directories get type 2; other files map their extension and fall back to 1.
                    this.localType = if (attributes.isDirectory) 2
                    else FileTypeHelper.getTypeByExtension(
                            FileTypeUtils.getFileExtension(this.displayName)
                    ) ?: 1

                    this.mediaType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            FileTypeUtils.getFileExtension(this.displayName)?.lowercase(Locale.US)
                    )
                }
            } catch (e: Exception) {
                FileLogger.warnWithTag("PathFileWrapper", "Failed to read attributes, ${e.message}")
            }
        }
    }
}
