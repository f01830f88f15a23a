/*
 * Scans one path, the same way as FilePathScanner, except that scanEntries keeps an entry only
 * when its wrapper reports isSelected and returns null otherwise. sortItems copies the items and
 * runs FileListHelper.applySelection with the current and previous offset plus two true flags. It
 * then records offset as lastOffset. Injection failures are logged and leave the copy untouched.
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
 * 功能：选中文件扫描器
 */
class SelectPathScanner(
    private val path: String,
    private var offset: Int,
    countFile: Int,
    fileSize: Int
) : BasePathScanner(countFile, fileSize) {
    companion object {
        const val TAG = "SelectPathScanner"
    }

    private var lastOffset = 0

    override fun scanEntries(volume: String?, parentPath: String, path: String): List<PathFileWrapper>? {
        val wrapper = PathFileWrapper(parentPath + File.separator + path)
        // Entries with isSelected false produce null rather than an empty list.
        return if (wrapper.isSelected) {
            mutableListOf(wrapper)
        } else {
            null
        }
    }


    override fun getSelectedTypes(): List<Int>? {
        return null
    }

    override fun getPaths(): Array<String> {
        return arrayOf(path)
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
            this.applySelection(list, offset, lastOffset, true, true)
        }
        // Set even when no helper was injected, so the next call always sees this offset as the
        // previous one.
        lastOffset = offset
        return list
    }
}
