/*
 * Keeps per-event_time created and uploaded counts for one appId in three entity types and tables
 * (balance_completeness, balance_realtime_completeness, balance_hash_completeness), with
 * uploadType choosing which one. Counts build up in an open row whose sequence_id is 0. Each query
 * method then, in one transaction, stamps the open rows with a random UUID and returns every
 * stamped row. Counts recorded after that no longer match the sequence_id=0 lookup, so a batch
 * already handed out is never changed. removeBalanceList deletes handed-out rows by event_time and
 * sequence_id, and cleanOverdueBalance drops rows more than seven days older than the NTP time.
 */
package app.balance

import android.content.ContentValues
import com.heytap.baselib.database.TransactionCallback
import com.heytap.baselib.database.TapDatabase
import app.database.DbQuery
import app.support2.LogManager
import com.heytap.baselib.database.ITapDatabase
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import java.util.UUID
import model.BalanceRecord

/**
 * appId is only used to label log lines; every read and write goes through the single database
 * instance.
 */
class BalanceDatabase(private val appId: Long, private val database: TapDatabase) : BalanceEventDao{

    companion object {
        private const val TAG = "TrackBalance"
        private const val COLUMN_EVENT_TIME = "event_time"
        private const val COLUMN_SEQUENCE_ID = "sequence_id"
        private const val COLUMN_CREATE_NUM = "create_num"
        private const val COLUMN_UPLOAD_NUM = "upload_num"
    }

    /**
     * Deletes each record by its event_time plus its quoted sequence_id, so only the row stamped
     * with that UUID is targeted; a null list deletes nothing but still logs success.
     */
    override fun removeBalanceList(list: List<BalanceRecord>?) {
        list?.forEach {
            // Each record runs in its own runCatching, so one failing delete is logged and the
            // remaining records are still attempted.
            runCatching {
                database.delete("$COLUMN_EVENT_TIME=${it.eventTime} AND $COLUMN_SEQUENCE_ID='${it.sequenceId}'",it.javaClass)
            }.onFailure { throwable ->
                LogManager.getLogger().error(TAG, "appId=[$appId] remove exception:$throwable")
            }
        }
        LogManager.getLogger().info(TAG, "appId=[$appId] remove success")
    }

    override fun queryBalanceHashList(): MutableList<BalanceHashCompleteness>? {
        var hashCompletenessList:MutableList<BalanceHashCompleteness>? = null
        database.doTransaction(object : TransactionCallback{
            override fun onTransaction(db: ITapDatabase): Boolean {
                // First pass: for each row whose sequence_id is 0 or NULL, a ContentValues holding
                // a fresh random UUID for sequence_id is paired with that row's event_time; the
                // selection repeats the unassigned condition so rows that already have an id are
                // excluded.
                db.c(DbQuery(selection = "$COLUMN_SEQUENCE_ID=0 OR $COLUMN_SEQUENCE_ID IS NULL"),BalanceHashCompleteness::class.java)?.forEach {
                    val contentValues = ContentValues().also {
                        it.put(COLUMN_SEQUENCE_ID, UUID.randomUUID().toString())
                    }
                    db.a(contentValues,"$COLUMN_EVENT_TIME=${it.eventTime} AND ($COLUMN_SEQUENCE_ID=0 OR $COLUMN_SEQUENCE_ID IS NULL)",BalanceHashCompleteness::class.java)
                }
                // Second pass, in the same transaction: the selection takes every stamped row,
                // including rows stamped by earlier calls that removeBalanceList has not yet
                // deleted, so such a batch comes back again until it is removed.
                hashCompletenessList = db.c(DbQuery(selection = "$COLUMN_SEQUENCE_ID!=0 AND $COLUMN_SEQUENCE_ID IS NOT NULL"),BalanceHashCompleteness::class.java)
                return true
            }
        })
        // Stays null unless the transaction callback assigned it.
        return hashCompletenessList
    }

