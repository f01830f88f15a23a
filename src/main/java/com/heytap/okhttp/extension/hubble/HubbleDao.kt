/*
 * Keeps merged network statistics per key in a local database and decides when to report them. The
 * single process-wide instance comes from getDataBase, and initContext must run before the first
 * access to database: that property is built only once and keeps whatever the context gave at that
 * moment. updateHubbleEntity looks up the stored row for the new entity's key, adds the new
 * counters into it and writes it back inside one transaction. It then hands the context, client
 * and config to the check strategy, which reads every row through getAllHubbleList and clears them
 * with dropAllHubbleData.
 */
package com.heytap.okhttp.extension.hubble

import android.annotation.SuppressLint
import android.content.Context
import app.database.DatabaseConfig
import com.heytap.baselib.database.TransactionCallback
import com.heytap.baselib.database.TapDatabase
import app.network.NetworkClient
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.ITapDatabase.InsertType
import com.heytap.okhttp.extension.hubble.weaknet.WeakNetDetectManager
import app.database.DbQuery
import netcore.Logger2
import statistics.HttpStatConfig

/**
 * The singleton holds a Context in a field, which this lint suppression covers; initContext stores
 * applicationContext rather than the caller's context.
 */
@SuppressLint("StaticFieldLeak")
internal class HubbleDao(val logger: Logger2) {
    /**
     * Set only by the first initContext call, and later calls keep it. It is read by the lazy
     * database and passed on to the check strategy.
     */
    private var context: Context? = null
    /**
     * Like statConfig, this is overwritten on every initContext call and passed unchanged to the
     * check strategy; both are null until initContext runs.
     */
    private var heyCenter: NetworkClient? = null
    private var statConfig: HttpStatConfig? = null

    /**
     * Kotlin's lazy caches null as well. If this is first read before initContext, it stays null
     * for this instance and every operation below does nothing.
     */
    val database: TapDatabase? by lazy {
        context?.run {
            TapDatabase(
                    context = this,
                    config = DatabaseConfig(DB_NAME, DB_VERSION, arrayOf(HubbleEntity::class.java)),
            )
        }
    }

    /**
     * Gets a reference back to this DAO so the strategy can read and clear rows through the same
     * database.
     */
    private val daoCheckStrategy: IDaoCheckStrategy = HubbleDaoCheckStrategy(this)

    companion object {
        const val DB_NAME = "hubble.db"
        const val DB_VERSION = 1

        // Volatile so a thread that skips the lock in getDataBase sees a fully published instance.
        @Volatile
        private var DATABASE: HubbleDao? = null

        // Uses double-checked locking: the outer check skips the lock once an instance exists, and
        // the inner check stops two threads from each creating one. Only the first caller's logger
        // is kept.
        fun getDataBase(logger: Logger2): HubbleDao? {
            if (DATABASE == null) {
                synchronized(HubbleDao::class.java) {
                    if (DATABASE == null) {
                        DATABASE = HubbleDao(logger)
                    }
                }
            }
            return DATABASE
        }

        // Closes the database only if it was already built, then drops the singleton. The next
        // getDataBase creates a fresh instance that needs initContext again.
        fun close() {
            DATABASE?.database?.close()
            DATABASE = null
        }
    }

    /**
     * The whole list is handled in one transaction. Any exception is only logged, so callers
     * cannot tell whether the rows were stored.
     */
    fun addHubbleList(hubbleList: List<HubbleEntity>) {
        try {
            database?.doTransaction(object : TransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.e(hubbleList, InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        } catch (e: Exception) {
            logger.error("HubbleLog", "HubbleDao: addHubbleList sqlite error")
        }
    }

    /**
     * Called by the check strategy after each push, with exceptions logged and swallowed.
     */
    fun dropAllHubbleData() {
        try {
            database?.doTransaction(object : TransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.d("", HubbleEntity::class.java)
                    return true
                }
            })
        } catch (e: Exception) {
            logger.error("HubbleLog", "HubbleDao: dropAllHubbleData sqlite error")
        }
    }

    /**
     * Returns an empty list when the database is null, when query returns null, or when it throws.
     */
    fun getAllHubbleList():List<HubbleEntity> {
        return try {
            var data: List<HubbleEntity>? = null
            database?.query(
                DbQuery(),
                    HubbleEntity::class.java
            )?.let {
                data = it
            }
            data?: emptyList()
        } catch (e: Exception) {
            logger.error("HubbleLog", "HubbleDao: getAllHubbleList sqlite error")
            emptyList()
        }
    }

