/*
 * Implements IpResolver with okhttp's HttpUrl parser, copying the parsed url's parts into a
 * UrlInfo and deferring IP checks to IpAddressUtils.
 */
package com.heytap.okhttp.extension.util

import app.dns2.UrlInfo
import app.support.IpAddressUtils
import okhttp3.HttpUrl.Companion.toHttpUrl
import app.net.plugin.IpResolver

class HttpUrlParse : IpResolver {

    override fun parse(url: String): UrlInfo? {
        return try {
            url.toHttpUrl().run {
                UrlInfo(
                    scheme,
                    host,
                    port,
                    encodedPath,
                    query,
                    username,
                    password,
                    fragment,
                    toString()
                )
            }
        } catch (e: Exception) {
            // Any malformed url, such as one without an http or https scheme, yields null instead
            // of throwing.
            null
        }
    }

    override fun verifyAsIpAddress(host: String): Boolean {
        return IpAddressUtils.isIpAddress(host)
    }
}
