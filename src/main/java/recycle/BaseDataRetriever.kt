package recycle

import android.content.ContentValues
import android.net.Uri
import com.velvatra.common.MyApplication
import com.velvatra.common.RecycleStore
import com.velvatra.common.utils.FileLogger
import org.apache.commons.io.FileUtils
import java.io.File

/**
 * Moves files in and out of the recycle bin and builds the record values of a recycled file.
 * LegacyDataRetriever is the one implementation; getInstance hands it out.
 */
abstract class BaseDataRetriever {

    abstract fun extractContentValuesFromUri(uri: Uri): ContentValues?

    abstract fun extractContentValues(path: String): ContentValues?

    abstract fun restoreToOriginPath(values: ContentValues): Int

    abstract fun moveToRecycleBin(originPath: String, recyclePath: String): Int

    abstract fun deleteOriginal(originPath: String): Boolean

    abstract fun isInternalUri(uri: Uri?): Boolean

    abstract fun isInternalPath(path: String?): Boolean

    fun isExternalUri(uri: Uri?): Boolean = !isInternalUri(uri)

    /** True when the recycle root exists or could be made. */
    fun ensureRecycleDirectory(): Boolean =
        RecycleStore.ensureRecycleRootPath()?.let { File(it).isDirectory } ?: false

    /** A recycled entry can be erased only while it lies inside a recycle root. */
    fun isValidRecycleFile(recyclePath: String?): Boolean = isRecyclePath(recyclePath)

    /**
     * A file outside the internal volume is recorded through the recycle provider, which moves it
     * into the bin after the row is stored ("recycledata=true").
     */
    fun recycleExternalFile(path: String): Boolean {
        val values = extractContentValues(path) ?: return false
        val uri = RecycleStore.RecycleFiles.fileUri.buildUpon()
            .appendQueryParameter("recycledata", "true").build()
        return MyApplication.getContext().contentResolver.insert(uri, values) != null
    }

    /** True when the file at [recyclePath] is gone, removed now or before. */
    fun deleteRecycleFile(recyclePath: String): Boolean = !File(recyclePath).exists() || deleteOriginal(recyclePath)

    fun moveFile(source: String, target: String): Int = moveFile(File(source), File(target), false)

    /**
     * Returns 0 when [source] now stands at [target], -1 when it is missing, -2 when [target] is
     * taken and -3 when the move failed. A rename is tried first; across volumes the content is
     * copied and the source removed.
     */
    fun moveFile(source: File, target: File, restore: Boolean): Int {
        if (!source.exists()) {
            FileLogger.warnWithTag(TAG, "moveFile source not exist, restore=$restore")
            return -1
        }
        if (target.exists()) {
            FileLogger.warnWithTag(TAG, "moveFile target exist, restore=$restore")
            return -2
        }
        target.parentFile?.mkdirs()
        if (source.renameTo(target)) {
            return 0
        }
        return try {
            if (source.isDirectory) FileUtils.moveDirectory(source, target) else FileUtils.moveFile(source, target)
            0
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "moveFile failed: $e")
            -3
        }
    }

    fun deleteQuietly(path: String): Boolean = FileUtils.deleteQuietly(File(path))

    companion object {
        private const val TAG = "BaseDataRetriever"
        private val sInstance: BaseDataRetriever by lazy { LegacyDataRetriever() }

        @JvmStatic
        fun getInstance(): BaseDataRetriever = sInstance

        /** True for a path below one of the recycle roots. */
        @JvmStatic
        fun isRecyclePath(path: String?): Boolean {
            if (path.isNullOrEmpty()) return false
            return RecycleStore.getRootPaths().any { path.startsWith(it + File.separator, ignoreCase = true) }
        }

        /** True for a recycle root itself. */
        @JvmStatic
        fun isRecycleRootPath(path: String?): Boolean {
            if (path.isNullOrEmpty()) return false
            return RecycleStore.getRootPaths().any { File(it).path.equals(File(path).path, ignoreCase = true) }
        }
    }
}
