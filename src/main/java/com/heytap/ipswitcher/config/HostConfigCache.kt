package com.heytap.ipswitcher.config

import app.network.NetworkClient
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import java.util.concurrent.ConcurrentHashMap

/** One [HostConfigManager] per cloud-config product, shared by the switchers attached to it. */
object HostConfigCache {
    private val managers = ConcurrentHashMap<String, HostConfigManager>()

    fun get(productId: String, net: NetworkClient, cloudConfigCtrl: TangramConfigCtrl): HostConfigManager =
        managers.getOrPut(productId) { HostConfigManager(cloudConfigCtrl, net.logger) }
}
