/*
 * Turns a loaded white-list map into an observer reply. A non-empty map is cached on the service,
 * and then the service is asked to send the entry for one event key.
 */
package com.heytap.nearx.track.internal.cloudctrl

import com.heytap.nearx.track.internal.cloudctrl.dao.WhiteListEntity
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.utils.EventData

internal class FilterCallback(private val service: VisualWhiteEventRuleService, private val eventKey: String, private val observer: TimeoutObserver<EventData>) : (Map<String, WhiteListEntity>) -> Unit {
    override fun invoke(whiteListMap: Map<String, WhiteListEntity>) {
        // An empty result leaves the service's earlier cached map in place.
        if (whiteListMap.isNotEmpty()) {
            service.whiteListMap = whiteListMap
        }
        service.sendEventData(eventKey, whiteListMap, observer)
    }
}
