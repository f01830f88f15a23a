package app.trace

import app.device.TraceUtils
import app.support.TimeUtils
import com.heytap.trace.TraceLevel
import com.heytap.trace.TraceSegment
import kotlin.random.Random

/** Opens a call's trace segment and decides whether the call is traced at all. */
object SegmentTracer {
    fun createSegment(url: String, method: String, host: String?): TraceSegment =
        TraceSegment(TraceUtils.createTraceId(), TraceLevel.UPLOAD.name, url, method, host, TimeUtils.elapsedMillis())

    /** The segment when the call falls in the sampled share ([ratio] percent of calls), else null. */
    fun sample(segment: TraceSegment, ratio: Int): TraceSegment? = segment.takeIf { Random.nextInt(100) < ratio }
}
