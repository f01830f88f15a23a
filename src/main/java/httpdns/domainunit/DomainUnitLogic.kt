/*
 * Stores and looks up a per-host domain unit set, keyed by host plus the config's aug value and
 * filtered by the current device's adg. Writes go both to a process-wide HttpDnsService cache and
 * to HttpDnsDao; reads pass that cache a database query for the key.
 */
package httpdns.domainunit

import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.env.HttpDnsConfig
import dnsservice.HttpDnsService
import httpdns.HttpDnsDao
import net.torranor.DeviceResource
import statistics.ServiceInfo2
import java.util.concurrent.ExecutorService

class DomainUnitLogic(
    val dnsConfig: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: HttpDnsDao,
    val deviceInfo: ServiceInfo2?
) {
    private val logger by lazy { deviceResource.logger }
    private val cache by lazy { getOrCreate(deviceResource.executor) }

    companion object {
        private val TAG = "DnUnitLogic"
        private val NO_UNIT = "-1"

        @Volatile
        private var instance: HttpDnsService? = null

        val specialNullSet = "special-null-set"

        /**
         * Double-checked locking on the volatile field creates one HttpDnsService per process; the
         * executor given on the first call is the one used, and later ones are ignored.
         */
        fun getOrCreate(
            executor: ExecutorService
        ): HttpDnsService {
            if (instance == null) {
                synchronized(DomainUnitLogic::class.java) {
                    if (instance == null) {
                        instance = HttpDnsService.create(executor)
                    }
                }
            }

            return instance!!
        }
    }

    fun buildCacheKey(host: String): String {
        // A blank aug becomes -1, so host h with no aug maps to h#-1.
        val aug = dnsConfig.aug().ifBlank { NO_UNIT }
        return "$host#$aug"
    }

    fun directSave(
        host: String,
        dnUnitSet: String,
        expiredTime: Long,
        type: String,
        sync: Boolean,
    ): Boolean {
        // An empty host or set is rejected with false before any logging, caching or database
        // write.
        if (host.isEmpty() || dnUnitSet.isEmpty()) {
            return false
        }
        logger.debug(
            TAG,
            "directSave. host:${host}, " +
                    "dnUnitSet:${dnUnitSet}, " +
                    "expiredTime:${expiredTime}," +
                    "type:${type} , sync:${sync}"
        )

        // The entity stores the raw aug, which may be blank, while the cache key substitutes -1;
        // queryUnitSet filters database rows on this same raw value.
        val entity = DomainUnitEntity(dnUnitSet, 0, host).apply {
            aug = dnsConfig.aug()
            adg = deviceResource.currentDevice.adg
        }

        val cacheKey = buildCacheKey(host)
        cache.getDnUnitCache()
            .put(cacheKey, listOf(entity))
        databaseHelper.updateDnUnitSet(entity)
        return true
    }

    fun queryUnitSet(host: String): String? {
        val cacheKey = buildCacheKey(host)
        val queryResult = cache.queryCache {
            val aug = dnsConfig.aug()
            databaseHelper.queryDnUnitSet(host).filter { it.aug == aug }
                .filter { it.adg == deviceResource.currentDevice.adg }
        }.forKey(cacheKey).get().firstOrNull()
        return queryResult?.dnUnitSet
    }
}
