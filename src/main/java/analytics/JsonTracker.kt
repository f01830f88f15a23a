/*
 * Reports a tracker's collected parameters through the AppConfig2 instance for the given track id.
 * The data map is serialized and passed through convertToJson only for logging, and the shared
 * initialized flag makes the first track call run SdkChecker.initSdk before any report.
 */
package analytics

import netcore.Logger2
import org.json.JSONObject
import track.AppConfig2
import app.support.FileLogger

/**
 * 通过AppConfig2上报埋点
 */
internal class JsonTracker(
    private val logger: Logger2
) : Tracker() {

    override fun track(trackId: Int, categoryId: String, eventId: String) {
        val json = JSONObject(getData() as Map<*, *>).toString()
        val trackAdapterInfo = json.convertToJson()

        logger.log("TrackAdapter", "V3TrackAdapter.track $trackAdapterInfo")
        if (isDebug) {
            if ("20214" == trackId.toString()) {
                val logFile = "/data/data/com.heytap.okhttp.demo/files/stat_20214"
                FileLogger.write(logFile, "eventID:$eventId $trackAdapterInfo")
            }
        }

        if (!initialized) {
            initialized = true
            SdkChecker.initSdk()
        }

        val doOpInstance = AppConfig2.instance.forId(trackId.toLong())

        // The report receives the raw map as a JSONObject, not the reformatted log string.
        doOpInstance.report(categoryId, eventId, JSONObject(getData() as Map<*, *>))
    }
}
