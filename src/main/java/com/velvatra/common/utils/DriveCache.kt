/*
 * Keeps short-lived records of items that were recently deleted or renamed, keyed by id. Each
 * record is stamped with elapsedRealtime when it is put. Delete and rename records live in
 * separate concurrent maps. Every get and put first sweeps its own map and drops records older
 * than two minutes, so a lookup never returns an expired record. Putting the same id again
 * replaces the record and restarts its two-minute window. Expiry happens only during these calls,
 * so stale entries stay in memory until the next access.
 */
package com.velvatra.common.utils

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

/**
 * 删除、重命名后的临时缓存，只存在120s，每次插入和读取都会尝试清理过期缓存
 */
object DriveCache {
    private val renameCaches: ConcurrentHashMap<String, CacheBean> = ConcurrentHashMap();
    private val deleteCaches: ConcurrentHashMap<String, CacheBean> = ConcurrentHashMap();

    fun getDeleteCache(id: String): CacheBean? {
        removeExpiredDeleteCaches()
        return deleteCaches[id]
    }

    fun getRenameCache(id: String): CacheBean? {
        removeExpiredRenameCaches()
        return renameCaches[id]
    }

    fun putDeleteCache(id: String) {
        removeExpiredDeleteCaches()
        val cache = CacheBean(id, SystemClock.elapsedRealtime(), CacheBean.TYPE_DELETE)
        deleteCaches[id] = cache
        Logger2.infoWithTag("DriveCache", "putDeleteCache $id, result $cache")
    }

    /**
     * Rename records carry the old and new names; delete records leave both null.
     */
    fun putRenameCache(id: String, originalName: String, afterName: String) {
        removeExpiredRenameCaches()
        val cache = CacheBean(id, SystemClock.elapsedRealtime(), CacheBean.TYPE_RENAME, originalName, afterName)
        renameCaches[id] = cache
        Logger2.infoWithTag("DriveCache", "putRenameCache $id, result $cache")
    }

    /**
     * Uses elapsedRealtime, so wall-clock changes do not affect expiry. The comparison is strictly
     * greater than, so a record put at 1000 ms is still present at 121000 and is removed at
     * 121001. Removing through the ConcurrentHashMap iterator is allowed while other threads
     * write.
     */
    fun removeExpiredDeleteCaches() {
        val now = SystemClock.elapsedRealtime()
        val iterator = deleteCaches.iterator()
        while (iterator.hasNext()) {
            val value = iterator.next().value
            if ((now - value.timeStamp) > CacheBean.ONE_MINUTE * 2) {
                iterator.remove()
            }
        }
    }

    fun removeExpiredRenameCaches() {
        val now = SystemClock.elapsedRealtime()
        val iterator = renameCaches.iterator()
        while (iterator.hasNext()) {
            val value = iterator.next().value
            if ((now - value.timeStamp) > CacheBean.ONE_MINUTE * 2) {
                iterator.remove()
            }
        }
    }

    /**
     * beanType is set by the put methods to TYPE_DELETE or TYPE_RENAME; ONE_MINUTE is 60000 ms.
     */
    data class CacheBean(
        var id: String,
        var timeStamp: Long,
        var beanType: Int,
        var originalName: String? = null,
        var afterName: String? = null,
    ) {
        companion object {
            const val ONE_MINUTE: Long = 60 * 1000
            const val TYPE_DELETE: Int = 0
            const val TYPE_RENAME: Int = 1
        }
    }
}
