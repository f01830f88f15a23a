/*
 * Holds the global cloud settings that other code reads: the app config entity, the domains and
 * the event lookups. Assigning appConfig first pulls each interval and hash field into the bounds
 * from ConfigLimits. The rule and blacklist maps are rebuilt from lists by their setters and keyed
 * by event type and id. updateAreaHosts sets the business and technical domains from the host
 * tags.
 */
package cloudconfig

import app.support2.LogManager
import app.support2.Logger3
import com.heytap.nearx.tangramconfig.AreaHostEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigFlexibleEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import json.ConfigLimits
import java.util.concurrent.ConcurrentHashMap

class AppGlobalCloudConfig {

    companion object

    /**
     * 设置时会先把各项取值限制在允许范围内
     */
    var appConfig = AppConfigEntity()
        set(value) {
            // The clamp edits the passed entity in place, so the caller's object is changed as
            // well. The field then stores that same object.
            clampAppConfig(value)
            field = value
        }

    var flexibleConfig = AppConfigFlexibleEntity()

    /**
     * 业务域名
     */
    var bizDomain: String = ""

    /**
     * 技术域名
     */
    var techDomain: String = ""

    /**
     * 区域域名
     */
    var areaHosts: List<AreaHostEntity> = emptyList()

    /**
     * Each setter builds a fresh ConcurrentHashMap and swaps it in whole, so a reader sees either
     * the old map or the new one.
     */
    var eventRules: Map<String, EventRuleEntity> = emptyMap()
        private set

    var eventBlacklist: Map<String, EventBlackEntity> = emptyMap()
        private set

    /**
     * Each field is checked against its max and then its min, so if a min were above its max, the
     * min would win. For example, an uploadIntervalCount above the max becomes the max. The same
     * instance is returned.
     */
    fun clampAppConfig(entity: AppConfigEntity): AppConfigEntity {
        val limits = ConfigLimits
        if (entity.uploadIntervalCount > limits.uploadIntervalCountMax) {
            entity.uploadIntervalCount = limits.uploadIntervalCountMax
        }
        if (entity.uploadIntervalCount < limits.uploadIntervalCountMin) {
            entity.uploadIntervalCount = limits.uploadIntervalCountMin
        }
        if (entity.uploadIntervalTime > limits.uploadIntervalTimeMax) {
            entity.uploadIntervalTime = limits.uploadIntervalTimeMax
        }
        if (entity.uploadIntervalTime < limits.uploadIntervalTimeMin) {
            entity.uploadIntervalTime = limits.uploadIntervalTimeMin
        }
        if (entity.hashTimeFrom > limits.hashTimeMax) {
            entity.hashTimeFrom = limits.hashTimeMax
        }
        if (entity.hashTimeFrom < limits.hashTimeMin) {
            entity.hashTimeFrom = limits.hashTimeMin
        }
        if (entity.hashTimeUntil > limits.hashTimeMax) {
            entity.hashTimeUntil = limits.hashTimeMax
        }
        if (entity.hashTimeUntil < limits.hashTimeMin) {
            entity.hashTimeUntil = limits.hashTimeMin
        }
        if (entity.hashUploadIntervalCount > limits.hashUploadIntervalCountMax) {
            entity.hashUploadIntervalCount = limits.hashUploadIntervalCountMax
        }
        if (entity.hashUploadIntervalCount < limits.hashUploadIntervalCountMin) {
            entity.hashUploadIntervalCount = limits.hashUploadIntervalCountMin
        }
        if (entity.balanceIntervalTime > limits.balanceIntervalTimeMax) {
            entity.balanceIntervalTime = limits.balanceIntervalTimeMax
        }
        if (entity.balanceIntervalTime < limits.balanceIntervalTimeMin) {
            entity.balanceIntervalTime = limits.balanceIntervalTimeMin
        }
        if (entity.balanceFlushIntervalTime > limits.balanceFlushIntervalTimeMax) {
            entity.balanceFlushIntervalTime = limits.balanceFlushIntervalTimeMax
        }
        if (entity.balanceFlushIntervalTime < limits.balanceFlushIntervalTimeMin) {
            entity.balanceFlushIntervalTime = limits.balanceFlushIntervalTimeMin
        }
        return entity
    }

    fun setEventBlacklist(blackEventList: List<EventBlackEntity>) {
        // An empty list keeps the previous map rather than clearing it.
        if (blackEventList.isEmpty()) return
        eventBlacklist = ConcurrentHashMap<String, EventBlackEntity>().let {
            blackEventList.forEach { eventBlackEntity: EventBlackEntity ->
                it[eventBlackEntity.eventType.toString() + "_" + eventBlackEntity.eventId] = eventBlackEntity
            }
            it
        }
    }

    fun setEventRules(eventRuleList: List<EventRuleEntity>) {
        if (eventRuleList.isEmpty()) return
        eventRules = ConcurrentHashMap<String, EventRuleEntity>().apply {
            eventRuleList.forEach { eventRuleEntity ->
                this[eventRuleEntity.eventType.toString() + "_" + eventRuleEntity.eventId] = eventRuleEntity
            }
        }
    }


    fun updateAreaHosts(value: List<AreaHostEntity>) {
        value.forEach {
            // A later entry with the same tag overwrites an earlier one. Entries with other tags
            // are only logged, but they are still stored in areaHosts.
            when (it.tag) {
                "BIZ" -> this.bizDomain = it.host
                "TECH" -> this.techDomain = it.host
                else -> Logger3.error(LogManager.logger, "AppGlobalCloudConfig", "globalDomain tag not in [BIZ,TECH]")
            }
        }
        this.areaHosts = value
    }

}
