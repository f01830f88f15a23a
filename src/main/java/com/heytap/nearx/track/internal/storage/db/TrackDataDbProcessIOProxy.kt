package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.util.Log
import bean.TrackBean
import com.heytap.nearx.track.internal.common.content.AppContext
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.utils.PathCodec
import com.heytap.nearx.track.internal.utils.TrackDataConverter
import com.heytap.nearx.track.internal.utils.log
import dbio.ITrackDataDbIo
import dispatch.TaskDispatcher
import executor.TaskExecutor

/**
 * The event store of module [dbId] as a process other than the main one sees it: each call goes to
 * the main process's [DataProvider], and its result comes back through the provider's reply URI (or,
 * for queries, its cursor).
 */
internal class TrackDataDbProcessIOProxy(private val dbId: Long) : ITrackDataDbIo {
    private val taskQueue = TaskExecutor()
    private val callbackInvokeManager by lazy { CallbackInvokeManager() }
    private val contentResolver = AppContext.instance.context().contentResolver

    private val observer: ContentObserver =
        object : ContentObserver(Handler(AppContext.instance.context().mainLooper)) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                // Reply URI layout: module id, method, callback id, result kind, encoded result.
                val segments = uri?.pathSegments ?: return
                if (segments.size < 5 || segments[0] != dbId.toString()) return
                val callback = callbackInvokeManager.takeCallback<Int>(segments[2].toInt()) ?: return
                val result = PathCodec.decode(segments[4]).toIntOrNull() ?: 0
                taskQueue.execute(object : TaskExecutor.Task() {
                    override fun run() {
                        callback(result)
                        finish()
                    }
                })
            }
        }

    init {
        contentResolver.registerContentObserver(Uri.parse(TrackProviderKey.DataProviderURI), true, observer)
    }

    override fun <T : TrackBean> queryBeansAsync(fromId: Long, limit: Int, clz: Class<T>, callBack: (List<T>?) -> Unit) {
        taskQueue.execute(object : TaskExecutor.Task() {
            override fun run() {
                val uri = "${TrackProviderKey.DataProviderURI}/queryTrackMetaBeanList/$dbId/$fromId/$limit/${clz.name}"
                callBack(query(uri) { readBean(it, clz) })
                finish()
            }
        })
    }

    override fun insertBeans(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?) {
        invokeDataProvider("insertTrackMetaBeanList", TrackDataConverter.fromBeans(beanList), callBack)
    }

    override fun deleteBeans(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?) {
        invokeDataProvider("removeTrackMetaBeanList", TrackDataConverter.fromBeans(beanList), callBack)
    }

    override fun updateUploadTryCount(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?) {
        invokeDataProvider("updateUploadtryCount", TrackDataConverter.fromBeans(beanList), callBack)
    }

    override fun mergeAccountData(trackAccountData: TrackAccountData) {
        invokeDataProvider("insertOrUpdateAccount", TrackDataConverter.fromAccount(trackAccountData), null)
    }

    override fun takeoutAccountToUpload(limit: Int, callBack: (List<TrackAccountData>?) -> Unit) {
        TaskDispatcher.instance.requestCurrentTime { now ->
            val uri = "${TrackProviderKey.DataProviderURI}/takeoutAccountToUpload/$dbId/$now/$limit"
            callBack(query(uri) {
                TrackAccountData(
                    it.getLong(1), it.getLong(2), it.getInt(3), it.getInt(4), it.getInt(5), it.getString(6)
                )
            })
        }
    }

    override fun clearOverdueNotCoreData(overdueTime: Long, callBack: ((Int) -> Unit)?) {
        invokeDataProvider("clearOverdueNotCoreData", ContentValues().apply { put("overdueTime", overdueTime) }, callBack)
    }

    override fun clearOverdueData(overdueTime: Long, callBack: ((Int) -> Unit)?) {
        invokeDataProvider("clearOverdueData", ContentValues().apply { put("overdueTime", overdueTime) }, callBack)
    }

    private fun <T> query(uri: String, read: (Cursor) -> T): List<T>? = try {
        contentResolver.query(Uri.parse(uri), null, null, null, null)?.use { cursor ->
            val list = ArrayList<T>(cursor.count)
            while (cursor.moveToNext()) list.add(read(cursor))
            list
        }
    } catch (e: Exception) {
        "query $uri and exception is ${Log.getStackTraceString(e)}".log("ProcessData")
        null
    }

    private fun <T : TrackBean> readBean(cursor: Cursor, clz: Class<T>): T =
        clz.getDeclaredConstructor().newInstance().apply {
            id = cursor.getLong(0)
            eventType = cursor.getString(1) ?: ""
            eventId = cursor.getString(2) ?: ""
            eventTime = cursor.getLong(3)
            eventCount = cursor.getLong(4)
            appVersion = cursor.getString(5) ?: ""
            access = cursor.getString(6) ?: ""
            sequenceId = cursor.getString(7) ?: ""
            uploadTryCount = cursor.getLong(8)
            sessionId = cursor.getString(9) ?: ""
            eventInfo = cursor.getString(10) ?: ""
            eventExtField = cursor.getString(11) ?: ""
        }

    private fun invokeDataProvider(methodName: String, values: ContentValues, callBack: ((Int) -> Unit)?) {
        val callbackId = callbackInvokeManager.addResultCallback(callBack)
        values.put("callbackID", callbackId)
        val updateUri = "${TrackProviderKey.DataProviderURI}/$dbId/$methodName"
        // A failed update is logged and its callback, if any, receives a result of 0.
        try {
            contentResolver.update(Uri.parse(updateUri), values, null, null)
        } catch (e: Exception) {
            "invokeDataProvider $updateUri and exception is ${Log.getStackTraceString(e)}".log("ProcessData")
            val callback = callbackInvokeManager.takeCallback<Int>(callbackId) ?: return
            taskQueue.execute(object : TaskExecutor.Task() {
                override fun run() {
                    callback(0)
                    finish()
                }
            })
        }
    }
}
