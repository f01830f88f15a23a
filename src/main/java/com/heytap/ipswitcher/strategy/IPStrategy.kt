package com.heytap.ipswitcher.strategy

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

/**
 * How a host's resolved addresses are used: only one IP family, one family ahead of the other, or
 * (the default, and any name not known here) all of them in their own order.
 */
class IPStrategy private constructor(
    val name: String,
    private val filter: (List<InetAddress>) -> List<InetAddress>
) {

    fun filterAddressList(addressList: List<InetAddress>): List<InetAddress> = filter(addressList)

    override fun toString() = "IPStrategy($name)"

    object Factory {
        fun createStrategy(name: String): IPStrategy = when (name) {
            IPV4 -> IPStrategy(name) { list -> list.filter { it is Inet4Address } }
            IPV6 -> IPStrategy(name) { list -> list.filter { it is Inet6Address } }
            IPV4_FIRST -> IPStrategy(name) { list -> list.sortedBy { it !is Inet4Address } }
            IPV6_FIRST -> IPStrategy(name) { list -> list.sortedBy { it !is Inet6Address } }
            else -> IPStrategy(name) { it }
        }
    }

    companion object {
        const val DEFAULT = "default"
        const val IPV4 = "ipv4"
        const val IPV6 = "ipv6"
        const val IPV4_FIRST = "ipv4_first"
        const val IPV6_FIRST = "ipv6_first"
    }
}
