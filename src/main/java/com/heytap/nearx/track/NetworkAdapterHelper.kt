/*
 * Sends a NetworkRequest and returns a NetworkResponse, using either the shared OkHttp client or
 * HttpsURLConnection, with getAdapter choosing by the useOkHttp flag. Both adapters append the
 * request's query map to the URL, copy its headers and send the encoded body only when the method
 * is exactly "POST". Neither adapter throws: failures come back as responses with an empty body
 * and length 0. The OkHttp path reports an unparsable URL as 1000, and both paths report other
 * exceptions as 400.
 */
package com.heytap.nearx.track

import android.content.Context
import android.util.Log
import android.net.SSLSessionCache
import com.heytap.nearx.track.internal.common.content.AppContext
import com.heytap.nearx.track.internal.upload.net.OkHttpClientManager
import com.heytap.nearx.track.internal.upload.net.SslConfigHelper
import com.heytap.nearx.track.internal.utils.log
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object NetworkAdapterHelper {

    /**
     * Read on every getAdapter call, so changing it only affects adapters fetched afterwards.
     */
    @JvmField
    var useOkHttp = true

    @JvmField
    val OKHTTP_DEFAULT: NetworkAdapter = object : NetworkAdapter {
        override fun sendRequest(trackRequest: NetworkRequest): NetworkResponse {
            var connector = "?"
            val builder = Request.Builder()
            val rawUrl = StringBuilder(trackRequest.url)
            if (rawUrl.contains("?")) {
                connector = "&"
            }
            val urlKeySet = trackRequest.query.keys

            for (keys in urlKeySet) {
                rawUrl.append("$connector$keys=${trackRequest.query[keys]}")
                connector = "&"
            }
            val url = try {
                URL(rawUrl.toString())
            } catch (e: MalformedURLException) {
                "sendRequest error ${Log.getStackTraceString(e)}".log("URLError")
                // Returned before any request is built, so no network call happens for a URL that
                // cannot be parsed.
                return NetworkResponse(
                    1000,
                    e.message ?: "",
                    linkedMapOf(),
                    { ByteArray(0) },
                    { 0L },
                    trackRequest.configs
                )
            }

            trackRequest.header.let {
                it.forEach { (key, value) ->
                    builder.addHeader(key, value)
                }
            }

            "requestUrl=[$url]".log("RequestNet_OKHttp")

            // Only the exact string "POST" takes this branch; any other method is built as a GET.
            val request = if (trackRequest.method == "POST") {
                val content = trackRequest.body
                // The body stays null when there is no content or no bodyEncoder.
                val body = if (content != null) {
                    trackRequest.bodyEncoder?.invoke(content)
                } else {
                    null
                }

                builder.url(url).apply {
                    if (body != null) {
                        // With no body, post is never called and the builder keeps its default GET
                        // method. The null media type means any Content-Type must come from the
                        // header map.
                        post(body.toRequestBody(null))
                    }
                }.build()

            } else {
                builder.url(url).get().build()
            }

            return try {
                val response = OkHttpClientManager.instance.okHttpClient
                    .newCall(request).execute()
                // Both values are read eagerly so the response lambdas return captured values.
                // contentLength may be -1 when the server does not state it.
                val responseBytes = response.body?.bytes()
                val contentLength = response.body?.contentLength()
                NetworkResponse(
                    response.code,
                    response.message,
                    response.headers.toMultimap().filterValues { !it.isNullOrEmpty() }
                        .mapValues { it.value.joinToString() },
                    { responseBytes },
                    { contentLength },
                    trackRequest.configs
                )
            } catch (e: Exception) {
                "Request error ${Log.getStackTraceString(e)}".log("TAPHTTP_DEFAULT_NetworkAdapter")
                NetworkResponse(
                    400,
                    e.message ?: "",
                    linkedMapOf(),
                    { ByteArray(0) },
                    { 0L },
                    trackRequest.configs
                )
            }
        }
    }

    @JvmField
    val HTTP_CONNECTION_DEFAULT: NetworkAdapter = object : NetworkAdapter {
        override fun sendRequest(trackRequest: NetworkRequest): NetworkResponse {
            return try {

                // A TLS context with default key and trust managers, used only when no custom
                // socket factory can be made.
                val mSSLContext = SSLContext.getInstance("TLS").apply {
                    init(null, null, null)
                }
                val x509TrustManager = SslConfigHelper.x509TrustManager()
                // When SslConfigHelper supplies both a trust manager and a factory, it is
                // installed as the process-wide default for every HttpsURLConnection, with
                // sessions cached in the private "track_sslcache" directory.
                x509TrustManager?.let {
                    SslConfigHelper.socketFactory(it, SSLSessionCache(AppContext.instance.context().getDir("track_sslcache", Context.MODE_PRIVATE)))
                }?.let {
                    HttpsURLConnection.setDefaultSSLSocketFactory(it)
                } ?: HttpsURLConnection.setDefaultSSLSocketFactory(mSSLContext.socketFactory) // no custom factory available, use the plain TLS one

                var connector = "?"
                val rawUrl = StringBuilder(trackRequest.url)
                if (rawUrl.contains("?")) {
                    connector = "&"
                }
                trackRequest.query.let {
                    val urlKeySet = it.keys

                    for (keys in urlKeySet) {
                        rawUrl.append("$connector$keys=${it[keys]}")
                        connector = "&"
                    }
                }


                val isDoOutput = trackRequest.method == "POST"


                val url = URL(rawUrl.toString())
                val connection = (url.openConnection() as HttpsURLConnection).apply {
                    requestMethod = trackRequest.method
                    // Output is enabled only for POST, so no body can be written for other
                    // methods.
                    if (isDoOutput) {
                        doOutput = true
                        doInput = true
                    }

                }

                trackRequest.header.let {
                    it.forEach { (key, value) ->
                        connection.setRequestProperty(key, value)
                    }
                }

                "requestUrl=[$url]".log("RequestNet_HttpConnection")

                // 建立连接
                connection.connect()


                // 设置请求体（仅POST）
                if (isDoOutput) {
                    // The body is written after connect(), and only when the encoder produces
                    // bytes.
                    trackRequest.body?.let { content ->
                        val body = trackRequest.bodyEncoder?.invoke(content)
                        if (body != null) {
                            DataOutputStream(connection.outputStream).run {
                                write(body)
                                flush()
                                close()
                            }
                        }

                    }
                }

                // Only status 200 reads inputStream. Any other code, such as 201 or 204, reads
                // errorStream, which may be null.
                val inputStream = if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream
                } else {
                    connection.errorStream
                }

                // A failed or null stream leaves data null rather than failing the whole request,
                // and the stream is still closed on either outcome.
                var data: ByteArray? = null
                kotlin.runCatching {
                    data = inputStream.readBytes()
                }.onSuccess {
                    inputStream?.close()
                }.onFailure {
                    kotlin.runCatching { inputStream?.close() }
                }

                NetworkResponse(
                    connection.responseCode,
                    connection.responseMessage,
                    connection.headerFields.filter { key ->
                        key.key != null && key.value != null && key.value.isNotEmpty()
                    }.mapValues { it.value.joinToString() },
                    { data },
                    { connection.contentLength.toLong() },
                    trackRequest.configs
                )
            } catch (e: Exception) {
                "Request error ${Log.getStackTraceString(e)}".log("TAPHTTP_DEFAULT_NetworkAdapter")
                NetworkResponse(
                    400,
                    e.message ?: "",
                    linkedMapOf(),
                    { ByteArray(0) },
                    { 0L },
                    trackRequest.configs
                )
            }

        }

    }


    /**
     * Resolves to one of the two shared adapter instances; no new adapter is created per call.
     */
    @JvmStatic
    fun getAdapter(): NetworkAdapter = if (useOkHttp) OKHTTP_DEFAULT else HTTP_CONNECTION_DEFAULT
}
