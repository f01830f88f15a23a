/*
 * Builds the final request URL from the wrapped request's base URL and its params, and logs it
 * through the conditional runner. Both the HttpURLConnection and OkHttp subclasses call it first
 * in execute.
 */
package app.tracking.network

import client.api.ConditionalRunner
import java.net.URL
import java.net.URLEncoder
import app.support2.LogManager
import app.support2.Logger3
import model.HttpRequest

abstract class BaseNetworkRequest(val timestamp: Long, val trackRequest: HttpRequest) : FileBean {

    fun buildUrl(): URL {
        val urlStr = trackRequest.url
        // The separator is "?" unless the base URL already has a query; e.g. "a?x=1" with params
        // {y: 2} becomes "a?x=1&y=2".
        var connOperate = "?"
        if (urlStr.contains("?")) {
            connOperate = "&"
        }
        var builderUrlStr = urlStr
        val params = trackRequest.params
        for (entry in params) {
            // Only the value is URL-encoded as UTF-8, after toString(). The key is appended as it
            // is.
            builderUrlStr += connOperate + entry.key + "=" + URLEncoder.encode(entry.value.toString(), "UTF-8")
            connOperate = "&"
        }
        val url = URL(builderUrlStr)
        ConditionalRunner.runIfReady {
            Logger3.debug(LogManager.getLogger(),"TrackUpload", "sendRequest url=[$url]")
        }
        return url
    }

}
