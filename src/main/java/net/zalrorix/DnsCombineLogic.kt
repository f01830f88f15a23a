package net.zalrorix

import app.dns.client.DnsServerHostClient
import app.dns.client.DnsServerResult
import app.dns.client.RequestOptions
import app.support.IpAddressUtils
import app.support.TimeUtils
import com.heytap.common.bean.DnsType
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.env.HttpDnsConfig
import dns2.DnsIndex
import httpdns.HttpDnsDao
import httpdns.domainunit.DomainUnitLogic
import net.torranor.DeviceResource
import net.torranor.HttpDnsConfig2
import okhttp3.httpdns.IpInfo
import statistics.ServiceInfo2
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Resolves white-listed hosts through the HTTP DNS server: answers from memory, then the database,
 * and asks the server when neither holds a live address; keeps each host's domain unit set.
 *
 * No file gives the server's request or answer, so they are the plainest ones the callers imply:
 * GET [DNS_PATH]?host=H[&set=S], answered with an optional first line "set S" and then one line
 * "ip ttl-seconds" per address.
 */
internal class DnsCombineLogic(
    private val env: HttpDnsConfig2,
    private val config: HttpDnsConfig,
    val contextHolder: DeviceResource,
    private val dao: HttpDnsDao,
    private val serverClient: DnsServerHostClient,
    statistics: ServiceInfo2?
) {
    private val addresses = ConcurrentHashMap<String, AddressInfo>()
    private val domainUnit = DomainUnitLogic(config, contextHolder, dao, statistics)

    private val carrier get() = contextHolder.getDeviceInfo().getUuid()

    /** The host's unit set and live addresses, asking the server when none is kept. */
    fun resolveDomainUnit(index: DnsIndex): Pair<String?, List<IpInfo>?> {
        val host = index.host
        if (liveIps(getAddressInfo(host)).isEmpty()) {
            refresh(host, false, false, false)
        }
        return Pair(getUnitSet(host), liveIps(getAddressInfo(host)))
    }

    private fun liveIps(addressInfo: AddressInfo?): List<IpInfo> {
        val now = TimeUtils.elapsedMillis()
        return addressInfo?.ipList.orEmpty().filter { it.failCount == 0 && it.expire > now }.onEach { toInetAddress(it) }
    }

    fun getAddressInfo(host: String): AddressInfo? = addresses[host]
        ?: dao.queryAddressInfo(host, DnsType.TYPE_HTTP, carrier)?.also { addresses[host] = it }

    fun getUnitSet(host: String): String? = domainUnit.queryUnitSet(host)

    /** Keeps the unit set the GSLB server directed; true when kept, so the addresses are refreshed. */
    fun shouldRefresh(host: String, dnUnitSet: String, expiredTime: Long, type: String, fromServer: Boolean): Boolean =
        domainUnit.directSave(host, dnUnitSet, expiredTime, type, fromServer)

    fun refreshAddress(addressInfo: AddressInfo, async: Boolean, fromServer: Boolean, resetUnitSet: Boolean): Boolean =
        refresh(addressInfo.host, async, fromServer, resetUnitSet)

    /**
     * Asks the server for the host's addresses (on the executor when [async], then false) and keeps
     * them; [resetUnitSet] drops the host's unit set first, so the server hands out a new one.
     */
    fun refresh(host: String, async: Boolean, fromServer: Boolean, resetUnitSet: Boolean): Boolean {
        if (async) {
            contextHolder.getExecutor().execute { refresh(host, false, fromServer, resetUnitSet) }
            return false
        }
        if (resetUnitSet) {
            dao.clearDnUnitSet(host, config.aug())
            DomainUnitLogic.getOrCreate(contextHolder.getExecutor()).getDnUnitCache().remove(domainUnit.buildCacheKey(host))
        }
        val options = RequestOptions(DNS_PATH).setOnSuccess { result ->
            (result as DnsServerResult).takeIf { it.isSuccess }?.body?.let { parse(host, it) }
        }
        options.addParam("host", host)
        getUnitSet(host)?.let { options.addParam("set", it) }
        options.setOnError { it != null }
        val answer = serverClient.executeRequest(options) as Pair<*, *>? ?: return false
        val unitSet = answer.first as String?
        @Suppress("UNCHECKED_CAST")
        val ips = answer.second as List<IpInfo>
        if (unitSet != null) {
            domainUnit.directSave(host, unitSet, TimeUtils.elapsedMillis() + UNIT_SET_TTL, DnsType.TYPE_HTTP.value().toString(), fromServer)
        }
        val addressInfo = AddressInfo(host, DnsType.TYPE_HTTP.value(), carrier).apply { ipList = CopyOnWriteArrayList(ips) }
        dao.updateAddressInfo(addressInfo)
        addresses[host] = addressInfo
        contextHolder.getLogger().log(TAG, "http dns $host: $ips set:$unitSet")
        return ips.isNotEmpty()
    }

    private fun parse(host: String, body: String): Pair<String?, List<IpInfo>> {
        var unitSet: String? = null
        val now = TimeUtils.elapsedMillis()
        val ips = mutableListOf<IpInfo>()
        body.lines().map { it.trim().split(Regex("\\s+")) }.filter { it[0].isNotEmpty() }.forEach { fields ->
            if (fields[0] == "set" && fields.size > 1) {
                unitSet = fields[1]
            } else if (IpAddressUtils.isIpAddress(fields[0])) {
                val ttl = fields.getOrNull(1)?.toLongOrNull() ?: DEFAULT_TTL
                ips += IpInfo(host, DnsType.TYPE_HTTP.value(), ttl, carrier, fields[0], dnUnitSet = unitSet.orEmpty(), expire = now + ttl * 1000)
            }
        }
        return Pair(unitSet, ips)
    }

    private fun toInetAddress(ipInfo: IpInfo) {
        if (ipInfo.inetAddress != null) return
        val address = if (IpAddressUtils.isIpv4(ipInfo.ip)) {
            InetAddress.getByAddress(ipInfo.host, IpAddressUtils.ipv4ToBytes(ipInfo.ip))
        } else {
            InetAddress.getByName(ipInfo.ip)
        }
        ipInfo.inetAddress = address
        ipInfo.inetAddressList = CopyOnWriteArrayList(listOf(address))
    }

    companion object {
        private const val TAG = "DnsCombineLogic"
        const val DNS_PATH = "/dns"
        private const val DEFAULT_TTL = 600L
        private const val UNIT_SET_TTL = 3600 * 1000L
    }
}
