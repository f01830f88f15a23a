/*
 * Post-processes each DNS response. It lets the chain resolve first, then asks IPSwitcherImpl for
 * the host's strategy name and shuffles the returned IPs by weight. Each entry's addresses are
 * filtered through the strategy, and the response is rebuilt with the strategy, the surviving
 * entries and a result code. The code starts at 100 and becomes CODE_UNMATCH_STRATEGY when the
 * strategy name is empty, when no IPs came back, or when nothing survives filtering.
 */
package com.heytap.ipswitcher

import com.heytap.ipswitcher.strategy.IPStrategy
import dns.Interceptor
import netcore.Logger2 as Logger
import app.dns2.DnsResponse
import app.support.IpWeightedSelector
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

internal class StrategyInterceptor(val ipSwitcherCenter: IPSwitcherImpl, val logger: Logger? = null) : Interceptor {

    private val TAG = "StrategyInterceptor"

    private val CODE_UNMATCH_STRATEGY = 120

    /**
     * Copies every constructor field so that filter can set a narrowed address list on a new
     * IpInfo instead of on the entry held by the original response.
     */
    private fun copy(ipInfo: IpInfo): IpInfo {
        return IpInfo(
            ipInfo.host,
            ipInfo.dnsType,
            ipInfo.ttl,
            ipInfo.carrier,
            ipInfo.ip,
            ipInfo.port,
            ipInfo.weight,
            ipInfo.dnUnitSet,
            ipInfo.failCount,
            ipInfo.failTime,
            ipInfo.failMsg,
            ipInfo.expire
        )
    }

    /**
     * Drops entries whose inetAddressList is null or has no address the strategy accepts. Each
     * kept entry's inetAddress becomes its first surviving address. For example, entry A has two
     * addresses and one passes, while entry B has none that pass: the result is one copy of A with
     * a single-address list.
     */
    private fun filter(list: List<IpInfo>, strategy: IPStrategy): List<IpInfo> {
        return mutableListOf<IpInfo>().apply {
            list.forEach { ipInfo ->
                ipInfo.inetAddressList?.let { array ->
                    val filterList = strategy.filterAddressList(array)
                    if (!filterList.isNullOrEmpty()) {
                        val new = copy(ipInfo)
                        new.inetAddressList = CopyOnWriteArrayList<InetAddress>(filterList)
                        new.inetAddress = filterList.first()
                        add(new)
                    }
                }
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): DnsResponse {
        val request = chain.request()
        val dnsResponse = chain.proceed(request)

        val strategyName = ipSwitcherCenter.dnsStrategy(request.dnsIndex.host)
        var code = 100
        if (strategyName.isEmpty()) {
            code = CODE_UNMATCH_STRATEGY
            ipSwitcherCenter.statHelper()?.onEvent("strategy_unknown", "host" to request.dnsIndex.host, "strategy" to strategyName)
        }
        val strategy = IPStrategy.Factory.createStrategy(strategyName)
        logger?.log(TAG, "the strategy of host ${request.dnsIndex.host} is $strategyName ${if (code == CODE_UNMATCH_STRATEGY) {
            ",strategy miss match"
        } else " "}")

        // The shuffle reorders this copy, leaving dnsResponse.ips untouched.
        val list = dnsResponse.ips.toMutableList()
        if (!list.isNullOrEmpty()) {
            logger?.log(TAG, "before random weight: $list")
            // Each item's weight comes from ipWeight, which is 0 before attach and for an empty
            // address.
            IpWeightedSelector.weightedShuffle(list) {
                ipSwitcherCenter.ipWeight(it)
            }
            logger?.log(TAG, "after random weight: $list")
        } else {
            code = CODE_UNMATCH_STRATEGY
            logger?.log(TAG, "unavailable host:${request.dnsIndex.host}, cannot get any ip address")
        }

        // Filtering keeps the weighted order among the entries that survive.
        val iplist = filter(list, strategy)
        if (iplist.isEmpty()) {
            code = CODE_UNMATCH_STRATEGY
            logger?.log(TAG, "unavailable host:${request.dnsIndex.host}, cannot get any ip address")
            ipSwitcherCenter.statHelper()?.onEvent("strategy_missed", "host" to request.dnsIndex.host, "strategy" to strategyName)
        }
        // The ips list may be empty here; in that case the code is CODE_UNMATCH_STRATEGY.
        return dnsResponse.toBuilder().code(code).setStrategy(strategy).ips(iplist.toList()).build()
    }
}
