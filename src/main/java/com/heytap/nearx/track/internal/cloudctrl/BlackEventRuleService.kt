/*
 * Drops blacklisted track records using remote black-list configs that are keyed by event type and
 * id. The constructor opens a lasting subscription that keeps ruleMap current. filterEvent uses
 * that cached map. If no map has arrived yet, it asks once and finishes filtering inside the async
 * callback. Either way the configs pass through convertConfigs, and the pruned list goes back
 * through the observer's sendData.
 */
package com.heytap.nearx.track.internal.cloudctrl

import android.text.TextUtils
import android.util.Log
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity as EventBlackConfig
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.IEventBlackEntityService
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.record.TrackRecord
import com.heytap.nearx.track.internal.utils.PhoneMsgUtil
import com.heytap.nearx.track.internal.utils.log
import com.heytap.nearx.track.internal.utils.logError
import org.json.JSONException

internal class BlackEventRuleService(appId: Long) :
    BaseControlService(String.format("compass_%s", appId), appId) {

    private var ruleMap: Map<String, EventBlackConfig>? = null
    private val tag = "BlackEventRuleService[${String.format("compass_%s", appId)}] "

    init {
        register(this)
        // Passing false keeps this subscription open, so each later config emission, even an empty
        // one, replaces ruleMap.
        requestEventBlackConfig(false) { ruleMap = it }
    }

    fun filterEvent(observer: TimeoutObserver<MutableList<TrackRecord>>) {
        ensureInitialized()

        "filter Black event rule start".log(tag)

        val trackBeanList = observer.data
        ruleMap?.let {
            removeBlackEvents(trackBeanList, it)
            observer.sendData(trackBeanList)
        }?: kotlin.run {
            // No map is cached yet, so this asks once and filters inside the callback, which means
            // sendData runs on the io scheduler after the config arrives; an empty result is not
            // cached, so the next call asks again.
            requestEventBlackConfig { filter ->
                if (filter.isNotEmpty()) {
                    ruleMap = filter
                }
                removeBlackEvents(trackBeanList, filter)
                observer.sendData(trackBeanList)
            }
        }
    }

    private fun removeBlackEvents(
        recordList: MutableList<TrackRecord>?,
        configMap: Map<String, EventBlackConfig>
    ) {
        recordList?.let {
            // Locks on the list itself while removing through the iterator; an exception ends the
            // pass and leaves the remaining records in place.
            synchronized(recordList) {
                try {
                    val operation = PhoneMsgUtil.getOperation()
                    val iterator = recordList.iterator()
                    while (iterator.hasNext()) {
                        val trackRecord = iterator.next()
                        // Uses the same key format that convertConfigs builds, so eventType "x"
                        // with eventId "1" gives "x_1"; records with no matching key are kept.
                        val configKey = "${trackRecord.eventType}_${trackRecord.eventId}"
                        val eventConfig = configMap[configKey]
                        if (eventConfig != null && !isOperationBlocked(
                                eventConfig.operationBlackList,
                                operation
                            )
                        ) {
                            "eventType=[${trackRecord.eventType}], eventId=[${trackRecord.eventId}], operation=[$operation] is black event, not upload".log("DataFilterBlackList")
                            iterator.remove()
                        }
                    }
                } catch (throwable: Exception) {
                    throwable.toString().logError(tag)
                }
            }
        }
    }

    /**
     * Returns false, and the caller then drops the record, when the list is empty or "[]" or names
     * the operation; returns true, keeping it, when the operation is empty or not listed or a
     * JSONException is caught. Example: "[a, b]" with operation "b" splits into "a" and "b",
     * matches, and gives false.
     */
    private fun isOperationBlocked(operationBlackList: String, operation: String): Boolean {
        return try {
            if (operationBlackList.isEmpty() || TextUtils.equals(
                    operationBlackList.replace(" ", ""),
                    "[]")
            ) {
                return false
            }
            "is contains operation = [${operationBlackList.contains(operation)}]".log("RequestNet")
            // Each listed entry is compared whole, so an operation found only inside a longer
            // entry does not count as listed.
            operation.isEmpty() || operationBlackList.trim().removePrefix("[").removeSuffix("]")
                .split(",").none { it.trim() == operation }
        } catch (e: JSONException) {
            "generate cacheEventRuleMap error=[${Log.getStackTraceString(e)}]".logError(tag)
            true
        }
    }

    private fun requestEventBlackConfig(isSubscribeOnce: Boolean = true,callback : (Map<String, EventBlackConfig>) -> Unit) {
        val source = getConfigService()?.data?.observeOn(Scheduler.io())

        // subscribeOnce delivers a single result, while subscribe keeps delivering; if
        // getConfigService returns null, source is null and the callback never runs.
        if (isSubscribeOnce) {
            source?.subscribeOnce { convertConfigs(it, isSubscribeOnce, callback) }
        } else {
            source?.subscribe { convertConfigs(it, isSubscribeOnce, callback) }
        }
    }

    private fun convertConfigs(
        configs: List<EventBlackConfig>,
        isSubscribeOnce: Boolean,
        callback: (Map<String, EventBlackConfig>) -> Unit
    ) {
        "isSubscribeOnce=[$isSubscribeOnce], requestEventConfig result=[$configs]".log(tag)

        val map = mutableMapOf<String, EventBlackConfig>()
        configs.forEach {
            map["${it.eventType}_${it.eventId}"] = it
        }
        callback.invoke(map)
    }


    private fun getConfigService() =
        getService(IEventBlackEntityService::class.java, String.format("BUSINESS_%s_BanList_V3", getModuleId()))
}
