/*
 * Feeds BaseCacheDBTask the recent-file rows from the last 30 days, read through
 * RecentFilesProviderUtils with second-based bounds passed as strings.
 */
package com.oplus.filemanager.recent.task

import com.velvatra.common.MyApplication
import com.oplus.filemanager.recent.utils.RecentFilesProviderUtils
import app.result.ItemsAndIndex

class LoadRecentDBTask(var groupKey: String? = null) : BaseCacheDBTask() {

    override fun loadEntities(): ItemsAndIndex? {
        val currentTime = System.currentTimeMillis() / 1000
        // Query the last 30 days, in seconds
        return RecentFilesProviderUtils.getRecentFiles(
            MyApplication.getAppContext(), (currentTime - 2592000L).toString(), currentTime.toString()
        )
    }
}
