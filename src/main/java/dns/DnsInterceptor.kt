/*
 * Resolves hosts with the supplied lookup function as a local fallback for the DNS chain.
 * Local-only chains never call proceed; otherwise a downstream response survives, recoded to 100,
 * only when it came from cache with a non-empty IP list, and everything else is replaced by a
 * local lookup coded 101.
 */
package dns

import com.heytap.common.bean.DnsType
import netcore.Logger2
import app.dns2.DnsRequest
import app.dns2.DnsResponse
import okhttp3.httpdns.IpInfo

/**
 * Default Dns
 */
internal class DnsInterceptor(
    private val lookup: (String) -> List<IpInfo>,
    private val logger: Logger2?
) : Interceptor {

    companion object {
        private const val TAG = "RealDnsInterceptor"
    }

    // 使用默认的本地dns解析,结果码为101
    private fun DnsResponse.Builder.resolveLocal(request: DnsRequest): DnsResponse {
        logger?.log(TAG, "start use default local dns lookup ${request.dnsIndex.host}")
        val list = lookup(request.dnsIndex.host)
        // Each lookup result is copied into a new IpInfo tagged with the local DNS type, keeping
        // its ip and address fields.
        val ips = list.map {
            IpInfo(
                request.dnsIndex.host,
                DnsType.TYPE_LOCAL.value(),
                ip = it.ip
            ).apply {
                inetAddress = it.inetAddress
                inetAddressList = it.inetAddressList
                logger?.log(TAG, "use default local dns lookup $host:$this")
            }
        }
        return ips(ips).code(101).build()
    }

    override fun intercept(chain: Interceptor.Chain): DnsResponse {
        val request = chain.request()
        if (chain is InterceptorChain && chain.isLocalOnly()) {
            return DnsResponse.Builder(request).resolveLocal(request)
        }
        val response = chain.proceed(request)
        // Example: a non-cached response with several IPs is still discarded in favour of
        // resolveLocal.
        return if (response.ips.isNullOrEmpty() || !response.isFromCache) {
            DnsResponse.Builder(request).resolveLocal(request)
        } else {
            response.toBuilder().code(100).build()
        }
    }
}
