/*
 * Stores tracking records in a SQLite database named after dbId, with tables for real-time, core
 * all-network, core Wi-Fi, non-core beans and account data. Most public operations are queued on
 * one TaskExecutor, and their tasks call finish() after reporting through the callback. The
 * time-based operations first ask TaskDispatcher for the current time and only run their query or
 * delete inside that time callback. Multi-row writes run in one transaction, and a thrown error is
 * swallowed, so the callback then gets 0. Account rows are merged by summing counts on the row
 * with the same start time, end time and failure reason, and are taken out for upload by querying
 * and then deleting rows whose end time has passed.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues

import app.database.DatabaseConfig
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.TransactionCallback
import com.heytap.nearx.track.internal.common.content.AppContext
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean

import dispatch.TaskDispatcher

import executor.TaskExecutor

import bean.TrackBean

import dbio.ITrackDataDbIo

import app.database.DbQuery

/**
 * Instances with different dbId values open separate database files.
 */
internal class TrackDataDbMainIO(dbId: Long) : ITrackDataDbIo {
    private val database: TapDatabase
    /**
     * Tasks queued here end with finish(); the time-based tasks call it inside the TaskDispatcher
     * callback instead.
     */
    private val executor: TaskExecutor = TaskExecutor()

    init {
        database = TapDatabase(
            AppContext.instance.context(),
            DatabaseConfig(
                "track_db_$dbId",
                2,
                arrayOf(
                    TrackRealTimeBean::class.java,
                    TrackCoreAllNetBean::class.java,
                    TrackCoreWifiBean::class.java,
                    TrackNotCoreBean::class.java,
                    TrackAccountData::class.java
                )
            )
        )
        database.getOpenHelper().setWriteAheadLoggingEnabled(false)
    }

