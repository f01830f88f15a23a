/*
 * Sends an event map through the NearX track SDK, but only once that SDK reports it is
 * initialised, then writes a flattened JSON copy of the map to the debug log. The method returns
 * false only when a NoClassDefFoundError is caught.
 */
package statistics

import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.event.TrackEvent
import netcore.Logger2
import base.BaseEvent
import org.json.JSONObject

object NearxTrackReporter {

    // Turns the JSON text of an event map into the flatter form written to the debug file
    fun String.normalizeJsonValue(): String? {
        // Example: {"a":"[1]"} becomes {"a":[1]}, because "[ and ]" lose their quotes; = and ;
        // become : and , and escaped quotes are unescaped.
        return this.replace("=", ":")
            .replace(";", ",")
            .replace("\"[", "[")
            .replace("]\"", "]")
            .replace("\\\"", "\"")
    }

    fun reportTrackEvent(
        logger: Logger2,
        map: MutableMap<String?, String?>,
        eventId: String
    ): Boolean {
        return try {
            // When the SDK is not initialised nothing is sent or logged, yet the method still
            // returns true.
            if (NearxTrackHelper.hasInit) {
                val trackEvent = TrackEvent<BaseEvent>("", eventId)
                map.entries.iterator().forEach {
                    // Entries with a null key are skipped; null values are still passed to put.
                    it.key?.let { key -> trackEvent.put(key, it.value) }
                }
                trackEvent.commit(TrackContext.getInstance(ServiceInfo.APP_ID))
                // The debug copy goes to the debug log after commit.
                val jsonObject = JSONObject(map as Map<*, *>).toString()
                logger.d("Statistics-Helper", "eventID:$eventId ${jsonObject.normalizeJsonValue()}")

                logger.log("Statistics-Helper", "统计数据已通过2.0上报")
            }
            true
        } catch (e: Exception) {
            true
        } catch (e: Throwable) {
            e !is NoClassDefFoundError
        }
    }
}
