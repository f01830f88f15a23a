/*
 * Holds one process-wide cache of recent-file lists and path lookup maps, reached through
 * getInstance() or instance, and lets observers know when new results arrive. Callers fill the
 * lists and maps, read them, then call clearCaches(). While locked is true that call leaves
 * everything in place, so the data can outlive a clear.
 */
package com.oplus.filemanager.recent.utils

import app.db.entity.RecentFilesEntity
import app.result.RecentFileEntity
import app.result.TypedResult
import java.util.Observable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 用于缓存最近界面的数据，支持监听变化
 * 若查询完该缓存数据，请手动调用 clearCaches()
 */
class RecentDataCache private constructor() : Observable() {
    var recentList = mutableListOf<RecentFileEntity>()

    var resultList: MutableList<RecentFilesEntity?>? = mutableListOf()

    var extraList: MutableList<String>? = mutableListOf()
    val listByKey = HashMap<Long, List<RecentFileEntity>>()
    val entryMap = HashMap<String?, RecentFileEntity>()
    val keyByName = HashMap<String?, String?>()

    // 锁
    private val lockFlag = AtomicBoolean(false)

    /**
     * 通知观察者数据变化
     */
    fun notifyChange(data: TypedResult?) {
        // A null result is dropped. setChanged() must come first, because java.util.Observable
        // only delivers to observers while its changed flag is set, and it resets that flag after
        // notifying.
        if (data == null) return
        setChanged()
        notifyObservers(data)
    }

    // 设置是否使用锁
    var locked: Boolean
        get() = lockFlag.get()
        set(isLock) = lockFlag.set(isLock)

    fun putListByKey(key: Long, entities: List<RecentFileEntity>) {
        listByKey[key] = entities
    }

    fun putEntry(key: String?, mode: Int?, absolutePath: String?) {
        val value = RecentFileEntity()
        value.apply {
            this.absolutePath = absolutePath.orEmpty()
            sortMode = mode ?: 0
        }

        // keyByName maps a path to its key. If key is itself already a key there, the value stored
        // for it becomes the entry key instead, and a null key or value is turned into the text
        // null by toString().
        if (!keyByName.containsKey(key)) {
            entryMap[key.toString()] = value
            keyByName[absolutePath.toString()] = key
        } else {
            val oldKey = keyByName[key].toString()
            entryMap[oldKey] = value
            keyByName[absolutePath.toString()] = oldKey
        }
    }

    fun removeListByKey(key: Long): List<RecentFileEntity>? {
        return listByKey.remove(key)
    }

    /**
     * Unlike clearCaches(), this ignores locked.
     */
    fun clearEntries() {
        entryMap.clear()
        keyByName.clear()
    }

    fun clearCaches() {
        if (!lockFlag.get()) {
            recentList.clear()
            resultList?.clear()
            extraList?.clear()
            listByKey.clear()
            entryMap.clear()
            keyByName.clear()
        }
    }

    object InstanceHolder {
        val instance = RecentDataCache()
    }

    companion object {
        @JvmStatic
        fun getInstance(): RecentDataCache = InstanceHolder.instance

        @get:JvmName("instanceOf")
        val instance: RecentDataCache
            get() = InstanceHolder.instance
    }
}
