package app.dns.client

import com.heytap.nearx.tangramconfig.net.IResponse
import net.torranor.HttpDnsConfig2
import netcore.Logger2

/**
 * One answer of the HTTP DNS server: its body as text, whether the call succeeded (status 200),
 * the answer's headers and, for a failed call, why.
 */
class DnsServerResult(
    val body: String?,
    val isSuccess: Boolean,
    val header: Map<String, String>?,
    val errorMsg: String
) {
    companion object {
        fun create(
            tag: String,
            url: String,
            response: IResponse?,
            isCacheable: Boolean,
            env: HttpDnsConfig2,
            logger: Logger2?
        ): DnsServerResult {
            if (response == null) {
                return DnsServerResult(null, false, null, "no response")
            }
            val ok = response.getCode() == 200
            val body = response.getBody()?.toString(Charsets.UTF_8)
            logger?.log(tag, "dns server $url answered ${response.getCode()} (${env.region}, cacheable:$isCacheable)")
            return DnsServerResult(body, ok, response.getHeader(), if (ok) "" else "code ${response.getCode()} ${response.errorMsg}")
        }
    }
}
