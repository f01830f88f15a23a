/*
 * Loads white-list rules from a config service, indexes them by view and operation id, and answers
 * lookups for single events. Construction registers the service and starts a load that fills
 * whiteListMap. Later loads go through requestEventConfig with any callback, such as
 * FilterCallback. Each load is observed on Scheduler.io(), so callbacks run from that scheduler
 * and not from the caller's thread.
 */
package com.heytap.nearx.track.internal.cloudctrl

import service.ConfigService
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.track.internal.cloudctrl.dao.WhiteListEntity
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.utils.EventData
import com.heytap.nearx.track.internal.utils.log

internal class VisualWhiteEventRuleService(moduleId: Long) :
        BaseControlService("compass_$moduleId", moduleId) {
    /**
     * Stays null until a load completes; FilterCallback replaces it only with non-empty maps.
     */
    var whiteListMap: Map<String, WhiteListEntity>? = null

    init {
        register(this)
        requestEventConfig(false) {
            whiteListMap = it
        }
    }

    private fun dealEventConfig(result: List<WhiteListEntity>, callback: (Map<String, WhiteListEntity>) -> Unit) {
        "dealEventConfig result=[$result]".log(TAG)
        val whiteListMap = linkedMapOf<String, WhiteListEntity>()
        result.forEach {
            // The key is viewId_operationId, so view 12 with operation 3 gives "12_3". A later
            // entry with the same pair overwrites the earlier one, and the linked map keeps
            // first-insertion order.
            whiteListMap["${it.viewId}_${it.operationId}"] = it
        }
        callback(whiteListMap)
    }

    fun requestEventConfig(migrate: Boolean, callback: (Map<String, WhiteListEntity>) -> Unit) {
        // If no config service is found, the chain is null and the callback is never called, so an
        // observer waiting on it ends only by its timeout.
        val observable = getConfigService()?.queryAll(emptyMap())?.observeOn(Scheduler.io())
        if (migrate) {
            observable?.subscribe {
                dealEventConfig(it, callback)
            }
        } else observable?.subscribe {
            dealEventConfig(it, callback)
        }
    }

    fun sendEventData(eventKey: String, whiteListMap: Map<String, WhiteListEntity>, observer: TimeoutObserver<EventData>) {
        // A key that is not in the map sends null, so the observer completes at once instead of
        // waiting for its timeout.
        val whiteListEvent = whiteListMap[eventKey]
        if (whiteListEvent != null) {
            observer.sendData(EventData(whiteListEvent.eventId, whiteListEvent.eventType, whiteListEvent.extend))
        } else {
            observer.sendData(null)
        }
    }

    /** No file names the white list's config code, so the list stays as stored (none). */
    private fun getConfigService(): ConfigService? =
            getService(ConfigService::class.java, "")

    companion object {
        private const val TAG = "VisualWhiteEventRuleService"
    }
}
