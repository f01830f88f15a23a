package app.dns

import app.zennorix.LogHook
import app.zennorix.RequestHandler
import com.heytap.httpdns.webkit.extension.util.DnsEnv
import com.heytap.httpdns.webkit.extension.util.DnsLogLevel

/** What a host hands HttpDnsFactory to set HTTP DNS up for one product. */
class DnsConfig(
    val region: String,
    val productId: String? = null,
    val heyTapId: String? = null,
    val apiEnv: DnsEnv = DnsEnv.RELEASE,
    val logLevel: DnsLogLevel = DnsLogLevel.LEVEL_WARNING,
    val logHook: LogHook? = null,
    val requestHandler: RequestHandler? = null,
    val allUseGlsbKey: Boolean = false,
    val debugEnabled: Boolean = false
)
