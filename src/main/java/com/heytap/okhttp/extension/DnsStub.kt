/*
 * Wraps an OkHttp Dns so that, when a NetworkClient is present, lookups go through its
 * resolveHostWithOptions with the wrapped Dns as the local resolver; without a client it simply
 * delegates. attachBeforeLookup sets the port, retry flag and URL used by the next lookup, and
 * detachAfterLookup restores the defaults, so these instance fields carry state between the three
 * calls. After a lookup, dnsLookupType reports the type of the resolved entries.
 */
package com.heytap.okhttp.extension

import app.net.plugin.StatisticsReporter
import app.network.NetworkClient
import app.support.NullSafe
import com.heytap.common.bean.DnsType
import com.heytap.okhttp.extension.util.RequestExtFunc
import httpdns.SessionState
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Dns
import okhttp3.Request
import okhttp3.Route
import okhttp3.httpdns.IpInfo

class DnsStub(
    val heyCenter: NetworkClient?,
    val dns: Dns
) : Dns {

    companion object {
        const val TAG = "DnsStub"

        @JvmStatic
        fun newInstance(dns: Dns, heyCenter: NetworkClient?): Dns = if (dns is DnsStub) {
            DnsStub(heyCenter, dns.dns)
        } else {
            DnsStub(heyCenter, dns)
        }
    }

    private var socketPort: Int = 80

    private var retryRequest: Boolean = false

    private var url: String = ""

    private var dnsType: Int = 0

    fun dnsLookupType(): Int {
        return dnsType
    }

    fun attachBeforeLookup(socketPort: Int, request: Request? = null) {
        this.socketPort = socketPort
        this.dnsType = DnsType.TYPE_LOCAL.value()
        request?.let {
            url = it.url.toString()
            retryRequest = RequestExtFunc.getRetryStatus(it)
        }
    }

    fun detachAfterLookup() {
        dnsType = DnsType.TYPE_LOCAL.value()
        socketPort = 80
        retryRequest = false
        url = ""
    }

    override fun lookup(hostname: String): MutableList<InetAddress> {
        val heyCenter = heyCenter ?: return dns.lookup(hostname).toMutableList()
        val ipsFromCenter = heyCenter.resolveHostWithOptions(
            hostname,
            socketPort,
            retryRequest,
            url
        ) { host ->
            dns.lookup(host).map {
                // Each locally resolved address becomes one IpInfo marked as local, holding just
                // that address.
                IpInfo(
                    host = hostname,
                    dnsType = DnsType.TYPE_LOCAL.value(),
                    inetAddress = it,
                    inetAddressList = CopyOnWriteArrayList(listOf(it))
                )
            }
        }
        return if (!ipsFromCenter.isNullOrEmpty()) {
            val ips = mutableListOf<InetAddress>()
            // Only the first entry's type is kept, so a mix of types reports whichever came first.
            dnsType = ipsFromCenter.firstOrNull()?.dnsType ?: DnsType.TYPE_LOCAL.value()
            for (it in ipsFromCenter) {
                // Entries whose address list is null add nothing to the result.
                it.inetAddressList?.also { addressList -> ips.addAll(addressList) }
            }
            ips
        } else {
            heyCenter.logger.d(TAG, "hey dns lookup is empty")
            mutableListOf()
        }
    }


    fun reportConnectResult(route: Route, result: SessionState) {
        val host = route.address.url.host
        // An unresolved socket address gives an empty ip string.
        val ip = route.socketAddress.address?.hostAddress ?: ""
        val port = route.socketAddress.port
        heyCenter?.getService(StatisticsReporter::class.java)?.reportNetworkEvent(
            host, ip, port, result.isPending, result.isActive, NullSafe.stringOrEmpty(result.label)
        )
    }
}
