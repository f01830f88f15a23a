package app.dns.local

import app.dns2.DnsResponse
import dns.Interceptor
import net.torranor.DnsConstants
import netcore.Logger2

/**
 * Marks each lookup for the HTTP DNS step: whether its host is on the white list and whether the
 * GSLB server forced it to local DNS. A host answered by local DNS is answered from the kept answer
 * while it lasts.
 */
internal class LocalDnsInterceptor(
    private val localDnsCore: LocalDnsCore,
    private val logger: Logger2?
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): DnsResponse {
        val request = chain.request()
        val host = request.dnsIndex.host
        localDnsCore.cachedAnswer(host)?.let {
            logger?.log(TAG, "local dns cache hit $host")
            return DnsResponse.Builder(request).ips(it).code(101).fromCache(true).build()
        }
        request.putBooleanExtra(DnsConstants.hostNotInWhiteListCode, localDnsCore.isWhiteListed(host))
        request.putBooleanExtra(DnsConstants.forceLocalCode, localDnsCore.isForceLocal(host))
        val response = chain.proceed(request)
        if (response.code == 101 && response.ips.isNotEmpty()) {
            localDnsCore.keepAnswer(host, response.ips)
        }
        return response
    }

    companion object {
        private const val TAG = "LocalDnsInterceptor"
    }
}
