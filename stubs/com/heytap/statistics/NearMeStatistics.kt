package com.heytap.statistics

import android.content.Context
import app.track.core.StatisticsReporter
import com.heytap.statistics.event.CustomEvent

/*
 * Stand-in for the vendor's older statistics SDK (1.0), which no registry serves: an event it is
 * given goes to the app's own statistics store through StatisticsReporter, under the reporting
 * app's id.
 */
object NearMeStatistics {
    /** The SDK's statistics switch: this stand-in has none of its own, so it is on. */
    @JvmStatic
    fun isSwitchOn(context: Context): Boolean = true

    @JvmStatic
    fun onBaseEvent(context: Context, appId: Long, event: CustomEvent) {
        StatisticsReporter.reportEvent(context, appId.toString(), event.logTag, event.eventId, event.map)
    }
}
