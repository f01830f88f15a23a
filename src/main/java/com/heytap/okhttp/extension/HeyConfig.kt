package com.heytap.okhttp.extension

import allnet.AllnetDnsConfig
import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.ipswitcher.config.HostService
import netcore.Logger2
import statistics.HttpStatConfig
import java.io.File
import java.util.concurrent.ExecutorService

/**
 * The network SDK's client config, which the vendor okhttp build's OkHttpClient.Builder.config takes
 * (fenvenia.CloudOkHttpCreator hands it on) and HeyCenterHelper.build sets a client up from.
 */
class HeyConfig(
    /** The TLS session strategy: 1 is the platform-compatible one, any other value Google's recommended one. */
    val sslStrategy: Int = 0,
    /** Where TLS sessions are kept between runs; null keeps none. */
    val sslSessionCachePath: File? = null,
    /** How long a kept TLS session stays valid, in seconds (7 days as SSLUtils' other setters use). */
    val sessionTimeoutSecond: Int = 60 * 60 * 24 * 7,
    /** The application context; HeyCenterHelper.build refuses a config without one. */
    val context: Context? = null,
    /** Keeps the HTTP DNS preferences and database of one app apart from another's. */
    val appId: String = "",
    val heyTapId: String? = null,
    val allUseGlsbKey: Boolean = false,
    val logLevel: LogLevel = LogLevel.LEVEL_WARNING,
    val logHook: Logger2.LogHook? = null,
    val apiEnv: ApiEnv = ApiEnv.RELEASE,
    /** The cloud config product; blank: no cloud config, retry, GSLB or TLS config. */
    val cloudProductId: String = "",
    val cloudRegion: String = "",
    val channelId: String = "",
    val builderNum: String = "",
    val statConfig: HttpStatConfig = HttpStatConfig(),
    /** Runs the SDK's set-up work; null: the network client's shared pool. */
    val threadPool: ExecutorService? = null,
    val iPv6Config: IPv6Config = IPv6Config(),
    val appTraceConfig: AppTraceConfig = AppTraceConfig(),
    val httpDnsConfig: HttpDnsConfig = HttpDnsConfig(false, "", "", false, false),
    val extDnsConf: AllnetDnsConfig = AllnetDnsConfig(false),
    val enableNetDetect: Boolean = false,
    val enableCollector: Boolean = false,
    /** null or empty: the okhttp user agent. */
    val defUserAgent: String? = null,
) {
    /** The IPv4/IPv6 switcher and the code of its cloud config. */
    class IPv6Config(val useIpv6Switcher: Boolean = false, val ipv6ConfigCode: String = HostService.CONFIG_CODE)

    /** Call tracing and the code of its cloud config (the share of calls traced). */
    class AppTraceConfig(val enableTrace: Boolean = false, val traceConfigCode: String = "")
}
