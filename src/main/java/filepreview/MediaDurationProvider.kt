/*
 * Maps an extension to a Long duration value: seven listed extensions get 500, and every other
 * value, null included, gets 5000. The default variant returns 1000 for any input.
 */
package filepreview

import app.base.BaseFileBean
import com.velvatra.common.utils.FileTypeUtils

/**
 * 根据文件扩展名返回对应的时长值。
 */
object MediaDurationProvider {

    @JvmStatic
    fun getExtensionDuration(extension: String?): Long {
        // Matching is case-sensitive, so "AVI" falls to the 5000 branch.
        return when (extension) {
            "ape" -> 500L
            "avi" -> 500L
            "flv" -> 500L
            "mp2" -> 500L
            "mov" -> 500L
            "wma" -> 500L
            "wmv" -> 500L
            else -> 5000L
        }
    }

    @JvmStatic
    fun getFileDuration(fileBean: BaseFileBean): Long {
        return getExtensionDuration(FileTypeUtils.getFileExtension(fileBean.path))
    }

    @JvmStatic
    fun getDefaultDuration(extension: String?): Long = 1000L

    @JvmStatic
    fun getDefaultFileDuration(fileBean: BaseFileBean): Long {
        return getDefaultDuration(FileTypeUtils.getFileExtension(fileBean.path))
    }
}
