/*
 * Feeds BaseCacheDBTask the recent-file rows for the 30 days ending now, read through
 * RecentDbHelper with numeric second bounds.
 */
package com.oplus.filemanager.recent.task

import recent.dbhelper.RecentDbHelper
import app.result.ItemsAndIndex

class LoadRecentRangeDBTask(var startKey: String? = null, var endKey: String? = null) : BaseCacheDBTask() {

    override fun loadEntities(): ItemsAndIndex? {
        val currentTime = System.currentTimeMillis() / 1000
        // Query the last 30 days, in seconds
        return RecentDbHelper.getRecentFiles(currentTime - 2592000L, currentTime)
    }
}
