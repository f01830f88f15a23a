/*
 * Holds one app's cloud-controlled tracking configuration and serves it through the
 * RemoteConfigManager interface. init creates a GlobalDomainControl and an AppConfigControl for
 * the appId. It subscribes to their pushes at once and again 3 seconds later on the handler. Each
 * push is written into the shared AppGlobalCloudConfig, which the getters then read. The
 * event-rule push also updates the first-request flag, kept both in TrackPreferences and on the
 * AppTracker instance, then marks the rules ready, notifies the registered callback and saves each
 * rule's bitmap under a "_dcc" key; getEventRule and getDccBitMap decode the low four bits of
 * those bitmaps.
 */
package logging2

import android.os.Handler
import app.hlog.HLogManager
import app.support2.LogManager
import event.EventBitMapConfig
import client.api.ConditionalRunner
import cloudconfig.AppGlobalCloudConfig
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigFlexibleEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import core.AppConfig
import kotlin.random.Random
import remoteconfig.AppConfigControl
import remoteconfig.GlobalDomainControl
import track.preference.TrackPreferences
import tracker.AppTracker

/**
 * 初始化并读取云控配置
 */
class RemoteConfigManager2(private val handler: Handler, val appId: Long) : RemoteConfigManager {
    /**
     * Null until initAppConfigFetcher runs; every use goes through ?., so calls made before init
     * do nothing with it.
     */
    private var appConfigFetcher: AppConfigControl? = null

    /**
     * Set by initGlobalDomainFetcher; until then checkUpdate, notifyUpdate and getProductVersions
     * skip it.
     */
    private var globalDomainFetcher: GlobalDomainControl? = null

    /**
     * Becomes true after the first successful event-rule push and is not reset anywhere in this
     * class; isEventRuleReady reports it.
     */
    private var eventRuleReady: Boolean = false

    private var ready: Boolean = false

    /**
     * Set by setCallback; ready and error notifications that arrive before it is set are dropped.
     */
    private var callback: KeyMoveViewModel? = null

    /**
     * Single store shared by the subscription callbacks, which write it, and the getters, which
     * read it.
     */
    private val configProvider = AppGlobalCloudConfig()

    /**
     * Drawn once at construction from the default appConfig and redrawn on each app-config push,
     * so it stays fixed between pushes.
     */
    private var hashUploadTime = randomHashTime()

    /**
     * Picks a random interval between hashTimeFrom and hashTimeUntil whichever way round they are
     * stored. With from=10 and until=20 the call is nextLong(10, 21), giving 10 to 20. With
     * from=20 and until=10 it is nextLong(10, 20), giving 10 to 19.
     */
    private fun randomHashTime(): Long {
        val from = configProvider.appConfig.hashTimeFrom
        val until = configProvider.appConfig.hashTimeUntil
        return if (from <= until) {
            Random.nextLong(from, until + 1)
        } else {
            Random.nextLong(until, from)
        }
    }

    // 初始化配置信息
    fun init(isTestDevice: Boolean) {
        LogManager.getLogger().info(TAG, "appId=[$appId] init appConfig starting... isTestDevice=[$isTestDevice]")
        // Domains are set up before app config, and both fetchers exist before productVersion is
        // read below.
        initGlobalDomainFetcher(isTestDevice)
        initAppConfigFetcher(isTestDevice)
        val productVersion: Pair<String, Int>? = appConfigFetcher?.productVersion
        // A version of 0 from the fetcher is taken as no config received yet, so the next
        // event-rule request is marked as the first one.
        if (productVersion?.second == 0) {
            TrackPreferences.getPreferences(appId)
                .putBoolean("is_first_request_event_rule", true)
        }
        // Copies the stored flag into the tracker; when nothing is stored, the default is true.
        AppTracker.instance.get(appId).firstRequestEventRule =
            TrackPreferences.getPreferences(appId)
                .getBoolean("is_first_request_event_rule", true)
    }

