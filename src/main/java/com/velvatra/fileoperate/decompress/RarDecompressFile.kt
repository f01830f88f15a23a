/*
 * Builds a BaseDecompressFile from a junrar FileHeader, copying its path, unpacked size and
 * modification time, and normalising the path by the directory flag.
 */
package com.velvatra.fileoperate.decompress

import de.innosystec.unrar.rarfile.FileHeader
import java.io.File

class RarDecompressFile(header: FileHeader?) : BaseDecompressFile() {

    init {
        // A null header leaves every field at its default.
        header?.apply {
            path = getFilePath(this)
            size = fullUnpackSize
            dateModified = mTime.time
            normalizePath(isDirectory)
        }
    }

    var header: FileHeader? = header

    companion object {
        /**
         * 得到文件路径
         */
        fun getFilePath(rarHeader: FileHeader): String {
            // The wide name is used only when the header is a file header with the Unicode flag
            // set.
            val path = if (rarHeader.isFileHeader && rarHeader.isUnicode) {
                rarHeader.fileNameW
            } else {
                rarHeader.fileNameString
            }
            // The regex matches a single backslash and replaces it with File.separator.
            return path!!.replace("\\\\".toRegex(), File.separator)
        }
    }
}