    /**
     * The key is bound through the placeholder in selectionArgs rather than pasted into the
     * selection text.
     */
    fun getHubbleEntityByKey(key: String): List<HubbleEntity> {
        return try {
            var data: List<HubbleEntity>? = null
            database?.query(
                DbQuery(selection = "key = ?", selectionArgs = arrayOf(key)),
                HubbleEntity::class.java
            )?.let {
                data = it
            }
            data?: emptyList()
        } catch (e: Exception) {
            logger.error("HubbleLog", "HubbleDao: getHubbleEntityByKey sqlite error")
            emptyList()
        }
    }

    /**
     * Only the first context is kept, narrowed to applicationContext; heyCenter and statConfig are
     * replaced on every call.
     */
    fun initContext(context: Context, heyCenter: NetworkClient, statConfig: HttpStatConfig) {
        if (this.context == null) {
            this.context = context.applicationContext
        }
        this.heyCenter = heyCenter
        this.statConfig = statConfig
    }

    fun updateHubbleEntity(newEntity: HubbleEntity) {
        // With no WeakNetDetectManager instance the feature counts as enabled; only an explicit
        // false stops the update.
        val isEnable = WeakNetDetectManager.getInstance(logger)?.isHubbleOpen ?: true
        if (!isEnable) {
            return
        }
        logger.debug("HubbleLog", "HubbleDao: updateHubbleEntity")
        try {
            val key = newEntity.key
            database?.doTransaction(object : TransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    val hubbleEntityByKey = getHubbleEntityByKey(key)
                    // When no row exists for this key, the new entity is passed on unchanged.
                    if (hubbleEntityByKey.isEmpty()) {
                        db.e(listOf(newEntity), InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    } else {
                        // Single quotes in the key are doubled so it fits inside the quoted
                        // literal of this condition; for example, a'b becomes 'a''b'.
                        db.d("key = '${key.replace("'", "''")}'", HubbleEntity::class.java)
                        // Only the first stored row for the key is merged. Counts and total times
                        // are summed and max/min fields keep the extreme value: stored call_cnt 3
                        // plus new 2 gives 5, and stored dns_max_tm 80 against new 120 becomes
                        // 120.
                        hubbleEntityByKey[0].apply {
                            dns_cnt += newEntity.dns_cnt
                            dns_fail_cnt += newEntity.dns_fail_cnt
                            dns_suc_cnt += newEntity.dns_suc_cnt
                            dns_tm += newEntity.dns_tm
                            if (dns_max_tm < newEntity.dns_max_tm) dns_max_tm =
                                newEntity.dns_max_tm
                            if (dns_min_tm > newEntity.dns_min_tm) dns_min_tm =
                                newEntity.dns_min_tm

                            connect_cnt += newEntity.connect_cnt
                            connect_fail_cnt += newEntity.connect_fail_cnt
                            connect_suc_cnt += newEntity.connect_suc_cnt
                            connect_session_cnt += newEntity.connect_session_cnt
                            connect_tm += newEntity.connect_tm
                            if (connect_max_tm < newEntity.connect_max_tm) connect_max_tm =
                                newEntity.connect_max_tm
                            if (connect_min_tm > newEntity.connect_min_tm) connect_min_tm =
                                newEntity.connect_min_tm
                            connect_300ms_cnt += newEntity.connect_300ms_cnt
                            connect_500ms_cnt += newEntity.connect_500ms_cnt
                            connect_1s_cnt += newEntity.connect_1s_cnt
                            connect_3s_cnt += newEntity.connect_3s_cnt

                            header_cnt += newEntity.header_cnt
                            header_suc_cnt += newEntity.header_suc_cnt
                            header_tm += newEntity.header_tm

                            call_cnt += newEntity.call_cnt
                            call_suc_cnt += newEntity.call_suc_cnt
                            call_tm += newEntity.call_tm
                            call_300ms_cnt += newEntity.call_300ms_cnt
                            call_500ms_cnt += newEntity.call_500ms_cnt
                            call_1s_cnt += newEntity.call_1s_cnt
                            call_3s_cnt += newEntity.call_3s_cnt

                        }.let {
                            // The merged stored object is passed on, not newEntity, so any field
                            // not touched above keeps its stored value.
                            db.e(listOf(it), InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                        }
                    }

                    // Runs inside the transaction callback after every merge, so any single update
                    // can cause a push that reads and clears all rows.
                    daoCheckStrategy.checkIfNeedPushData(context, heyCenter, statConfig, logger)
                    return true
                }
            })
        } catch (e: Exception) {
            logger.error("HubbleLog", "HubbleDao: updateDnUnitSet sqlite error")
        }
    }
}
