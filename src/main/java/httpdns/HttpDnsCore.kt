/*
 * Wires a network client's DNS layer together and serves it as a StatisticsReporter. The
 * constructor builds the shared DeviceResource, the route resolver and the local DNS core, and
 * registers interceptors on the client. Only when HTTP DNS or allnet DNS is enabled does it also
 * create the combined resolver logic and the unit-set and IP managers; the methods below fall back
 * to false or null when these are absent. Outgoing requests get set, GSLB and route headers
 * through buildHeaders, and response headers come back through handleGslbHeaders. Connection
 * results reported by callers update stored IP health and may queue a re-resolve on the shared
 * executor.
 */
package httpdns

import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import app.dns.client.DnsServerHostClient
import app.dns.client.RouteResolver
import app.dns.client.ServerHostResolver
import app.dns.local.LocalDnsCore
import app.dns.local.LocalDnsInterceptor
import dnsservice.HttpDnsService
import app.net.plugin.ClientConfig
import app.net.plugin.HeaderProvider
import app.net.plugin.IpResolver
import app.net.plugin.ResponseHeaderHandler
import app.net.plugin.StatisticsReporter
import app.network.NetworkClient
import app.support.NullSafe
import app.support.TimeUtils
import app.trace.TraceInterceptor
import allnet.AllnetDnsConfig
import allnet.AllnetDnsResolver
import com.heytap.common.bean.DnsType
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.env.HttpDnsConfig
import gslb.GslbCommandHandler
import net.torranor.DeviceResource
import net.torranor.HttpDnsConfig2
import net.zalrorix.DnsCombineInterceptor
import net.zalrorix.DnsCombineLogic
import httpdns.domainunit.DomainUnitLogic
import dns2.HttpDnsManager
import statistics.ServiceInfo2
import java.util.concurrent.ExecutorService
import okhttp3.httpdns.IpInfo

/**
 * Core业务类
 */
