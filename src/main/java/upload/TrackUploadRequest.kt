package upload

import app.tracking.network.OkHttpRequest
import model.HttpRequest
import model.HttpResponse

/**
 * Posts an app's batch of events (a JSON array) to <host>/track/upload/<appId>, through the SDK's
 * HTTP client (which sends the apps' config versions and applies newer ones the gateway names).
 */
open class TrackUploadRequest(private val appId: Long) {
    protected open fun path(): String = "/track/upload/$appId"

    /** A failed connection answers code 400 with its error as the message. */
    fun createRequest(host: String, body: String): HttpResponse {
        val request = HttpRequest(
            url = host.trimEnd('/') + path(),
            headers = mapOf("Content-Type" to "application/json; charset=UTF-8", "appId" to appId.toString()),
            body = body.toByteArray(Charsets.UTF_8)
        )
        return OkHttpRequest(System.currentTimeMillis(), request).execute()
    }
}
