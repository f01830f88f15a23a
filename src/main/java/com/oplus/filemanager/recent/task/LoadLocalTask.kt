/*
 * Rechecks the files shown in the recent list against disk, using database entries collected in
 * RecentDataCache's entryMap. A displayed file that is in the map but no longer exists either
 * takes the entry's fields or is dropped, and its entry is queued for deletion. The surviving
 * groups go to MainApi and to cache listeners. The deletion list reaches RecentDbRefreshService
 * through a timestamp key stored in the cache.
 */
package com.oplus.filemanager.recent.task

import android.content.Intent
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.MainApi
import com.oplus.filemanager.recent.service.RecentDbRefreshService
import com.oplus.filemanager.recent.utils.RecentDataCache
import app.result.ExpandGroupItemEntity
import app.result.RecentFileEntity
import app.result.TypedResult
import java.io.File

class LoadLocalTask(val entities: List<ExpandGroupItemEntity>?) : Runnable {
    /**
     * Volatile so that a cancel from another thread is seen by the loop, which checks it before
     * each file.
     */
    @Volatile
    var isCancelled = false

    companion object {
        private const val TAG = "LoadLocalTask"

        @JvmStatic
        fun refreshDbEntities(task: LoadLocalTask, groupList: List<ExpandGroupItemEntity>?) {
            val refreshFileMap = RecentDataCache.getInstance().entryMap

            // With nothing to compare, listeners still get TypedResult(2, 1, null); entryMap is
            // not cleared on this path or when the task is cancelled.
            if (groupList.isNullOrEmpty() || refreshFileMap.isEmpty()) {
                FileLogger.i(
                    TAG,
                    "innerRun groupList.isNullOrEmpty:${groupList.isNullOrEmpty()} or refreshFileMap.isEmpty:${refreshFileMap.isEmpty()}"
                )
                RecentDataCache.getInstance().notifyChange(TypedResult(2, 1, null))
                return
            }

            if (task.isCancelled) return

            val dbEntityDeleteList = mutableListOf<RecentFileEntity>()
            var hasChanged = false
            val groupResultList = mutableListOf<ExpandGroupItemEntity>()
            for (g in groupList) {
                val originList = g.getChildren()
                val targetList = mutableListOf<RecentFileEntity>()
                for (f in originList) {
                    if (task.isCancelled) return
                    val targetFile = File(f.absolutePath)

                    // Files deleted from disk are replaced by their database entry, if any
                    if (refreshFileMap.containsKey(f.absolutePath) && !targetFile.exists()) {
                        val dbEntity = refreshFileMap[f.absolutePath]
                        if (dbEntity != null) {
                            // Entities whose sortMode is 0 are dropped; the others take the
                            // database entry's fields through copyFrom and keep their place.
                            if (dbEntity.sortMode != 0) {
                                f.copyFrom(dbEntity)
                                targetList.add(f)
                            }
                            dbEntityDeleteList.add(dbEntity)
                            hasChanged = true
                        }
                    } else {
                        targetList.add(f)
                    }
                }
                // Groups are edited in place, and a group left with no children is left out of the
                // result.
                if (!targetList.isEmpty()) {
                    g.setChildren(targetList)
                    groupResultList.add(g)
                }
            }

            if (task.isCancelled) return

            MainApi.updateList(groupResultList)
            if (dbEntityDeleteList.isNotEmpty()) {
                if (hasChanged) {
                    RecentDataCache.getInstance().notifyChange(TypedResult(2, 0, groupResultList))

                } else {
                    FileLogger.i(TAG, "innerRun refreshDbEntities.isNotEmpty hasChanged")
                    RecentDataCache.getInstance().notifyChange(TypedResult(2, 1, null))

                }
                // The deletion list is kept in the cache under the current time in milliseconds,
                // and only that key travels in the Intent.
                val key = System.currentTimeMillis()
                RecentDataCache.getInstance().putListByKey(key, dbEntityDeleteList)
                val intent = Intent(MyApplication.getAppContext(), RecentDbRefreshService::class.java)
                intent.putExtra("timestamp", key)
                MyApplication.getAppContext().startService(intent)
            } else {
                FileLogger.i(TAG, "innerRun refreshDbEntities.isEmpty")
                RecentDataCache.getInstance().notifyChange(TypedResult(2, 1, null))
            }
            // Empties entryMap after a completed pass, so the next run compares against fresh
            // entries.
            RecentDataCache.getInstance().clearEntries()
        }


    }

    fun cancel() {
        FileLogger.d(TAG, "LoadLocalTask stop")
        this.isCancelled = true
    }

    override fun run() {
        // Any exception is logged and swallowed; a failure partway through skips clearEntries and
        // may skip the notification.
        try {
            refreshDbEntities(this, entities)
        } catch (e: Exception) {
            FileLogger.w(TAG, "LoadLocalTask run failed: " + e.message)
        }
    }
}
