/*
 * Chooses the server hosts a DNS client contacts for one environment configuration. Each query
 * calls a callback stored in a ResolverConfig, which ResolverBuilder fills and hands to the
 * private constructor. ResolverFactory offers two preset setups. resolveHostPair turns one
 * ServerHostInfo into a base URL and an optional resolved host name, and it can write a port back
 * into the info it is given.
 */
package app.dns.client

import app.network.NetworkClient
import app.net.plugin.IpResolver
import app.support.IpAddressUtils
import com.heytap.httpdns.serverHost.ServerHostInfo
import net.torranor.HttpDnsConfig2

class ServerHostResolver private constructor(val env: HttpDnsConfig2, private val config: ResolverConfig) {
    
    // 延迟初始化环境值，避免重复计算
    private val envLazy = lazy { DefaultHostProvider.envHost(env) }
    val envValue: String get() = envLazy.value
    
    // 处理主机配对逻辑
    fun resolveHostPair(info: ServerHostInfo?): Pair<String, String>? {
        // A null info or a null or empty host gives null, which also keeps the !! below from
        // failing.
        if (info?.host.isNullOrEmpty()) return null
        
        return if (!IpAddressUtils.isIpAddress(info!!.host)) {
            Pair("${info.scheme}://${info.host}", "")
        } else {
            // 解析URL信息
            val urlInfo = NetworkClient.getService(IpResolver::class.java)
                ?.parse(info.presetHost)
                ?.also { urlInfo ->
                    if (urlInfo.port > 0) {
                        // A port parsed from presetHost overrides the info's port, changing the
                        // caller's object.
                        info.port = urlInfo.port
                    }
                }

            // 设置默认端口（如果未设置）
            if (info.port == 0) {
                info.port = if ("https" == info.scheme) 443 else 80
            }

            // 构建返回值
            val originalUrl = "${info.scheme}://${info.host}:${info.port}"
            // Empty when no IpResolver service is found or parsing gives null.
            val resolvedHost = urlInfo?.host.orEmpty()

            Pair(originalUrl, resolvedHost)
        }
    }
    
    // 构建主机列表
    fun hostList(): List<ServerHostInfo> = config.hostList?.invoke(envValue) ?: ArrayList()
    
    // 选择主机
    fun selectHost(): String = if (env.isReleaseEnv) {
        // Release environments use lastHost and all others use fallbackHost; an unset callback
        // gives "".
        config.lastHost?.invoke().orEmpty()
    } else {
        config.fallbackHost?.invoke().orEmpty()
    }
    
    // 获取失败时的备用IP列表
    fun retryIpList(): List<String> = config.retryIpList?.invoke() ?: ArrayList()
    
    // 解析器配置类
    class ResolverConfig {
        var lastHost: (() -> String)? = null
        var fallbackHost: (() -> String)? = null
        var hostList: ((String) -> List<ServerHostInfo>)? = null
        var retryIpList: (() -> List<String>)? = null
    }
    
    // 解析器构建器
    class ResolverBuilder(private val env: HttpDnsConfig2) {
        private val config = ResolverConfig()
        
        fun withLastHost(lastHost: () -> String): ResolverBuilder {
            config.lastHost = lastHost
            return this
        }
        
        /**
         * The parameter is named lastHost but is stored as fallbackHost.
         */
        fun withFallbackHost(lastHost: () -> String): ResolverBuilder {
            config.fallbackHost = lastHost
            return this
        }
        
        fun withHostList(hostListCall: (String) -> List<ServerHostInfo>): ResolverBuilder {
            config.hostList = hostListCall
            return this
        }
        
        fun withRetryIpList(retryIpList: () -> List<String>): ResolverBuilder {
            config.retryIpList = retryIpList
            return this
        }
        
        fun build(): ServerHostResolver = ServerHostResolver(env, config)
    }
    
    // 解析器工厂
    companion object ResolverFactory {
        // 创建带有回调的解析器
        fun createWithCallback(env: HttpDnsConfig2, routeResolver: RouteResolver?): ServerHostResolver {
            // Sets no retry list, so retryIpList() is empty here, and both host callbacks return
            // envHost. The lambda's env is the envValue string and shadows the configuration.
            return ResolverBuilder(env)
                .withHostList { env -> routeResolver?.resolve(env) ?: emptyList() }
                .withFallbackHost { DefaultHostProvider.envHost(env) }
                .withLastHost { DefaultHostProvider.envHost(env) }
                .build()
        }
        
        // 创建默认解析器
        fun createDefault(env: HttpDnsConfig2): ServerHostResolver {
            // The host list is always empty, non-release environments fall back to envIp, and the
            // retry IPs come from envHostList.
            return ResolverBuilder(env)
                .withHostList { emptyList<ServerHostInfo>() }
                .withFallbackHost { DefaultHostProvider.envIp(env) }
                .withLastHost { DefaultHostProvider.defaultHost() }
                .withRetryIpList { DefaultHostProvider.envHostList(env) }
                .build()
        }
    }
}
