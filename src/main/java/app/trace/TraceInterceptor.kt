package app.trace

import com.heytap.nearx.tangramconfig.net.IRequest
import com.heytap.nearx.tangramconfig.net.IResponse
import com.heytap.trace.TraceSegment

/** Traces the calls it runs: a sampled call gets a segment, which is reported once the call ends. */
interface TraceInterceptor {
    fun report(segment: TraceSegment)

    fun intercept(request: IRequest, method: String, processChain: (request: IRequest) -> IResponse): IResponse

    /** The share of calls traced, in percent. */
    fun getSamplingRatio(): Int
}
