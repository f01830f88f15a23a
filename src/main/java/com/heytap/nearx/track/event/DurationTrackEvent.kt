package com.heytap.nearx.track.event

import android.os.SystemClock
import com.heytap.nearx.track.TrackContext
import kotlin.jvm.internal.Ref

/**
 * A timed event: [start] marks its beginning; committing it ends it, puts the time since start
 * (ms) as "duration" and records it.
 */
open class DurationTrackEvent(eventType: String, eventId: String) :
    TrackEvent<DurationTrackEvent>(eventType, eventId) {

    private var startTime = SystemClock.elapsedRealtime()

    internal val recordType: String get() = eventType
    internal val recordId: String get() = eventId

    fun start(): DurationTrackEvent {
        startTime = SystemClock.elapsedRealtime()
        return this
    }

    override fun commit(context: TrackContext) {
        put("duration", SystemClock.elapsedRealtime() - startTime)
        val json = Ref.ObjectRef<String>().apply { element = jsonData.toString() }
        DurationTrackEventEndCommit(this, context, json).invoke()
    }
}
