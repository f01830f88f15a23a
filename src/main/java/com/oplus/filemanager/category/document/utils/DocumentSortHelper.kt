/*
 * Picks a comparator for a numeric sort order and sorts a document list in place with it.
 * comparatorFor maps each supported order to a comparator from a shared factory, and sortFiles
 * applies that comparator. If the sort raises an IllegalArgumentException, sortFiles logs it
 * instead of throwing.
 */
package com.oplus.filemanager.category.document.utils

import app.base.BaseFileBean
import app.sort.CategorizedNameComparator
import app.sort.CategoryComparator
import app.sort.RecentComparator
import app.sort.SizeComparator
import app.sort.TimeSortComparator
import com.velvatra.common.utils.FileLogger
import java.util.Collections
import java.util.Comparator

/**
 * 文档分类排序工具类，统一管理文档列表的各种排序规则。
 */
object DocumentSortHelper {

    /**
     * Sorts the caller's list in place and returns nothing, so the list passed in must really be
     * mutable.
     */
    fun sortFiles(files: List<BaseFileBean>, order: Int, isDesc: Boolean) {
        try {
            Collections.sort(files as MutableList<BaseFileBean>, comparatorFor(order, isDesc))
        } catch (e: IllegalArgumentException) {
            FileLogger.errorWithTag("DocumentSortHelper", e.message)
        }
    }

    /**
     * 根据排序模式选择对应的 Comparator
     */
    fun comparatorFor(order: Int, isDesc: Boolean): Comparator<BaseFileBean>? {
        FileLogger.debugWithTag("DocumentSortHelper", "getComparatorCategory order = $order isDesc = $isDesc")
        return when (order) {
            2 -> {
                // Sort mode 3 is set on the shared companion object before getComparator is called
                // with the type-to-extension table.
                val comparator: CategoryComparator.Companion = CategoryComparator.Companion
                comparator.updateSortMode(3)
                comparator.getComparator(FileExtensionUtils.extensionsByType, isDesc)
            }
            0 -> {
                CategorizedNameComparator.CategorizedComparatorFactory().getNameComparator(isDesc)
            }
            9 -> {
                SizeComparator.getComparator(isDesc)
            }
            10 -> {
                TimeSortComparator.getTimeComparator(isDesc)
            }
            7 -> {
                RecentComparator.factory5.getComparator(isDesc)
            }
            else -> null
        }
    }
}