    /**
     *  获取事件规则
     * */
    fun getEventRule(eventGroup: String, eventId: String): EventBitMapConfig {
        // Rules are keyed by group and id joined with an underscore, so group "app" with id "open"
        // looks up "app_open".
        val eventRuleEntity =
            AppTracker.instance.get(appId).eventRuleConfig.eventRuleMap[eventGroup + "_" + eventId]
        // Events without a rule get a default EventBitMapConfig.
        return if (eventRuleEntity == null) {
            EventBitMapConfig()
        } else {
            // Bits 0 to 3 become the four flags in order: a bitMapConfig of 5 (binary 0101) gives
            // db=true, dh=false, dp=true, dd=false.
            val db = eventRuleEntity.bitMapConfig and 1L != 0L
            val dh = eventRuleEntity.bitMapConfig shr 1 and 1L != 0L
            val dp = eventRuleEntity.bitMapConfig shr 2 and 1L != 0L
            val dd = eventRuleEntity.bitMapConfig shr 3 and 1L != 0L
            EventBitMapConfig(db, dh, dp, dd)
        }
    }

    /**
     * 获取对应事件黑名单规则
     * */
    val blackEventRules: Map<String, EventBlackEntity>
        get() = configProvider.eventBlacklist

    /**
     * 获取服务器返回的负载均衡头标
     */
    val balanceHeaderSwitch: Long
        get() {
            LogManager.getLogger().info(TAG, "appId=[$appId] getBalanceHeaderSwitch: " + configProvider.appConfig?.balanceHeadSwitch)
            return configProvider.appConfig?.balanceHeadSwitch!!
        }


    /**
     * 负载均衡开关
     */
    val isBalanceSwitch: Boolean
        get() {
            LogManager.getLogger().info(TAG, "appId=[$appId] getBalanceSwitch: " + configProvider.appConfig?.balanceSwitch)
            return configProvider.appConfig?.balanceSwitch!!
        }

    /**
     * HLog 开关
     */
    val isEnableHLog: Boolean
        get() {
            LogManager.getLogger().info(TAG, "appId=[$appId] isEnableHLog: " + configProvider.appConfig?.enableHLog)
            return configProvider.appConfig?.enableHLog!!
        }

    /**
     * 云控开关配置是否获取完毕，true代表完毕
     */
    val isEventRuleReady: Boolean
        get() = eventRuleReady

    /**
     * 指纹数据上传间隔时长
     */
    val hashUploadIntervalTime: Long
        get() {
            // Returns the value last drawn by randomHashTime, not the raw range from the config.
            LogManager.getLogger().info(TAG, "appId=[$appId] getHashUploadIntervalTime: " + hashUploadTime)
            return hashUploadTime
        }

    /**
     * 指纹数据触发本地存储上传条数
     */
    val hashUploadIntervalCount2: Int
        get() {
            LogManager.getLogger().info(TAG, "appId=[$appId] getHashUploadIntervalCount: " + configProvider.appConfig?.hashUploadIntervalCount)
            return configProvider.appConfig?.hashUploadIntervalCount!!
        }

    /**
     * 全量数据存储上传间隔时长
     */
    val uploadIntervalTime2: Long
        get() {
            LogManager.getLogger().info(TAG, "appId=[$appId] getUploadIntervalTime: " + configProvider.appConfig?.uploadIntervalTime)
            return configProvider.appConfig?.uploadIntervalTime!!
        }

    /**
     * 全量数据触发本地存储上传条数
     */
    val uploadIntervalCount2: Int
        get() {
            LogManager.getLogger().info(TAG, "appId=[$appId] getUploadIntervalCount: " + configProvider.appConfig?.uploadIntervalCount)
            return configProvider.appConfig?.uploadIntervalCount!!
        }

    /**
     * 上传策略生效开关
     *
     * @return false表示不生效，true表示生效
     */
    val isEnableFlush: Boolean
        get() {
            LogManager.getLogger().info(TAG, "appId=[$appId] getEnableFlush: " + configProvider.appConfig?.enableFlush)
            return configProvider.appConfig?.enableFlush!!
        }

