package com.heytap.statistics.event

/* Stand-in for the vendor statistics SDK's (1.0) custom event: its log tag, id and values. */
class CustomEvent(val logTag: String, val eventId: String, val map: Map<String?, String?>)
