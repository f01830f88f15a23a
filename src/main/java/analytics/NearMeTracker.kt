package analytics

import android.content.Context
import netcore.Logger2
import statistics.NearMeEventReporter

/** 通过统计SDK 1.0 (NearMeStatistics) 上报埋点 */
internal class NearMeTracker(private val context: Context, private val logger: Logger2) : Tracker() {
    override fun track(trackId: Int, categoryId: String, eventId: String) {
        NearMeEventReporter.reportCustomEvent(context, logger, HashMap<String?, String?>(getData()), eventId)
    }
}
