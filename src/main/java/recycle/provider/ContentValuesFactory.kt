package recycle.provider

import android.content.ContentValues
import app.compat2.MediaFileTypes
import app.compat2.StoragePathCompat
import com.velvatra.common.MyApplication
import com.velvatra.common.RecycleStore
import com.velvatra.common.RecycleStore.RecycleFiles
import com.velvatra.common.utils.FileLogger
import java.io.File

/**
 * Builds and completes the content values of one recycle-bin row (table "files" of
 * RecycleDatabaseHelper).
 */
object ContentValuesFactory {
    private const val TAG = "ContentValuesFactory"

    /** Values for a file on disk that is about to be moved into the bin. */
    @JvmStatic
    fun build(originPath: String, lastModified: Long): ContentValues? {
        val values = createValues(originPath, lastModified, emptySet<String>()) ?: return null
        val size = RecycleFiles.getFileSize(originPath)
        if (size >= 0) {
            values.put("_size", size)
        }
        return values
    }

    /**
     * Values naming where [originPath] goes in the recycle root: a free name there that is not
     * one of [existsRecycledFileNames]. Null when there is no recycle root.
     */
    @JvmStatic
    fun createValues(originPath: String, lastModified: Long, existsRecycledFileNames: Collection<*>): ContentValues? {
        val root = RecycleStore.ensureRecycleRootPath()
        if (root.isNullOrEmpty()) {
            FileLogger.errorWithTag(TAG, "createValues no recycle root")
            return null
        }
        val origin = File(originPath)
        val displayName = origin.name
        val dotIndex = displayName.lastIndexOf('.')
        val isDirectory = origin.isDirectory
        val name = if (!isDirectory && dotIndex > 0) displayName.substring(0, dotIndex) else displayName
        val extension = if (!isDirectory && dotIndex > 0) displayName.substring(dotIndex) else ""
        var recycleFile = File(root, displayName)
        var index = 1
        while (recycleFile.exists() || existsRecycledFileNames.contains(recycleFile.name)) {
            recycleFile = File(root, RecycleStore.checkNameIsOutOfLength(name, (index++).toString(), extension))
        }
        val values = ContentValues()
        values.put("origin_path", origin.absolutePath)
        values.put("_display_name", displayName)
        values.put("recycle_date", System.currentTimeMillis())
        values.put("date_modified", lastModified / 1000)
        values.put("volume_name", "internal")
        values.put("relative_path", relativePathOf(origin))
        putRecyclePath(values, recycleFile.absolutePath)
        return values
    }

    private fun relativePathOf(origin: File): String {
        val parent = origin.parent ?: return ""
        val sdPath = StoragePathCompat.getInternalStoragePath(MyApplication.getContext())
        return if (parent.startsWith(sdPath)) {
            parent.substring(sdPath.length).trimStart(File.separatorChar) + File.separator
        } else {
            parent + File.separator
        }
    }

    /** A row needs at least its recycle and origin path. */
    @JvmStatic
    fun isValidValues(values: ContentValues): Boolean {
        val valid = values.containsKey("recycle_path") && values.containsKey("origin_path")
        if (!valid) {
            FileLogger.errorWithTag(TAG, "isValidValues recycle_path or origin_path missing")
        }
        return valid
    }

    /** Writes the recycle path and the bucket (its folder) it is listed under. */
    @JvmStatic
    fun putRecyclePath(values: ContentValues, recyclePath: String) {
        values.put("recycle_path", recyclePath)
        File(recyclePath).parent?.let { values.put("recycle_bucket_id", RecycleStore.getBucketId(it)) }
    }

    /** Completes the values of a row whose file already stands at [recyclePath]. */
    @JvmStatic
    fun prepareValues(helper: RecycleDatabaseHelper, values: ContentValues, recyclePath: String) {
        setDefaultMediaTypeAndFlagIfNeeded(values, recyclePath)
        putParentId(helper, values, recyclePath)
    }

    /** Media type, size, DRM flag, mime type and bucket, each only when the caller left it out. */
    @JvmStatic
    fun setDefaultMediaTypeAndFlagIfNeeded(values: ContentValues, recyclePath: String) {
        val isFile = RecycleBinExportHelper.isFileFromValues(values, recyclePath)
        if (!values.containsKey("media_type")) {
            values.put("media_type", RecycleFiles.getMediaTypeByPath(recyclePath, isFile))
        }
        if (!values.containsKey("_size")) {
            val size = RecycleFiles.getFileSize(recyclePath)
            if (size != -1L) {
                values.put("_size", size)
            }
        }
        if (!values.containsKey("is_drm") && RecycleFiles.isCompositeType(recyclePath)) {
            values.put("is_drm", 1)
        }
        if (!values.containsKey("mime_type") && isFile) {
            val mimeType = MediaFileTypes.getMimeTypeForFile(recyclePath)
            if (mimeType.isNotEmpty()) {
                values.put("mime_type", mimeType)
            }
        }
        if (!values.containsKey("recycle_bucket_id")) {
            File(recyclePath).parent?.let { values.put("recycle_bucket_id", RecycleStore.getBucketId(it)) }
        }
    }

    @JvmStatic
    fun putParentId(helper: RecycleDatabaseHelper, values: ContentValues, recyclePath: String) {
        values.put("recycle_parent", helper.getOrInsertParentId(values, recyclePath))
    }
}
