package com.heytap.nearx.tangramconfig.api

import android.content.Context

/* Stand-in for the cloud-config SDK's statistics callback; this client sends no statistics of its own through it. */
interface StatisticHandler {
    fun recordCustomEvent(context: Context, priority: Int, categoryId: String, eventId: String, map: Map<String, String>)
}
