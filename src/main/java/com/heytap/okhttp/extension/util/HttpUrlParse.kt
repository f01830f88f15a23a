package com.heytap.okhttp.extension.util

import app.dns2.UrlInfo
import netutil.HostUtil
import okhttp3.HttpUrl
import app.net.plugin.IpResolver

class HttpUrlParse : IpResolver {

    override fun parse(url: String): UrlInfo? {
        // Any exception during parsing yields null instead of propagating, so callers must handle
        // an unparseable URL.
        return try {
            HttpUrl.Builder().j(null, url).c().run {
                UrlInfo(
                    w(),
                    z(),
                    o(),
                    j(),
                    q(),
                    p(),
                    r(),
                    h(),
                    toString()
                )
            }
        } catch (e: Exception) {
            null
        }
    }

    override fun verifyAsIpAddress(host: String): Boolean {
        return HostUtil.isIpAddress(host)
    }
}
