/*
 * Turns a host name into DnsInfo entries through the NetworkClient's host resolution. lookup wraps
 * the host in a DnsIndex, and resolveHosts expands each returned record into one entry per
 * resolved address, copying the record's weight and port. A null or empty result yields an empty
 * list.
 */
package app.dns

import netcore.Logger2
import app.network.NetworkClient
import app.support.IpAddressUtils
import dns2.DnsIndex

class HttpDnsResolver(
    private val heyCenter: NetworkClient
) : DnsLookup {

    private val logger: Logger2 by lazy {
        heyCenter.logger
    }

    /**
     * http dns lookup the host and port
     */
    private fun resolveHosts(dnsIndex: DnsIndex): List<DnsInfo> {
        // The callback logs and returns an empty list, ignoring its argument.
        val ipInfoList = heyCenter.resolveHost(dnsIndex.host, dnsIndex.port) { _ ->
            logger.log("DnsNearX", "fall back to local dns")
            emptyList()
        }
        if (!ipInfoList.isNullOrEmpty()) {
            logger.log("DnsNearX", "http dns lookup size: ${ipInfoList.size}")
            val ipList = mutableListOf<DnsInfo>()
            for (ipInfo in ipInfoList) {
                // ttl is only kept when the ip is a valid ip address
                val ttl = if (IpAddressUtils.isIpAddress(ipInfo.ip)) {
                    ipInfo.ttl
                } else {
                    0L
                }

                // A record with a null address list adds nothing, and addresses without a
                // hostAddress are skipped.
                ipInfo.inetAddressList?.forEach { inetAddres ->
                    val ip = inetAddres.hostAddress
                    ip?.let {
                        ipList += DnsInfo(it, ttl, ipInfo.weight, ipInfo.port)
                    }
                }
            }
            return ipList
        } else {
            logger.log("DnsNearX", "http dns lookup is empty")
            return emptyList()
        }
    }


    override fun lookup(host: String): List<DnsInfo> {
        return resolveHosts(DnsIndex(host))
    }

    companion object {
    }
}
