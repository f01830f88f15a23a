/*
 * Narrows search results to drive files from one provider, chosen by the filter item's id. Id 4
 * keeps wrappers whose isTencent is true, id 8 keeps those whose isKingssoft is true, and any
 * other id returns the input list unchanged.
 */
package com.oplus.filemanager.category.globalsearch.manager.filter

import app.base.BaseFileBean
import app.base.DriveFileWrapper
import com.velvatra.common.utils.FileLogger

class DriveFileFilter : FilterStrategy {
    override fun applyFilter(
        filterItem: FilterItem,
        dataList: List<BaseFileBean>
    ): List<BaseFileBean> {
        FileLogger.debug(TAG, "filterData $filterItem")
        var filterList = dataList
        when(filterItem.id) {
            4 -> {
                filterList = filterTencentFile(dataList)
            }
            8 -> {
                filterList = filterKingDocsFile(dataList)
            }
        }
        return filterList
    }

    fun filterKingDocsFile(dataList: List<BaseFileBean>) : List<BaseFileBean>{
        FileLogger.debug(TAG, "filterKingDocsFile")
        // Beans that are not DriveFileWrapper are always dropped, so an empty or wrapper-free
        // input gives an empty list.
        return dataList.filter { it is DriveFileWrapper && it.isKingssoft()}.toMutableList()
    }

    fun filterTencentFile(dataList: List<BaseFileBean>) : List<BaseFileBean>{
        FileLogger.debug(TAG, "filterTencentFile")
        return dataList.filter { it is DriveFileWrapper && it.isTencent()}.toMutableList()
    }

    companion object {
        private const val TAG = "DriveFileFilter"
    }
}
