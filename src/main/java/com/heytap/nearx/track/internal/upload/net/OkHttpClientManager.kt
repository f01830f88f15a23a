/*
 * Builds the single OkHttp client used for track uploads. It applies one timeout from AppContext
 * to connect, read and write, and uses a custom TLS setup when one is available. An interceptor
 * exchanges cloud-control configuration versions with the gateway. On each request it sends the
 * current version of every product in BaseControlService.productMap in one header. When the
 * response carries the same header, it parses the returned versions and pushes each one into the
 * matching product.
 */
package com.heytap.nearx.track.internal.upload.net

import android.content.Context
import android.net.SSLSessionCache
import com.heytap.nearx.track.internal.cloudctrl.BaseControlService
import com.heytap.nearx.track.internal.common.content.AppContext
import android.util.Log
import com.heytap.nearx.track.internal.utils.log
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

internal class OkHttpClientManager {

    /**
     * Read once at construction and used as milliseconds for all three timeouts.
     */
    private val connectTimeout = AppContext.timeout.toLong()

    companion object {
        // Lazy and synchronized, so the client is built once, on first access.
        val instance: OkHttpClientManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OkHttpClientManager() }
    }

    val okHttpClient: OkHttpClient

    private class CloudCtrlUpdateInterceptor : Interceptor {
        companion object {
            private const val TAP_CONF_VERSION_KEY = "TAP-APP-CONF-VER"
        }

        private fun buildAppConfHeader(): String {
            val confVersionMap: MutableMap<String, String> = mutableMapOf()

            // Each product supplies a key/value pair; a later product with the same key overwrites
            // the earlier entry.
            BaseControlService.productMap.values.forEach {
                val (key, value) = it.productVersion()
                confVersionMap[key] = value.toString()
            }

            // Produces a comma-separated list of key:value pairs, e.g. products a at 3 and b at 7
            // give a:3,b:7; an empty map gives an empty header value.
            return confVersionMap.entries.map { "${it.key}:${it.value}" }.joinToString(separator = ",")
        }

        override fun intercept(chain: Interceptor.Chain): Response {
            val headerValue = buildAppConfHeader()
            val request = chain.request().newBuilder().header(TAP_CONF_VERSION_KEY, headerValue).build()

            val response = chain.proceed(request)

            response.header(TAP_CONF_VERSION_KEY)?.let { newConfVersion ->
                "gateway exists update, result=[$newConfVersion]".log("GatewayUpdate")

                // Parsed as the same key:value list: for a:5,b:x,c, product a gets 5, b gets 0
                // because its value is not an integer, and c is skipped for having no colon. Keys
                // with no product in the map are ignored.
                newConfVersion.split(",").forEach {
                    val item = it.split(":")

                    if (item.size >= 2) {
                        val key = item.first()
                        val value = (item[1]).toIntOrNull() ?: 0
                        // A failing update is only logged, so it does not stop the remaining
                        // entries or the return of the response.
                        try {
                            BaseControlService.productMap[key]?.updateVersion(value)
                        } catch (e: Throwable) {
                            "Throwable error=[${Log.getStackTraceString(e)}]".log("CloudCtrlUpdateInterceptor")
                        }
                    }
                }
            }

            return response
        }
    }

    init {
        val builder = OkHttpClient.Builder()

        val trustManager: X509TrustManager? = SslConfigHelper.x509TrustManager()
        // The session-caching socket factory is built only when a trust manager is available; its
        // cache lives in the app's private track_sslcache directory.
        val bkjSocketFactory: SSLSocketFactory? = trustManager?.let {
            SslConfigHelper.socketFactory(it, SSLSessionCache(AppContext.instance.context().getDir("track_sslcache", Context.MODE_PRIVATE)))
        }

        val x509TrustManager = SslConfigHelper.x509TrustManager()

        // Passing all nulls to init uses the platform's default key managers, trust managers and
        // random source; this context supplies the fallback socket factory.
        val sslContext: SSLContext? = SSLContext.getInstance("TLS")?.apply {
            init(null, null, null)
        }

        // Custom TLS is applied only when a trust manager is available; otherwise OkHttp keeps its
        // default TLS configuration.
        if (x509TrustManager != null) {
            val socketFactory = bkjSocketFactory ?: sslContext?.socketFactory
            if (socketFactory != null) {
                builder.sslSocketFactory(socketFactory, x509TrustManager)
            }
        }

        okHttpClient = builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .addInterceptor(CloudCtrlUpdateInterceptor())
            .build()
    }
}
