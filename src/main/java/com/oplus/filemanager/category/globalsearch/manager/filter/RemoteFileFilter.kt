/*
 * Narrows search results to remote Mac files when the filter item's id is 11; any other id returns
 * the input list unchanged.
 */
package com.oplus.filemanager.category.globalsearch.manager.filter

import app.base.BaseFileBean
import app.base.RemoteFileBean
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PathUtils

class RemoteFileFilter : FilterStrategy {
    override fun applyFilter(
        filterItem: FilterItem,
        dataList: List<BaseFileBean>
    ): List<BaseFileBean> {
        FileLogger.debug(TAG, "filterData $filterItem data list:${dataList.size}")
        var filterList = dataList
        when(filterItem.id) {
            11 -> {
                filterList = filterRemoteFile(dataList)
            }
        }
        return filterList
    }

    fun filterRemoteFile(dataList: List<BaseFileBean>) : List<BaseFileBean>{
        FileLogger.debug(TAG, "filterRemoteFile")
        // A bean passes only if it is a RemoteFileBean whose path PathUtils accepts as a remote
        // Mac path; a null path is checked as an empty string.
        return dataList.filter { it is RemoteFileBean && PathUtils.isRemoteMacPath(it.path ?: "")}.toMutableList()
    }

    companion object {
        private const val TAG = "RemoteFileFilter"
    }
}
