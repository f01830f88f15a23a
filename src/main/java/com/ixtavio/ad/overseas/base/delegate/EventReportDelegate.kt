package com.ixtavio.ad.overseas.base.delegate

import android.content.Context

/** Where the SDK's report events go (EventReportDelegateImpl hands them to the statistics upload). */
interface EventReportDelegate {
    fun onEvent(context: Context?, eventId: String?, map: Map<String?, String?>?)

    fun onEvent(context: Context?, map: Map<String?, String?>?)

    fun onEvent(context: Context?, map: Map<String?, String?>?, eventType: String?, eventLabel: String?)

    fun pause(context: Context?)

    fun resume(context: Context?)
}
