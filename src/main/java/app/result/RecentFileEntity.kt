/*
 * Models one recent file and copies its path, category and timestamp into the BaseFileBean fields
 * that shared file code reads. There are three constructors: one builds from raw media values, one
 * from a stored database row, and one from values already known. Each constructor ends in
 * syncToBase. The setters for absolutePath, category and lastModified also call syncToBase, so the
 * base fields follow every change to those three. copyFrom refreshes an existing entry from a
 * newer one, and equals adds this class's identity fields to the base comparison.
 */
package app.result

import android.text.TextUtils
import android.webkit.MimeTypeMap
import app.db.entity.RecentFilesEntity
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileTypeUtils
import org.apache.commons.io.FilenameUtils
import java.util.Locale

class RecentFileEntity : BaseRecentEntity {
    /**
     * Setting this field, category or lastModified reruns syncToBase, which also resets selected
     * to false.
     */
    var absolutePath: String = ""
        set(path) {
            field = path
            syncToBase()
        }
    var category: Int = 0
        set(value) {
            field = value
            syncToBase()
        }
    var displayName3: String = ""
    var duration: Long = 0
    var entityType: Int = 0
    var lastModified: Long = 0L
        set(value) {
            field = value
            syncToBase()
        }
    var mediaStoreId: Long? = null
    var relativePath: String = ""
    var sortMode: Int = 2
    var sourceType: Int = 0
    var starred: Boolean = false
    var isVisible: Boolean = true
    var volumeName: String = ""

    constructor()

    constructor(
        relativePath: String?,
        volumeName: String?,
        lastModified: Long,
        size: Long,
        displayName: String?,
        absolutePath: String?,
        sourceType: Int,
        entityType: Int,
        duration: Long
    ) {
        this.absolutePath = absolutePath ?: ""
        this.volumeName = volumeName ?: ""
        this.relativePath = relativePath ?: ""
        this.lastModified = lastModified
        this.size = size
        this.displayName = displayName
        this.sourceType = sourceType
        this.entityType = entityType
        // Category comes from entityType: 2 gives 8, 3 gives 16, and any other type asks
        // FileTypeHelper using the display name.
        this.category = if (entityType != 2) {
            if (entityType != 3) {
                FileTypeHelper.getFileCategory(displayName)
            } else {
                16
            }
        } else {
            8
        }
        // Duration is kept only for entityType 3, and in that case it is also stored in the base
        // extra field.
        if (3 == entityType) {
            this.duration = duration
            extra = duration
        }

        // Looks up the MIME type of the lower-cased extension, for example "Photo.JPG" queries
        // "jpg"; mediaType becomes null when no type matches.
        val extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileTypeUtils.getFileExtension(displayName)
            ?.lowercase(Locale.US))
        mediaType = extension
        syncToBase()
    }

    /**
     * The columns map as RecentDbHelper.toEntityList writes them: name to relativePath, note to
     * volumeName, type to displayName, flags to category, md5 to key. Null columns keep the defaults.
     */
    constructor(data: RecentFilesEntity) {
        this.mediaStoreId = data.mId
        this.absolutePath = data.absolutePath ?: ""
        this.volumeName = data.note ?: ""
        this.relativePath = data.name ?: ""
        // Read back as toEntityList wrote it: the time from the last_modified column (size).
        if (data.size != null) this.lastModified = data.size!!
        if (data.modifiedTime != null) this.size = data.modifiedTime!!
        this.displayName = data.type
        if (data.flags != null) {
            this.category = data.flags!!
        }
        this.key = data.md5 ?: ""
        this.displayName3 = data.extension ?: ""
        syncToBase()
    }

    constructor(
        relativePath: String?,
        volumeName: String?,
        lastModified: Long,
        size: Long,
        displayName: String?,
        absolutePath: String?,
        key: String?,
        displayName3: String?,
        category: Int
    ) {
        this.absolutePath = absolutePath ?: ""
        this.volumeName = volumeName ?: ""
        this.relativePath = relativePath ?: ""
        this.lastModified = lastModified
        this.size = size
        this.displayName = displayName
        this.category = category
        this.key = key ?: ""
        this.displayName3 = displayName3 ?: ""
        syncToBase()
    }

    /**
     * Copies this entity's values into the inherited fields; dateModified is lastModified times
     * 1000, so 1700000000 becomes 1700000000000.
     */
    fun syncToBase() {
        path = absolutePath
        localType = category
        selected = false
        dateModified = lastModified * 1000L
    }


    /**
     * Path and file name are replaced only when the source has a non-empty path, with the name
     * taken as the last path segment, for example "/sdcard/Download/a.pdf" gives "a.pdf";
     * lastModified and sortMode are always copied.
     */
    fun copyFrom(entity: RecentFileEntity) {
        if (!TextUtils.isEmpty(entity.absolutePath)) {
            absolutePath = entity.absolutePath
            displayName = FilenameUtils.getName(absolutePath)
        }
        lastModified = entity.lastModified
        sortMode = entity.sortMode
    }

    //重写equals和hashCode，让指针和引用不参与比较。
    override fun equals(other: Any?): Boolean {
        // hashCode is not overridden here, so equal entities still share the base hash; sortMode,
        // sourceType and starred take no part in equality.
        if (!super.equals(other)) return false
        if (javaClass != other?.javaClass) return false
        val that = other as RecentFileEntity
        if (this.absolutePath != that.absolutePath) return false
        if (this.relativePath != that.relativePath) return false
        if (this.volumeName != that.volumeName) return false
        if (this.entityType != that.entityType) return false
        if (lastModified != that.lastModified) return false
        if (this.mediaStoreId != that.mediaStoreId) return false
        if (this.category != that.category) return false
        if (this.key != that.key) return false
        if (this.duration != that.duration) return false
        if (this.displayName3 != that.displayName3) return false
        return this.isVisible == that.isVisible
    }

    override fun toString(): String {
        return "mAbsolutePath =$absolutePath;mVolumeName =$volumeName;mRelativePath =$relativePath;mLastModified =$lastModified;mSize =$size;mDisplayName =${if (TextUtils.isEmpty(displayName)) "" else displayName}"
    }
}
