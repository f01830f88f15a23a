package com.heytap.ipswitcher

import app.network.NetworkClient
import com.heytap.nearx.tangramconfig.TangramConfigCtrl

interface IPSwitcher {

    companion object {
        /**
         * Each call builds a separate instance with no config, so its strategy queries return
         * "default" until attach is called on that same instance.
         */
        fun create(): IPSwitcher = IPSwitcherImpl()
    }

    interface IConfig {

        fun refreshStrategy(): Boolean

        /**
         * A true isForce asks for a forced refresh of the host's strategy, and refreshDns ignores
         * the returned name.
         */
        fun getStrategyByHost(host: String, isForce: Boolean): String

        /**
         * Empty addresses never reach this, because the caller gives them weight 0 first.
         */
        fun ipWeight(ipAddress: String): Int

        fun markIpFailed(ipAddress: String)

    }

    /**
     * 在 [net] 中增加拦截器，以提供 host 到端侧 IP 地址策略查询服务
     */
    fun addInterceptor(net: NetworkClient)

    /**
     * 为 [net] 的网络拨号设置代理，以监听网络拨号相关事件，实现本地端侧策略更改、统计
     */
    fun attach(cloudConfigCtrl: TangramConfigCtrl, net: NetworkClient, cloudConfig: String = "")

    /**
     * 查询 [hostName] 对应的端侧策略
     */
    fun dnsStrategy(hostName: String): String

    /**
     * 查询当前云控版本号和此刻产品版本号
     *
     * @return 未通过 [attach] 指定配置时返回 null
     */
    fun getStrategyVersion(): Pair<String, Int>?

    /**
     * 手动根据 [version] 刷新端侧策略
     */
    fun notifyStrategyVersionUpdated(version: Int)

    /**
     * 刷新所有域名的 DNS 解析。
     *
     * @return 未配置 ipswitcher 时返回 false，否则返回刷新结果
     */
    fun refreshAllDns(): Boolean

    /**
     * 根据 [domain] 强制刷新该域名的端侧策略
     *
     * @return true 如果配置了 ipswitcher 的 IP 地址列表信息
     */
    fun refreshDns(domain: String): Boolean

    /**
     * 获取打点辅助类
     */
    fun statHelper(): StatHandler?

}
