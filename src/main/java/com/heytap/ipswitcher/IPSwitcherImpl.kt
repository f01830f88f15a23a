/*
 * Holds the per-product host configuration set up by attach and answers the strategy, weight,
 * version and refresh queries from it. Until attach runs, every query falls back: dnsStrategy
 * gives "default", the refresh calls give false, ipWeight gives 0 and getStrategyVersion gives
 * null. attach also registers this object as the client's event dispatcher, so a failed connection
 * marks its IP as failed and is logged as a stat event. The StrategyInterceptor added by
 * addInterceptor calls dnsStrategy, ipWeight and statHelper for each DNS resolution.
 */
package com.heytap.ipswitcher

import app.net.plugin.EventHandler
import app.net.plugin.TagProvider
import app.network.NetworkClient
import com.heytap.common.Event
import com.heytap.ipswitcher.config.HostConfigCache
import com.heytap.ipswitcher.config.HostConfigManager
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import statistics.ServiceInfo2
import statistics.StatisticCaller
import java.net.InetSocketAddress

internal class IPSwitcherImpl : IPSwitcher, EventHandler {

    /**
     * Assigned only in attach, and null until then. It is volatile so interceptor and event
     * threads see the value that attach publishes.
     */
    @Volatile
    private var mConfigManager: IPSwitcher.IConfig? = null

    @Volatile
    private var statHandler: StatHandler? = null

    override fun addInterceptor(heytapCenter: NetworkClient) {
        heytapCenter.addInterceptor(StrategyInterceptor(this, heytapCenter.logger))
    }

    override fun attach(cloudConfigCtrl: TangramConfigCtrl, heytapCenter: NetworkClient, productId: String) {
        heytapCenter.setDispatcher(this)
        // The product id passed as productId is the key used, together with the client and the
        // cloud control, to obtain the configuration manager.
        val configManager = HostConfigCache.get(productId, heytapCenter, cloudConfigCtrl)
        configManager.setCloudConfigCtrl()
        mConfigManager = configManager
        heytapCenter.getService(StatisticCaller::class.java)
        statHandler = StatHandler(heytapCenter.context, ServiceInfo2.APP_CODE, null, heytapCenter.logger)
    }

    override fun dnsStrategy(hostName: String): String {
        if (mConfigManager == null) return "default"
        return mConfigManager!!.getStrategyByHost(hostName, false)
    }


    override fun getStrategyVersion(): Pair<String, Int>? {
        // Gives null both before attach and when the configuration is not a HostConfigManager.
        return (mConfigManager as? HostConfigManager)?.productVersion()
    }

    override fun notifyStrategyVersionUpdated(version: Int) {
        (mConfigManager as? HostConfigManager)?.onProductVersionUpdated(version)
    }

    fun setIpConfig(config: IPSwitcher.IConfig) {
    }

    override fun onEvent(event: Event, call: TagProvider, vararg obj: Any?) {
        when (event) {
            Event.CONNECTION_FAILED -> {
                // Acts only when the first vararg is an InetSocketAddress; for any other payload
                // the event is ignored.
                val address = obj.takeIf { it.isNotEmpty() }?.firstOrNull()?.takeIf { it is InetSocketAddress } as InetSocketAddress?
                    ?: return
                val ip = address.address?.hostAddress ?: ""
                mConfigManager?.markIpFailed(ip)
                statHandler?.onEvent("10002", "host" to (address.address?.hostName ?: ""), "address" to ip)
            }
            else -> {
            }
        }
    }

    override fun refreshAllDns(): Boolean {
        return mConfigManager?.refreshStrategy() ?: false
    }

    /**
     * True only means a configuration exists and a forced lookup ran; the strategy returned by
     * that lookup is discarded.
     */
    override fun refreshDns(domain: String): Boolean {
        return mConfigManager?.apply {
            getStrategyByHost(domain, true)
        } != null
    }

    fun ipWeight(address: String): Int {
        // An empty address gets weight 0 without consulting the configuration.
        if (address.isEmpty()) return 0
        return mConfigManager?.ipWeight(address) ?: 0
    }

    override fun statHelper(): StatHandler? {
        return statHandler
    }
}
