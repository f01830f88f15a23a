/*
 * Keeps one TrackContext per module id in a process-wide singleton, creating it on first request
 * and also writing a ModuleIdData row for that id to the config database. Lookups go through
 * getContext, which falls back to the synchronized obtainContext. The config query and the module
 * id list query pass their results on through callbacks.
 */
package com.heytap.nearx.track.internal.common.content

import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import java.util.concurrent.ConcurrentHashMap

/**
 * @Desc manager for [TrackContext]
 */
class ContextManager {

    companion object {
        val instance: ContextManager by lazy { ContextManager() }
    }

    private val contexts: ConcurrentHashMap<Long, TrackContext> = ConcurrentHashMap()


    /**
     * obtain track context by moduleId, if not exist, create
     */
    @Synchronized
    fun obtainContext(moduleId: Long): TrackContext {
        // The check and insert run under the method's lock, so two callers asking for a new id get
        // the same context and the id row is written once per instance.
        if (contexts[moduleId] == null) {
            val trackContext = TrackContext(moduleId)
            contexts.putIfAbsent(moduleId, trackContext)
            // save moduleId in ModuleIdData table
            TrackDbManager.instance.getConfigDb().insertOrUpdateModuleIdData(
                    ModuleIdData(
                            moduleId = moduleId
                    ), null)
        }
        // Non-null here because an entry was either already present or was just put, and this
        // class never removes entries.
        return contexts[moduleId]!!
    }

    /**
     * get track context by moduleId
     */
    fun getContext(moduleId: Long): TrackContext {
        // A present id returns without locking; only a missing id takes the synchronized create
        // path.
        return contexts[moduleId] ?: obtainContext(moduleId)
    }


    /**
     * get TrackContextConfig
     */
    fun getTrackContextConfig(moduleId: Long, callback: (ModuleConfig?) -> Unit) {
        getContext(moduleId).loadConfig {
            callback.invoke(it)
        }
    }

    /**
     * get all previous created moduleId
     */
    fun getTrackModuleIdList(callback: (Set<Long>) -> Unit) {
        TrackDbManager.instance.getConfigDb().queryModuleIds {
            // A null query result reaches the caller as an empty set.
            callback.invoke(it ?: emptySet())
        }
    }
}
