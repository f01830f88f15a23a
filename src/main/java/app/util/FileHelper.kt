/*
 * Checks whether a file exists, treating a SecurityException as a missing file after logging a
 * warning.
 */
package app.util

import com.velvatra.common.utils.FileLogger
import java.io.File

object FileHelper {
    private const val TAG: String = "FileHelper"
    @JvmStatic
    fun exists(file: File): Boolean {
        try {
            return file.exists()
        } catch (e: SecurityException) {
            FileLogger.warnWithTag(TAG, "file exists error: " + e.message)
        }
        // Reached only when the check threw a SecurityException, so denied access reads as a
        // missing file.
        return false
    }

    /**
     * 文件是否存在
     *
     * @param data 路径
     * @return 布尔
     */
    @JvmStatic
    fun existsByPath(data: String): Boolean {
        try {
            return exists(File(data))
        } catch (e: SecurityException) {
            FileLogger.warnWithTag(TAG, "$data file exists error: " + e.message)
        }
        return false
    }
}
