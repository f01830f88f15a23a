/*
 * Builds a one-off event by collecting properties into a JSON object, optionally filled from a
 * TrackTarget. On commit it sends one TrackRecord to TrackRecordManager, timestamped by the SDK
 * clock.
 */
package com.heytap.nearx.track.event

import base.BaseEvent
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.record.TrackRecord
import com.heytap.nearx.track.internal.record.TrackRecordManager
import com.heytap.nearx.track.internal.utils.TrackParseUtil
import dispatch.TaskDispatcher
import org.json.JSONObject
import target.TrackTarget

/**
 * desc   : 单次事件
 *
 */
open class TrackEvent<out T : BaseEvent> : BaseEvent {
    /**
     * 单次事件类型
     */
    protected val eventType: String

    /**
     * 单次事件Id
     */
    protected val eventId: String

    /**
     * 单次事件属性
     */
    protected open val jsonData: JSONObject = JSONObject()

    constructor(eventType: String, eventId: String) {
        this.eventType = eventType
        this.eventId = eventId
    }

    /**
     * Null values are skipped, so put with null neither adds nor removes a property.
     */
    override fun put(key: String, value: Any?): T {
        if (value != null) {
            this.jsonData.put(key, value)
        }
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    override fun applyTo(target: TrackTarget): T {
        TrackParseUtil.parseTarget(target, jsonData)
        @Suppress("UNCHECKED_CAST")
        return this as T
    }


    /**
     * jsonData is serialised inside the callback, so any put made before the callback runs is
     * included in the record.
     */
    override fun commit(context: TrackContext) {
        // The timestamp is taken at commit, not when properties were put.
        TaskDispatcher.instance.requestCurrentTime { now ->
            TrackRecordManager
                .track(context, TrackRecord(eventType, eventId, now, jsonData.toString()))
        }
    }

}
