/*
 * Turns an OkHttp builder and a HeyConfig into a NetworkClient service registry with networking
 * plugins attached. build checks the config, creates the logger and client, registers URL parsing,
 * request execution and client config services, then opens shared preferences, which every later
 * step depends on. It optionally adds IPv6 switching, trace interception and an HTTP DNS core, and
 * finally sets the user agent. Cloud config setup runs later on the executor: getCloudConfig
 * creates a TangramConfigCtrl and header interceptors, and the controller is then handed to the
 * switcher, trace store, retry, GSLB and TLS logic. Because that work is asynchronous, the client
 * is returned before those services are registered.
 */
package com.heytap.okhttp.extension

import android.content.Context
import app.network.NetworkClient
import app.net.plugin.ClientConfig
import app.net.plugin.ConfigInfo
import plugin.ErrorReporter
import app.net.plugin.HeaderProvider
import app.net.plugin.IpResolver
import app.net.plugin.RequestExecutor
import app.net.plugin.ResponseHeaderHandler
import app.net.plugin.StatisticsReporter
import app.net.plugin.UserAgentPlugin
import app.support.OptionalFeature
import app.support.OptionalFeatureAlt
import app.support.intOrZero
import app.support.stringOrEmpty
import app.trace.TraceNetworkInterceptor
import com.heytap.common.LogLevel
import com.heytap.httpdns.env.ApiEnv
import com.heytap.ipswitcher.IPSwitcher
import com.heytap.ipswitcher.config.HostService
import com.heytap.nearx.http.detector.NetworkDetectorManager
import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.ConfigParser
import com.heytap.nearx.tangramconfig.api.ExceptionHandler
import com.heytap.nearx.tangramconfig.api.StatisticHandler
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.net.INetworkCallback
import com.heytap.nearx.tangramconfig.net.IRequest
import com.heytap.nearx.tangramconfig.net.IResponse
import com.heytap.okhttp.TraceSettingCache
import com.heytap.okhttp.extension.gslbconfig.GslbLogicCache
import com.heytap.okhttp.extension.gslbconfig.GslbUpdate
import com.heytap.okhttp.extension.request.OKHttpRequestHandler
import com.heytap.okhttp.extension.retry.RetryLogic
import com.heytap.okhttp.extension.retry.RetryLogicCache
import com.heytap.okhttp.extension.retry.RetryUpdate
import com.heytap.okhttp.extension.tlsreuse.TlsConfigCache
import com.heytap.okhttp.extension.tlsreuse.TlsConfigLogic
import com.heytap.okhttp.extension.tlsreuse.TlsConfigService
import com.heytap.okhttp.extension.util.HttpDetector
import com.heytap.okhttp.extension.util.HttpUrlParse
import com.heytap.okhttp.trace.AppTraceInterceptor
import com.heytap.okhttp.trace.SettingUpdate
import netcore.Logger2
import hash.Murmur3
import httpdns.HttpDnsCore
import httpdns.HttpDnsDao
import clientconfig.HeyTapClientConfig
import clientconfig.HeyTapConfigInfo
import clientconfig.HeyTapSettings
import net.torranor.isDevOrTest
import net.torranor.HttpDnsConfig2
import okhttp3.OkHttpClient
import statistics.Collector
import statistics.HttpStatConfig
import statistics.ServiceInfo2
import java.util.concurrent.ExecutorService

object HeyCenterHelper {

  private val TLS_REUSE_CONFIG = "TlsReuseConfig"
  private val HTTPDNS = "Httpdns"
  /**
   * GSLB and RETRY_URL are public and are the config codes the parser returns for GslbUpdate and
   * RetryUpdate.
   */
  val GSLB = "GSLB"
  val RETRY_URL = "RetryUrl"

