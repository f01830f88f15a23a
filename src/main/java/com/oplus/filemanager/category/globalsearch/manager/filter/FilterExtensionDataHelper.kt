/*
 * Narrows a search result list to files whose display names end in certain extensions, chosen by
 * the filter item's parent id (the category group) and its own id (the subtype). applyFilter maps
 * each known pair to a fixed uppercase extension set and passes it to filterByExtensions, which
 * builds a new list. Pairs it does not know return the input list itself. In the document group,
 * ids without a fixed set take their extensions from an injected FileListHelper.
 */
package com.oplus.filemanager.category.globalsearch.manager.filter

import app.base.BaseFileBean
import app.category2.FileListHelper
import com.velvatra.common.utils.Injector
import java.util.Locale

class FilterExtensionDataHelper : FilterStrategy {
    override fun applyFilter(filterItem: FilterItem, dataList: MutableList<BaseFileBean>):  MutableList<BaseFileBean> {
        var result =dataList
        // Subtype ids are compared by exact equality, so a value such as 3 matches no branch and
        // leaves the list unfiltered, except in group 6.
        when (filterItem.parent.id) {
            // 图片
            3 -> {
                when (filterItem.id) {
                    1 -> result = filterByExtensions(arrayOf(".JPG",".JPEG"),result)
                    2 -> result = filterByExtensions(arrayOf(".PNG"),result)
                    4 -> result = filterByExtensions(arrayOf(".GIF"),result)
                    8 -> result = filterByExtensions(arrayOf(".BMP"),result)
                    16 -> result = filterByExtensions(arrayOf(".HEIF"),result)
                }
            }
            // 视频
            4 -> {
                when (filterItem.id) {
                    1 -> result = filterByExtensions(arrayOf(".MP4"),result)
                    2 -> result = filterByExtensions(arrayOf(".MKV"),result)
                    4 -> result = filterByExtensions(arrayOf(".AVI"),result)
                    8 -> result = filterByExtensions(arrayOf(".WMV"),result)
                    16 -> result = filterByExtensions(arrayOf(".3GP"),result)
                }
            }
            // 音频
            5 -> {
                when (filterItem.id) {
                    1 -> result = filterByExtensions(arrayOf(".MP3"),result)
                    2 -> result = filterByExtensions(arrayOf(".M4A"),result)
                    4 -> result = filterByExtensions(arrayOf(".AMR"),result)
                    8 -> result = filterByExtensions(arrayOf(".OGG"),result)
                    16 -> result = filterByExtensions(arrayOf(".AAC"),result)
                }
            }

            // 文档
            6 -> {
                when (filterItem.id) {
                    // The document group uses 1 for .PDF and 4 for .DOC/.DOCX, an order that
                    // differs from the other groups.
                    4 -> result = filterByExtensions(arrayOf(".DOC",".DOCX"),result)
                    2 -> result = filterByExtensions(arrayOf(".XLS",".XLSX"),result)
                    8 -> result = filterByExtensions(arrayOf(".PPT",".PPTX"),result)
                    1 -> result = filterByExtensions(arrayOf(".PDF"),result)
                    16 -> result = filterByExtensions(arrayOf(".TXT"),result)
                    32 -> result = filterByExtensions(arrayOf(".OFD"),result)
                    else -> {
                        // 其他子类型的后缀由注入的实现提供
                        val injector = Injector.injectFactory<FileListHelper>()
                        // With no injected helper or a null result, an empty array is used, which
                        // matches nothing, so every item is dropped.
                        val permissions = injector?.getPermissionNames(filterItem.id)
                        result = filterByExtensions(permissions ?: emptyArray(),result)
                    }
                }
            }

            // 压缩包
            7 -> {
                when (filterItem.id) {
                    1 -> result = filterByExtensions(arrayOf(".ZIP"),result)
                    2 -> result = filterByExtensions(arrayOf(".RAR"),result)
                    4 -> result = filterByExtensions(arrayOf(".7Z"),result)
                    8 -> result = filterByExtensions(arrayOf(".JAR"),result)
                }
            }
        }
        return result
    }

    /**
     * Returns a new list, in input order, of items that are not selected, have a non-empty
     * displayName, and whose uppercased name ends with one of the extensions. Only the name is
     * converted, so the extensions must already be uppercase. For example, "photo.jpeg" matches
     * ".JPEG", but an entry of ".jpeg" would match nothing.
     */
    fun filterByExtensions(
        extensions: Array<String>,
        dataList: MutableList<BaseFileBean>
    ): MutableList<BaseFileBean> {
        val matchedItems = mutableListOf<BaseFileBean>()
        for (item in dataList) {
            // Selected items are left out of the result entirely.
            if (item.isSelected) {
                continue
            }
            val fileName = item.displayName
            // The !! on displayName in the loop below relies on this check.
            if (fileName.isNullOrEmpty()) {
                continue
            }

            for (ext in extensions) {
                // Uppercasing uses the root locale. The break adds an item once even if several
                // extensions match.
                if (item.displayName!!.uppercase(Locale.ROOT).endsWith(ext)) {
                    matchedItems.add(item)
                    break
                }
            }
        }
        return matchedItems
    }

}
