/*
 * Moves files between their original location and a recycle bin with plain java.io.File
 * operations, and builds the ContentValues record for a file from its absolute path and
 * modification time. Restoring reads origin_path and recycle_path from such a record and picks a
 * free name when the original spot is taken. It writes the chosen path back into the record before
 * moving. A path counts as internal when it lies under the internal storage root or in the
 * multi-app directory.
 */
package recycle

import android.content.ContentValues
import android.net.Uri
import app.compat2.StoragePathCompat
import app.category.OtaConfig
import com.velvatra.common.MyApplication
import com.velvatra.common.RecycleStore
import com.velvatra.common.utils.FileLogger
import recycle.provider.ContentValuesFactory
import java.io.File

class LegacyDataRetriever : BaseDataRetriever() {

    companion object {
        private const val TAG = "LegacyDataRetriever"

        /**
         * Yields 0 for a null file; File.lastModified itself also returns 0 when the file does not
         * exist.
         */
        private fun lastModifiedOf(file: File?): Long {
            return file?.let { it.lastModified() } ?: 0
        }
    }

    /**
     * Only the file authority is handled, using the URI path. Media URIs yield null without
     * logging; any other authority is logged and yields null.
     */
    override fun extractContentValuesFromUri(uri: Uri): ContentValues? {
        return when (uri.authority) {
            "file" -> extractContentValues(uri.path!!)
            "media" -> null
            else -> {
                FileLogger.warnWithTag(TAG, "extractContentValues authority not support")
                null
            }
        }
    }

    /**
     * A missing file yields null rather than a record.
     */
    override fun extractContentValues(path: String): ContentValues? {
        val originFile = File(path)
        if (!originFile.exists()) {
            FileLogger.warnWithTag(TAG, "extractContentValues file not exist")
            return null
        }
        return ContentValuesFactory.build(originFile.absolutePath, lastModifiedOf(originFile))
    }

    /**
     * Returns -1 when the recycled file is gone or the destination cannot be prepared, otherwise
     * the result of moveFile.
     */
    override fun restoreToOriginPath(values: ContentValues): Int {
        FileLogger.warnWithTag(TAG, "restoreToOriginPath")
        var originPath = values.getAsString("origin_path")
        val recyclePath = values.getAsString("recycle_path")
        FileLogger.warnWithTag(TAG, "restoreToOriginPath originPath $originPath recyclePath $recyclePath")
        // The origin path column is required
        originPath!!
        val recycleFile = File(recyclePath)
        if (!recycleFile.exists()) {
            FileLogger.warnWithTag(TAG, "restoreToOriginPath recycle file not exist")
            return -1
        }
        var originFile = File(originPath)
        if (originFile.exists()) {
            FileLogger.warnWithTag(TAG, "restoreToOriginPath originFile exist")
            val parent = originFile.parent
            if (parent == null) {
                FileLogger.errorWithTag(TAG, "restoreToOriginPath: ERROR parent is null, originFile=$originFile")
                return -1
            }
            //文件名名称
            val index = originPath.lastIndexOf(File.separator)
            if (index < 0) {
                FileLogger.warnWithTag(TAG, "restoreToOriginPath extract displayname failed")
                return -1
            }
            val displayName = originPath.substring(index)
            originPath = RecycleStore.getAvailablePath(parent, displayName, originFile.isDirectory)
            originFile = File(originPath)
            // Writing the renamed destination back into values lets the caller record where the
            // file actually went.
            values.put("origin_path", originFile.absolutePath)
        } else {
            FileLogger.warnWithTag(TAG, "restoreToOriginPath originFile not exit")
            val parentFile = originFile.parentFile
            FileLogger.warnWithTag(TAG, "restoreToOriginPath parentFile $parentFile")
            if (parentFile == null) {
                return -1
            }
            if (!parentFile.exists()) {
                FileLogger.warnWithTag(TAG, "restoreToOriginPath parentFile parentFile exit not")
                // Missing parent directories are created; failure to create them aborts with -1.
                if (!parentFile.mkdirs()) {
                    FileLogger.warnWithTag(TAG, "restoreToOriginPath mkdirs failed")
                    return -1
                }
            }
        }
        return moveFile(recycleFile, originFile, true)
    }

    override fun moveToRecycleBin(originPath: String, recyclePath: String): Int {
        val originFile = File(originPath)
        val recycleFile = File(recyclePath)
        FileLogger.debugWithTag(TAG, "moveToRecycleBin originFile: ${originFile.absolutePath} recycleFile: $recycleFile")
        val statusCode = moveFile(originFile, recycleFile, false)
        FileLogger.debugWithTag(TAG, "moveToRecycleBin statusCode: $statusCode")
        return statusCode
    }

    override fun deleteOriginal(originPath: String): Boolean {
        val result = deleteQuietly(originPath)
        FileLogger.debugWithTag(TAG, "deleteQuietly RESULT: $result")
        return result
    }

    override fun isInternalUri(uri: Uri?): Boolean {
        return uri?.let { isInternalPath(it.path) } ?: false
    }

    /**
     * A null path is not internal. The internal-root prefix test is case-sensitive, while the
     * multiAppSdDir match ignores case, either as the path's suffix or followed by a separator.
     */
    override fun isInternalPath(path: String?): Boolean {
        return path?.let {
            val context = MyApplication.getAppContext()
            val internalSdPath = StoragePathCompat.getInternalStoragePath(context)
            (it.startsWith(internalSdPath)) || it.endsWith(OtaConfig.multiAppSdDir, ignoreCase = true) ||
                it.contains(OtaConfig.multiAppSdDir + File.separator, ignoreCase = true)
        } ?: false
    }

}
