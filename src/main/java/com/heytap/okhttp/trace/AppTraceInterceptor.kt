package com.heytap.okhttp.trace

import app.trace.TraceInterceptor
import com.heytap.nearx.tangramconfig.net.IRequest
import com.heytap.nearx.tangramconfig.net.IResponse
import com.heytap.okhttp.extension.util.RequestExtFunc
import netcore.Logger2
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Traces each call of an okhttp client through the SDK's [TraceInterceptor]: a sampled call goes
 * out with the trace headers it adds (traceId, level) and its segment is reported when it ends.
 */
class AppTraceInterceptor(private val logger: Logger2, private val traceInterceptor: TraceInterceptor) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val traced = IRequest.Builder().url(request.url.toString()).apply {
            request.headers.forEach { (name, value) -> addHeader(name, value) }
        }.build()
        var response: Response? = null
        traceInterceptor.intercept(traced, request.method) { sent ->
            val out = request.newBuilder().apply { sent.header.forEach { (name, value) -> header(name, value) } }.build()
            val rsp = chain.proceed(out).also { response = it }
            sent.configs["targetIp"] = RequestExtFunc.getTargetIp(out).orEmpty()
            IResponse(rsp.code, "", emptyMap(), { null }, { null }, sent.configs)
        }
        logger.debug(TAG, "traced ${request.method} ${request.url}")
        return response!!
    }

    companion object {
        private const val TAG = "AppTraceInterceptor"
    }
}
