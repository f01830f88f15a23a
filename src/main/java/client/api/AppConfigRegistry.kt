/*
 * Keeps one AppConfig2 per app id in a concurrent map, creating it on first request and reusing it
 * for later config queries; the list of stored ids comes straight from the config DAO.
 */
package client.api

import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import config.ConfigStore
import java.util.concurrent.ConcurrentHashMap

object AppConfigRegistry {
    private val cache = ConcurrentHashMap<Long, AppConfig2>()

    @Synchronized
    fun getOrCreateInfo(id: Long): AppConfig2 {
        // Check and insert both run under the object lock, so two callers asking for the same id
        // get one shared instance.
        if (!cache.containsKey(id)) {
            cache.putIfAbsent(id, AppConfig2.getInstance(id))
        }
        return cache[id]!!
    }

    fun getCachedInfo(id: Long): AppConfig2 {
        return cache[id] ?: run {
            return getOrCreateInfo(id)
        }
    }

    fun fetchAppConfig(id: Long, callback: (AppConfig?) -> Unit) {
        getCachedInfo(id).queryAppConfig { callback(it) }
    }

    fun getStoredKeys() : Array<Long>? {
        return ConfigStore.getAppConfigDao().getAllAppIds()
    }
}
