package app.filetime2

import android.os.Bundle
import app.filetime.FileTimeDataHelper

/**
 * Every recorded open time as a Bundle for another app: parallel arrays under the column names
 * the open-time cursor uses (file_path, file_open_time, file_create_time).
 */
object SelroNorBundles {

    @JvmStatic
    fun buildFileTimeBundle(): Bundle {
        val entities = FileTimeDataHelper.selectAllDocument().orEmpty()
        return Bundle().apply {
            putStringArray("file_path", entities.map { it.filePathValue }.toTypedArray())
            putLongArray("file_open_time", entities.map { it.selroNorValue }.toLongArray())
            putLongArray("file_create_time", entities.map { it.fileCreateTimeValue }.toLongArray())
        }
    }
}
