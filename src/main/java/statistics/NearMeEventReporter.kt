/*
 * Wraps the event map in a CustomEvent and passes it to NearMeStatistics under ServiceInfo.APP_ID,
 * logging when the call returns. As in the other reporters, exceptions are swallowed and still
 * count as reported.
 */
package statistics

import android.content.Context
import com.heytap.statistics.NearMeStatistics
import com.heytap.statistics.event.CustomEvent
import netcore.Logger2

object NearMeEventReporter {

    fun reportCustomEvent(
        context: Context,
        logger: Logger2,
        map: MutableMap<String?, String?>,
        eventId: String
    ): Boolean {
        return try {
            // "10000" goes in as the first CustomEvent argument, and the map is passed unchanged
            // with the event id.
            val nmEventInfo = CustomEvent("10000", eventId, map)
            NearMeStatistics.onBaseEvent(context, ServiceInfo.APP_ID, nmEventInfo)
            logger.log("Statistics-Helper", "统计数据已通过1.0上报")
            true
        } catch (e: Exception) {
            true
        } catch (e: Throwable) {
            // Only a missing statistics SDK counts as a failed report
            e !is NoClassDefFoundError
        }
    }
}
