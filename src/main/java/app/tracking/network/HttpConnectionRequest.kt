/*
 * Sends one tracking request over HttpsURLConnection and turns the outcome into an HttpResponse.
 * execute installs the process-wide SSL socket factory, builds the URL, opens and configures the
 * connection, and copies the headers. It then connects, writes any POST body, and reads the
 * status, body and headers. Any exception is turned into a 400 response instead of being thrown.
 */
package app.tracking.network

import android.content.Context
import android.net.SSLSessionCache
import client.api.AppConfig2
import client.api.ConditionalRunner
import java.io.DataOutputStream
import java.net.HttpURLConnection
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import app.support2.LogManager
import app.support2.Logger3
import model.HttpRequest
import model.HttpResponse
import com.heytap.nearx.track.internal.upload.net.SslConfigHelper

class HttpConnectionRequest(timestamp: Long, trackRequest: HttpRequest) : BaseNetworkRequest(timestamp, trackRequest) {

    /**
     * Assigned only inside execute, so addOriginalHeader must not run before execute has opened
     * the connection.
     */
    lateinit var connection: HttpsURLConnection

    override fun execute(): HttpResponse {
        try {
            // Sets the default factory for every HttpsURLConnection in the process, not just this
            // one, and it must run before openConnection.
            updateSSL()
            val realUrlRequest = buildUrl()
            val isPost = trackRequest.method == "POST"
            // A URL that does not open an HTTPS connection fails this cast and ends in the 400
            // response below.
            connection = realUrlRequest.openConnection() as HttpsURLConnection
            connection.requestMethod = trackRequest.method
            if (isPost) {
                connection.doOutput = true
                connection.doInput = true
            }
            addOriginalHeader()

            ConditionalRunner.runIfReady {
                Logger3.debug(LogManager.getLogger(),"RequestNet_HttpConnection", "requestUrl=[$realUrlRequest]")
            }
            // The sign header is added only for a POST with a body, and it is set before connect
            // because properties cannot change afterwards.
            if (isPost && trackRequest.body != null) {
                connection.setRequestProperty("sign", trackRequest.sign)
            }

            connection.connect()

            // The body is written after connect and before responseCode is read, since reading the
            // code completes the request.
            if (isPost) {
                trackRequest.body?.let {
                    val dos = DataOutputStream(connection.outputStream)
                    dos.write(it)
                    dos.flush()
                    dos.close()
                }
            }

            val code = connection.responseCode
            // Only 200 reads the normal stream. Any other code, including other 2xx codes, reads
            // errorStream.
            val inputStream = if (code == HttpURLConnection.HTTP_OK) {
                connection.inputStream
            } else {
                connection.errorStream
            }
            var resultString: ByteArray? = null
            // A failed or missing stream read is swallowed here, so resultString stays null and an
            // empty array is returned.
            kotlin.runCatching {
                inputStream.use {
                    resultString = it.readBytes()
                }
            }
            // Keep only named headers with values, joining multiple values into one string
            val headers = connection.headerFields
                .filter { it.key != null && !it.value.isNullOrEmpty() }
                .map { Pair(it.key!!, it.value.joinToString()) }
                .toMap()
                .toMutableMap()
            // contentLength is -1 when the server sends no length header, and it is passed through
            // unchanged.
            return HttpResponse(
                connection.responseCode,
                connection.responseMessage,
                headers,
                resultString ?: ByteArray(0), connection.contentLength.toLong(), trackRequest.extras
            )
        } catch (e: Exception) {
            ConditionalRunner.runIfReady {
                Logger3.error(LogManager.getLogger(),"TAPHTTP_DEFAULT_NetworkAdapter", "Request error $e, url = ${trackRequest.url}")
            }
            // Every failure, including network errors, is reported as status 400 with the
            // exception message or an empty string.
            return HttpResponse(400, e.message ?:"", mutableMapOf<String, String>(), ByteArray(0), 0, trackRequest.extras)
        }
    }

    /**
     * 注册 SSLSocketFactory
     */
    fun updateSSL() {
        // This context is used only as the fallback when there is no trust manager or
        // socketFactory returns null.
        val sslContext = SSLContext.getInstance("TLS")
        // Null managers make the context use the platform's default key and trust managers.
        sslContext.init(null, null, null)
        val trustManager = SslConfigHelper.x509TrustManager()
        // The custom factory is installed only when both a trust manager and a socket factory are
        // available. Otherwise the fallback context's factory is used.
        if (trustManager != null) {
            val sslSocketFactory = SslConfigHelper.socketFactory(trustManager, createSessionCache())
            if (sslSocketFactory != null) {
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory)
                return
            }
        }
        setDefaultSocketFactory(sslContext)
    }
    

    /**
     * 添加原始 Header
     */
    fun addOriginalHeader() {
        for (entry in trackRequest.headers) {
            connection.setRequestProperty(entry.key, entry.value)
        }
    }

    /**
     * Returns null if the context or the cache directory cannot be obtained, and the null is
     * passed on to socketFactory.
     */
    fun createSessionCache() = runCatching {
        SSLSessionCache(AppConfig2.getContext().getDir("track_sslcache", Context.MODE_PRIVATE))
    }.getOrNull()

    companion object {
        private fun setDefaultSocketFactory(sslContext: SSLContext) {
            (HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.socketFactory))
        }
    }
}
