package com.heytap.ipswitcher.config

import com.heytap.ipswitcher.IPSwitcher
import com.heytap.ipswitcher.strategy.IPStrategy
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import netcore.Logger2
import java.util.concurrent.ConcurrentHashMap

/**
 * The switcher's per-host strategies, kept up to date from the cloud config, and the weights of
 * the addresses it hands out: an address that failed to connect weighs nothing until
 * [FAILED_IP_TIMEOUT_MS] has passed, so the others are tried first.
 */
class HostConfigManager(
    private val cloudConfigCtrl: TangramConfigCtrl,
    private val logger: Logger2? = null
) : IPSwitcher.IConfig {

    private val strategies = ConcurrentHashMap<String, String>()
    private val failedIps = ConcurrentHashMap<String, Long>()

    /** Follows the host strategies of the cloud config: each new version replaces the whole table. */
    fun setCloudConfigCtrl() {
        cloudConfigCtrl.create(HostService::class.java).getHostStrategies().subscribe { rows ->
            val table = rows.filter { it.host.isNotEmpty() }.associate { it.host.lowercase() to it.strategy }
            strategies.keys.retainAll(table.keys)
            strategies.putAll(table)
            logger?.log(TAG, "host strategies updated: $table")
        }
    }

    override fun refreshStrategy(): Boolean = cloudConfigCtrl.checkUpdate()

    override fun getStrategyByHost(host: String, isForce: Boolean): String {
        if (isForce) refreshStrategy()
        return strategies[host.lowercase()] ?: IPStrategy.DEFAULT
    }

    override fun ipWeight(ipAddress: String): Int {
        val failedAt = failedIps[ipAddress] ?: return DEFAULT_WEIGHT
        if (System.currentTimeMillis() - failedAt > FAILED_IP_TIMEOUT_MS) {
            failedIps.remove(ipAddress)
            return DEFAULT_WEIGHT
        }
        return 0
    }

    override fun markIpFailed(ipAddress: String) {
        if (ipAddress.isNotEmpty()) failedIps[ipAddress] = System.currentTimeMillis()
    }

    fun productVersion(): Pair<String, Int> = cloudConfigCtrl.productVersion()

    fun onProductVersionUpdated(version: Int) = cloudConfigCtrl.notifyProductUpdated(version)

    companion object {
        private const val TAG = "HostConfigManager"
        const val DEFAULT_WEIGHT = 10
        const val FAILED_IP_TIMEOUT_MS = 5 * 60 * 1000L
    }
}
