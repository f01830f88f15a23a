package analytics

import netcore.Logger2
import statistics.NearxTrackReporter

/** 通过统计SDK 2.0 (NearxTrackHelper) 上报埋点 */
internal class NearxTracker(private val logger: Logger2) : Tracker() {
    override fun track(trackId: Int, categoryId: String, eventId: String) {
        NearxTrackReporter.reportTrackEvent(logger, HashMap<String?, String?>(getData()), eventId)
    }
}
