/*
 * Loads recent-file entities through a subclass's loadEntities, publishes them to MainApi and
 * RecentDataCache, and groups them into expandable date sections. run drives the flow: load, store
 * the flat list in the cache, build the groups, then notify cache listeners with a TypedResult.
 * cancel may be called from another thread at any time, so run and buildRecentItems poll
 * isCancelled between steps and a cancelled pass can stop without notifying.
 */
package com.oplus.filemanager.recent.task

import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.MainApi
import com.oplus.filemanager.recent.utils.RecentDataCache
import app.result.ExpandGroupItemEntity
import app.result.ItemsAndIndex
import app.result.RecentFileEntity
import app.result.RecentGroupEntity
import app.result.TypedResult
import java.util.concurrent.CopyOnWriteArrayList

abstract class BaseCacheDBTask() : Runnable {
    /**
     * A null result, or one with a null entity list, makes run send TypedResult(0, 2, null) and
     * leave recentList untouched.
     */
    abstract fun loadEntities(): ItemsAndIndex?

    @Volatile
    var isCancelled = false
        private set

    /**
     * Only sets the flag; work already past its last isCancelled check still finishes.
     */
    fun cancel() {
        isCancelled = true
    }

    override fun run() {
        FileLogger.d(TAG, "run start")
        val itemsIndex: ItemsAndIndex? = loadEntities()
        if (isCancelled) return
        if (itemsIndex != null) {
            MainApi.updateList(itemsIndex.mEntities)
        }
        FileLogger.d(TAG, "run getFilterFiles")
        if (itemsIndex?.mEntities == null) {
            RecentDataCache.getInstance().notifyChange(TypedResult(0, 2, null))
        } else if (itemsIndex.mEntities.isEmpty()) {
            RecentDataCache.getInstance().recentList = (itemsIndex.mEntities)
            RecentDataCache.getInstance().notifyChange(TypedResult(0, 0, null))
        } else {
            // Copies the entities so the cache and the grouping work on a list separate from the
            // loaded ItemsAndIndex.
            val resultList = ArrayList(itemsIndex.mEntities)
            if (isCancelled) return
            FileLogger.d(TAG, "run mIsFiltered")
            RecentDataCache.getInstance().recentList = (resultList)
            val items = buildRecentItems(resultList)
            FileLogger.d(TAG, "run buildRecentItems")
            // buildRecentItems returns null only when cancelled mid-loop, and then nothing is
            // sent.
            items?.run {
                RecentDataCache.getInstance().notifyChange(TypedResult(0, 0, this))
            }
        }
    }

    fun buildRecentItems(items: List<RecentFileEntity>): List<ExpandGroupItemEntity>? {
        FileLogger.d(TAG, "buildRecentItems start:")
        var result = CopyOnWriteArrayList<ExpandGroupItemEntity>()
        var child = CopyOnWriteArrayList<RecentFileEntity>()
        var dateKey: String? = ""
        var entity: ExpandGroupItemEntity? = null
        // Items must already be ordered by displayName3, because a group closes whenever the key
        // changes: keys 100, 100, 200 give a group of two, then a group of one.
        for (f in items) {
            if (isCancelled) return null

            // A new date key starts a new group
            if (f.displayName3 != dateKey) {
                // On the first item entity is still null, so appendGroup returns result unchanged.
                result = appendGroup(entity, child, result)
                dateKey = f.displayName3
                child.clear()

                val g: RecentGroupEntity = RecentGroupEntity()
                // displayName3 is parsed as a Long, so a non-numeric key throws
                // NumberFormatException.
                g.dateKey = (BaseMediaDBTask.formatDate(dateKey!!.toLong()))

                entity = ExpandGroupItemEntity()
                entity.group = (g)
            }
            child.add(f)
        }
        // Flushes the last open group, which the loop never closes itself.
        result = appendGroup(entity, child, result)

        FileLogger.d(TAG, "buildRecentItems end:" + result.size)
        return result
    }

    companion object {
        private const val TAG: String = "BaseCacheDBTask"

        /**
         * Adds at most one entity to the given list and returns that same list; a null entity is a
         * no-op, and a group without children is never added.
         */
        fun appendGroup(
            entity: ExpandGroupItemEntity?,
            recentContentEntities: List<RecentFileEntity>,
            result: CopyOnWriteArrayList<ExpandGroupItemEntity>
        ): CopyOnWriteArrayList<ExpandGroupItemEntity> {
            if (entity == null) {
                return result
            }
            if (recentContentEntities.isNotEmpty()) {
                entity.setChildren(recentContentEntities)
                entity.group?.itemCount = recentContentEntities.size
            }
            if (!entity.isChildListEmpty) {
                FileLogger.d(TAG, "group name =${entity.group?.dateKey} ; folder size:" + entity.getChildren().size)
                result.add(entity)
            }

            return result
        }
    }
}