    /**
     * Returns the tech-domain host whatever the property name suggests; getTechUploadHost and
     * getUploadHost both read it.
     */
    val channel: String
        get() {
            return configProvider.techDomain
        }


    /**
     * 返回业务域名
     */
    val sdkVersion: String
        get() = configProvider.bizDomain

    /**
     * 返回事件禁用的map
     */
    val configMap: Map<String, EventRuleEntity>
        get() = configProvider.eventRules

    /**
     * 负载均衡上传间隔时长
     */
    fun getBalanceFlushInterval(): Long {
        LogManager.getLogger().info(
            TAG,
            "appId=[$appId] getBalanceFlushIntervalTime: ${configProvider.appConfig.balanceFlushIntervalTime}"
        )
        return configProvider.appConfig.balanceFlushIntervalTime
    }

    /**
     * 断网重连关闭主动触发断网上传
     */
    val isDisableNetConnectedFlush: Boolean
        get() {
            LogManager.getLogger().info(TAG, "appId=[$appId] getDisableNetConnectedFlush: " + configProvider.appConfig?.disableNetConnectedFlush)
            return configProvider.appConfig?.disableNetConnectedFlush!!
        }


    /**
     * Business uploads go to the biz domain, read through sdkVersion.
     */
    override fun getBizUploadHost(): String = sdkVersion

    override fun getTechUploadHost(): String = channel

    // Balance counts are technical data: they go to the tech domain.
    override fun getUploadHost(): String = channel

    /**
     * Track upload follows the flexible config rather than appConfig, so it changes only on
     * flexible-config pushes.
     */
    override fun isEnableUploadTrack(): Boolean = configProvider.flexibleConfig.enableUploadTrack

    /**
     * Record upload and isEnabled both follow the balance switch, so one server flag turns both on
     * or off.
     */
    override fun isEnableUploadRecord(): Boolean = isBalanceSwitch

    override fun isEnabled(): Boolean = isBalanceSwitch

    override fun getBalanceUploadInterval(): Long = configProvider.appConfig.balanceIntervalTime

    override fun getHeadConfig(): Long = balanceHeaderSwitch

    override fun getEventRuleMap(): Map<String, EventRuleEntity> = configMap

    override fun getEventBlackMap(): Map<String, EventBlackEntity> = blackEventRules

    override fun getUploadIntervalCount(): Int = uploadIntervalCount2

    override fun getUploadIntervalTime(): Long = uploadIntervalTime2

    /** Asks the config server again for the app's config and domains. */
    fun checkUpdate() {
        // Only fetchers already created by init are asked; before init this does nothing.
        appConfigFetcher?.checkUpdate()
        globalDomainFetcher?.checkUpdate()
    }

    fun setCallback(callback: KeyMoveViewModel) {
        this.callback = callback
    }

    val appConfigVersion: Pair<String, Int>?
        get() = appConfigFetcher?.productVersion

    /**
     * Forwards the same productId and version first to PickerCompressParentFragment.instance, then
     * to the domain fetcher, then to the app-config fetcher.
     */
    fun notifyUpdate(
        productId: String,
        version: Int,
    ) {
        LogManager.getLogger().info(TAG, "appId=[$appId] ===notifyUpdate===")
        PickerCompressParentFragment.instance.notifyProductUpdated(productId, version)
        globalDomainFetcher?.onProductUpdated(productId, version)
        appConfigFetcher?.onProductUpdated(productId, version)
    }

    /**
     * Reads the bitmap saved by saveBitMapConfigs under "<group>_<id>_dcc" using the same bit
     * order as getEventRule. When nothing is saved, the default 0 yields four false flags.
     */
    fun getDccBitMap(eventGroup: String, eventId: String): EventBitMapConfig {
        val bitMap =
            TrackPreferences.getPreferences(appId).getLong("${eventGroup}_${eventId}_dcc", 0)
        LogManager.getLogger().info("TrackToDccHelper", "sp bitMapConfig $bitMap")
        return EventBitMapConfig(
            bitMap and 1L != 0L,
            bitMap shr 1 and 1L != 0L,
            bitMap shr 2 and 1L != 0L,
            bitMap shr 3 and 1L != 0L
        )
    }

