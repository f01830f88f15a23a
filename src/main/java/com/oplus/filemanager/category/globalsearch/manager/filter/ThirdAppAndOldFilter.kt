/*
 * Narrows search results to files from one chat app, chosen by the filter item's id: 131072 runs
 * filterWeChatFile, 65536 runs filterQQFile, and other ids pass the list through. Each result
 * joins source-package matches with path matches from the helper given to setHelper. Without a
 * helper, only the package matches are returned.
 */
package com.oplus.filemanager.category.globalsearch.manager.filter

import android.util.Log
import app.base.BaseFileBean
import app.base.ThirdAppFileWrapper

class ThirdAppAndOldFilter : FilterStrategy {
    private var helper: FilterFromDataHelper? = null

    override fun applyFilter(
        filterItem: FilterItem,
        dataList: List<BaseFileBean>
    ): List<BaseFileBean> {
        var filterList = dataList
        when(filterItem.id) {
            131072 -> {
                filterList = filterWeChatFile(filterItem, dataList)
            }
            65536 -> {
                filterList = filterQQFile(filterItem, dataList)
            }
        }
        return filterList
    }

    fun filterQQFile(filterItem: FilterItem, dataList: List<BaseFileBean>) : List<BaseFileBean>{
        val filterList1 = dataList.filter { it is ThirdAppFileWrapper && it.getSourcePackage().contentEquals("com.tencent.mobileqq")}.toMutableList()
        val filterList2 = helper?.filterByPaths(filterItem.filterPathArray, dataList) ?: listOf()
        // The lists are concatenated, not merged, so a bean matching both its package and a path
        // appears twice, with package matches first.
        val result = filterList1 + filterList2
        Log.d("FilterThirdAppAndOldFromHelper", "filterQQFile filterList1 $filterList1, filterList2 $filterList2, result $result")
        return result.toMutableList()
    }

    fun filterWeChatFile(filterItem: FilterItem, dataList: List<BaseFileBean>): List<BaseFileBean> {
        val filterList1 = dataList.filter { it is ThirdAppFileWrapper && it.getSourcePackage().contentEquals("com.tencent.mm")}.toMutableList()
        val filterList2 = helper?.filterByPaths(filterItem.filterPathArray, dataList) ?: listOf()
        // Same rule as filterQQFile: package matches come first, then the helper's path matches,
        // duplicates included.
        val aggregateList = filterList1 + filterList2
        Log.d("FilterThirdAppAndOldFromHelper", "filterWeChatFile filterList1 $filterList1, filterList2 $filterList2, result $aggregateList")
        return aggregateList.toMutableList()
    }

    fun setHelper(helper: FilterFromDataHelper?) {
        this.helper = helper
    }
}