    override fun <T : TrackBean> queryBeansAsync(
        fromId: Long,
        limit: Int,
        clz: Class<T>,
        callBack: (List<T>?) -> Unit
    ) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                // The query and the callback both run on the executor's thread, and a null result
                // is passed through unchanged.
                val queryBeans = queryBeans(fromId, limit, clz)
                callBack(queryBeans)
                finish()
            }
        })
    }

    override fun insertBeans(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                var insertSize = 0
                try {
                    database.doTransaction(TransactionCallback { database ->
                        groupBeansByClass(beanList).values.forEach {
                            database.insert(
                                it,
                                ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT
                            )
                        }
                        true
                    })
                    // This counts the requested beans, not the rows written. Beans skipped by the
                    // ignore-on-conflict rule are still counted, so 5 beans with 2 conflicts
                    // report 5.
                    insertSize = beanList.size
                } catch (e: Throwable) {
                }
                callBack?.invoke(insertSize)
                finish()
            }
        })
    }

    override fun deleteBeans(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                var deleteSize = 0
                try {
                    database.doTransaction(TransactionCallback { db ->
                        beanList.forEach { bean ->
                            db.delete("sequence_id='${bean.sequenceId}'", bean.javaClass)
                        }
                        true
                    })
                    // The reported size is the list length, not the row counts returned by
                    // db.delete.
                    deleteSize = beanList.size
                } catch (e: Throwable) {
                }
                callBack?.invoke(deleteSize)
                finish()
            }
        })
    }

    override fun updateUploadTryCount(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                var updateSize = 0
                val values = ContentValues()
                try {
                    database.doTransaction(TransactionCallback { db ->
                        beanList.forEach {
                            // One ContentValues is reused for every bean, so it is cleared to hold
                            // only this bean's column.
                            values.clear()
                            // The caller's bean object is incremented too, so it carries the new
                            // count written to the row.
                            it.uploadTryCount = it.uploadTryCount + 1
                            values.put("upload_try_count", it.uploadTryCount)
                            db.update(values, "sequence_id='${it.sequenceId}'", it.javaClass)
                        }
                        true
                    })
                    updateSize = beanList.size
                } catch (e: Throwable) {
                }
                callBack?.invoke(updateSize)
                finish()
            }
        })
    }

    override fun mergeAccountData(trackAccountData: TrackAccountData) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                // single quotes are doubled so the reason stays one SQL string literal
                val where = "start_time=${trackAccountData.startTime}" +
                        " AND end_time=${trackAccountData.endTime}" +
                        " AND fail_request_reason" + (trackAccountData.failRequestReason?.let { "='${it.replace("'", "''")}'" } ?: " IS NULL")
                val queryBeans =
                    database.query(DbQuery(false, null, where, null, null, null, null, null), TrackAccountData::class.java)
                // No row with these keys exists yet, so the record is inserted as a new row.
                if (queryBeans.isNullOrEmpty()) {
                    database.insert(
                        listOf(trackAccountData),
                        ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT
                    )
                } else {
                    // Only the first match is read. Counts are summed, for example old postCount 3
                    // plus new 2 gives 5.
                    val oldData = queryBeans[0]
                    val values = ContentValues()
                    values.put("post_count", trackAccountData.postCount + oldData.postCount)
                    values.put(
                        "success_request_count",
                        trackAccountData.successRequestCount + oldData.successRequestCount
                    )
                    values.put(
                        "fail_request_count",
                        trackAccountData.failRequestCount + oldData.failRequestCount
                    )
                    // The same where clause is used, so every row matching the three keys receives
                    // the summed values.
                    database.update(values, where, TrackAccountData::class.java)
                }
                finish()
            }
        })
    }

    /**
     * LinkedHashMap keeps classes in first-seen order. For example, [A1, B1, A2] gives {A: [A1,
     * A2], B: [B1]}.
     */
    private fun groupBeansByClass(list: List<TrackBean>): MutableMap<Class<out TrackBean>, MutableList<TrackBean>> {
        val beanListMap: MutableMap<Class<out TrackBean>, MutableList<TrackBean>> = LinkedHashMap()
        list.onEach { bean ->
            val clz = bean.javaClass
            if (beanListMap.containsKey(clz)) {
                beanListMap[clz]!!.add(bean)
            } else {
                beanListMap[clz] = mutableListOf<TrackBean>().apply { add(bean) }
            }
        }
        return beanListMap
    }

    /**
     * Runs synchronously on the caller's thread, which is the executor thread when called from
     * clearOverdueData. The cutoff is currentTimeMs - overdueTime: with 10000 and 3000, rows with
     * event_time < 7000 are deleted. Counts from the three core tables are added together; the
     * non-core table is untouched.
     */
    fun deleteOverdueCoreData(
        overdueTime: Long,
        currentTimeMs: Long
    ): Int {
        var deleteSize = 0
        try {
            database.doTransaction(TransactionCallback { db ->
                listOf(
                    TrackRealTimeBean::class.java,
                    TrackCoreAllNetBean::class.java,
                    TrackCoreWifiBean::class.java
                ).forEach {
                    deleteSize += db.delete(
                        "event_time<${currentTimeMs - overdueTime}",
                        it
                    )
                }
                true
            })
        } catch (e: Throwable) {
        }

        return deleteSize
    }

    /**
     * Applies the same cutoff as deleteOverdueCoreData, but only to the non-core table.
     */
    fun deleteOverdueNotCoreData(
        overdueTime: Long,
        currentTimeMs: Long
    ): Int {
        var deleteSize = 0
        try {
            database.doTransaction(TransactionCallback { db ->
                deleteSize =
                    db.delete(
                        "event_time<${currentTimeMs - overdueTime}",
                        TrackNotCoreBean::class.java
                    )
                true
            })
        } catch (e: Throwable) {
        }
        return deleteSize
    }

    /**
     * Runs directly on the caller's thread, not through the executor.
     */
    fun close() = database.close()

    fun clearAll() {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                database.clearAll()
                finish()
            }
        })
    }

    /**
     * Reads a page of at most limit rows with _id >= fromId in ascending _id order. With fromId
     * 100 and limit 50, rows from _id 100 upward are returned, and the next page starts after the
     * last returned _id.
     */
    fun <T : TrackBean> queryBeans(
        fromId: Long,
        limit: Int,
        clz: Class<T>
    ): List<T>? {
        return database.query(
            DbQuery(
                false,
                null,
                "_id >= $fromId",
                null,
                null,
                null,
                "_id ASC",
                limit.toString()
            ),
            clz
        )
    }

    /**
     * Returns up to limit rows with end_time <= endTime, oldest end first. It then deletes them in
     * one transaction using the same three-key match as mergeAccountData, so returned rows leave
     * the store.
     */
    fun queryExpiredAccounts(limit: Int, endTime: Long): List<TrackAccountData>? {
        val list = database.query(
            DbQuery(
                false,
                null,
                "end_time <= $endTime",
                null,
                null,
                null,
                "end_time ASC",
                limit.toString()
            ),
            TrackAccountData::class.java
        )
        // 删除查到到的对象数据
        if (list != null) {
            database.doTransaction(TransactionCallback { db ->
                list.forEach { data ->
                    db.delete(
                        "start_time=${data.startTime} AND end_time=${data.endTime}" +
                                " AND fail_request_reason" + (data.failRequestReason?.let { "='${it.replace("'", "''")}'" } ?: " IS NULL"),
                        TrackAccountData::class.java
                    )
                }
                true
            })
        }
        return list
    }

    override fun takeoutAccountToUpload(limit: Int, callBack: (List<TrackAccountData>?) -> Unit) {
        //查询end_time小于等于当前时间的记录
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                // The current time arrives asynchronously, so this task only finishes once the
                // time callback has run.
                TaskDispatcher.instance.requestCurrentTime {
                    callBack(queryExpiredAccounts(limit, it))
                    finish()
                }
            }
        })
    }

    override fun clearOverdueNotCoreData(overdueTime: Long, callBack: ((Int) -> Unit)?) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                TaskDispatcher.instance.requestCurrentTime {
                    // The delete runs inside the time callback, so the cutoff is based on
                    // TaskDispatcher's time rather than the device clock read here.
                    val deleteSize = deleteOverdueNotCoreData(overdueTime, it)
                    callBack?.invoke(deleteSize)
                    finish()
                }
            }
        })
    }

    override fun clearOverdueData(overdueTime: Long, callBack: ((Int) -> Unit)?) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                TaskDispatcher.instance.requestCurrentTime {
                    // Reports the sum of rows removed from the three core tables.
                    callBack?.invoke(deleteOverdueCoreData(overdueTime, it))
                    finish()
                }
            }
        })
    }
}
