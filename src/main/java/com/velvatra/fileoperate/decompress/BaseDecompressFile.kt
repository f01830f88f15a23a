/*
 * Holds the path of a decompression source or target and derives its display name, local type and
 * MIME type from that path. setSourcePath treats the path as a directory, normalizePath(false)
 * treats it as a file, and decompressMode is only stored for callers to read back.
 */
package com.velvatra.fileoperate.decompress

import android.webkit.MimeTypeMap
import app.base.BaseFileBean
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTypeUtils
import java.io.File
import java.util.Locale

// 解压时要设置解压路径，注意路径后面加/
abstract class BaseDecompressFile : BaseFileBean() {
    private var decompressMode = 0

    /**
     * The localType set here is written again by normalizePath, which also appends the trailing
     * separator, so "out\x" becomes "out/x/" on Android.
     */
    fun setSourcePath(sourcePath: String): BaseDecompressFile {
        localType = 2
        path = sourcePath
        normalizePath(true)
        return this
    }

    /**
     * 获得压缩mode
     *
     * @return mode
     */
    fun getDecompressMode(): Int {
        return decompressMode
    }

    fun normalizePath(isDirectory: Boolean) {
        val sourcePath = path
        var type = 2
        if (sourcePath != null) {
            path = sourcePath.replace("\\\\".toRegex(), File.separator)
            // displayName becomes the last non-empty segment, so "a/b/" gives "b"; with a null
            // path it keeps its old value and only the type and MIME type are recomputed.
            val parts = path!!.split(File.separator)
            if (parts.isNotEmpty()) {
                for (i in parts.size - 1 downTo 0) {
                    if (parts[i].isNotEmpty()) {
                        displayName = parts[i]
                        break
                    }
                }
            }
            if (isDirectory && !path!!.endsWith(File.separator)) {
                path = path + File.separator
            }
        }
        if (!isDirectory) {
            // Files take their type from the extension, falling back to 1 when the helper finds
            // none, while directories keep 2.
            type = FileTypeHelper.getFileType(FileTypeUtils.getFileExtension(displayName) ?: "") ?: 1
        }
        localType = type
        mediaType =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileTypeUtils.getFileExtension(displayName)?.lowercase(
                Locale.US))
        FileLogger.debugWithTag("BaseDecompressFile", "[" + path + "]  [" + displayName + "]")
    }

    /**
     * 设置压缩mode
     *
     * @param mode
     */
    fun setDecompressMode(mode: Int) {
        decompressMode = mode
    }
}
