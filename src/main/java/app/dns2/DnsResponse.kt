package app.dns2

import com.heytap.ipswitcher.strategy.IPStrategy
import okhttp3.httpdns.IpInfo

/**
 * The answer of a host lookup: its addresses, a result code (100 cached HttpDNS answer, 101 local
 * lookup, 120 no matching strategy) and whether it came from the cache.
 */
class DnsResponse private constructor(builder: Builder) {
    val request: DnsRequest = builder.request
    val ips: List<IpInfo> = builder.ips
    val code: Int = builder.code
    val ttl: Long = builder.ttl
    val isFromCache: Boolean = builder.fromCache

    /** The address-family strategy the IPv4/IPv6 switcher applied, if it ran. */
    val strategy: IPStrategy? = builder.strategy

    fun toBuilder() = Builder(request).ips(ips).code(code).setTtl(ttl).fromCache(isFromCache).setStrategy(strategy)

    class Builder(val request: DnsRequest) {
        internal var ips: List<IpInfo> = emptyList()
        internal var code = 0
        internal var ttl = 0L
        internal var fromCache = false
        internal var strategy: IPStrategy? = null

        fun ips(ips: List<IpInfo>) = apply { this.ips = ips }
        fun code(code: Int) = apply { this.code = code }
        fun setTtl(ttl: Long) = apply { this.ttl = ttl }
        fun fromCache(fromCache: Boolean) = apply { this.fromCache = fromCache }
        fun setStrategy(strategy: IPStrategy?) = apply { this.strategy = strategy }
        fun build() = DnsResponse(this)
    }
}