    /**
     * Adds createNum to the open (sequence_id=0) row for eventTime, in the entity and table picked
     * by uploadType: REALTIME, HASH, or the plain table for any other value.
     */
    override fun insertCreateCompletenessBeanList(eventTime: Long, createNum: Long, uploadType: Int) {
        database.doTransaction(object : TransactionCallback{
            override fun onTransaction(db: ITapDatabase): Boolean {
                runCatching {
                    val dbCompletenessBeans = db.c(DbQuery(selection = "$COLUMN_EVENT_TIME=$eventTime AND $COLUMN_SEQUENCE_ID=0"),
                        if (uploadType == UploadType.REALTIME.value()) BalanceRealtimeCompleteness::class.java
                        else if (uploadType == UploadType.HASH.value()) BalanceHashCompleteness::class.java
                        else BalanceCompleteness::class.java)
                    // With no open row yet, a new entity carrying eventTime and createNum is
                    // passed with ignore-on-conflict; otherwise the count is added in SQL, e.g. an
                    // open create_num of 5 with createNum 3 becomes 8.
                    if (dbCompletenessBeans.isNullOrEmpty()) {
                        db.e(listOf(if (uploadType == UploadType.REALTIME.value()) BalanceRealtimeCompleteness(eventTime = eventTime, createNum = createNum)
                        else if (uploadType == UploadType.HASH.value()) BalanceHashCompleteness(eventTime = eventTime, createNum = createNum)
                        else BalanceCompleteness(eventTime = eventTime, createNum = createNum)),ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                        LogManager.getLogger().info(TAG, "appId=[$appId] uploadType=$uploadType insert [eventTime:$eventTime, createNum:$createNum]")
                    }else{
                        // Only rows with sequence_id=0 are incremented, so counts never flow into
                        // a row a query method has already stamped.
                        if(uploadType == UploadType.REALTIME.value())db.b("UPDATE balance_realtime_completeness SET $COLUMN_CREATE_NUM=$COLUMN_CREATE_NUM+$createNum WHERE $COLUMN_EVENT_TIME=$eventTime AND $COLUMN_SEQUENCE_ID=0")
                        else if(uploadType == UploadType.HASH.value()) db.b("UPDATE balance_hash_completeness SET $COLUMN_CREATE_NUM=$COLUMN_CREATE_NUM+$createNum WHERE $COLUMN_EVENT_TIME=$eventTime AND $COLUMN_SEQUENCE_ID=0")
                        else{
                            db.b("UPDATE balance_completeness SET $COLUMN_CREATE_NUM=$COLUMN_CREATE_NUM+$createNum WHERE $COLUMN_EVENT_TIME=$eventTime AND $COLUMN_SEQUENCE_ID=0")
                        }
                        LogManager.getLogger().info(TAG, "appId=[$appId] uploadType=$uploadType update [eventTime:$eventTime, createNum:$createNum]")
                    }
                }.onFailure { throwable ->
                    LogManager.getLogger().error(TAG, "appId=[$appId] uploadType=$uploadType insertCreateCompletenessBeanList exception:$throwable")
                }
                // Exceptions are caught above, so the callback returns true even when the lookup
                // or write failed.
                return true
            }
        })
    }

    /**
     * Same flow as insertCreateCompletenessBeanList but for upload_num: uploadType picks the
     * entity and table, a missing open row gets a new entity with uploadNum, and an existing one
     * has uploadNum added, e.g. 10 plus 4 gives 14.
     */
    override fun insertUploadCompletenessBeanList(eventTime: Long, uploadNum: Long, uploadType: Int) {
        database.doTransaction(object : TransactionCallback{
            override fun onTransaction(db: ITapDatabase): Boolean {
                runCatching {
                    val dbCompletenessBeans = db.c(DbQuery(selection = "$COLUMN_EVENT_TIME=$eventTime AND $COLUMN_SEQUENCE_ID=0"),
                        if (uploadType == UploadType.REALTIME.value()) BalanceRealtimeCompleteness::class.java
                        else if (uploadType == UploadType.HASH.value()) BalanceHashCompleteness::class.java
                        else BalanceCompleteness::class.java)
                    if (dbCompletenessBeans.isNullOrEmpty()) {
                        db.e(listOf(if (uploadType == UploadType.REALTIME.value()) BalanceRealtimeCompleteness(eventTime = eventTime, uploadNum = uploadNum)
                        else if (uploadType == UploadType.HASH.value()) BalanceHashCompleteness(eventTime = eventTime, uploadNum = uploadNum)
                        else BalanceCompleteness(eventTime = eventTime, uploadNum = uploadNum)),ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                        LogManager.getLogger().info(TAG, "appId=[$appId] uploadType=$uploadType insert [eventTime:$eventTime, uploadNum:$uploadNum]")
                    }else{
                        if(uploadType == UploadType.REALTIME.value())db.b("UPDATE balance_realtime_completeness SET $COLUMN_UPLOAD_NUM=$COLUMN_UPLOAD_NUM+$uploadNum WHERE $COLUMN_EVENT_TIME=$eventTime AND $COLUMN_SEQUENCE_ID=0")
                        else if(uploadType == UploadType.HASH.value()) db.b("UPDATE balance_hash_completeness SET $COLUMN_UPLOAD_NUM=$COLUMN_UPLOAD_NUM+$uploadNum WHERE $COLUMN_EVENT_TIME=$eventTime AND $COLUMN_SEQUENCE_ID=0")
                        else{
                            db.b("UPDATE balance_completeness SET $COLUMN_UPLOAD_NUM=$COLUMN_UPLOAD_NUM+$uploadNum WHERE $COLUMN_EVENT_TIME=$eventTime AND $COLUMN_SEQUENCE_ID=0")
                        }
                        LogManager.getLogger().info(TAG, "appId=[$appId] uploadType=$uploadType update [eventTime:$eventTime, uploadNum:$uploadNum]")
                    }
                }.onFailure { throwable ->
                    LogManager.getLogger().error(TAG, "appId=[$appId] uploadType=$uploadType insertUploadCompletenessBeanList exception:$throwable")
                }
                return true
            }
        })
    }

    /**
     * All the work runs inside the NtpHelper.getTime callback, using the time it supplies as the
     * reference point.
     */
    override fun cleanOverdueBalance() {
        NtpHelper.getTime { eventTime, _ ->
            LogManager.getLogger().info(TAG, "appId=[$appId] start clean overdue balance data...")
            runCatching {
                // Drop records older than seven days
                val expireTime = eventTime - 7 * 24 * 60 * 60 * 1000L
                // The window is 7*24*60*60*1000 = 604,800,000 ms; with an NTP time of
                // 1,000,000,000 the cutoff is 395,200,000, and all three tables lose rows with
                // event_time below it, whether stamped or not.
                database.execSql("DELETE FROM balance_completeness WHERE $COLUMN_EVENT_TIME<$expireTime")
                database.execSql("DELETE FROM balance_realtime_completeness WHERE $COLUMN_EVENT_TIME<$expireTime")
                database.execSql("DELETE FROM balance_hash_completeness WHERE $COLUMN_EVENT_TIME<$expireTime")
                // One runCatching covers all three deletes, so a failure skips the remaining
                // tables and only the error is logged.
                LogManager.getLogger().info(TAG, "appId=[$appId] clean overdue balance data success")
            }.onFailure {
                LogManager.getLogger().error(TAG, "appId=[$appId] clean overdue balance data exception:$it")
            }
        }
    }

    /**
     * Same two-pass stamping as queryBalanceHashList, applied to BalanceRealtimeCompleteness rows.
     */
    override fun queryBalanceRealtimeList(): MutableList<BalanceRealtimeCompleteness>? {
        var realtimeCompletenessList:MutableList<BalanceRealtimeCompleteness>? = null
        database.doTransaction(object : TransactionCallback{
            override fun onTransaction(db: ITapDatabase): Boolean {
                db.c(DbQuery(selection = "$COLUMN_SEQUENCE_ID=0 OR $COLUMN_SEQUENCE_ID IS NULL"),BalanceRealtimeCompleteness::class.java)?.forEach {
                    val contentValues = ContentValues().also {
                        it.put(COLUMN_SEQUENCE_ID, UUID.randomUUID().toString())
                    }
                    db.a(contentValues,"$COLUMN_EVENT_TIME=${it.eventTime} AND ($COLUMN_SEQUENCE_ID=0 OR $COLUMN_SEQUENCE_ID IS NULL)",BalanceRealtimeCompleteness::class.java)
                }
                realtimeCompletenessList = db.c(DbQuery(selection = "$COLUMN_SEQUENCE_ID!=0 AND $COLUMN_SEQUENCE_ID IS NOT NULL"),BalanceRealtimeCompleteness::class.java)
                return true
            }
        })
        return realtimeCompletenessList
    }

    /**
     * Same two-pass stamping for BalanceCompleteness rows, the table used when uploadType is
     * neither REALTIME nor HASH.
     */
    override fun queryBalanceList(): MutableList<BalanceCompleteness>? {
        var completenessList:MutableList<BalanceCompleteness>? = null
        database.doTransaction(object : TransactionCallback{
            override fun onTransaction(db: ITapDatabase): Boolean {
                db.c(DbQuery(selection = "$COLUMN_SEQUENCE_ID=0 OR $COLUMN_SEQUENCE_ID IS NULL"),BalanceCompleteness::class.java)?.forEach {
                    val contentValues = ContentValues().also {
                        it.put(COLUMN_SEQUENCE_ID, UUID.randomUUID().toString())
                    }
                    db.a(contentValues,"$COLUMN_EVENT_TIME=${it.eventTime} AND ($COLUMN_SEQUENCE_ID=0 OR $COLUMN_SEQUENCE_ID IS NULL)",BalanceCompleteness::class.java)
                }
                completenessList = db.c(DbQuery(selection = "$COLUMN_SEQUENCE_ID!=0 AND $COLUMN_SEQUENCE_ID IS NOT NULL"),BalanceCompleteness::class.java)
                return true
            }
        })
        return completenessList
    }
}
