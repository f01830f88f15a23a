/*
 * Prepares and checks ContentValues for recycle bin export inserts. Two private marker keys ride
 * inside the values: one says whether the entry is a file, the other marks an outside call.
 * checkRequiredValues requires both markers besides the listed columns, and removeExportedParams
 * strips them again. The other helpers read the markers to choose between supplied values and the
 * file on disk.
 */
package recycle.provider

import android.content.ContentValues
import android.provider.MediaStore
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ObjectFactory
import java.io.File

/**
 * 回收站导出接口Helper类
 */
object RecycleBinExportHelper {
    @JvmStatic
    fun isFileFromValues(values: ContentValues, filePath: String): Boolean {
        // An explicit flag wins; otherwise the path is checked on disk, giving false for a missing
        // path or a directory.
        val file = if (values.containsKey(EXPORT_RECYCLE_IS_FILE_PARAM)) {
            values.getAsBoolean(EXPORT_RECYCLE_IS_FILE_PARAM)!!
        } else {
            ObjectFactory.newFileFromPath(filePath).isFile
        }
        return file
    }

    @JvmStatic
    fun checkRequiredValues(values: ContentValues): Boolean {
        requiredKeys.forEach {
            if (!values.containsKey(it)) {
                FileLogger .errorWithTag(TAG, "checkValuesForExportedInsert: ERROR! must have $it in values")
                // Returns at the first missing key, so only that key is logged.
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun removeExportedParams(values: ContentValues) {
        exportedParamKeys.forEach {
            values.remove(it)
        }
    }

    @JvmStatic
    fun markAsExportedCall(values: ContentValues) {
        // 移除 recycledata 字段，并标记为外部调用
        values.remove("recycledata")
        // With this marker set, getDateModified reads DATE_MODIFIED from the values instead of the
        // file.
        values.put(EXPORT_EXTERNAL_CALL_PARAM, true)
    }

    @JvmStatic
    fun buildInsertValues(params: RecycleContentParams): ContentValues? {
        val values = ContentValuesFactory.createValues(
            params.originPath, params.lastModified,
            params.existsRecycledFileNames
        )
        values?.apply {
            put(EXPORT_RECYCLE_IS_FILE_PARAM, params.isFile)
            // Files get their size, 0 when unknown; directories get an explicit null SIZE.
            if (params.isFile) {
                put(MediaStore.MediaColumns.SIZE, params.fileSize ?: 0L)
            } else {
                putNull(MediaStore.MediaColumns.SIZE)
            }
        }
        return values
    }

    @JvmStatic
    fun getDateModified(originValues: ContentValues, path: String): Long? {
        // Outside calls use the supplied time, null if absent; otherwise the file's own time is
        // used, or null when the file is gone.
        return if (originValues.containsKey(EXPORT_EXTERNAL_CALL_PARAM)) {
            originValues.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED)
        } else {
            val recycleFile: File = ObjectFactory.newFileFromPath(path)
            if (recycleFile.exists()) {
                recycleFile.lastModified()
            } else {
                null
            }
        }
    }

    data class RecycleContentParams(
        val originPath: String,
        val isFile: Boolean,
        val fileSize: Long?,
        val lastModified: Long,
        val existsRecycledFileNames: Collection<*>
    )

    // 导出服务接口专属字段的标志位
    private const val EXPORT_RECYCLE_IS_FILE_PARAM = "_exported_param_is_file"
    private const val EXPORT_EXTERNAL_CALL_PARAM = "_exported_param_is_call_from_exterior"

    private const val TAG = "RecycleBinExportHelper"
    private val exportedParamKeys = setOf(
        EXPORT_RECYCLE_IS_FILE_PARAM, EXPORT_EXTERNAL_CALL_PARAM
    )
    /**
     * Eight columns plus the two markers added at init, so ten keys are checked.
     */
    private val requiredKeys = mutableSetOf(
        "recycle_path",
        "origin_path",
        "recycle_date",
        "relative_path",
        "_display_name",
        "volume_name",
        "date_modified",
        "_size"
    ).also {
        it.addAll(exportedParamKeys)
    }
}
