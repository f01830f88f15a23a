/*
 * Resolves a host name to a list of IpInfo through per-host DnsSubResolver objects kept in a
 * concurrent map, and hands transfer results to an UploadCallback on a background executor. One
 * shared instance is built by initialize under double-checked locking. Companion helpers such as
 * lookupHost, getEnabledFlag and resolveAsync reach that instance and return null or zero, or do
 * nothing, while none is set. queryHosts screens out the disabled, empty-host, globally-off and
 * literal-IP cases before queryWithSubCache, then attaches an InetAddress to each returned IpInfo.
 * enabled is fixed per instance at construction, while globalEnabled is companion state seen by
 * every instance.
 */
package allnet

import android.content.Context
import app.support.IpAddressUtils
import app.support.NullSafe
import com.heytap.httpdns.env.ApiEnv
import netcore.Logger2
import httpdns.HttpDnsDao
import httpdns.SessionState
import net.torranor.DeviceResource
import net.torranor.HttpDnsConfig2
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService

/**
 * Construction fails with IllegalArgumentException when the config's appId or secret is empty, so
 * any instance that exists holds both values.
 */
class AllnetDnsResolver(
    envVariant: HttpDnsConfig2,
    httpDnsDao: HttpDnsDao,
    deviceResource: DeviceResource,
    allnetDnsConfig: AllnetDnsConfig
) {
    private val envVariant = envVariant
    /**
     * Lazy, so deviceResource is asked for a context only on first use, and the application
     * context is kept rather than the one returned.
     */
    private val appContext: Lazy<Context> = lazy { deviceResource.getContext().applicationContext }

    /**
     * Logger实例
     */
    private val logger: Lazy<Logger2> = lazy { deviceResource.getLogger() }
    private val allnetDnsConfig = allnetDnsConfig

    /**
     * 是否开启AllNet
     */
    private val enabled: Boolean
    /**
     * Keyed by host name; an entry is dropped in queryWithSubCache once o() returns false after a
     * query.
     */
    private val subResolvers: ConcurrentHashMap<String, DnsSubResolver> = ConcurrentHashMap()
    private val executor: Lazy<ExecutorService> = lazy { deviceResource.getExecutor() }
    private val httpDnsDao = httpDnsDao

    private val deviceResource = deviceResource

    init {
        if (allnetDnsConfig.getAppId().isEmpty()) {
            throw IllegalArgumentException("appId cannot be null")
        }
        if (allnetDnsConfig.getSecret().isEmpty()) {
            throw IllegalArgumentException("appSecret cannot be null")
        }
        // The secret is masked so it never reaches the log.
        getLogger().debug(TAG, "init. appId:${allnetDnsConfig.getAppId()}, appSecret:***")
        // Fixed for the instance's lifetime; only globalEnabled can change behaviour afterwards.
        this.enabled = this.envVariant.isChinaRegion
    }

    /**
     * Returns null for a disabled instance, an empty host, a global switch-off or an IP literal,
     * otherwise whatever the sub-resolver produced.
     */
    fun queryHosts(host: String, url: String, isForceFlush: Boolean): MutableList<IpInfo>? {
        if (!enabled) {
            return null
        }
        if (host.isEmpty()) {
            getLogger().log(TAG, "ignore empty host. url:$url")
            return null
        }
        if (!globalEnabled) {
            getLogger().debug(TAG, "allnet global disabled. ignore host:$host")
            return null
        }
        // An IP literal needs no lookup, so the caller is left to use it directly.
        if (IpAddressUtils.isIpAddress(host)) {
            getLogger().log(TAG, "ignore ip. host($host)")
            return null
        }
        val res = queryWithSubCache(host, url, isForceFlush)

        if (res != null) {
            // Each entry is completed in place, so the returned list carries ready InetAddress
            // objects.
            for (ip in res) {
                resolveInetAddress(ip)
            }
            if (NullSafe.intOrZero(res.size) > 0) {
                getLogger().info(TAG, "lookup ext dns $res")
            }
        }
        return res
    }

    /**
     *create inetAddress from ip
     */
    private fun resolveInetAddress(ipInfo: IpInfo) {
        try {
            if (IpAddressUtils.isIpv4(ipInfo.ip)) {
                // getByAddress builds the address from raw bytes without a DNS query and keeps the
                // host name attached to it.
                val inetAddress = InetAddress.getByAddress(ipInfo.host, IpAddressUtils.ipv4ToBytes(ipInfo.ip))
                ipInfo.inetAddress = inetAddress
                ipInfo.inetAddressList = CopyOnWriteArrayList(listOf(inetAddress))
            } else if (IpAddressUtils.isIpv6(ipInfo.ip)) {
                // For an IPv6 literal, getByName only parses the text, so no network lookup
                // happens here.
                val inetAddress = InetAddress.getByName(ipInfo.ip)
                ipInfo.inetAddress = inetAddress
                ipInfo.inetAddressList = CopyOnWriteArrayList(listOf(inetAddress))
            }
        } catch (e: UnknownHostException) {
            // The entry keeps its old inetAddress fields and is still returned to the caller.
            getLogger().d(TAG, "create inetAddress fail ${ipInfo.ip}")
        }
    }

    private fun queryWithSubCache(
        host: String,
        url: String,
        isForceFlush: Boolean
    ): MutableList<IpInfo>? {
        if (!globalEnabled) {
            return null
        }
        var ipInfo: MutableList<IpInfo>? = null
        var served = false
        // Retries when another thread removed the resolver between the map read and the lock; for
        // example, thread A reads R, thread B queries R, gets false from o() and removes it, and A
        // then locks R, sees the map no longer holds R, and loops to get a fresh resolver.
        while (!served) {
            val existing = subResolvers[host]
            val resolver: DnsSubResolver
            if (existing != null) {
                resolver = existing
                getLogger().debug(TAG, "get exist sub($host)")
            } else {
                // ConcurrentMap.getOrPut stores only if the key is absent, so racing threads share
                // one stored resolver even if a spare one is constructed.
                resolver = subResolvers.getOrPut(host) {
                    DnsSubResolver(host, envVariant, deviceResource, httpDnsDao)
                }
                getLogger().debug(TAG, "create sub($host)")
            }
            served = synchronized(resolver) {
                // The identity check under the lock stops a removed resolver from being used.
                if (subResolvers[host] !== resolver) {
                    false
                } else {
                    ipInfo =
                        resolver.i(url, isForceFlush, allnetDnsConfig.getAppId(), allnetDnsConfig.getSecret())
                    // Removal happens while holding the resolver's lock, so no thread can be
                    // served by it after it leaves the map.
                    if (!resolver.o()) {
                        resolver.q()
                        subResolvers.remove(host)
                        getLogger().debug(TAG, "sub ($host) cache release")
                    } else {
                        getLogger().debug(TAG, "sub($host) still in the cache")
                    }
                    true
                }
            }
        }
        return ipInfo
    }

    fun getLogger(): Logger2 {
        return this.logger.value
    }

    fun getExecutor(): ExecutorService {
        return this.executor.value
    }

    fun getDeviceResource(): DeviceResource {
        return deviceResource
    }

    fun getAppContext(): Context {
        return this.appContext.value
    }

    /**
     * @return 0: allnet disabled or globally off, 1: allnet on
     */
    fun getEnabledCode(): Int {
        // Yields 0 when the instance is disabled or globalEnabled is false, and 1 only when both
        // are on.
        var enabledFlag = 0
        if (!this.enabled) {
            return enabledFlag
        }
        if (globalEnabled) {
            enabledFlag++
        }

        return enabledFlag
    }

    fun requestIfEnabled(
        callback: UploadCallback?,
        url: String,
        ip: String,
        result: SessionState
    ) {
        if (!enabled) {
            return
        }

        // An empty url is dropped silently, and no task is queued.
        if (url.isEmpty()) {
            return
        }
        executeRequest(callback, url, ip, result)
    }

    fun executeRequest(callback: UploadCallback?, url: String, ip: String, result: SessionState) {
        // Queued on the lazily obtained executor, so this returns without waiting for the
        // runnable.
        this.getExecutor().execute(CallbackRunnable(callback, this, url, ip, result))
    }

    companion object {
        private const val TAG = "AllnetHttpDnsLogic"
        private var region: String = ""

        private var instance: AllnetDnsResolver? = null

        /**
         * Starts true and is read by queryHosts, queryWithSubCache and getEnabledCode.
         */
        private var globalEnabled: Boolean = true

        fun setInstance(instance: AllnetDnsResolver?) {
            this.instance = instance
        }

        fun getInstance(): AllnetDnsResolver? {
            return this.instance
        }

        fun getNullCallback(): UploadCallback? {
            return null
        }

        fun setRegion(region: String) {
            this.region = region
        }

        /**
         * A null context returns null without touching the stored instance; once an instance
         * exists, later calls return it and their region, appId and appSecret are not used.
         */
        fun initialize(
            context: Context?,
            region: String,
            appId: String,
            appSecret: String,
            executor: ExecutorService,
            deviceResource: DeviceResource,
        ): AllnetDnsResolver? {
            var logic: AllnetDnsResolver? = null
            if (context == null) {
                return null as AllnetDnsResolver?
            }

            // Double-checked on the class object so concurrent first calls build only one
            // instance.
            if (getInstance() == null) synchronized(AllnetDnsResolver::class.java) {
                if (getInstance() == null) {
                    setRegion(region)
                    val config = HttpDnsConfig2(
                        ApiEnv.RELEASE,
                        region.uppercase(Locale.ROOT)
                    )
                    val dao = HttpDnsDao.getOrCreate(context)
                    val allnetConfig = AllnetDnsConfig(true, region, appId, appSecret)
                    logic = AllnetDnsResolver(
                        config, dao, deviceResource, allnetDnsConfig = allnetConfig
                    )
                    setInstance(logic)
                } else {
                    logic = getInstance()
                }
            } else {
                logic = getInstance()
            }

            return logic as AllnetDnsResolver?
        }

        fun getEnabledFlag(): Int {
            // Yields 0 when no instance has been set.
            return NullSafe.intOrZero(getInstance()?.getEnabledCode())
        }

        fun lookupHost(host: String, url: String, isForceFlush: Boolean): MutableList<IpInfo>? {
            return getInstance()?.queryHosts(host, url, isForceFlush)
        }

        fun isReady(context: Context?, url: String?, onState: Int?, label: String?): Boolean {
            getNullCallback()
            return false
        }

        fun deliverResult(
            callback: UploadCallback?,
            logic: AllnetDnsResolver,
            url: String,
            ip: String,
            result: SessionState
        ) {
            // The two flags and the label are read from the SessionState before the null check on
            // callback.
            val fRealTransfer: Boolean = result.isActive()
            val fUseDnsTransfer: Boolean = result.isPending()
            val fileTransferResult: String =
                NullSafe.stringOrEmpty(result.getLabel())
            if (callback != null) {
                callback.onTransferResult(
                    logic.getAppContext(), url, ip,
                    fRealTransfer, fUseDnsTransfer, fileTransferResult
                )
            }
        }

        fun resolveAsync(callback: UploadCallback?, url: String, ip: String, result: SessionState) {
            // Does nothing until initialize or setInstance has stored an instance.
            val cache = getInstance()
            if (cache != null) {
                cache.requestIfEnabled(callback, url, ip, result)
            }
        }
    }
}
