/*
 * Stores app ids and per-app config rows in a local database, with each write and config read
 * holding one lock object. Each writer first queries by app_id. It then either updates chosen
 * columns of the existing row or inserts a new row that is ignored on conflict. Saved app ids are
 * also kept in an in-memory set. getAllAppIds loads the stored ids into that set once and, after
 * the loaded flag is set, answers from memory without the lock.
 */
package app.track.storage

import android.content.ContentValues
import app.database.DbQuery
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.ITapDatabase
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import java.util.concurrent.CopyOnWriteArraySet

class DatabaseTrackCommonDao(private val database: TapDatabase) : TrackConfigDao {

    /**
     * Makes each query-then-write one step, so two callers cannot both see no row and both insert;
     * it also guards the first load of the id cache.
     */
    private val lock = Any()

    override fun saveAppIds(appIds: AppIds) {
        synchronized(lock) {
            // A non-null result takes the update branch, which rewrites only update_time, so the
            // stored create time and other columns are kept.
            val result = database.query(DbQuery(selection = "app_id=${appIds.appId}"), AppIds::class.java)
            if (result != null) {
                val values = ContentValues()
                values.put("update_time", System.currentTimeMillis())
                database.update(values, "app_id=${appIds.appId}", AppIds::class.java)
            } else {
                // A new row gets the same timestamp for create and update time.
                appIds.createTime = System.currentTimeMillis()
                appIds.updateTime = appIds.createTime
                database.insert(listOf(appIds), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
            }
            // Added on both branches so a loaded cache sees the id without reading the database
            // again; the set drops duplicates.
            appIdSet.add(appIds.appId)
        }
    }

    override fun getAllAppIds(): Array<Long>? {
        // This check runs without the lock. Once the stored ids have been loaded into the cache,
        // the database is no longer read, and the cache holds both stored and newly saved ids.
        if (appIdsLoaded) {
            return appIdSet.toTypedArray()
        }
        synchronized(lock) {
            // A null result returns null and leaves appIdsLoaded false, so the next call queries
            // again.
            val result = database.query(DbQuery(), AppIds::class.java) ?: return null
            appIdSet.addAll(result.map { it.appId })
            // Ids saved before this load are already in the set and stay there alongside the
            // stored ones.
            appIdsLoaded = true
            return appIdSet.toTypedArray()
        }
    }

    override fun insertAppConfig(appConfig: AppConfig) {
        synchronized(lock) {
            val result = database.query(DbQuery(selection = "app_id=${appConfig.appId}"), AppConfig::class.java)
            if (result != null) {
                val contentValues = ContentValues().apply {
                    // A blank customHead leaves the stored value in place while channel is always
                    // written; for example, stored "x" with incoming "" keeps "x".
                    if (appConfig.customHead.isNotBlank())
                        put("custom_head", appConfig.customHead)
                    put("channel", appConfig.channel)
                }
                database.update(contentValues, "app_id=${appConfig.appId}", AppConfig::class.java)
            } else {
                database.insert(listOf(appConfig), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
            }
        }
    }

    override fun updateAppConfig(appConfig: AppConfig) {
        synchronized(lock) {
            val result = database.query(DbQuery(selection = "app_id=${appConfig.appId}"), AppConfig::class.java)
            if (result != null) {
                val contentValues = ContentValues().apply {
                    // Unlike insertAppConfig, custom_head is written even when blank, and channel
                    // is not touched.
                    put("custom_head", appConfig.customHead)
                }
                database.update(contentValues, "app_id=${appConfig.appId}", AppConfig::class.java)
            } else {
                database.insert(listOf(appConfig), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
            }
        }
    }

    override fun getAppConfig(appId: Long): AppConfig? {
        synchronized(lock) {
            val result = database.query(DbQuery(selection = "app_id=$appId"), AppConfig::class.java)
            // A null or empty result gives null; if several rows match, only the first is
            // returned.
            return if (result?.isNotEmpty() == true) {
                result[0]
            } else {
                null
            }
        }
    }

    // cache appIds
    private val appIdSet: CopyOnWriteArraySet<Long> by lazy {
        // Copy-on-write lets the unlocked toTypedArray take a snapshot while saveAppIds adds under
        // the lock.
        CopyOnWriteArraySet()
    }

    /**
     * Written only under the lock but read without it; volatile makes the write visible to that
     * unlocked check.
     */
    @Volatile
    private var appIdsLoaded = false
}
