// Stand-in for the statistics SDK the ad SDK reports its tracking events to (EventReportDelegateImpl).
// The statistics server is not rebuilt: events are kept in memory on this machine, in arrival
// order (the last 500), and nothing is uploaded.
package com.ixtavio.acs.st

import android.content.Context

class STManager private constructor() {

    /** One reported event: its id (may be null), type, label and fields. */
    data class Event(val eventId: String?, val eventType: String?, val eventLabel: String?, val fields: Map<String?, String?>)

    @Volatile var brand: String? = null
        private set
    @Volatile var region: String? = null
        private set
    @Volatile var debugLog = false
        private set
    @Volatile var paused = false
        private set
    private val events = ArrayList<Event>()

    fun init(context: Context, brand: String, region: String) {
        this.brand = brand
        this.region = region
    }

    fun enableDebugLog() {
        debugLog = true
    }

    /** Records the event; nothing is uploaded, so there is no server answer to return. */
    fun onEvent(context: Context?, eventId: String?, map: Map<String?, String?>?): String? {
        record(Event(eventId, null, null, map.orEmpty().toMap()))
        return null
    }

    fun onEvent(context: Context?, map: Map<String?, String?>?) {
        record(Event(null, null, null, map.orEmpty().toMap()))
    }

    fun onEvent(context: Context?, map: Map<String?, String?>?, eventType: String?, eventLabel: String?) {
        record(Event(null, eventType, eventLabel, map.orEmpty().toMap()))
    }

    fun pause(context: Context) {
        paused = true
    }

    fun resume(context: Context) {
        paused = false
    }

    fun events(): List<Event> = synchronized(events) { events.toList() }

    private fun record(event: Event) {
        synchronized(events) {
            events.add(event)
            if (events.size > MAX_EVENTS) events.removeAt(0)
        }
    }

    companion object {
        private const val MAX_EVENTS = 500
        private val INSTANCE = STManager()

        @JvmStatic
        fun getInstance(): STManager = INSTANCE
    }
}
