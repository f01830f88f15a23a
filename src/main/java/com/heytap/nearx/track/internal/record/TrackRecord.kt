package com.heytap.nearx.track.internal.record

import com.heytap.nearx.track.internal.cloudctrl.EventLevel
import java.util.UUID

/**
 * One event as committed, before the cloud rules give it its level ([eventLevel], core by default)
 * and it is stored as the bean of that level. [sequenceId] names the stored row; [sessionId] is
 * the process's session.
 */
class TrackRecord @JvmOverloads constructor(
    val eventType: String,
    val eventId: String,
    val eventTime: Long,
    val eventInfo: String,
    val eventCount: Long = 1L
) {
    val sequenceId: String = UUID.randomUUID().toString()
    val sessionId: String = SESSION_ID
    var eventLevel: EventLevel = EventLevel.CORE_DATA

    override fun toString(): String = "TrackRecord($eventType, $eventId, $eventTime, $eventInfo, $eventCount, $eventLevel)"

    private companion object {
        val SESSION_ID: String = UUID.randomUUID().toString()
    }
}