    /**
     * Collects up to three (productId, version) pairs in a fixed order:
     * PickerCompressParentFragment's latest, then domains, then app config. Null sources are
     * skipped, so the list can be empty.
     */
    fun getProductVersions(): List<Pair<String, Int>> {
        LogManager.getLogger().info(TAG, "appId=[$appId] ===getProductVersion===")
        val productIds = ArrayList<Pair<String, Int>>()
        PickerCompressParentFragment.instance.latestProductVersion?.let {
            productIds.add(it)
        }
        globalDomainFetcher?.productVersion?.let {
            productIds.add(it)
        }
        appConfigFetcher?.productVersion?.let {
            productIds.add(it)
        }
        return productIds
    }

    /**
     * 订阅应用云控配置、灵活配置、事件规则和事件黑名单
     */
    private fun initAppConfig(isTestDevice: Boolean) {
        // Each push replaces the stored appConfig and redraws hashUploadTime from the new range.
        appConfigFetcher?.also {
            it.subscribeAppConfig { appConfig: AppConfigEntity ->
                LogManager.getLogger().info(
                    TAG,
                    "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... appConfig result: $appConfig"
                )
                configProvider.appConfig = appConfig
                hashUploadTime = randomHashTime()
                LogManager.getLogger().info(
                    TAG,
                    "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success update hashUploadTime:$hashUploadTime"
                )
                LogManager.getLogger().info(
                    TAG,
                    "isSupportHLog--->${HLogManager.getInstance().isAvailable},enableHLog--->${appConfig.enableHLog}"
                )
                // HLog is initialised only when it reports itself available and the config enables
                // it; a push with enableHLog false leaves HLog's state as it was.
                if (HLogManager.getInstance().isAvailable && appConfig.enableHLog) {
                    HLogManager.getInstance().init2(AppConfig.getContext())
                    HLogManager.getInstance().enabled = appConfig.enableHLog
                }
                LogManager.getLogger().info("HLog", "appId=[$appId], HLog function is ${appConfig.enableHLog}")

            }
        }

        appConfigFetcher?.also {
            it.subscribeFlexibleConfig { appConfigFlexibleEntity: AppConfigFlexibleEntity ->
                LogManager.getLogger().info(
                    TAG,
                    "appId=[$appId] isTestDevice=[$isTestDevice] query appConfigFlexibleEntity success... appConfigFlexibleEntity result: $appConfigFlexibleEntity"
                )
                configProvider.flexibleConfig = appConfigFlexibleEntity
                // When track upload is disabled, the fetcher is asked right away to check for a
                // newer config.
                if (!appConfigFlexibleEntity.enableUploadTrack) {
                    appConfigFetcher?.checkUpdate()
                }
            }
        }

        appConfigFetcher?.also {
            it.subscribeEventRule({ result ->
                configProvider.setEventRules(result)
                // A non-empty rule set clears the first-request flag in memory and in preferences,
                // writing only while it is still set. An empty set puts the flag back to true, and
                // the warning logs that as allowing upload.
                if (result.isNotEmpty()) {
                    if (AppTracker.instance.get(appId).firstRequestEventRule) {
                        AppTracker.instance.get(appId).firstRequestEventRule = false
                        TrackPreferences.getPreferences(appId)
                            .putBoolean("is_first_request_event_rule", false)
                    }
                } else {
                    AppTracker.instance.get(appId).firstRequestEventRule = true
                    TrackPreferences.getPreferences(appId)
                        .putBoolean("is_first_request_event_rule", true)
                    LogManager.getLogger().warn(
                        TAG,
                        "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... eventRule result is empty allow upload"
                    )
                }
                // The callback runs for empty and non-empty results alike, and before the ready
                // flags are set.
                callback?.onConfigReady(appId)
                LogManager.getLogger().info(
                    TAG,
                    "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... eventRule result: $result"
                )
                eventRuleReady = true
                ready = true
                // Bitmaps are saved through LogManager.post after the flags are set, not directly
                // inside the subscription callback.
                LogManager.post {
                    saveBitMapConfigs()
                }
            }, { error ->
                callback?.onConfigError(appId)
                // On error, the ready flags keep their previous values and no rules are stored.
                LogManager.getLogger().info(
                    TAG,
                    "appId=[$appId] isTestDevice=[$isTestDevice] eventRule subscribe error: ${error.message}"
                )
            })
        }

        appConfigFetcher?.also {
            // Each blacklist push replaces the stored blacklist that blackEventRules returns.
            it.subscribeBlackEntity { blackRules: List<EventBlackEntity> ->
                configProvider.setEventBlacklist(blackRules)
                LogManager.getLogger().info(
                    TAG,
                    "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... blackEventRule result: $blackRules"
                )
            }
        }
    }

