package app.dns2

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

    fun toBuilder() = Builder(request).ips(ips).code(code).setTtl(ttl).fromCache(isFromCache)

    class Builder(val request: DnsRequest) {
        internal var ips: List<IpInfo> = emptyList()
        internal var code = 0
        internal var ttl = 0L
        internal var fromCache = false

        fun ips(ips: List<IpInfo>) = apply { this.ips = ips }
        fun code(code: Int) = apply { this.code = code }
        fun setTtl(ttl: Long) = apply { this.ttl = ttl }
        fun fromCache(fromCache: Boolean) = apply { this.fromCache = fromCache }
        fun build() = DnsResponse(this)
    }
}
