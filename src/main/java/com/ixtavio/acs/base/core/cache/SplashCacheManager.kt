/*
 * Holds splash ads in memory per position id, along with the time cached ads were last refreshed.
 * That time is also written to shared preferences and read back from there while the in-memory
 * value is 0. The map is changed only under the write lock of one read-write lock and read under
 * its read lock.
 */
package com.ixtavio.acs.base.core.cache

import android.content.Context
import com.ixtavio.acs.base.ad.api.utils.SharePrefsUtils
import com.ixtavio.overseas.ad.api.IAdEntity
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import java.util.concurrent.locks.ReentrantReadWriteLock

object SplashCacheManager {

    private const val TAG = "SplashCacheManager"

    /**
     * 上次更新有效缓存广告的时间
     */
    private var lastUpdateCachedAdTime: Long = 0L

    /**
     * Created lazily on the first update with a non-null posId and set back to null by
     * clearCachedAd; each list keeps insertion order.
     */
    private var posMapAdEntities: MutableMap<String, MutableList<IAdEntity>>? = null

    // 读写锁，防止多线程读写缓存列表引发问题
    private val MEMORY_RW_LOCK = ReentrantReadWriteLock()

    fun setLastUpdateCachedAdTime(context: Context?, time: Long) {
        AdLogUtils.d(TAG, "setLastUpdateCachedAdTime...lastUpdateCachedAdTime = $time")
        lastUpdateCachedAdTime = time
        SharePrefsUtils.setLastUpdateCachedAdTime(context, time)
    }

    /**
     * Any positive in-memory time wins, and 0, the initial value, falls back to the stored one.
     */
    fun getLastUpdateCachedAdTime(context: Context?) =
        (if (lastUpdateCachedAdTime > 0) lastUpdateCachedAdTime else SharePrefsUtils.getLastUpdateCachedAdTime(context))

    /**
     * 更新开屏广告到缓存中
     */
    fun updateSplashToMemory(posId: String?, splashAd: List<IAdEntity>?) {
        try {
            MEMORY_RW_LOCK.readLock().lock()
            AdLogUtils.d(TAG, "befor updateSplashToMemory posId=$posId, posMapAdEntities=$posMapAdEntities")
        } finally {
            MEMORY_RW_LOCK.readLock().unlock()
        }
        // A null posId skips the write entirely. Lists are appended to and never replaced, so
        // repeated updates with the same ads pile up duplicates.
        posId?.let {
            try {
                MEMORY_RW_LOCK.writeLock().lock()

                if (posMapAdEntities == null) {
                    posMapAdEntities = HashMap()
                }
                splashAd?.let {
                    posMapAdEntities!!.getOrPut(posId) {
                        mutableListOf()
                    }.addAll(it)
                }
            } finally {
                MEMORY_RW_LOCK.writeLock().unlock()
            }
        }
        try {
            MEMORY_RW_LOCK.readLock().lock()
            AdLogUtils.d(TAG, "after updateSplashToMemory posId=$posId, posMapAdEntities=$posMapAdEntities")
        } finally {
            MEMORY_RW_LOCK.readLock().unlock()
        }
    }

    /**
     * 返回值为空则代表缓存列表中没有开屏广告
     */
    fun getSplashFromMemory(posId: String?): IAdEntity? {
        try {
            MEMORY_RW_LOCK.readLock().lock()
            AdLogUtils.d(TAG, "getSplashFromMemory posId=$posId, posMapAdEntities=$posMapAdEntities")
            posMapAdEntities?.let { map ->
                val entities = posId?.let { map[posId] }
                // Returns the earliest-added entity without removing it, so repeated calls give
                // the same ad until the cache is cleared.
                return entities?.firstOrNull()
            }
            return null
        } finally {
            MEMORY_RW_LOCK.readLock().unlock()
        }
    }

    fun clearCachedAd() {
        try {
            MEMORY_RW_LOCK.writeLock().lock()
            posMapAdEntities?.let {
                it.clear()
                // Nulling the map after clearing it makes the next update build a fresh one.
                posMapAdEntities = null
            }
        } finally {
            MEMORY_RW_LOCK.writeLock().unlock()
        }
    }
}