class HttpDnsCore(private val heyCenter: NetworkClient,
                  private val envVar: HttpDnsConfig2,
                  private val httpDnsConfig: HttpDnsConfig,
                  private val allnetDnsConfig: AllnetDnsConfig,
                  private val dnsDao: HttpDnsDao,
                  private val spConfig: SharedPreferences,
                  private val deviceInfo: TraceInterceptor?,
                  private val executorInput: ExecutorService?
) : StatisticsReporter {

    companion object {

        /**
         * Volatile so that the double-checked locking in getInstance sees a fully published
         * instance from other threads.
         */
        @Volatile
        private var defaultInstance: HttpDnsService? = null

        /**
         * Lazily creates one shared service, and the second null check inside the lock stops two
         * racing callers from both creating it. The executor matters only on the first successful
         * creation; later calls return the stored instance and ignore it.
         */
        fun getInstance(executor: ExecutorService): HttpDnsService? {
            if (defaultInstance == null) {
                synchronized(HttpDnsCore::class.java) {
                    if (defaultInstance == null) {
                        defaultInstance = HttpDnsService.create(executor)
                    }
                }
            }
            return defaultInstance
        }
    }

    /**
     * Shared by every collaborator built in init, and the source of the executor, logger,
     * preferences and device info that the methods below use.
     */
    val configManager: DeviceResource
    var routeResolver: RouteResolver
        private set

    /**
     * Local Dns维护类
     */
    val localDnsCore: LocalDnsCore
    /**
     * Stays null unless HTTP DNS or allnet DNS was enabled at construction, so every refresh and
     * unit-set lookup below must tolerate its absence.
     */
    private var httpDnsRepository: DnsCombineLogic? = null
    private var unitSetManager: DomainUnitLogic? = null
    private var ipRecorder: HttpDnsManager? = null

    init {
        // ClientConfig is required: the !! throws if the client has no such service, and
        // construction fails.
        val clientConfig: ClientConfig = heyCenter.getService(ClientConfig::class.java)!!
        val statisticService: ServiceInfo2? = heyCenter.getService(ServiceInfo2::class.java)
        val context = heyCenter.context
        val logger = heyCenter.logger
        // A caller-supplied executor takes precedence over the client's shared thread pool.
        val executor = executorInput ?: NetworkClient.instanceThreadPool
        configManager = DeviceResource(context, logger, spConfig, clientConfig, executor)

        routeResolver = RouteResolver(envVar, httpDnsConfig, configManager, dnsDao, statisticService)

        // The same server host client is handed to both the local DNS core and the combined logic
        // below.
        val cloudIpServer: DnsServerHostClient = DnsServerHostClient(envVar, configManager.getLogger(), deviceInfo,
            ServerHostResolver.createWithCallback(envVar, routeResolver),
            configManager)
        localDnsCore = LocalDnsCore(envVar, httpDnsConfig, configManager, dnsDao, cloudIpServer, statisticService)
        // Warming up the inner whitelist runs on the executor, so construction does not wait for
        // it.
        configManager.getExecutor().execute(Runnable { localDnsCore.warmUp(httpDnsConfig.getInnerWhiteList()) })
        heyCenter.addInterceptor(LocalDnsInterceptor(localDnsCore, heyCenter.logger))
        // The combined interceptor is added after the local DNS interceptor and receives both
        // enable flags plus the loaded allnet configuration.
        if (httpDnsConfig.getEnableHttpDns() || allnetDnsConfig.isEnabled) {
            val combineLogic = DnsCombineLogic(envVar, httpDnsConfig, configManager, dnsDao, cloudIpServer, statisticService)
            AllnetDnsResolver.setRegion(envVar.region)
            heyCenter.addInterceptor(DnsCombineInterceptor(combineLogic, heyCenter.logger, httpDnsConfig.getEnableHttpDns(), allnetDnsConfig.isEnabled, allnetDnsConfig.load()))
            httpDnsRepository = combineLogic
            unitSetManager = DomainUnitLogic(httpDnsConfig, configManager, dnsDao, statisticService)
            ipRecorder = HttpDnsManager(httpDnsConfig, configManager, dnsDao)
        }
        if (allnetDnsConfig.isEnabled) {
            AllnetDnsResolver.initialize(configManager.getContext(),
                allnetDnsConfig.getEnvironment(),
                allnetDnsConfig.getAppId(),
                allnetDnsConfig.getSecret(),
                executorInput ?: NetworkClient.instanceThreadPool,
                configManager)
        }
        // Every outgoing request URL is routed through buildHeaders, and every response's headers
        // through handleGslbHeaders.
        heyCenter.addRequestInterceptor(object : HeaderProvider {
            override fun addRequestHeader(url: String): Map<String, String> {
                return buildHeaders(url)
            }
        })
        heyCenter.addResponseInterceptor(object : ResponseHeaderHandler {
            override fun handleRspHeader(url: String, headerGet: (String) -> String?) {
                handleGslbHeaders(url, headerGet)
            }
        })

    }

    val headerHandler: GslbCommandHandler by lazy { GslbCommandHandler(this) }

    /**
     * With sync, the warm-up result is returned directly. Otherwise the work is queued on the
     * executor and false comes back at once, so false from an async call does not mean nothing was
     * loaded. forcedLoad skips the staleness check.
     */
    fun checkAndRun(forcedLoad: Boolean, sync: Boolean): Boolean {
        val checkUpdate = {
            if (forcedLoad) {
                // 强制加载
                localDnsCore.warmUp2()
            } else if (localDnsCore.isStale()) {
                // 检查是否过期
                localDnsCore.warmUp2()
            } else {
                false
            }
        }
        return if (sync) {
            checkUpdate()
        } else {
            configManager.getExecutor().execute {
                checkUpdate()
            }
            false
        }
    }

    fun buildRouteData(): String {
        val routeData = "1" + "\u0001" +
                configManager.getDeviceInfo().getProductCode() + "\u0001" +
                httpDnsConfig.getAppVersion() + "\u0001" +
                configManager.getDeviceInfo().getBrand() + "\u0001" +
                configManager.getDeviceInfo().getModel() + "\u0001" +
                httpDnsConfig.getRegion() + "\u0001" +
                httpDnsConfig.aug()
        return String(Base64.encode(routeData.toByteArray(Charsets.UTF_8), Base64.DEFAULT or Base64.NO_WRAP), Charsets.UTF_8)
    }

    /**
     * Refreshes only when the repository judges the host's unit set, version or type stale, and
     * returns false when there is no repository.
     */
    fun refreshDnsForUnit(host: String, dnUnitSet: String, sdkVersion: Long, type: String, fromServer: Boolean): Boolean {
        httpDnsRepository?.let {
            return if (it.shouldRefresh(host, dnUnitSet, sdkVersion, type, fromServer)) {
                it.refresh(host, false, true, false)
            } else false
        } ?: return false
    }

    fun refreshDns(host: String, fromServer: Boolean): Boolean {
        return httpDnsRepository?.refresh(host, false, fromServer, false) ?: false
    }

    /**
     * Hosts outside the local whitelist are ignored. Without a stored record, a new HTTP-type
     * AddressInfo for the device UUID is used, so updates below apply only to that transient
     * object.
     */
    override fun reportEvent(host: String, port: Int?, connIp: String, isOK: Boolean,
                             errorMsg: String) {
        if (!isHttpDnsHost(host)) {
            return
        }
        val addressInfo = httpDnsRepository?.getAddressInfo(host)
            ?: AddressInfo(
                host,
                DnsType.TYPE_HTTP.value(),
                NullSafe.stringOrEmpty(configManager.getDeviceInfo().getUuid()))
        val userUUID = configManager.getDeviceInfo().getUuid()
        val unitSet = NullSafe.stringOrEmpty(httpDnsRepository?.getUnitSet(host))

        // 1. 根据IP筛选
        val connIpInfo: MutableList<IpInfo> = addressInfo.ipList.filter { ipinfo ->
            ipinfo.carrier.contains(userUUID) &&
                    ipinfo.inetAddressList.orEmpty().map { it.hostAddress }.contains(connIp)
        }.filter { ipInfo ->
            port == null || port == ipInfo.port
        }.toMutableList()
        // On success, only entries whose markSuccess reports a change are persisted. On failure,
        // every matched entry is marked and persisted.
        val modifyIps: MutableList<IpInfo> = arrayListOf()
        connIpInfo.forEach {
            if (isOK) {
                // 记录最新的可用IP
                addressInfo.latelyIp = it
                if (it.markSuccess()) {
                    modifyIps.add(it)
                    this.configManager.getLogger().debug("HttpDnsCore", "mark ip success:$it")
                }
            } else {
                it.markFailed(1, TimeUtils.elapsedMillis(), errorMsg)
                this.configManager.getLogger().warn("HttpDnsCore", "mark IP failed:$it")
                modifyIps.add(it)
            }
        }
        dnsDao.updateIpInfo(modifyIps)

        // A re-resolve is considered only after a failure that left no usable address. With unit
        // sets enabled it also needs a known unit set, so an empty set skips it.
        val checkAndRefresh = {
            if (!addressInfo.isAddressAvailable() && !isOK) {
                this.configManager.getLogger().warn("HttpDnsCore",
                    "refresh dns dnSet $unitSet for has not available ip info")
                if (!httpDnsConfig.isEnableDnUnitSet() || unitSet.isNotEmpty()) {
                    httpDnsRepository?.refreshAddress(addressInfo, false, false, false)
                }
            }
        }
        // Runs off the caller's thread because refreshAddress may perform network resolution.
        configManager.getExecutor().execute {
            checkAndRefresh()
        }

    }

    /**
     * Only allnet-type results are forwarded, and only while allnet is enabled. connectOk, dnsOk
     * and error are copied into the SessionState fields active, pending and label.
     */
    override fun reportNetworkEvent(url: String, ip: String, dnsType: Int, dnsOk: Boolean,
                                    connectOk: Boolean, error: String) {
        if (dnsType == DnsType.TYPE_HTTP_ALLNET.value()) {
            val sessionResult = SessionState()
            sessionResult.active = connectOk
            sessionResult.pending = dnsOk
            sessionResult.label = error
            if (allnetDnsConfig.isEnabled) {
                allnetDnsConfig.load()
                AllnetDnsResolver.resolveAsync(null, url, ip, sessionResult)
            }
        }
    }

    /**
     * Returns 1 for whitelisted hosts while HTTP DNS is on. Otherwise, with allnet on, it returns
     * the allnet flag for hosts that are not literal IP addresses, or for any host when no
     * IpResolver is registered. In every other case it returns 0.
     */
    override fun getStatusCode(host: String): Int {
        if (httpDnsConfig.getEnableHttpDns() || allnetDnsConfig.isEnabled) {
            val resolver = NetworkClient.getService(IpResolver::class.java)
            if (httpDnsConfig.getEnableHttpDns() && isHttpDnsHost(host)) {
                return 1
            } else if ((resolver == null || !resolver.verifyAsIpAddress(host)) && allnetDnsConfig.isEnabled) {
                return AllnetDnsResolver.getEnabledFlag()
            }
        }
        return 0
    }

    /**
     * A connection error drops the host from the local DNS core so it is resolved again.
     */
    override fun recordError(host: String) {
        localDnsCore.removeHost(host)
    }

    /**
     * Returns the repository's unit set for the host, or null when there is no repository.
     */
    fun getCachedIp(host: String): String? {
        return httpDnsRepository?.getUnitSet(host)
    }

    /**
     * 处理GSLB 响应头
     */
    fun handleGslbHeaders(url: String, headerGet: (String) -> String?) {
        // TAP-GSLB commands go to the lazily created handler, and TAP-GSLB-KEY is stored on
        // configManager; absent headers are skipped.
        headerGet.invoke("TAP-GSLB")?.let {
            headerHandler.handleGslbHeader(url, it)
        }
        headerGet.invoke("TAP-GSLB-KEY")?.let {
            configManager.setGslbKey(it)
        }
    }

    /**
     * 判断域名是否被管理
     */
    fun isHttpDnsHost(host: String): Boolean {
        return localDnsCore.isWhiteListed(host)
    }

    fun clearCache() {
        localDnsCore.clearAll()
    }

    /**
     * 是否指定不使用HttpDns IP
     */
    fun isForceLocalDns(host: String): Boolean {
        // The flag is kept per host in preferences under a key prefixed with
        // gslb_force_local_dns_, and defaults to false.
        return configManager.getPreferences().getBoolean("gslb_force_local_dns_" + host, false)
    }

    /**
     * URLs without a host get no headers. TAP-SET is omitted for forced-local hosts; otherwise it
     * is sent empty unless a unit set other than DomainUnitLogic.specialNullSet is cached. GSLB
     * headers and Route-Data follow, and the LinkedHashMap keeps this order.
     */
    fun buildHeaders(url: String): Map<String, String> {
        val host = Uri.parse(url).host
        if (host.isNullOrEmpty()) {
            return emptyMap()
        }
        val headers: MutableMap<String, String> = LinkedHashMap()
        // 添加Set信息
        if (!isForceLocalDns(host)) {
            headers["TAP-SET"] = ""
            val unitSet = getCachedIp(host)
            if (unitSet != null && unitSet != DomainUnitLogic.specialNullSet) {
                headers["TAP-SET"] = unitSet
            }
        }
        headers.putAll(headerHandler.buildHeaders(host))
        headers["Route-Data"] = buildRouteData()
        return headers
    }

    /**
     * With fromServer true the refresh runs synchronously and its result is returned. Otherwise it
     * is queued and false is returned; false is also returned without a repository.
     */
    fun refreshHost(host: String, fromServer: Boolean): Boolean {
        var result = false
        httpDnsRepository?.let {
            if (fromServer) {
                result = it.refresh(host, false, true, true)
            } else {
                configManager.getExecutor().execute {
                    it.refresh(host, false, true, true)
                }
            }
        }
        return result
    }

}
