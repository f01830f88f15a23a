package core

import android.content.Context
import app.balance.BalanceDatabase
import app.balance.BalanceEventDao
import app.dao.ItemDao
import app.dao.TrackEventDatabase
import app.database.DatabaseConfig
import app.track.EventTracker
import app.track.TrackCounter
import app.track.TrackCounterFactory
import app.upload.TrackUploadManager
import balance.BalanceUploadManager
import client.api.AppConfig2
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import config.ConfigStore
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import logging2.RemoteConfigManager
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * One app id's tracking: its event tracker and event store, the counts of stored events, the upload
 * manager that sends them, and the balance counts of created versus uploaded events.
 */
class TrackContext private constructor(val appId: Long, private val context: Context) {
    private val remoteConfigManager: RemoteConfigManager = AppConfig2.getInstance(appId).getRemoteConfigManager()

    private val database = TapDatabase(context, DatabaseConfig("track_sdk_$appId.db", 1, arrayOf(
        TrackEventRealTime::class.java, TrackEventAllNet::class.java, TrackEventWifi::class.java,
        TrackEventHashAllNet::class.java, TrackEventHashWifi::class.java,
        BalanceCompleteness::class.java, BalanceHashCompleteness::class.java, BalanceRealtimeCompleteness::class.java)))

    private val trackEventDao: ItemDao = TrackEventDatabase(appId, database)

    private val balanceEventDao: BalanceEventDao = BalanceDatabase(appId, database)

    private val trackCounter: TrackCounter = TrackCounterFactory(trackEventDao).getCounter()

    private val balanceUploadManager = BalanceUploadManager(appId, balanceEventDao, remoteConfigManager)

    private val uploadManager = TrackUploadManager(appId, trackEventDao, remoteConfigManager)

    val eventTracker = EventTracker(appId, trackEventDao, remoteConfigManager)

    private val eventRuleService = EventRuleService()

    init {
        // The app is registered with the SDK: its config versions go with the SDK's requests.
        ConfigStore.getAppConfigDao().saveAppIds(AppIds(appId))
    }

    /** Records the event; a stored one may start an upload (at once for a realtime event). */
    fun track(eventGroup: String, eventId: String, properties: JSONObject) {
        eventTracker.track(eventGroup, eventId, properties) { bean, _, saved, realtime, _ ->
            if (saved) uploadManager.onEventSaved(bean, realtime)
        }
    }

    fun getSecretKey(): String = AppConfig2.getInstance(appId).getSecretKey()

    fun getTrackCounter(): TrackCounter = trackCounter

    internal fun getBalanceUploadManager(): BalanceUploadManager = balanceUploadManager

    fun getUploadManager(): TrackUploadManager = uploadManager

    fun getEventRuleService(): EventRuleService = eventRuleService

    /** Whether the app's event rules have not arrived yet. */
    fun isFirstRequest(): Boolean = remoteConfigManager.getEventRuleMap().isEmpty()

    /** Which events the reporter is told of: those a cloud rule names (the app gives no local rules). */
    inner class EventRuleService {
        fun hasLocalRules(): Boolean = false

        fun getLocalEventRule(eventGroup: String, eventId: String): Boolean = false

        fun getEventRule(eventGroup: String, eventId: String): Boolean =
            remoteConfigManager.getEventRuleMap().containsKey("${eventGroup}_$eventId")
    }

    companion object {
        private val instances = ConcurrentHashMap<Long, TrackContext>()

        /** The app's tracking, made anew for a new application (context). */
        @JvmStatic
        fun get(appId: Long): TrackContext {
            val context = AppConfig2.getContext()
            instances[appId]?.takeIf { it.context === context }?.let { return it }
            // The app's remote config starts (and writes the app's preferences) outside the lock.
            AppConfig2.getInstance(appId).getRemoteConfigManager()
            synchronized(instances) {
                val current = instances[appId]
                if (current != null && current.context === context) return current
                return TrackContext(appId, context).also { instances[appId] = it }
            }
        }
    }
}
