/*
 * Sends one tracking request through a single shared OkHttpClient and maps the result into an
 * HttpResponse. The client is built once, when the companion object initializes. It gets the
 * custom SSL factory and trust manager, optional custom DNS, 10-second timeouts and an
 * interceptor. Each instance fills its own Request.Builder with the URL, headers and body, and
 * then executes the call synchronously.
 */
package app.tracking.network

import android.content.Context
import android.net.SSLSessionCache
import brand.DragStateDefaults
import cloudconfig.CloudCtrlUpdateInterceptor
import client.api.AppConfig2
import client.api.ConditionalRunner
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import app.support2.LogManager
import app.support2.Logger3
import model.HttpRequest
import model.HttpResponse
import netsecurity.CustomDns
import com.heytap.nearx.track.internal.upload.net.SslConfigHelper
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class OkHttpRequest(timestamp: Long, trackRequest: HttpRequest) : BaseNetworkRequest(timestamp, trackRequest) {
    companion object {
        private var dnsResolverEnabled: Boolean = true
        /**
         * This is true only if verify() returns without throwing, and it is evaluated once.
         */
        private val securityProviderInstalled: Boolean = try {
            DragStateDefaults.verify()
            true
        } catch (e: Throwable) {
            false
        }
        /**
         * This must stay below the two flags, because companion properties initialize in order and
         * buildOkHttpClient reads both.
         */
        private val client = buildOkHttpClient(dnsResolverEnabled)

        private fun createSessionCache() = runCatching {
            SSLSessionCache(AppConfig2.getContext().getDir("track_sslcache", Context.MODE_PRIVATE))
        }.getOrNull()

        private fun buildOkHttpClient(
            dnsResolverEnabled: Boolean
        ): OkHttpClient {
            val builder = OkHttpClient.Builder()
            val trustManager = SslConfigHelper.x509TrustManager()
            val sslSocketFactory = trustManager?.let {
                SslConfigHelper.socketFactory(it, createSessionCache())
            }
            val sslContext = SSLContext.getInstance("TLS")?.apply {
                init(null, null, null)
            }
            // Without a trust manager, no socket factory is set and OkHttp keeps its default TLS
            // setup.
            if (trustManager != null) {
                // Falls back to the default TLS context's factory, still paired with the custom
                // trust manager.
                val socketFactory = sslSocketFactory ?: sslContext?.socketFactory
                socketFactory?.let { builder.sslSocketFactory(it, trustManager) }
            }

            // Custom DNS is used only when both flags are true.
            if (dnsResolverEnabled && securityProviderInstalled) {
                builder.dns(CustomDns())
            }
            builder.writeTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                .connectTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                .addInterceptor(CloudCtrlUpdateInterceptor())

            return builder.build()
        }
    }


    /**
     * Each OkHttpRequest has its own builder, which addOriginalHeader and execute both write to.
     */
    val requestBuilder = Request.Builder()


    override fun execute(): HttpResponse {
        try {
            val realUrlRequest = buildUrl()

            ConditionalRunner.runIfReady {
                Logger3.debug(LogManager.getLogger(),"RequestNet_OKHttp", "requestUrl=[${realUrlRequest}]")
            }
            // Headers are added before the URL and method are set, which works because all of them
            // go onto the same builder.
            addOriginalHeader()

            val isPost = trackRequest.method == "POST"

            // A POST whose body is null never calls post(), so the builder keeps its default GET
            // method.
            val request = if (isPost) {
                requestBuilder
                    .url(realUrlRequest)
                    .apply {
                        trackRequest.body?.let {
                            // A null media type sends the bytes with no Content-Type from the
                            // body.
                            post(RequestBody.create(null, it))
                        }
                    }
                    .build()
            } else {
                requestBuilder
                    .url(realUrlRequest)
                    .get()
                    .build()
            }

            // The call is synchronous and blocks the calling thread until the response arrives or
            // a 10-second timeout fires.
            val response = client.newCall(request).execute()
            // bytes() reads the whole body into memory. contentLength() can be -1 when the length
            // is unknown.
            val bytes = response.body?.bytes()
            val contentLength = response.body?.contentLength()
            // Keep only headers with values, joining multiple values into one string
            val headers = response.headers.toMultimap()
                .filter { !it.value.isNullOrEmpty() }
                .map { Pair(it.key, it.value.joinToString()) }
                .toMap()
                .toMutableMap()

            // Unlike the HttpURLConnection path, any status code comes back with its body, and no
            // stream is chosen by code.
            return HttpResponse(
                response.code,
                response.message,
                headers,
                bytes ?: ByteArray(0), contentLength ?: 0L, trackRequest.extras
            )
        } catch (e: Exception) {
            ConditionalRunner.runIfReady {
                Logger3.error(LogManager.getLogger(),"OkHttpClientNetwork", "Request error $e, url = ${trackRequest.url}")
            }
            // Every exception becomes a 400 response with an empty body and no headers.
            return HttpResponse(400, e.message?:"",mutableMapOf<String, String>(), ByteArray(0), 0, trackRequest.extras)
        }
    }

    /**
     * 添加 Header
     */
    fun addOriginalHeader() {
        for (entry in trackRequest.headers) {
            requestBuilder.addHeader(entry.key, entry.value)
        }
        // The sign header is always sent, as an empty string when sign is null, for GET as well as
        // POST.
        requestBuilder.addHeader("sign", trackRequest.sign ?:"")
    }

}
