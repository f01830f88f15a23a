package analytics

import android.content.Context
import netcore.Logger2
import statistics.StatisticCaller

/** 三方集成: hands the event to the statistics sink the host app supplied. */
internal class StatisticTracker(
    private val context: Context,
    private val callback: StatisticCaller,
    private val logger: Logger2
) : Tracker() {
    override fun track(trackId: Int, categoryId: String, eventId: String) {
        callback.recordCustomEvent(context, trackId, categoryId, eventId, getData())
        logger.log("TrackAdapter", "StatisticTracker.track $eventId")
    }
}
