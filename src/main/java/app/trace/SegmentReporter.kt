package app.trace

import app.track.core.StatisticsReporter
import com.heytap.okhttp.trace.TraceSettingStore
import com.heytap.trace.TraceSegment
import com.velvatra.common.AppContext
import statistics.ServiceInfo2

/** Sends each finished segment to the app's statistics store, under the network SDK's statistics id. */
class SegmentReporter(private val settingsStore: TraceSettingStore) {
    fun report(segment: TraceSegment) {
        val values = mapOf(
            "trace_id" to segment.traceId.orEmpty(),
            "level" to segment.level.orEmpty(),
            "url" to segment.url,
            "method" to segment.method,
            "host" to segment.host.orEmpty(),
            "server_ip" to segment.serverIp,
            "status" to segment.status,
            "error" to segment.errorMsg,
            "duration" to (segment.endTime - segment.startTime).toString()
        )
        settingsStore.logger.debug("TraceSegment", "report $values")
        StatisticsReporter.reportEvent(AppContext.getContext(), ServiceInfo2.APP_CODE.toString(), "trace", "segment", values)
    }
}
