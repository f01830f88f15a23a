/*
 * Stores HTTP DNS data (domain unit entries, white-listed domains, server hosts, address records
 * and per-IP records) in one lazily opened TapDatabase, reached through a process-wide singleton.
 * Reads build a DbQuery and map its rows to entity classes. Writes put their steps in a
 * TransactionCallback subclass handed to runTransaction, and most of them first run a call with a
 * where clause built through sqlValue, then pass the list with replace-on-conflict. Every data
 * method catches Exception, logs a warning through the optional logger, and falls back to null, an
 * empty result or no change.
 */
package httpdns

import android.content.ContentValues
import android.content.Context
import app.database.DatabaseConfig
import com.heytap.baselib.database.TransactionCallback
import com.heytap.baselib.database.TapDatabase
import netcore.Logger2
import app.database.DbQuery
import app.support.stringOrEmpty
import com.heytap.baselib.database.ITapDatabase
import com.heytap.common.bean.DnsType
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import okhttp3.httpdns.IpInfo

// Doubles single quotes so a value cannot end the SQL string literal it is placed in
private fun sqlValue(value: Any?): String = value.toString().replace("'", "''")

/**
 * The constructor is private, so the only way to get an instance is getOrCreate.
 */
class HttpDnsDao private constructor(
        val context: Context,
        private val logger: Logger2?,
        private var dbSuffix: String?) {

    // Suffix null or empty gives "net_okhttp_v3.db"; suffix "a" gives "net_okhttp_v3_a.db". The
    // name is read only once, when the database is first opened.
    private val dbName by lazy {
        if (dbSuffix.isNullOrEmpty())
            "net_okhttp_v3.db"
        else
            "net_okhttp_v3_$dbSuffix.db"
    }

    // The database is not opened until the first query or transaction, and the schema version is
    // fixed at 1.
    private val database: TapDatabase by lazy {
        TapDatabase(context, DatabaseConfig(dbName, 1, arrayOf(DomainUnitEntity::class.java, DomainWhiteEntity::class.java, ServerHostInfo::class.java, IpInfo::class.java,
                DomainUnitEntity::class.java, AddressInfo::class.java)))
    }

    companion object {

        /**
         * Volatile, so a thread that passes the unlocked null check sees a fully built instance.
         */
        @Volatile
        private var instance: HttpDnsDao? = null

        /**
         * Double-checked locking means only the first call's logger and dbSuffix take effect, and
         * later calls get the same instance whatever they pass. The singleton keeps the
         * application context instead of the caller's context.
         */
        fun getOrCreate(context: Context, logger: Logger2? = null, dbSuffix: String? = "", appIdSuffix: String = ""): HttpDnsDao {
            if (instance == null) {
                synchronized(HttpDnsDao::class.java) {
                    if (instance == null) {
                        instance = HttpDnsDao(context.applicationContext, logger, dbSuffix)
                    }
                }
            }
            return instance!!
        }
    }


    // The delete key is setInfo.host, so the host and the entity always match.
    fun updateDnUnitSet(setInfo: DomainUnitEntity) {
        try {
            database.runTransaction(DomainUnitUpdateTransaction(setInfo, setInfo.host, this))
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "updateDnUnitSet sqlite error")
        }
    }

    // A failed query and a host with no rows both return an empty list, so callers cannot tell the
    // two apart.
    fun queryDnUnitSet(host: String): List<DomainUnitEntity> {
        try {
            return database.query(DbQuery(false, null, "host = ?", arrayOf(host), null, null, null, "10000"), DomainUnitEntity::class.java) ?: emptyList()
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "getDnUnitSet sqlite error")
        }
        return emptyList()
    }


    // An empty aug widens the match to every entry for the host, not only one aug.
    fun clearDnUnitSet(host: String, aug: String) {
        try {
            database.runTransaction(ClearDnUnitTransaction(aug, host, this))
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "clearDnUnitSet sqlite error")
        }
    }

    // The given carrier is written onto every item in the list before storing.
    fun updateServerHostList(presetHost: String, carrier: String?, list: List<ServerHostInfo>) {
        try {
            database.runTransaction(ServerHostListUpdateTransaction(presetHost, list, carrier))
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "updateServerHostList sqlite error")
        }
    }


    // Returns null on failure, but can also return whatever the query itself yields.
    fun queryServerHostList(): List<ServerHostInfo>? {
        try {
            return database.query(DbQuery(false, null, null, null, null, null, null, "10000"), ServerHostInfo::class.java)
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "queryServerHostList sqlite error")
        }
        return null
    }

    fun queryServerListByHost(host: String): List<ServerHostInfo>? {
        try {
            return database.query(DbQuery(false, null, "presetHost = ?", arrayOf(host), null, null, null, "10000"), ServerHostInfo::class.java)
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "queryServerListByHost sqlite error")
        }
        return null
    }

    // Unlike addWhiteList, this first runs the white-list call with an empty where clause before
    // storing.
    fun updateWhiteDomainList(dnList: List<DomainWhiteEntity>) {
        try {
            database.runTransaction(WhiteDomainUpdateTransaction(dnList))
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "updateWhiteDomainList sqlite error")
        }
    }

    fun queryWhiteDomainList(): List<DomainWhiteEntity> {
        try {
            return database.query(DbQuery(false, null, null, null, null, null, null, "10000"), DomainWhiteEntity::class.java) ?: emptyList()
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "getWhiteDomainList sqlite error")
        }
        return emptyList()
    }

    fun addWhiteList(dnList: List<DomainWhiteEntity>) {
        try {
            database.runTransaction(WhiteListInsertTransaction(dnList))
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "addWhiteList sqlite error")
        }
    }

    // The list is matched per host, carrier and dnsType before it is stored; see
    // IpInfoInsertTransaction.
    fun insertOrReplaceIpInfo(ipList: List<IpInfo>) {
        try {
            database.runTransaction(IpInfoInsertTransaction(ipList))
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "insertOrReplaceIpInfo sqlite error")
        }
    }

    // Takes the first matching address row and, if the IP query succeeds, replaces its ipList with
    // the stored IP rows for the same key. With no address row the result is null even when IP
    // rows exist. If the IP query fails, it returns null and the address keeps the ipList it was
    // loaded with.
    fun queryAddressInfo(host: String, dnsType: DnsType, carrier: String): AddressInfo? {
        return try {
            val addressInfo = database.query(DbQuery(false, null,"host = ? AND dnsType = ? AND carrier = ?", arrayOf(host, dnsType.value().toString(), carrier)
                    , null, null, null, "10000"), AddressInfo::class.java)?.firstOrNull()

            queryIpInfoList(host, dnsType, carrier)?.let {
                addressInfo?.ipList?.apply {
                    clear()
                    addAll(it)
                }
            }

            addressInfo
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "queryAddressInfoList sqlite error")
            null
        }
    }

    // Groups every IpInfo of the given type by host concatenated with carrier, and returns an
    // empty map on failure or a null query result.
    fun queryIpInfoByType(dnsType: DnsType) = try {
        database.query(DbQuery(false, null,"dnsType = ?", arrayOf(dnsType.value().toString())
                , null, null, null, "10000"), IpInfo::class.java)?.let {
            val ipInfoMap: MutableMap<String, MutableList<IpInfo>> = mutableMapOf()

            for (item in it) {
                // Host "a.com" with carrier "cmcc" gives the key "a.comcmcc", and every row with
                // that pair goes into the same list.
                val key = item.host + item.carrier

                // The first row for a key starts a new list; later rows append to it.
                ipInfoMap[key]?.add(item)
                        ?: mutableListOf(item).let { result -> ipInfoMap[key] = result }
            }

            ipInfoMap
        } ?: emptyMap()
    } catch (e: Exception) {
        logger?.warn("HttpDnsDao", "queryIpInfoByType sqlite error")
        emptyMap<String, List<IpInfo>>()
    }

    // dnsType is matched by its value() converted to a string, as in queryAddressInfo and
    // queryIpInfoByType.
    fun queryIpInfoList(host: String, dnsType: DnsType, carrier: String): List<IpInfo>? = try {
        database.query(DbQuery(false, null,"host = ? AND dnsType = ? AND carrier = ?", arrayOf(host, dnsType.value().toString(), carrier)
                , null, null, null, "10000"), IpInfo::class.java)
    } catch (e: Exception) {
        logger?.warn("HttpDnsDao", "queryIpInfoList sqlite error")
        null
    }

    // The address row and its IP rows are written in one transaction, so both change together.
    fun updateAddressInfo(addressInfo: AddressInfo) {
        try {
            database.runTransaction(AddressInfoUpdateTransaction(addressInfo))
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "updateAddressInfos sqlite error")
        }
    }

    // Changes only the failure fields of rows that already exist; no new rows are added.
    fun updateIpInfo(ipList: List<IpInfo>) {
        try {
            database.runTransaction(IpInfoUpdateTransaction(ipList, this))
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "updateIpInfo sqlite error")
        }
    }

    // The same host, carrier and dnsType clause is applied first to the address table and then to
    // the IP table. Each is followed by replace-on-conflict storage of the address and of its
    // ipList.
    class AddressInfoUpdateTransaction(private val addressInfo: AddressInfo) : TransactionCallback {
        override fun onTransaction(db: ITapDatabase): Boolean {
            db.d("host = '${sqlValue(addressInfo.host)}' AND carrier = '${sqlValue(addressInfo.carrier)}' AND dnsType = '${sqlValue(addressInfo.dnsType)}'", AddressInfo::class.java)
            db.e(listOf(addressInfo), ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)

            db.d("host = '${sqlValue(addressInfo.host)}' AND carrier = '${sqlValue(addressInfo.carrier)}' AND dnsType = '${sqlValue(addressInfo.dnsType)}'", IpInfo::class.java)
            db.e(addressInfo.ipList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }

    class DomainUnitUpdateTransaction(private val entity: DomainUnitEntity, private val host: String, private val dao: HttpDnsDao) : TransactionCallback {
        override fun onTransaction(db: ITapDatabase): Boolean {
            // With an empty aug the clause matches by host alone, so every aug under that host is
            // affected. Otherwise only the host and aug pair is.
            val delNum = if (entity.aug.isNullOrEmpty()) {
                db.d("host = '${sqlValue(host)}'", DomainUnitEntity::class.java)
            } else {
                db.d("host='${sqlValue(host)}' and aug='${sqlValue(entity.aug)}'", DomainUnitEntity::class.java)
            }

            val insertRet = db.e(listOf(entity), ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            dao.logger?.debug("HttpDnsDao", "updateDnUnitSet del $entity: $delNum and insertRet:${insertRet?.firstOrNull()}")
            return true
        }
    }

    // Runs the same clause choice as DomainUnitUpdateTransaction but stores nothing, and logs the
    // count it gets back.
    class ClearDnUnitTransaction(private val aug: String, private val host: String, private val dao: HttpDnsDao) : TransactionCallback {
        override fun onTransaction(db: ITapDatabase): Boolean {
            val delNum = if (aug.isNullOrEmpty()) {
                db.d("host = '${sqlValue(host)}'", DomainUnitEntity::class.java)
            } else {
                db.d("host='${sqlValue(host)}' and aug='${sqlValue(aug)}'", DomainUnitEntity::class.java)
            }

            dao.logger?.debug("HttpDnsDao", "updateDnUnitSet del $host: $delNum")
            return true
        }
    }

    class ServerHostListUpdateTransaction(private val presetHost: String?, private val list: List<ServerHostInfo>, private val carrier: String?) : TransactionCallback {
        override fun onTransaction(db: ITapDatabase): Boolean {
            db.d("presetHost = '${sqlValue(presetHost)}'",ServerHostInfo::class.java)
            // This changes the caller's objects in place, so after the call the caller's list
            // carries the new carrier.
            list.forEach {
                it.carrier = carrier.stringOrEmpty()
            }
            db.e(list, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }

    class IpInfoUpdateTransaction(private val ipList: List<IpInfo>, private val dao:HttpDnsDao) : TransactionCallback {
        override fun onTransaction(db: ITapDatabase): Boolean {
            ipList.forEach {
                // Only failCount, failTime and failMsg go into the values, so the other columns of
                // matched rows are not changed.
                val values = ContentValues()
                values.put(IpInfo::failCount.name, it.failCount)
                values.put(IpInfo::failTime.name, it.failTime)
                values.put(IpInfo::failMsg.name, it.failMsg)

                // The row is matched on all six identifying columns, including port and
                // dn_unit_set. A row whose key differs in any of them is not matched, and the
                // result is only logged.
                val result = db.a(values, "host = '${sqlValue(it.host)}' AND carrier = '${sqlValue(it.carrier)}' AND dnsType = '${sqlValue(it.dnsType)}' AND ip = '${sqlValue(it.ip)}' AND port = '${sqlValue(it.port)}' AND dn_unit_set = '${sqlValue(it.dnUnitSet)}'", IpInfo::class.java)
                dao.logger?.warn("HttpDnsDao", "updateIpInfo $it result $result")
            }

            return true
        }
    }

    // The call with the empty where clause runs before the new list is stored, in the same
    // transaction.
    class WhiteDomainUpdateTransaction(private val dnList: List<DomainWhiteEntity>) : TransactionCallback {
        override fun onTransaction(db: ITapDatabase): Boolean {
            db.d("",DomainWhiteEntity::class.java)
            db.e(dnList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }

    // Stores the list with replace-on-conflict, with no preceding call.
    class WhiteListInsertTransaction(private val dnList: List<DomainWhiteEntity>) : TransactionCallback {
        override fun onTransaction(db: ITapDatabase): Boolean {
            db.e(dnList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }

    class IpInfoInsertTransaction(private val ipList: List<IpInfo>) : TransactionCallback {
        override fun onTransaction(db: ITapDatabase): Boolean {
            // The clause runs once per item, so several items with the same host, carrier and
            // dnsType repeat the same clause before the whole list is stored.
            ipList.forEach {
                db.d("host = '${sqlValue(it.host)}' AND carrier = '${sqlValue(it.carrier)}' AND dnsType = '${sqlValue(it.dnsType)}'", IpInfo::class.java)
            }

            db.e(ipList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }
}
