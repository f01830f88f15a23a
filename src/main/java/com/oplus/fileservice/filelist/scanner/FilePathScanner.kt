/*
 * Scans one folder path, loadPath, with no volumes and no type filter, and wraps each entry as a
 * PathFileWrapper built from parentPath and name. sortItems copies the items, then asks an
 * injected FileListHelper to run selectRange with the current and previous offset. It stores
 * offset as lastOffset for the next call. If injection fails, the error is logged and the copy
 * comes back unchanged.
 */
package com.oplus.fileservice.filelist.scanner

import app.base.BaseFileBean
import app.category2.FileListHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import data.PathFileWrapper
import org.koin.core.component.inject
import java.io.File

/**
 * 文件夹扫描器
 */
class FilePathScanner(
    private var loadPath: String,
    private var offset: Int,
    countFile: Int,
    fileSize: Int,
    isGetFolderCount: Boolean
) : BasePathScanner(countFile, fileSize, isGetFolderCount) {

    companion object {
        const val TAG = "FilePathScanner"
    }

    private var lastOffset = 0

    override fun scanEntries(volume: String?, parentPath: String, path: String): List<PathFileWrapper>? {
        // Example: parentPath "/sdcard" and path "a.txt" give "/sdcard/a.txt".
        val wrapper = PathFileWrapper(parentPath + File.separator + path)
        return mutableListOf(wrapper)
    }

    override fun getSelectedTypes(): List<Int>? {
        return null
    }

    override fun getPaths(): Array<String> {
        return arrayOf(loadPath)
    }

    override fun getVolumes(): MutableList<String>? {
        return null
    }

    override fun sortItems(fileItems: List<BaseFileBean>): List<BaseFileBean> {
        val list = fileItems.toMutableList()
        runCatching {
            LazyResolver.inject<FileListHelper>().value
        }.onFailure {
            FileLogger.errorWithTag("Injector", "inject has error:${it.message}")
        }.getOrNull()?.apply {
            selectRange(list, offset, lastOffset, true)
        }
        // Updated even when injection failed; offset is not reassigned in this class, so after the
        // first call lastOffset equals offset.
        lastOffset = offset
        return list
    }
}