  /**
   * Returns null when cloudProductId is blank, and then adds no interceptors. Otherwise it builds
   * the controller and installs a response and a request interceptor that exchange the config
   * version header with servers.
   */
  private fun getCloudConfig(
      serviceCenter: NetworkClient,
      config: HeyConfig
  ): TangramConfigCtrl? {
    val ipv6Config = config.iPv6Config
    val traceConfig = config.appTraceConfig
    val cloudProductId = config.cloudProductId
    val cloudRegion = config.cloudRegion
    val apiEnv = config.apiEnv
    val businessId = config.channelId
    val buildNum = config.builderNum
    val logLevel = config.logLevel
    val context = serviceCenter.context
    // Whitespace-only ids such as "  " count as blank, so no controller is built.
    val configCtrl = if (cloudProductId.isNotBlank()) {
      getCloudConfigBuilder(
          cloudProductId, cloudRegion, apiEnv, businessId, buildNum, logLevel, serviceCenter, config.statConfig
      ).defaultConfigs(
          object : ConfigParser {
            // Maps each service class to a config code paired with -1. Any class not listed gets
            // an empty code.
            override fun configInfo(service: Class<*>): Pair<String, Int> {
              return when (service) {
                HostService::class.java -> {
                  Pair(ipv6Config.ipv6ConfigCode, -1)
                }
                SettingUpdate::class.java -> {
                  Pair(traceConfig.traceConfigCode, -1)
                }
                RetryUpdate::class.java -> {
                  Pair(RETRY_URL, -1)
                }
                GslbUpdate::class.java -> {
                  Pair(GSLB, -1)
                }
                TlsConfigService::class.java -> {
                  Pair(TLS_REUSE_CONFIG, -1)
                }
                else -> {
                  Pair("", -1)
                }
              }
            }
          },
          HostService::class.java,
          SettingUpdate::class.java,
          RetryUpdate::class.java,
          GslbUpdate::class.java).build(context)
    } else {
      null
    }

    if (configCtrl != null) {
      serviceCenter.addResponseInterceptor(object: ResponseHeaderHandler {

        override fun handleRspHeader(url: String, headerGet: (headerKey: String) -> String?) {
          // The header is expected as "productId:version". For "abc:12", split gives ["abc",
          // "12"], and version 12 is passed on only if "abc" equals cloudProductId. "abc:x"
          // notifies 0 through intOrZero. A value with no colon is ignored.
          val appConfVer = headerGet("TAP-APP-CONF-VER")
          if (appConfVer != null) {
            val split = appConfVer.split(":")
            if (split.size >= 2) {
              val headerProductId = split.first().toString()
              val version = split[1].toIntOrNull().intOrZero()
              if (headerProductId == cloudProductId) {
                configCtrl.notifyProductUpdated(version)
              }
            }
          }
        }
      })

      serviceCenter.addRequestInterceptor(object: HeaderProvider {
        override fun addRequestHeader(url: String): Map<String, String> {
          // Every outgoing request carries the controller's current product version as
          // "first:second", along with a fixed GSLB-OKHTTP tag.
          val productVersion = configCtrl.productVersion();
          return mapOf(
              "TAP-APP-CONF-VER" to (
                  productVersion.first + ":" + productVersion.second
              ).stringOrEmpty(),
              "GSLB-OKHTTP" to "okhttp/4.9.3.9"
          )
        }
      })
    }

    return configCtrl
  }

  private fun getCloudConfigBuilder(
      cloudProductId: String,
      cloudRegion: String,
      apiEnv: ApiEnv,
      businessId: String,
      buildNum: String,
      logLevel: LogLevel,
      serviceCenter: NetworkClient,
      statConfig: HttpStatConfig
  ): TangramConfigCtrl.Builder {
    // Reads the executor from NetworkClient's static registry, so build must register
    // RequestExecutor before this runs. It does so before scheduling the executor block that calls
    // getCloudConfig.
    val exe =
        NetworkClient.getService(RequestExecutor::class.java) as RequestExecutor
    val cloudClient: ICloudHttpClient = object : ICloudHttpClient {
      override fun sendRequest(request: IRequest): IResponse {
        return exe.doRequest(request)
      }
    }
    return TangramConfigCtrl.Builder()
        .productId(cloudProductId)
        .areaHost(DynamicAreaHost())
        .apiEnv(if (apiEnv.isDevOrTest()) Env.TEST else Env.RELEASE)
        .logLevel(logLevel)
        .setBuildInfo(ApkBuildInfo(businessId, buildNum, cloudRegion))
        .statisticHandler(object : StatisticHandler {

          override fun recordCustomEvent(
              context: Context,
              priority: Int,
              categoryId: String,
              eventId: String,
              map: Map<String, String>
          ) {
            statConfig.statisticCaller
          }
        }, statConfig.sampleRatio)
        .exceptionHandler(object : ExceptionHandler {
          override fun onUnexpectedException(msg: String, throwable: Throwable) {
            serviceCenter.getService(ErrorReporter::class.java)
          }
        })
        .networkCallback(object : INetworkCallback {
          // Network availability is taken from OptionalFeature.isEnabled rather than from a
          // connectivity check.
          override fun isNetworkAvailable(): Boolean {
            return OptionalFeature.isEnabled()
          }
        })
  }

