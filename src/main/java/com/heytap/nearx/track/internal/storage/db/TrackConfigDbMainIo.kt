/*
 * Persists per-module configuration and the set of known module ids in the track_db_common
 * database (version 1, registered with ModuleConfig and ModuleIdData). Each database access is
 * wrapped in a task handed to one TaskExecutor, and results come back through callbacks; the only
 * exception is a cache hit in queryModuleIds. Module ids loaded from the database are kept in
 * cachedModuleIds. Once that cache exists, insertOrUpdateModuleIdData adds each stored id to it,
 * so later lookups skip the database. The database object is built only when a task first touches
 * tapDatabase.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.nearx.track.internal.common.content.AppContext
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import dbio.ITrackConfigDbIo
import dispatch.TaskDispatcher
import executor.TaskExecutor
import app.database.DbQuery

/**
 * TrackConfigDbMainIo 数据库实现
 *
 * 基于 module_id 来实现查询、存储操作
 */
class TrackConfigDbMainIo : ITrackConfigDbIo {

    companion object {}

    /**
     * Shared by every method here, so all database work of this class is submitted to the same
     * executor.
     */
    private val executor = TaskExecutor()

    // 内存中缓存的 moduleId，未从 db 加载前为 null
    private var cachedModuleIds: HashSet<Long>? = null

    /**
     * Kept as a Lazy so the database, which needs the application context, is built on first use
     * rather than at construction.
     */
    private val tapDatabaseLazy = lazy {
        TapDatabase(
            AppContext.instance.context(),
            app.database.DatabaseConfig(
                "track_db_common",
                1,
                arrayOf(ModuleConfig::class.java, ModuleIdData::class.java)
            )
        )
    }

    private val tapDatabase: TapDatabase by tapDatabaseLazy

    /**
     * 查询单个模块配置
     *
     * @param moduleId
     * @param callBack
     */
    override fun queryModuleConfig(moduleId: Long, callBack: ((ModuleConfig?) -> Unit)?) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                // Without a callback nothing is read, but the task still reaches finish().
                if (callBack != null) {
                    // The id is quoted here, e.g. moduleId 42 gives the selection module_id='42',
                    // while the write paths use it unquoted.
                    val query = DbQuery(selection = "module_id='$moduleId'")

                    val moduleConfigs = tapDatabase.i(query, ModuleConfig::class.java)
                    callBack(
                        if (!moduleConfigs.isNullOrEmpty()) {
                            moduleConfigs[0]
                        } else {
                            null
                        }
                    )
                }

                finish()
            }

        })

    }


    /**
     *  存储单个模块配置
     *
     * @param config
     * @param callBack
     */
    override fun insertOrUpdateModuleConfig(config: ModuleConfig, callBack: (() -> Unit)?) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                // Which write path runs depends only on whether this call returns non-null.
                val cursor = tapDatabase.i(
                    DbQuery(selection = "module_id=${config.moduleId}"), ModuleConfig::class.java
                )
                //如果已存在，更新， 如果不存在，插入, 采用唯一key来处理
                if (cursor != null) {
                    // Only url, head_property, event_property and channel are written on this
                    // path, with module_id used as the row selector.
                    val contentValues = ContentValues()
                    contentValues.put("url", config.url)
                    contentValues.put("head_property", config.headProperty)
                    contentValues.put("event_property", config.eventProperty)
                    contentValues.put("channel", config.channel)
                    tapDatabase.a(contentValues, "module_id=${config.moduleId}", config.javaClass)
                } else {
                    // The insert path passes the ignore-on-conflict type, so a conflicting row is
                    // kept rather than replaced.
                    tapDatabase.c(listOf(config), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                }

                callBack?.invoke()
                finish()
            }

        })
    }

    /**
     *  存储 moduleId
     *
     * @param idData
     * @param callBack
     */
    override fun insertOrUpdateModuleIdData(
        idData: ModuleIdData,
        callBack: (() -> Unit)?
    ) {

        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                // All work runs inside the time callback, so the database write, callBack and
                // finish() happen only after the current time has been delivered.
                TaskDispatcher.instance.requestCurrentTime {
                    val cursor = tapDatabase.i(
                        DbQuery(selection = "module_id=${idData.moduleId}"), ModuleIdData::class.java
                    )
                    //如果已存在，更新， 如果不存在，插入, 采用唯一key来处理
                    if (cursor != null) {
                        // An existing row only gets its update_time refreshed. With a time of
                        // 1000, update_time becomes 1000 and create_time keeps its old value.
                        val contentValues = ContentValues()
                        contentValues.put("update_time", it)
                        tapDatabase.a(contentValues, "module_id=${idData.moduleId}", idData::class.java)
                    } else {
                        // A new row takes both timestamps from the same value, so a time of 1000
                        // gives createTime and updateTime both 1000.
                        idData.createTime = it
                        idData.updateTime = idData.createTime
                        tapDatabase.c(listOf(idData), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                    }

                    // The id joins the cache only if the cache was already loaded; otherwise the
                    // next database load in queryModuleIds picks it up. Locking on the set matches
                    // the locked snapshot copy in queryModuleIds.
                    cachedModuleIds?.let { synchronized(it) { it.add(idData.moduleId) } }
                    callBack?.invoke()
                    finish()

                }
            }

        })
    }

    /**
     *  托管的获取 moduleId数据
     *
     *  先从内存缓存中获取
     *  再从 db 中获取
     */
    override fun queryModuleIds(callBack: (moduleIds: Set<Long>?) -> Unit) {
        val ids = cachedModuleIds
        if (ids != null) {
            // Cache hit answers synchronously on the caller's thread with a snapshot of the cached set.
            callBack(synchronized(ids) { HashSet(ids) })
        } else {
            executor.execute(object : TaskExecutor.Task() {
                override fun run() {
                    var result: Set<Long>? = null
                    val query = DbQuery()
                    val moduleIds = tapDatabase.i(query, ModuleIdData::class.java)
                        ?.map { it.moduleId }
                        ?.toSet()
                    // When the read returns null, result stays null and the cache stays unset, so
                    // the next call goes to the database again.
                    if (moduleIds != null) {
                        result = moduleIds
                        // Caches a copy, so the set handed to callBack is not the one that
                        // insertOrUpdateModuleIdData later mutates.
                        cachedModuleIds = HashSet(result)
                    }


                    callBack(result)
                    finish()
                }

            })
        }
    }

}
