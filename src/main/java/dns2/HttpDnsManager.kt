/*
 * Resolves a host to a stored address through one HttpDnsService shared by the whole process,
 * using the DAO as the data source. resolveAddress builds a key from the host, the user agent and
 * the config, then hands the service a loader that reads the HTTP-type record from the database,
 * and returns the first address found.
 */
package dns2

import app.support.NullSafe
import com.heytap.common.bean.DnsType
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.env.HttpDnsConfig
import dnsservice.HttpDnsService
import httpdns.HttpDnsDao
import net.torranor.DeviceResource
import java.util.concurrent.ExecutorService

class HttpDnsManager(
    private val config: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val database: HttpDnsDao,
) {

    /**
     * Created on first access; every manager shares the single service from getOrCreate, so only
     * the executor passed on the first creation is used.
     */
    private val httpDnsLazy = lazy { getOrCreate(deviceResource.executor()) }
    val httpDns by httpDnsLazy

    /**
     * For example, host "a.com", user agent "ua" and a blank aug give "a.comua-1"; a null user
     * agent is written into the key as the text null.
     */
    fun buildKey(host: String, userAgent: String?) =
        "$host$userAgent${config.aug().ifBlank { "-1" }}"

    /**
     * The client config is fetched once, on first use, and reused for the life of this manager.
     */
    private val dnsCacheLazy = lazy { deviceResource.clientConfig() }
    val dnsCache by dnsCacheLazy

    fun resolveAddress(host: String): AddressInfo? {
        val clientConfig = dnsCache
        val userAgent = clientConfig.userAgent
        val key = buildKey(host, userAgent)
        val addressInfo = httpDns.withLoader {
            val addressInfo =
                database.queryAddressInfo(host, DnsType.TYPE_HTTP, NullSafe.stringOrEmpty(userAgent))
            if (addressInfo == null) {
                emptyList()
            } else {
                listOf(addressInfo)
            }
        }
            .forKey(key).get()
        // Null when the lookup produced no address.
        return addressInfo.firstOrNull()
    }

    companion object {
        @Volatile
        private var instance: HttpDnsService? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance is set, and
         * the second check inside the lock stops two threads from both creating a service.
         */
        fun getOrCreate(executor: ExecutorService): HttpDnsService {
            if (instance == null) {
                synchronized(HttpDnsManager::class.java) {
                    if (instance == null) {
                        instance = HttpDnsService.create(executor)
                    }
                }
            }
            return instance!!
        }
    }
}
