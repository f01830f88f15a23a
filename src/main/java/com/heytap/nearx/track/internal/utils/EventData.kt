package com.heytap.nearx.track.internal.utils

/** The event a white-listed view operation is tracked as. */
data class EventData(val eventId: String, val eventType: String, val extend: String)
