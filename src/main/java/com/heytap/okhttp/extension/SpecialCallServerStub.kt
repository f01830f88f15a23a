/*
 * An interceptor that, when the request enables custom headers, lets each registered request
 * interceptor add or remove headers for the URL. It then proceeds, gives each response interceptor
 * read access to the response headers, and returns what HeaderUtils makes of the response. The
 * TAP-APP-CONF-VER value that was sent is kept and passed to that response step.
 */
package com.heytap.okhttp.extension

import com.heytap.okhttp.extension.util.HeaderUtils
import com.heytap.okhttp.extension.util.RequestExtFunc
import netcore.Logger2
import app.network.NetworkClient
import okhttp3.Interceptor
import okhttp3.Response

@Suppress("SpellCheckingInspection")
class SpecialCallServerStub(val heyCenter: NetworkClient?) : Interceptor {

    private var tapCloudHeader = ""

    companion object {
        const val TAG = "SpecialCallServerStub"
    }

    private val logger : Logger2? by lazy {  heyCenter?.logger }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var url  = request.url.toString()
        var tapCloudHeader = ""
        // Interceptors run in list order on one builder, so a later one overwrites an earlier
        // one's value for the same key. An empty value removes the header.
        request = if(RequestExtFunc.isEnableCustomizeHeader(request)) {
            heyCenter?.requestInterceptors?.let {
                request.newBuilder().apply {
                    it.forEach { interceptor ->
                        val headers = interceptor.addRequestHeader(url)
                        for ((key, value) in headers) {
                            if(value.isEmpty()) {
                                removeHeader(key);
                            }else if(key == "TAP-APP-CONF-VER") {
                                tapCloudHeader = value
                                // For TAP-APP-CONF-VER, the header is set to what
                                // HeaderUtils.handleRequestHeader makes of the new value and the
                                // request's existing values for that key.
                                header(key, HeaderUtils.handleRequestHeader(value,request.headers.values(key).toList()))
                            }else {
                                header(key, value)
                            }
                        }

                    }
                }.build()
            } ?: request
        }else request

        logger?.debug(TAG,("request online : url:${request.url},\n "))
        logger?.debug(TAG,("request online:host${request.url.host} \n headers ${request.headers}"))
        try {
            return chain.proceed(request).let {response ->
                heyCenter?.responseInterceptors?.let {
                    for(interceptor in it) {
                        // Each response interceptor gets the original URL string and a lookup that
                        // reads a header from the raw response by name.
                        interceptor.handleRspHeader(url) { headerName ->
                            response.header(headerName)
                        }
                    }
                }
                HeaderUtils.handleResponseHeaders(response, tapCloudHeader).also {
                    logger?.debug(
                            TAG,
                            ("response online : protocol: ${it.protocol}, code:${it.code} ,url:${request.url}")
                    )
                    logger?.debug(TAG, ("response online: host:${request.url.host},headers:${it.headers}"))
                }
            }
        }catch (throwable : Throwable) {
            // Failures are logged and rethrown unchanged.
            logger?.log(TAG, "call server failed $throwable")
            throw throwable
        }




    }
}
