/*
 * Builds a decompress entry from a path and size, with modification time zeroed and path
 * normalized.
 */
package com.velvatra.fileoperate.decompress

/**
 * 用于选择部分内容解压缩而使用的信息
 */
@Suppress("SpellCheckingInspection")
class P7ZipDecompressFile(
    data: String, size: Int,
    removeTail: Boolean,
) : BaseDecompressFile() {
    init {
        path = data
        this.size = size.toLong()
        dateModified = 0
        normalizePath(removeTail)
    }
}
