package com.oplus.filemanager.recent.utils

import android.util.LruCache

/**
 * 最近文件–分组展开 / 折叠 状态缓存工具
 *
 * 功能：
 * 1. 缓存每个分组（例如“今天”、“昨天”等）的展开状态
 * 2. 提供展开状态的读取与写入方法
 * 3. 使用 LRU 策略（内部容量 256），防内存无限增长
 * 4. 支持线程安全（synchronized 保护）
 *
 * 使用方法：
 * ```
 * GroupDateCache.setGroupExpanded("今天", true)
 * val expanded = GroupDateCache.isGroupExpanded("今天")
 * ```
 */
object GroupDateCache {

    /**
     * LRU Map：最多缓存 256 条分组展开状态。
     * - 超过容量后自动移除最早访问的分组
     * - 防止缓存无限增长导致内存泄漏
     */
    private val cache = LruCache<String, Boolean>(256)

    /** 用于确保线程安全的同步锁 */
    private val lock = Any()

    /**
     * 判断某个分组是否已展开
     *
     * @param groupDate 分组标识（如“今天”、“昨天”）
     * @return true 表示展开（缓存中不存在该值时默认展开）；false 表示折叠
     */
    fun isGroupExpanded(groupDate: String): Boolean {
        // An empty key is never stored, so it always reads as expanded without taking the lock.
        if (groupDate.isEmpty()) return true

        synchronized(lock) {
            return cache[groupDate] ?: true
        }
    }

    /**
     * 设置某个分组的展开 / 折叠状态
     *
     * @param groupDate 分组标识
     * @param isExpanded true 表示展开；false 表示折叠
     */
    fun setGroupExpanded(groupDate: String, isExpanded: Boolean) {
        // Empty keys are dropped, so such a group can never be collapsed.
        if (groupDate.isEmpty()) return

        synchronized(lock) {
            cache.put(groupDate, isExpanded)
        }
    }
}
