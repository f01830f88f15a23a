package config

import app.database.DatabaseConfig
import app.track.storage.DatabaseTrackCommonDao
import app.track.storage.RemoteTrackCommonDao
import app.track.storage.TrackConfigDao
import client.api.AppConfig2
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds

/**
 * The tracking SDK's store of the apps registered with it (their ids and configs): its own database
 * in the main process, the main process's provider in the others. Made anew for a new application.
 */
object ConfigStore {
    @Volatile
    private var dao: Pair<Any, TrackConfigDao>? = null

    @JvmStatic
    @Synchronized
    fun getAppConfigDao(): TrackConfigDao {
        val context = AppConfig2.getContext()
        dao?.takeIf { it.first === context }?.let { return it.second }
        val store = if (AppConfig2.isMainProcess()) {
            DatabaseTrackCommonDao(TapDatabase(context, DatabaseConfig("track_common.db", 1, arrayOf(AppIds::class.java, AppConfig::class.java))))
        } else {
            RemoteTrackCommonDao(context)
        }
        dao = Pair(context, store)
        return store
    }
}
