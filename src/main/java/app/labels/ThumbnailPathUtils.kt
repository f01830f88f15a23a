/*
 * Maps a source file to its card-widget thumbnail path and decides which type codes get
 * thumbnails.
 */
package app.labels

import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.HashUtils
import java.io.File

object ThumbnailPathUtils {
    /**
     * Same directory string that CardWidgetThumbnailGenerator writes to; this object never creates
     * it.
     */
    private var cardWidgetDir = MyApplication.context.filesDir.absolutePath + File.separator + "recent_card_widget"

    // 4: 图片, 16: 视频, 8: 音频, 64: apk
    @JvmStatic
    fun isSupportedType(fileType: Int): Boolean {
        return (
            fileType == 4 ||
                fileType == 16 ||
                fileType == 8 ||
                fileType == 64
            )
    }

    /**
     * 根据文件路径，生成缩略图的路径
     * @param filePath 文件A路径
     * @return 上面文件A对应缩略图的路径。
     */
    @JvmStatic
    fun getThumbnailPath(filePath: String, length: Long, modifydate : Long): String {
        return buildThumbnailFileName(cardWidgetDir, filePath, length, modifydate)
    }

    /**
     * 生成新文件文件封面图片名
     * @param directory 生成文件名所在的文件夹
     * @param filePath 生成文件名所根据的文件路径
     * @return 文件封面目标名
     */
    @JvmStatic
    fun buildThumbnailFileName(directory: String, filePath: String, length: Long, dateModified: Long): String {
        // The key joins path, length and modification time with underscores, so a change in size
        // or time gives a new name and old files stay in place. For /sdcard/a.jpg, 1024 bytes and
        // dateModified 42 the key is /sdcard/a.jpg_1024_42. The result is the directory, a
        // separator, the MD5 hex of that key and .png.
        val md5Sb = StringBuffer()
        val path = filePath + "_" + length + "_" + dateModified
        md5Sb.append(directory)
            .append(File.separator)
            .append(HashUtils.md5Hex(path))
            .append(".png")
        val result = md5Sb.toString()
        FileLogger.debugWithTag("ruleForNewFileThumbnailFileName", "path=" + filePath + ", result=" + result)
        return result
    }
}
