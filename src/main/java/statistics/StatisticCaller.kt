package statistics

import android.content.Context

/** A statistics sink the host app hands to the network SDK in place of the built-in trackers. */
interface StatisticCaller {
    fun recordCustomEvent(context: Context, appId: Int, categoryId: String, eventId: String, data: Map<String, String>)
}
