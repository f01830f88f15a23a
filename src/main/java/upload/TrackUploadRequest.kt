package upload

import http.HttpResponse
import java.net.HttpURLConnection
import java.net.URL

/** Posts an app's batch of events (a JSON array) to <host>/track/upload/<appId>. */
open class TrackUploadRequest(private val appId: Long) {
    protected open fun path(): String = "/track/upload/$appId"

    /** A failed connection answers code 400 with its error as the message. */
    fun createRequest(host: String, body: String): HttpResponse {
        return try {
            val connection = URL(host.trimEnd('/') + path()).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                connection.setRequestProperty("appId", appId.toString())
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                val code = connection.responseCode
                val stream = if (code < 400) connection.inputStream else connection.errorStream
                HttpResponse(code, connection.responseMessage.orEmpty(), stream?.use { it.readBytes() } ?: ByteArray(0))
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            HttpResponse(400, e.toString(), ByteArray(0))
        }
    }

    private companion object {
        const val TIMEOUT_MS = 30_000
    }
}
