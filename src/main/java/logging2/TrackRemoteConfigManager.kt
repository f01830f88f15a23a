package logging2

import app.support2.LogManager
import com.heytap.nearx.tangramconfig.AreaHostEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import core.AppConfig
import core.TrackContext
import remoteconfig.AppConfigControl
import remoteconfig.GlobalDomainControl
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * An app's tracking settings from the config server: its upload settings, event rules and blacklist
 * (product compass_<appId>) and its upload hosts (the global domain product, by tag "biz", "tech",
 * "balance"). Stored events are checked again when the event rules arrive or fail to.
 */
class TrackRemoteConfigManager(private val appId: Long) : RemoteConfigManager {
    @Volatile private var appConfig = AppConfigEntity()
    @Volatile private var eventRules: Map<String, EventRuleEntity> = emptyMap()
    @Volatile private var eventBlacks: Map<String, EventBlackEntity> = emptyMap()
    @Volatile private var hosts: Map<String, String> = emptyMap()

    private val appControl = AppConfigControl(appId, !AppConfig.isRelease())
    private val domainControl = GlobalDomainControl(appId, !AppConfig.isRelease())

    init {
        controls[appId] = this
        appControl.subscribeAppConfig { appConfig = it }
        appControl.subscribeBlackEntity { list -> eventBlacks = list.associateBy { "${it.eventType}_${it.eventId}" } }
        appControl.subscribeEventRule({ list ->
            eventRules = list.associateBy { "${it.eventType}_${it.eventId}" }
            onEventRules(true)
        }) { error ->
            LogManager.getLogger().warn(TAG, "appId=[$appId] event rules failed: $error")
            onEventRules(false)
        }
        domainControl.subscribeDomain { list -> hosts = list.orEmpty().associate { it.tag to it.host } }
    }

    /** The stored events are checked against the new rules, or released as they are when the rules fail. */
    private fun onEventRules(success: Boolean) {
        worker.execute {
            val tracker = TrackContext.get(appId).eventTracker
            if (success) tracker.updateCacheStatusOnRuleSuccess() else tracker.updateCacheStatusOnRuleError()
        }
    }

    private fun checkUpdate() {
        appControl.checkUpdate()
        domainControl.checkUpdate()
    }

    override fun isEnabled(): Boolean = true

    override fun isEnableUploadTrack(): Boolean = true

    override fun isEnableUploadRecord(): Boolean = true

    override fun getBizUploadHost(): String = hosts[TAG_BIZ].orEmpty()

    override fun getTechUploadHost(): String = hosts[TAG_TECH].orEmpty()

    override fun getUploadHost(): String = hosts[TAG_BALANCE].orEmpty()

    override fun getBalanceUploadInterval(): Long = appConfig.balanceIntervalTime

    override fun getHeadConfig(): Long = -1L

    override fun getEventRuleMap(): Map<String, EventRuleEntity> = eventRules

    override fun getEventBlackMap(): Map<String, EventBlackEntity> = eventBlacks

    override fun getUploadIntervalCount(): Int = appConfig.uploadIntervalCount

    override fun getUploadIntervalTime(): Long = appConfig.uploadIntervalTime

    companion object {
        private const val TAG = "TrackRemoteConfig"
        private const val TAG_BIZ = "biz"
        private const val TAG_TECH = "tech"
        private const val TAG_BALANCE = "balance"
        private val controls = ConcurrentHashMap<Long, TrackRemoteConfigManager>()
        private val worker = Executors.newSingleThreadExecutor { Thread(it, "track_event_rule").apply { isDaemon = true } }

        /** Asks the config server again for every app's settings (each control waits two minutes between asks). */
        fun checkUpdateAll() = controls.values.forEach { it.checkUpdate() }
    }
}
