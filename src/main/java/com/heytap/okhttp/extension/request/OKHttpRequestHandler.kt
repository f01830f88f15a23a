/*
 * Runs a request synchronously through a lazily built OkHttp client and maps the result back. The
 * request's URL and params become the OkHttp URL, and its header map becomes the headers. When a
 * Host header is present, the original URL is parsed and passed through the extension calls d, i
 * and j. The body is read fully into memory before returning, so the response's stream and length
 * lambdas only hand back values already read. The target IP from the executed request is written
 * into the request's configs map, and that same map is returned in the response.
 */
package com.heytap.okhttp.extension.request

import com.heytap.nearx.tangramconfig.net.IRequest
import com.heytap.nearx.tangramconfig.net.IResponse
import com.heytap.okhttp.extension.util.RequestExtFunc
import com.heytap.okhttp.extension.util.toHeaders
import com.heytap.okhttp.extension.util.toMap
import com.heytap.okhttp.extension.util.d
import com.heytap.okhttp.extension.util.i
import com.heytap.okhttp.extension.util.j
import net.zalrorix.DnsTimeConfig
import app.net.plugin.RequestExecutor
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import app.support.stringOrEmpty
import net.norvilor.UrlBuilder
import java.util.concurrent.TimeUnit

class OKHttpRequestHandler(config: DnsTimeConfig?) : RequestExecutor {

    companion object {
        const val RSP_TARGET_IP = "targetIp"
    }

    /**
     * Because this is lazy, it is built on the first doRequest, after dnsTimeConfig below is set.
     * Connect, read and write timeouts all use globalTimeOut, or 3000 ms when there is no config.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .connectTimeout(
                        dnsTimeConfig?.globalTimeOut ?: 3000,
                        TimeUnit.MILLISECONDS
                )
                .readTimeout(
                        dnsTimeConfig?.globalTimeOut ?: 3000,
                        TimeUnit.MILLISECONDS
                )
                .writeTimeout(
                        dnsTimeConfig?.globalTimeOut ?: 3000,
                        TimeUnit.MILLISECONDS
                )
                .build()
    }

    private var dnsTimeConfig: DnsTimeConfig? = config

    override fun doRequest(request: IRequest): IResponse {
        val okRequest = Request.Builder()
        val realUrl = UrlBuilder(request.url)
            .addParams(request.params)
            .build()
        val hostHeader = request.header["Host"]
        // hostReal is non-null only for a non-empty Host header; it parses request.url without the
        // added params, and toHttpUrl throws on a malformed URL.
        val hostReal = if (hostHeader.isNullOrEmpty()) {
            null
        } else {
            request.url.toHttpUrl()
        }
        val realRequest = okRequest.url(realUrl)
            .headers(request.header.toHeaders())
            .d(hostHeader)
            .i(hostReal?.j())
            .build()
        // execute() blocks the calling thread, and an IOException from it is not caught here.
        val response: Response = client.newCall(realRequest).execute()
        val rspHeader = response.headers.toMap()

        val content = response.body
        // A null body leaves both the byte array and the length null.
        val contentStream = content?.bytes()

        val contentLen = content?.contentLength()

        val target = RequestExtFunc.getTargetIp(realRequest)

        // The configs map is changed in place, so the caller sees the target IP both in its
        // request and in the returned response.
        request.configs[RSP_TARGET_IP] = target.stringOrEmpty()

        return IResponse(
            code = response.code,
            errorMsg = "",
            header = rspHeader,
            stream = { contentStream },
            streamLen = { contentLen },
            configs = request.configs
        )
    }

}
