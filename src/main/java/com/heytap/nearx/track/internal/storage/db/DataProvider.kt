/*
 * Lets other processes read and write per-module tracking data through the ContentProvider query
 * and update calls, with the operation named in the URI path. query takes the operation from the
 * first path segment and copies database results into an in-memory CursorWindow wrapped by a small
 * AbstractWindowedCursor subclass. update takes the module ID and operation from the first two
 * segments and routes the ContentValues to a matching handler. Some handlers are queued on a
 * shared TaskExecutor, while others call the module's database directly. Results are reported back
 * by invokeCallBackInfo, which calls notifyChange on a URI that carries the module, the operation,
 * the caller's callbackID and the encoded result.
 */
package com.heytap.nearx.track.internal.storage.db

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.database.CursorWindow
import android.net.Uri
import bean.TrackBean
import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.common.OverdueDataHelper
import com.heytap.nearx.track.internal.common.content.AppContext
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.upload.TrackUploadManager
import com.heytap.nearx.track.internal.utils.PathCodec
import com.heytap.nearx.track.internal.utils.TrackDataConverter
import com.heytap.nearx.track.internal.utils.log
import executor.TaskExecutor

class DataProvider : ContentProvider() {

    /**
     * Returns true without doing any setup; SDK initialization happens later, inside update, when
     * it has not already been done.
     */
    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {//对外提供的查询接口

        "DataProvider  query   Uri is $uri".log("ProcessData")
        // Every query URI needs at least one path segment, because segments[0] throws on an empty
        // path. An unrecognised operation name leaves the cursor null.
        val segments = uri.pathSegments
        val methodName = segments[0]
        var cursor: Cursor? = null
        when (methodName) {
            "queryTrackMetaBeanList" -> {
                cursor = createITrackMetaBeanCursor(segments)
            }
            "takeoutAccountToUpload" -> {
                cursor = createTrackAccountDataCursor(segments)
            }
        }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {// 负责从各个模块接收数据，从uri中获取模块ID和对应的协议

        "DataProvider  update   Uri is $uri and value is $values ".log("ProcessData")

        // The path is /moduleID/methodName, so ".../42/startUpload" gives moduleID "42". The
        // module ID is later parsed with toLong, so it must be numeric.
        val segments = uri.pathSegments
        val moduleID = segments[0]
        val methodName = segments[1]
        // When values is null the call returns before the SDK self-initialization below, so such a
        // call never triggers init.
        if (values == null) {
            return 0
        }
        // SDK 尚未初始化时，在这里自行初始化一次
        if (!NearxTrackHelper.hasInit && context != null) {
            NearxTrackHelper.init(context!!.applicationContext as Application)
        }
        when (methodName) {
            "insertOrUpdateAccount" -> {
                insertOrUpdateAccount(moduleID, values)
            }
            "insertTrackMetaBeanList" -> {
                insertTrackMetaBeanList(moduleID, values)
            }
            "updateUploadtryCount" -> {
                updateUploadtryCount(moduleID, values)
            }
            "removeTrackMetaBeanList" -> {
                removeTrackMetaBeanList(moduleID, values)
            }
            "clearOverdueData" -> {
                clearOverdueData(moduleID, values)
            }
            "clearOverdueNotCoreData" -> {
                clearOverdueNotCoreData(moduleID, values)
            }
            "close" -> {
                close(moduleID)
            }
            "startUpload" -> {
                // only once the SDK has been initialized
                if (NearxTrackHelper.hasInit) {
                    startUpload(moduleID, values)
                }
            }
        }
        // The return value is 0 for every operation. Any real result reaches the caller only
        // through the notifyChange callback.
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Converts the values into beans and updates their upload try count. finish() is called as
     * soon as updateUploadTryCount returns, so the callback fires whenever the database invokes
     * it.
     */
    inner class UpdateUploadTryCountTask(val values: ContentValues, val moduleID: String) :
        TaskExecutor.Task() {
        override fun run() {
            val list = TrackDataConverter.toBeans(values)
            getTrackDataDbMainIO(moduleID).updateUploadTryCount(list) {
                invokeCallBackInfo(moduleID, values, "Int", it, "updateUploadtryCount")
            }
            finish()
        }
    }

    inner class RemoveTrackMetaBeanTask(val values: ContentValues, val moduleID: String) :
        TaskExecutor.Task() {

        override fun run() {
            val list = TrackDataConverter.toBeans(values)
            getTrackDataDbMainIO(moduleID).deleteBeans(list) {
                invokeCallBackInfo(moduleID, values, "Int", it, "removeTrackMetaBeanList")
            }
            finish()
        }
    }

    /**
     * Shared by updateUploadtryCount, removeTrackMetaBeanList and close. Inserts, clears, account
     * merges and startUpload do not go through this queue.
     */
    private val queueTask = TaskExecutor()

    /**
     * Synchronized on the provider instance. Each module ID maps to its own database through
     * TrackDbManager, keyed by the parsed Long.
     */
    @Synchronized
    internal fun getTrackDataDbMainIO(moduleID: String): TrackDataDbMainIO {
        return TrackDbManager.instance.getMainDataDb(moduleID.toLong())
    }

    private fun updateUploadtryCount(moduleID: String, values: ContentValues) {
        queueTask.execute(UpdateUploadTryCountTask(values, moduleID))
    }

    private fun removeTrackMetaBeanList(moduleID: String, values: ContentValues) {
        queueTask.execute(RemoveTrackMetaBeanTask(values, moduleID))
    }

    /**
     * Runs on the calling binder thread rather than on queueTask. The cutoff comes from the
     * "overdueTime" entry of values.
     */
    private fun clearOverdueData(moduleID: String, values: ContentValues) {
        val db = getTrackDataDbMainIO(moduleID)
        val overdueTime = values.getAsLong("overdueTime")
        db.clearOverdueData(overdueTime) {
            invokeCallBackInfo(moduleID, values, "Int", it, "clearOverdueData")
        }
    }

    private fun clearOverdueNotCoreData(moduleID: String, values: ContentValues) {
        val db = getTrackDataDbMainIO(moduleID)
        val overdueTime = values.getAsLong("overdueTime")
        db.clearOverdueNotCoreData(overdueTime) {
            invokeCallBackInfo(moduleID, values, "Int", it, "clearOverdueNotCoreData")
        }
    }

    /**
     * The path is /takeoutAccountToUpload/moduleID/second/first, so
     * ".../takeoutAccountToUpload/42/1000/20" calls queryExpiredAccounts(20, 1000L) on module 42.
     */
    private fun createTrackAccountDataCursor(segments: MutableList<String>): Cursor? {
        val list = getTrackDataDbMainIO(segments[1])
            .queryExpiredAccounts(segments[3].toInt(), segments[2].toLong())
        if (list != null) {
            val cursorWindow = CursorWindow("TrackAccountData")
            // There are seven columns, written by index in the same order as the names in
            // TrackAccountDataCursor.getColumnNames.
            cursorWindow.setNumColumns(7)
            val count = list.size
            for (i in 0 until count) {
                cursorWindow.allocRow()
                val item: TrackAccountData = list[i]
                // Column 0 holds the row position i and not a stored id, so "_id" runs 0, 1, 2 for
                // a three-item list.
                cursorWindow.putLong(i.toLong(), i, 0)
                cursorWindow.putLong(item.startTime, i, 1)
                cursorWindow.putLong(item.endTime, i, 2)
                cursorWindow.putLong(item.postCount.toLong(), i, 3)
                cursorWindow.putLong(item.successRequestCount.toLong(), i, 4)
                cursorWindow.putLong(item.failRequestCount.toLong(), i, 5)
                cursorWindow.putString(item.failRequestReason, i, 6)
            }
            return TrackAccountDataCursor(cursorWindow)
        }
        // A null result from the database gives a null cursor. An empty list still gives a cursor
        // with zero rows.
        return null
    }

    /**
     * Exposes a prebuilt window as a read-only cursor. The row count comes from the window itself,
     * so it equals the number of rows allocated in the copy loop.
     */
    class TrackAccountDataCursor(cursorWindow: CursorWindow) : AbstractWindowedCursor() {
        init {
            window = cursorWindow
        }

        override fun getColumnNames(): Array<String> {
            return arrayOf(
                "_id", "startTime", "endTime", "postCount",
                "successRequestCount",
                "failRequestCount", "failRequestReason"
            )
        }

        override fun getCount(): Int {
            return window.numRows
        }
    }

    /**
     * Queued on queueTask, so the close is handed to the same executor as the pending try-count
     * and remove tasks.
     */
    private fun close(moduleID: String) {
        queueTask.execute(object : TaskExecutor.Task() {

            override fun run() {
                getTrackDataDbMainIO(moduleID).close()
                finish()
            }
        })
    }

    /**
     * Reads "isContainRealtime" and "TrackNum" from values, and then asks the module's
     * TrackContext whether enough records have been reported to upload.
     */
    private fun startUpload(moduleID: String, values: ContentValues) {
        val realTimeData = values.getAsBoolean("isContainRealtime")
        val trackNum = values.getAsInteger("TrackNum")
        val controller = TrackContext.getInstance(moduleID.toLong())
        ("Not main process need upload  moduleID " + moduleID +
                " trackNum " + trackNum + "  isContainRealtime  " + realTimeData + "  ").log("RealTimeDataReceiver")
        // When the count check passes, overdue data is cleared before the module uploads.
        // Otherwise, only realtime data is pushed at once, through startRealtimeModules for this
        // module alone.
        if (controller.recordCountAndCheck(trackNum)) {
            OverdueDataHelper.clearOverdueData()
            controller.upload()
        } else {
            if (realTimeData) {
                // 如果某一个模块数据实时上传，但是走了upload的判断逻辑，发现上传条件没有达到，所以直接将当前的数据立即上传
                "moduleId=[$moduleID], realTimeData, upload soon inMainProcess".log("RealTimeDataReceiver")
                TrackUploadManager.startRealtimeModules(listOf(moduleID.toLong()))
            }
        }
    }

    /**
     * Converts values into account data and merges it synchronously. No callback is sent for this
     * operation.
     */
    private fun insertOrUpdateAccount(moduleID: String, values: ContentValues) {
        getTrackDataDbMainIO(moduleID).mergeAccountData(TrackDataConverter.toAccount(values))
    }

    private fun insertTrackMetaBeanList(moduleID: String, values: ContentValues) {
        val list = TrackDataConverter.toBeans(values)

        getTrackDataDbMainIO(moduleID).insertBeans(list) {
            invokeCallBackInfo(moduleID, values, "Int", it, "insertTrackMetaBeanList")
        }
    }

    /**
     * The path is /queryTrackMetaBeanList/moduleID/long/int/className. segments[4] must be the
     * fully qualified name of a TrackBean subclass. A class that cannot be loaded gives a null
     * cursor, while asSubclass throws for a class that is not a TrackBean.
     */
    private fun createITrackMetaBeanCursor(segments: MutableList<String>): Cursor? {

        val cursorWindow: CursorWindow

        val clazz = try {
            Class.forName(segments[4])
        } catch (e: Exception) {
            null
        }
        if (clazz != null) {
            val list = getTrackDataDbMainIO(moduleID = segments[1])
                .queryBeans(segments[2].toLong(), segments[3].toInt(), clazz.asSubclass(TrackBean::class.java))
            if (list != null) {
                // The window is named "TrackAccountData" here too. Its twelve columns must stay in
                // the same order as TrackMetaBeanCursor.getColumnNames.
                cursorWindow = CursorWindow("TrackAccountData")
                cursorWindow.setNumColumns(12)
                val count = list.size
                for (i in 0 until count) {
                    cursorWindow.allocRow()
                    val item: TrackBean = list[i]
                    // Unlike the account cursor, column 0 holds the bean's own id, so readers can
                    // match rows back to stored records.
                    cursorWindow.putLong(item.id, i, 0)
                    cursorWindow.putString(item.eventType, i, 1)
                    cursorWindow.putString(item.eventId, i, 2)
                    cursorWindow.putLong(item.eventTime, i, 3)
                    cursorWindow.putLong(item.eventCount, i, 4)
                    cursorWindow.putString(item.appVersion, i, 5)
                    cursorWindow.putString(item.access, i, 6)
                    cursorWindow.putString(item.sequenceId, i, 7)
                    cursorWindow.putLong(item.uploadTryCount, i, 8)
                    cursorWindow.putString(item.sessionId, i, 9)
                    cursorWindow.putString(item.eventInfo, i, 10)
                    cursorWindow.putString(item.eventExtField, i, 11)
                }
                return TrackMetaBeanCursor(cursorWindow)
            }
        }
        return null
    }

    /**
     * The column names map one-to-one, by index, onto the putLong and putString calls in
     * createITrackMetaBeanCursor. Reordering either side breaks readers.
     */
    class TrackMetaBeanCursor(cursorWindow: CursorWindow) : AbstractWindowedCursor() {
        init {
            window = cursorWindow
        }

        override fun getColumnNames(): Array<String> {
            return arrayOf(
                "_id", "eventType", "eventId", "eventTime", "eventCount", "appVersion",
                "access",
                "sequenceId",
                "uploadTryCount", "sessionId", "eventInfo", "eventExtField"
            )
        }

        override fun getCount(): Int {
            return window.numRows
        }
    }

    /**
     * Builds DataProviderURI/moduleID/methodName/callbackID/clazzName/value and notifies observers
     * of it. For module 42, insertTrackMetaBeanList, callbackID "7" and result 3, the URI is
     * ".../42/insertTrackMetaBeanList/7/Int/" followed by PathCodec.encode("3"). A null clazzName
     * or value becomes "unknown". A missing callbackID becomes the text "null" through the string
     * template.
     */
    internal fun invokeCallBackInfo(
        moduleID: String,
        values: ContentValues,
        clazzName: String?,
        value: Any?,
        methodName: String?
    ) {
        val resolver1 = AppContext.instance.context().contentResolver
        resolver1?.notifyChange(
            Uri.parse(
                "${TrackProviderKey.DataProviderURI}/" +
                    moduleID + "/" + methodName + "/" +
                    "${values.getAsString("callbackID")}/" + "${clazzName
                        ?: "unknown"}/" + PathCodec.encode(value?.toString() ?: "unknown")
            ), null
        )
    }
}
