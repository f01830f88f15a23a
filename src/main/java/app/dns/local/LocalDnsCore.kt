package app.dns.local

import app.dns.client.DnsServerHostClient
import app.dns.client.DnsServerResult
import app.dns.client.RequestOptions
import app.support.TimeUtils
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import httpdns.HttpDnsDao
import net.torranor.DeviceResource
import net.torranor.HttpDnsConfig2
import okhttp3.httpdns.IpInfo
import statistics.ServiceInfo2
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the white list of hosts resolved through HTTP DNS (the inner list, the stored list and the
 * one the DNS server gives) and the local DNS answers of the other hosts for their time to live.
 */
class LocalDnsCore internal constructor(
    private val env: HttpDnsConfig2,
    private val config: HttpDnsConfig,
    private val deviceResource: DeviceResource,
    private val dao: HttpDnsDao,
    private val serverClient: DnsServerHostClient,
    private val statistics: ServiceInfo2?
) {
    private val whiteList: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val localAnswers = ConcurrentHashMap<String, List<IpInfo>>()

    @Volatile
    private var updatedAt = 0L

    /** Loads the inner and stored white lists; with none stored, asks the server for it. */
    fun warmUp(innerWhiteList: List<String>): Boolean {
        whiteList.addAll(innerWhiteList)
        val stored = dao.queryWhiteDomainList()
        if (stored.isEmpty()) return warmUp2()
        whiteList.addAll(stored.map { it.host })
        return true
    }

    /**
     * Fetches the white list from the DNS server: GET [WHITE_LIST_PATH], one host a line (no file
     * gives the server's format, so this is the plainest one its callers imply). True when stored.
     */
    fun warmUp2(): Boolean {
        val options = RequestOptions(WHITE_LIST_PATH).setOnSuccess { result ->
            (result as DnsServerResult).takeIf { it.isSuccess }?.body?.lines()?.map { it.trim() }?.filter { it.isNotEmpty() }
        }
        options.setOnError { it != null }
        @Suppress("UNCHECKED_CAST")
        val hosts = serverClient.executeRequest(options) as List<String>? ?: return false
        dao.updateWhiteDomainList(hosts.map { DomainWhiteEntity(it) })
        whiteList.addAll(hosts)
        updatedAt = TimeUtils.elapsedMillis()
        deviceResource.getLogger().log(TAG, "white list from server: ${hosts.size} hosts")
        return true
    }

    fun isStale(): Boolean = TimeUtils.elapsedMillis() - updatedAt > WHITE_LIST_TTL

    fun isWhiteListed(host: String): Boolean = host in whiteList

    /** The host's local answers while their time to live lasts. */
    fun cachedAnswer(host: String): List<IpInfo>? {
        val ips = localAnswers[host] ?: return null
        if (ips.all { it.expire > TimeUtils.elapsedMillis() }) return ips
        localAnswers.remove(host, ips)
        return null
    }

    fun keepAnswer(host: String, ips: List<IpInfo>) {
        val expire = TimeUtils.elapsedMillis() + LOCAL_TTL
        ips.forEach { it.expire = expire }
        localAnswers[host] = ips
    }

    fun removeHost(host: String) {
        localAnswers.remove(host)
    }

    fun clearAll() {
        localAnswers.clear()
    }

    fun isForceLocal(host: String): Boolean =
        deviceResource.getPreferences().getBoolean("gslb_force_local_dns_$host", false)

    companion object {
        private const val TAG = "LocalDnsCore"
        const val WHITE_LIST_PATH = "/dnlist"
        private const val WHITE_LIST_TTL = 24 * 3600 * 1000L
        private const val LOCAL_TTL = 60 * 1000L
    }
}
