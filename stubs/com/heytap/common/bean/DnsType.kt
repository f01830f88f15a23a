package com.heytap.common.bean

/* Stand-in for the vendor network SDKs' DNS source kinds: local resolver, HttpDNS, all-network HttpDNS. */
enum class DnsType(private val value: Int) {
    TYPE_LOCAL(0), TYPE_HTTP(1), TYPE_HTTP_ALLNET(2);

    fun value() = value

    companion object {
        @JvmStatic
        fun fromValue(value: Int): DnsType = values().firstOrNull { it.value == value } ?: TYPE_LOCAL

        @JvmStatic
        fun toDnsType(value: Int): DnsType = fromValue(value)
    }
}
