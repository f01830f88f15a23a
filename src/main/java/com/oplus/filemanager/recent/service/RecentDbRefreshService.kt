/*
 * Writes a batch of pending recent-file changes, held in RecentDataCache under a timestamp key,
 * into storage when an intent arrives. IntentService runs onHandleIntent on its own worker thread,
 * one intent at a time. On API 30 and above the batch is split by each entry's sortMode into
 * delete, update and insert calls on RecentDbHelper. Older levels upload the batch through
 * RecentFilesProviderUtils. Both paths also purge a second cached list of stale entries, keep the
 * cache's locked flag raised while they work, and clear the cache at the end.
 */
package com.oplus.filemanager.recent.service

import android.app.IntentService
import android.content.Intent
import app.result.RecentFileEntity
import com.velvatra.common.utils.AndroidVersion
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.Logger2
import com.oplus.filemanager.recent.utils.RecentDataCache
import com.oplus.filemanager.recent.utils.RecentFilesProviderUtils
import recent.dbhelper.RecentDbHelper

/**
 * Recent save thread
 *
 */
class RecentDbRefreshService : IntentService("RecentDbRefreshService") {
    override fun onHandleIntent(intent: Intent?) {
        // A missing extra gives -1, which is still passed on as the cache key.
        val timeStamp = IntentExtrasUtil.getLongExtra(intent, "timestamp", -1)
        Logger2.debugWithTag(TAG, "onHandleIntent timeStamp =" + timeStamp)
        if (AndroidVersion.isAtLeastApi30()) {
            refreshDBOnR(timeStamp)
        } else {
            refreshDBOnQ(timeStamp)
        }
    }

    fun refreshDBOnQ(timeStamp: Long) {
        // locked is raised before the cache is read and lowered only after both lists are written;
        // clearCaches runs after the flag is lowered.
        RecentDataCache.instance.locked = true
        val updateRecentFiles = RecentDataCache.instance.removeListByKey(timeStamp)
        if (!updateRecentFiles.isNullOrEmpty()) {
            Logger2.warnWithTag(TAG, "refreshDBOnQ updateRecentFiles:" + updateRecentFiles.size)
            RecentFilesProviderUtils.uploadRecentFiles(applicationContext, updateRecentFiles)
        }
        // extraList holds entries to remove from the provider; it is set to null after use so a
        // later intent does not delete them again.
        val deleteRecentFiles = RecentDataCache.instance.extraList
        if (!deleteRecentFiles.isNullOrEmpty()) {
            Logger2.warnWithTag(TAG, "refreshDBOnQ deleteRecentFiles:" + deleteRecentFiles.size)
            RecentFilesProviderUtils.deleteInvalidRecentFiles(applicationContext, deleteRecentFiles)
            RecentDataCache.instance.extraList = null
        }
        RecentDataCache.instance.locked = false
        RecentDataCache.instance.clearCaches()
    }

    fun refreshDBOnR(timeStamp: Long) {
        RecentDataCache.instance.locked = true
        // The batch for this timestamp may be null; then only the resultList purge below runs.
        RecentDataCache.instance.removeListByKey(timeStamp)?.let {
                updateRecentFiles ->
            if (updateRecentFiles.isNotEmpty()) {
                Logger2.warnWithTag(TAG, "refreshDBOnR updateRecentFiles:" + updateRecentFiles.size)
                val update = mutableListOf<RecentFileEntity>()
                val add = mutableListOf<RecentFileEntity>()
                val delete = mutableListOf<RecentFileEntity>()
                updateRecentFiles.forEach {
                    // Null items and sortMode values other than 0, 1 or 2 match no branch and are
                    // dropped; 0 and 1 are the delete and update tags that compareFileEntities
                    // sets.
                    when(it?.sortMode) {
                        0 -> {
                            delete.add(it)
                        }
                        1 -> {
                            update.add(it)
                        }
                        2 -> {
                            add.add(it)
                        }
                    }
                }
                // The three lists are sent in the order delete, update, insert, and each is sent
                // only when it has entries.
                if (delete.isNotEmpty()) {
                    Logger2.warnWithTag(TAG, "delete ${delete.size}")
                    RecentDbHelper.deleteRecentFiles(delete)
                }
                if (update.isNotEmpty()) {
                    Logger2.warnWithTag(TAG, "update ${update.size}")
                    RecentDbHelper.updateRecentFiles(update)
                }
                if (add.isNotEmpty()) {
                    Logger2.warnWithTag(TAG, "add ${add.size}")
                    RecentDbHelper.insertRecentFiles(add)
                }
            }
        }
        // resultList is removed as whole entities with deleteRecentFilesEntity, apart from the
        // timestamped batch.
        RecentDataCache.instance.resultList?.let { deleteRecentFiles ->
            if (deleteRecentFiles.isNotEmpty()) {
                Logger2.warnWithTag(TAG, "refreshDBOnR deleteRecentFiles:" + deleteRecentFiles.size)
                RecentDbHelper.deleteRecentFilesEntity(deleteRecentFiles)
            }
        }
        RecentDataCache.instance.locked = false
        RecentDataCache.instance.clearCaches()
    }

    companion object {
        private const val TAG = "RecentDbRefreshService"
    }
}
