package app.dao

import android.content.ContentValues
import app.database.DbQuery
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import model.TrackEvent2

/**
 * The main process's event store: each event table of the app's tracking database, read and written
 * directly (other processes reach it through TrackEventDaoProvider).
 */
class TrackEventDatabase(private val appId: Long, private val database: TapDatabase) : ItemDao {

    override fun queryItems(startIndex: Long, limit: Int, dataType: Int, eventCacheStatus: Int, clazz: Class<*>): List<TrackEvent2>? {
        // A dataType of -1 takes every data type.
        val selection = "_id >= ? AND event_cache_status = ?" + if (dataType == -1) "" else " AND data_type = ?"
        val args = listOfNotNull(startIndex.toString(), eventCacheStatus.toString(), dataType.takeIf { it != -1 }?.toString())
        @Suppress("UNCHECKED_CAST")
        return database.query(DbQuery(selection = selection, selectionArgs = args.toTypedArray(), orderBy = "_id", limit = limit.toString()),
            clazz as Class<TrackEvent2>)
    }

    /** Gives how many of the events were written, or -1 when none was. */
    override fun countItems(items: List<TrackEvent2>): Int {
        val written = database.insert(items, ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)?.count { it >= 0 } ?: 0
        return if (written == 0) -1 else written
    }

    override fun insertItems(ids: List<Long>, eventCacheStatus: Int, dataType: Int, clazz: Class<*>): Int {
        if (ids.isEmpty()) return 0
        val values = ContentValues().apply {
            put("event_cache_status", eventCacheStatus)
            put("data_type", dataType)
        }
        return database.update(values, "_id IN (${ids.joinToString(",") { it.toLong().toString() }})", clazz)
    }

    override fun countByType(dataType: Int, clazz: Class<*>): Int =
        database.getOpenHelper().readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM ${TapDatabase.tableName(clazz)} WHERE data_type = ?", arrayOf(dataType.toString())
        ).use { if (it.moveToFirst()) it.getInt(0) else 0 }

    override fun deleteItems(items: List<TrackEvent2>): Int =
        items.groupBy { it.javaClass }.entries.sumOf { (clazz, events) ->
            database.delete("_id IN (${events.joinToString(",") { it._id.toString() }})", clazz)
        }

    override fun queryItemsInRange(startIndex: Long, limit: Int, eventCacheStatus: Int, clazz: Class<*>): List<TrackEvent2>? =
        queryItems(startIndex, limit, -1, eventCacheStatus, clazz)
}
