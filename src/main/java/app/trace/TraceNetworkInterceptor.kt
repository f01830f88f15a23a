/*
 * Wraps each network call in a trace segment, sampled by the settings store's ratio. A sampled
 * segment gets its trace headers added to the request and then records the response's target IP,
 * end time and status, or an error status and message. A SegmentReporter built on the same store
 * then reports it.
 */
package app.trace

import com.heytap.nearx.tangramconfig.net.IRequest
import com.heytap.nearx.tangramconfig.net.IResponse
import com.heytap.okhttp.trace.TraceSettingStore
import com.heytap.trace.TraceSegment
import app.support.TimeUtils
import java.io.IOException

class TraceNetworkInterceptor(val settingsStore: TraceSettingStore):TraceInterceptor{

    companion object {


    }

    val segmentReporter = SegmentReporter(settingsStore)

    override fun report(segment:TraceSegment) {
        segmentReporter.report(segment)
    }

    override fun intercept(
        request: IRequest,
        method:String,
        processChain:(request:IRequest)->IResponse
    ):IResponse{
        //产生segment，以及采样
        val segment = SegmentTracer.sample(
            SegmentTracer.createSegment(request.url, method, request.header["Host"]), getSamplingRatio())?:return processChain.invoke(request)
        // Reached only when sampling kept the segment; otherwise the request ran untraced above.
        try {
            // Headers are set before the chain runs, with an empty string when traceId or level is
            // null.
            request.header.put("traceId",segment.traceId?:"")
            request.header.put("level",segment.level?:"")
            return processChain.invoke(request)
           .also {
                segment.apply {
                    // A missing or null "targetIp" config leaves serverIp as an empty string.
                    serverIp = (it.config("targetIp") as String? ?:"")
                    endTime = TimeUtils.elapsedMillis()
                    status = it.getCode().toString()
                }

            }
        }catch (e: IOException){
            segment.apply {
                endTime = TimeUtils.elapsedMillis()
                status = "error"
                errorMsg = e.toString()
            }
            // Rethrown so the caller still sees the failure after it is recorded.
            throw e
        }catch (e:RuntimeException){
            segment.apply {
                endTime = TimeUtils.elapsedMillis()
                status = "error"
                errorMsg = e.toString()
            }
            throw e
        }finally {
            try {
                // Runs on success and on any thrown error, so each sampled segment is reported
                // once.
                report(segment)
            }catch (e: Throwable){
                // reporting failures are ignored
            }
        }


    }

    /**
     * Read from the store on every call.
     */
    override fun getSamplingRatio() = settingsStore.samplingRatio

}