    /**
     * Runs 3 seconds after init through the handler and subscribes to all four app-config streams
     * a second time.
     */
    private fun initAppConfigDelayed(isTestDevice: Boolean) {
        LogManager.getLogger().info(TAG, "init appConfigControl starting... delay 3S")
        initAppConfig(isTestDevice)
    }

    private fun initGlobalDomainDelayed(isTestDevice: Boolean) {
        LogManager.getLogger().info(TAG, "init GlobalDomainControl starting... delay 3S")
        initGlobalDomain(isTestDevice)
    }

    /**
     * 订阅全局域名配置
     */
    fun initGlobalDomain(isTestDevice: Boolean) {
        globalDomainFetcher?.also {
            it.subscribeDomain { areaHosts ->
                ConditionalRunner.execute {
                    LogManager.getLogger().info(
                        TAG,
                        "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... globalDomain result: $areaHosts"
                    )
                }
                // A null host map is ignored, so the last stored hosts stay in place.
                areaHosts?.let { hosts -> configProvider.updateAreaHosts(hosts) }
            }
        }
    }

    fun initAppConfigFetcher(isTestDevice: Boolean) {
        // The fetcher must exist before initAppConfig, whose subscriptions all go through
        // appConfigFetcher; calling this again replaces the fetcher and subscribes anew.
        appConfigFetcher = AppConfigControl(appId, isTestDevice)
        // 及时初始化动态配置
        initAppConfig(isTestDevice)
        // The same subscriptions are made again after 3000 ms on the handler's thread.
        handler.postDelayed({
            initAppConfigDelayed(isTestDevice)
        }, 3_000L)

    }

    fun initGlobalDomainFetcher(isTestDevice: Boolean) {
        // Same pattern as initAppConfigFetcher: create, subscribe at once, then subscribe again
        // after 3000 ms.
        globalDomainFetcher = GlobalDomainControl(appId, isTestDevice)
        // 及时初始化动态配置
        initGlobalDomain(isTestDevice)
        handler.postDelayed({
            initGlobalDomainDelayed(isTestDevice)
        }, 3_000L)
    }

    /**
     * Writes a rule's bitmap only when the new value is nonzero or a nonzero value was stored
     * before. A rule cleared to 0 therefore overwrites its old value, while rules that were always
     * 0 add no entries. For example, stored 0 and new 0 writes nothing, but stored 6 and new 0
     * writes 0.
     */
    private fun saveBitMapConfigs() {
        val eventRuleMap =
            AppTracker.instance.get(appId).eventRuleConfig.eventRuleMap
        for (entry in eventRuleMap) {
            val key = entry.key
            val value = entry.value
            // Null rule values are skipped.
            if (value != null) {
                if (TrackPreferences.getPreferences(appId).getLong("${key}_dcc", 0L) != 0L
                    || value.bitMapConfig != 0L
                ) {
                    TrackPreferences.getPreferences(appId)
                        .putLong("${key}_dcc", value.bitMapConfig)
                }
            }
        }
    }


    companion object {
        private const val TAG = "RemoteConfigManager"
    }
}