  /**
   * Returns null when config is null or shared preferences cannot be opened. Throws when config
   * has no context.
   */
  fun build(builder: OkHttpClient.Builder, config: HeyConfig?): NetworkClient? {
    if (config == null) {
      return null
    }

    if (config.context == null) {
      throw IllegalArgumentException("ensure you have set correct application Context !!")
    }

    val ll = config.logLevel
    val logger = Logger2(ll)
    // An optional log hook receives everything this logger emits.
    config.logHook?.let { h ->
      logger.addHook(h)
    }

    // 获取ServiceCenter
    val serviceCenter = NetworkClient(config.context, logger)
    logger.info("HeyTap init", "config is $config")

    // These registrations are static on NetworkClient, unlike serviceCenter.registerService calls,
    // which go to this instance.
    NetworkClient.registerService(IpResolver::class.java, HttpUrlParse())
    NetworkClient.registerService(RequestExecutor::class.java, OKHttpRequestHandler(null))

    // 获取SP相关
    val initInfo = HeyTapSettings(config.context, logger, config.appId)
    val spName = initInfo.getPrefsName()

    // On failure it logs and returns null. Static registrations made above stay in place.
    val sharedPreferences = try {
      config.context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    } catch (e: Throwable) {
      logger.error("HeyTap init", e.message.stringOrEmpty())
      return null
    }
    val configInfo = HeyTapConfigInfo(config.context, logger)
    NetworkClient.registerService(ConfigInfo::class.java, configInfo)

    val clientConfig = HeyTapClientConfig(
        config.context, logger,
        config.heyTapId.stringOrEmpty(),
        config.allUseGlsbKey,
        sharedPreferences
    )
    serviceCenter.registerService(ClientConfig::class.java, clientConfig)
    // An empty appId leaves the suffix empty. An appId of "x" gives "_x", which keeps DAO storage
    // apart per app id.
    val appSuffix = if (config.appId.isEmpty()) config.appId else "_${config.appId}"
    val httpDnsDao = HttpDnsDao.getOrCreate(
        config.context, serviceCenter.logger, initInfo.getDbName(), appSuffix
    )
    // ServiceInfo2 is registered only when statistics are enabled.
    if (config.statConfig.enable) {
      val serviceInfo = ServiceInfo2(serviceCenter, config.statConfig, sharedPreferences, clientConfig)
      serviceCenter.registerService(ServiceInfo2::class.java, serviceInfo)
    }
    // A thread pool from the config is preferred. The shared NetworkClient pool is used otherwise,
    // for both HTTP DNS work and the cloud config block.
    val executor: ExecutorService = config.threadPool ?: NetworkClient.instanceThreadPool
    // 添加IPv6接口
    val switcher = IPSwitcher.create()
    // The switcher is always created, but it intercepts requests only with useIpv6Switcher. The
    // same flag gates attaching the controller later.
    if (config.iPv6Config.useIpv6Switcher) {
      switcher.addInterceptor(serviceCenter)
    }
    var traceInterceptor: TraceNetworkInterceptor? = null

    if (config.appTraceConfig.enableTrace) {
      val traceSettingStore = TraceSettingCache.get(config.cloudProductId, logger)
      traceInterceptor = TraceNetworkInterceptor(traceSettingStore)
      // remove
      val iterator = builder.interceptors().iterator()
      while (iterator.hasNext()) {
        if (iterator.next() is AppTraceInterceptor) {
          iterator.remove()
        }
      }
      builder.addInterceptor(AppTraceInterceptor(logger, traceInterceptor))
    }
    // 添加HttpDns模块
    val httpDns = config.httpDnsConfig
    // Either flag creates the core. deviceInfo receives traceInterceptor, which is null when
    // tracing is off.
    if (httpDns.enableHttpDns || config.extDnsConf.isEnabled) {
      val httpDnsConfig = HttpDnsConfig2(config.apiEnv, httpDns.regionUpper)
      val httpDnsCore = HttpDnsCore(
          heyCenter = serviceCenter,
          envVar = httpDnsConfig,
          httpDnsConfig = httpDns,
          allnetDnsConfig = config.extDnsConf,
          dnsDao = httpDnsDao,
          spConfig = sharedPreferences,
          deviceInfo = traceInterceptor,
          executorInput = executor
      )
      // Cache clearing and Murmur3 setup run off the calling thread, each gated by its own feature
      // flag.
      executor.execute {
        if (OptionalFeature.isEnabled()) {
          httpDnsCore.clearCache()
        }
        if (OptionalFeatureAlt.isEnabled()) {
          Murmur3.initialize(config.context, logger)
        }
      }
      // The HTTP DNS core is registered as the StatisticsReporter, so that service exists only
      // when this branch runs.
      serviceCenter.registerService(StatisticsReporter::class.java, httpDnsCore)
    }

    // Runs after build has returned. Services registered in this block become visible to callers
    // only once it completes.
    executor.execute {
      // 添加config模块
      val cloudConfigCtrl = getCloudConfig(serviceCenter, config)
      val productId = config.cloudProductId

      if (config.iPv6Config.useIpv6Switcher && cloudConfigCtrl != null) {
        switcher.attach(cloudConfigCtrl, serviceCenter, productId)
      }

      if (config.appTraceConfig.enableTrace && cloudConfigCtrl != null) {
        // Looked up with the same product id and logger as the store given to
        // TraceNetworkInterceptor above.
        val traceSettingStore = TraceSettingCache.get(config.cloudProductId, logger)
        traceSettingStore.setCloudControl(cloudConfigCtrl)
      }

      if (config.enableNetDetect) {
        // Any Throwable here, including one raised when no controller exists, is caught so the
        // remaining steps still run.
        try {
          val netDetector = HttpDetector.create(config.context, productId, cloudConfigCtrl!!)
          serviceCenter.registerService(NetworkDetectorManager::class.java, netDetector)
        } catch (e: Throwable) {
        }
      }

      // A non-blank productId means getCloudConfig built a controller, since both read
      // config.cloudProductId, so the non-null assertion holds here.
      if (productId.isNotBlank()) {
        val retryLogic = RetryLogicCache.get(productId)
        serviceCenter.registerService(RetryLogic::class.java, retryLogic)
        retryLogic.setCloudConfigCtrl(cloudConfigCtrl!!)
      }

      if (productId.isNotBlank()) {
        // GSLB logic is looked up per product id and gets the controller plus this client. It is
        // not registered as a service here.
        val gslbLogic = GslbLogicCache.get(productId)
        gslbLogic.setCloudConfigCtrl(cloudConfigCtrl!!, serviceCenter)
      }

      // TLS logic is registered statically on NetworkClient, not on this instance.
      if (productId.isNotBlank() && cloudConfigCtrl != null) {
        val tlsConfigLogic = TlsConfigCache.get(productId)
        NetworkClient.registerService(TlsConfigLogic::class.java, tlsConfigLogic)
        tlsConfigLogic.setCloudConfigCtrl(cloudConfigCtrl, config.context, logger)
      }

      if (config.enableCollector) {
        // The collector starts only when enabled and is not tied to the controller above.
        Collector.start(config.context, ServiceInfo2.COLLECTOR_MODULE)
      }
    }

    // 设置UserAgent
    val userAgent = config.defUserAgent
    if (userAgent.isNullOrEmpty()) {
      UserAgentPlugin.setUserAgent(serviceCenter, "okhttp/4.9.3.9")
    } else {
      UserAgentPlugin.setUserAgent(serviceCenter, userAgent)
    }

    return serviceCenter
  }

}
