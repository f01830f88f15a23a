/*
 * Returns false for every URL, so the WebView loads each link itself instead of handing it
 * elsewhere.
 */
package com.oplus.filemanager.melvirex.ui

import android.webkit.WebView
import android.webkit.WebViewClient

internal class PreviewWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = false
}
