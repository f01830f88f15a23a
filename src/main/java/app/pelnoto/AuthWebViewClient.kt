/*
 * A WebViewClient that checks each navigation against the configured login URL. On a match, it
 * passes that URL's code and state query parameters to the constructor callback and stops the
 * WebView from loading the page. shouldOverrideUrlLoading drives this by asking isAuthorizationUrl
 * and then parseAuthorizationResult.
 */
package app.pelnoto

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velvatra.common.utils.FileLogger
import signing.ServerConfig

/**
 * 授权webviewclient
 *
 */
class AuthWebViewClient constructor(private val callback: (code: String, state: String) -> Unit) :
    WebViewClient() {

    /**
     * Missing parameters become empty strings, so "…/cb?code=a1&state=s9" yields (a1, s9) and
     * "…/cb?state=s9" yields ("", s9); the log shows only whether the code is empty.
     */
    fun parseAuthorizationResult(url: String): Pair<String, String> {
        val uri = Uri.parse(url)
        val code = uri.getQueryParameter("code") ?: ""
        val state = uri.getQueryParameter("state") ?: ""
        FileLogger.debugWithTag(
            "AuthorizationWebViewClient",
            "parseAuthorizationResult -> code isEmpty = ${code.isEmpty()} ; state = $state"
        )
        return Pair(code, state)
    }

    companion object {

    }

    /**
     * This is a plain substring test, so any URL that contains the login URL matches, even with
     * extra path or query.
     */
    fun isAuthorizationUrl(url: String): Boolean {
        return url.contains(ServerConfig.getInstance().getLoginUrl())
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // The query is left out of the log because it carries the authorization code
        FileLogger.debugWithTag("AuthorizationWebViewClient", "shouldOverrideUrlLoading -> request = ${request?.url?.buildUpon()?.clearQuery()?.build()?.toString()}")
        if (request != null) {
            val url = request.url?.toString()
            if (url != null && isAuthorizationUrl(url)) {
                val pair = parseAuthorizationResult(url)
                callback.invoke(pair.first, pair.second)
                return true
            }
        }

        return super.shouldOverrideUrlLoading(view, request)
    }
}
