/*
 * Sets event levels on track records from remote event-rule configs keyed by event type and id.
 * The constructor keeps ruleMap current through a lasting subscription. filterEvent uses that map,
 * or, before any map has arrived, requests once and applies levels inside the async callback. In
 * both cases the list is then passed on through the observer.
 */
package com.heytap.nearx.track.internal.cloudctrl

import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity as EventRuleConfig
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.IEventRuleService
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.record.TrackRecord
import com.heytap.nearx.track.internal.utils.log

internal class EventRuleService(appId: Long) :
    BaseControlService(String.format("compass_%s", appId), appId) {

    private var ruleMap: Map<String, EventRuleConfig>? = null
    private val tag: String = "EventRuleService[${String.format("compass_%s", appId)}]"

    init {
        register(this)
        // Passing false keeps the subscription open, so each later emission, including an empty
        // one, replaces ruleMap.
        requestEventConfig(false) { ruleMap = it }
    }

    /**
     * 对事件列表进行事件等级过滤
     */
    fun filterEvent(observer: TimeoutObserver<List<TrackRecord>>) {
        ensureInitialized()

        "filter event rule start".log(tag)

        val trackBeanList = observer.data
        ruleMap?.let {
            applyEventLevels(trackBeanList, it)
            observer.sendData(trackBeanList)
        }?: kotlin.run {
            // Empty results are not cached, so a later call requests again; the list is sent on
            // from the io scheduler once the config arrives.
            requestEventConfig { filter ->
                if (filter.isNotEmpty()) {
                    ruleMap = filter
                }

                applyEventLevels(trackBeanList, filter)
                observer.sendData(trackBeanList)
            }
        }
    }

    private fun applyEventLevels(
        recordList: List<TrackRecord>?,
        ruleMap: Map<String, EventRuleConfig>
    ) {
        recordList?.let {
            synchronized(recordList) {
                // Records are only updated in place, never removed; a record with no matching rule
                // keeps its current eventLevel.
                for (record in recordList) {
                    val mapRule = ruleMap["${record.eventType}_${record.eventId}"]

                    if (mapRule != null) {
                        record.eventLevel = EventLevel.of(mapRule)
                        "$tag===>filterEventInternal--->moduleId=[${getModuleId()}], eventType=[${record.eventType}], eventId=[${record.eventId}],eventLevel=[${record.eventLevel}]".log("DataFilterList")
                    }
                }
            }
        }
    }

    /**
     * When getConfigService returns null, source is null and the callback is never invoked.
     */
    private fun requestEventConfig(isSubscribeOnce: Boolean = true,callback : (Map<String, EventRuleConfig>) -> Unit) {
        val source = getConfigService()?.data?.observeOn(Scheduler.io())

        if (isSubscribeOnce) {
            source?.subscribeOnce { convertConfigs(it, isSubscribeOnce, callback) }
        } else {
            source?.subscribe { convertConfigs(it, isSubscribeOnce, callback) }
        }
    }

    private fun convertConfigs(
        configs: List<EventRuleConfig>,
        isSubscribeOnce: Boolean,
        callback: (Map<String, EventRuleConfig>) -> Unit
    ) {
        "isSubscribeOnce=[$isSubscribeOnce], requestEventConfig result=[$configs]".log(tag)

        val map = mutableMapOf<String, EventRuleConfig>()
        configs.forEach {
            // A later config with the same eventType and eventId overwrites an earlier one.
            map["${it.eventType}_${it.eventId}"] = it
        }

        callback.invoke(map)
    }

    private fun getConfigService() =
        getService(IEventRuleService::class.java, String.format("BUSINESS_%s_EventRule_V3", getModuleId()))
}
