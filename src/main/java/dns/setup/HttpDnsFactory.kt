/*
 * Builds a NetworkClient wired for HTTP DNS from a DnsConfig, or returns null when the config is
 * null or shared preferences cannot be opened. It first creates the logger and registers the
 * resolver, executor and config services. It then builds the DNS core from settings, a DAO and two
 * configs, and finally sets the user agent and a header interceptor. Some services are registered
 * through the NetworkClient companion and others on the client instance itself.
 */
package dns.setup

import android.content.Context
import app.dns.DnsConfig
import app.net.plugin.ClientConfig
import app.net.plugin.ConfigInfo
import app.net.plugin.HeaderProvider
import app.net.plugin.IpResolver
import app.net.plugin.RequestExecutor
import app.net.plugin.StatisticsReporter
import app.net.plugin.UserAgentPlugin
import app.network.NetworkClient
import app.support.NullSafe
import app.support.OptionalFeature
import com.heytap.okhttp.extension.util.HttpUrlParse
import allnet.AllnetDnsConfig
import com.heytap.httpdns.env.HttpDnsConfig
import netcore.Logger2
import httpdns.HttpDnsCore
import httpdns.HttpDnsDao
import clientconfig.HeyTapClientConfig
import clientconfig.HeyTapConfigInfo
import clientconfig.HeyTapSettings
import net.torranor.HttpDnsConfig2
import java.util.Locale

/**
 * HttpDns 组件工厂，负责根据外部配置创建 NetworkClient。
 */
object HttpDnsFactory {
    fun create(context: Context, config: DnsConfig?): NetworkClient? {
        if (config == null) return null
        val logLevel = DnsMappers.toLogLevel(config.logLevel)
        val logger = Logger2(logLevel)
        config.logHook?.let { hook -> logger.hook = DnsMappers.toLoggerHook(hook) }
        val client = NetworkClient(context, logger)
        NetworkClient.registerService(IpResolver::class.java, HttpUrlParse())
        config.requestHandler?.let { handler ->
            NetworkClient.registerService(RequestExecutor::class.java, DnsMappers.toRequestExecutor(handler))
        }
        // A null or blank productId becomes empty; for example "  " gives "", while "p1" stays
        // "p1" and later selects the DAO suffix "_p1".
        val productId = config.productId?.ifBlank { "" } ?: ""
        val settings = HeyTapSettings(context, logger, productId)
        // On failure the message (empty if null) is logged and create returns null, after the
        // companion registrations above have already been made.
        val prefs = runCatching {
            context.getSharedPreferences(settings.getPrefsName(), Context.MODE_PRIVATE)
        }.getOrElse {
            logger.d("HeyTap init", NullSafe.stringOrEmpty(it.message))
            return null
        }

        // This must come before localConfig is built, because that step reads the region back
        // through getService(ConfigInfo) and falls back to empty if none is found.
        NetworkClient.registerService(ConfigInfo::class.java, HeyTapConfigInfo(context, logger))
        val heytapConfig: ClientConfig = HeyTapClientConfig(
            context,
            logger,
            config.heyTapId,
            config.allUseGlsbKey,
            prefs
        )
        client.registerService(ClientConfig::class.java, heytapConfig)

        val daoSuffix = if (!productId.isBlank()) "_$productId" else ""
        val dao = HttpDnsDao.getOrCreate(context, logger, settings.getDbName(), daoSuffix)
        val env = DnsMappers.toApiEnv(config.apiEnv)
        // Only this config upper-cases the region, and it uses Locale.ROOT so the casing does not
        // depend on the device locale.
        val gslbConfig = HttpDnsConfig2(
            apiEnv = env,
            region = config.region.uppercase(Locale.ROOT)
        )
        val localConfig = HttpDnsConfig(
            true,
            config.region,
            NullSafe.stringOrEmpty(NetworkClient.getService(ConfigInfo::class.java)?.getRegion()),
            true,
            config.debugEnabled
        )
        val allnetConfig = AllnetDnsConfig(isEnabled = false, endpoint = "")
        val statistics = HttpDnsCore(
            client,
            gslbConfig,
            localConfig,
            allnetConfig,
            dao,
            prefs,
            null,
            null
        )
        // The cache is cleared only when the feature is on, and before the core is registered as
        // the statistics reporter.
        if (OptionalFeature.isEnabled()) {
            statistics.clearCache()
        }
        client.registerService(StatisticsReporter::class.java, statistics)

        UserAgentPlugin.setUserAgent(client, heytapConfig.userAgent)
        // The header map is built on every call and reads userAgent each time; the url argument is
        // not inspected.
        client.addRequestInterceptor(object : HeaderProvider {
            override fun addRequestHeader(url: String): Map<String, String> {
                return mapOf("GSLB-OKHTTP" to heytapConfig.userAgent)
            }
        })
        return client
    }
}
