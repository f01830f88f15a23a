/*
 * Uploads one module's stored track beans in batches of up to 100 and keeps per-time-slot counts
 * of upload results. run loads the module config, sets uploadUrl or fetches uploadHost, then calls
 * upload. upload queries beans after lastId, passes a health check, posts a head-plus-body JSON
 * and then deletes the batch or raises its retry counts. uploadOrRecord either continues with the
 * next batch or finishes and, at most every five minutes, replays stored account records as
 * events; lastId, uploadUrl and uploadHost are shared across these callbacks.
 */
package com.heytap.nearx.track.internal.upload.task.dao

import android.app.Application
import android.util.Log
import base.BaseEvent
import bean.TrackBean
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.event.TrackEvent
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.common.content.AppContext
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.upload.net.RequestHelper
import com.heytap.nearx.track.internal.utils.ProcessUtil
import com.heytap.nearx.track.internal.utils.TrackDataConverter
import com.heytap.nearx.track.internal.utils.TrackParseUtil
import com.heytap.nearx.track.internal.utils.isUploadEnabled
import com.heytap.nearx.track.internal.utils.log
import com.heytap.nearx.track.internal.utils.logError
import executor.TaskExecutor
import org.json.JSONArray
import org.json.JSONObject
import java.util.TimeZone

/**
 * Subclasses supply dataClass, which picks the bean table to query, and may override canUpload.
 */
internal abstract class BaseUploadTask(val moduleId: Long) : TaskExecutor.Task() {

    companion object {
        /**
         * Five minutes in milliseconds, the minimum gap between two recordData passes.
         */
        const val INTERVAL_RECORD = 5 * 60 * 1000
        /**
         * Batch size for both the bean query and the account takeout.
         */
        private const val MAX_COUNT_BATCH = 100
    }

    val app: Application = AppContext.instance.context().applicationContext as Application

    open fun canUpload() = isUploadEnabled()

    var uploadUrl: String? = null
    /**
     * Set by run before upload reads it; calling upload before run assigns it throws
     * UninitializedPropertyAccessException when the health check reads it.
     */
    lateinit var uploadHost: String
    var lastRecordTime: Long = 0
    /**
     * Query cursor. It moves past a batch once the health check allows it, so the same run never
     * re-reads that batch, whether the upload succeeds or fails.
     */
    var lastId: Long = 0

    private val storage: TrackContext = TrackContext.getInstance(moduleId)
    abstract val dataClass: Class<out TrackBean>

    fun uploadOrRecord(data: List<TrackBean>?) {
        // A full batch suggests more rows remain, so another batch is fetched; the literal matches
        // MAX_COUNT_BATCH.
        if (data != null && data.size >= 100) {
            upload()
        } else {
            // The task is finished first; the account takeout then completes in its own callback.
            finish()
            recordData()
        }
    }

    private fun recordData() {
        val now = System.currentTimeMillis()
        // Math.abs lets a clock moved backwards also trigger a pass once the gap reaches five
        // minutes.
        if (Math.abs(now - lastRecordTime) >= INTERVAL_RECORD) {
            lastRecordTime = now
            TrackDbManager.instance.getDataDb(moduleId).takeoutAccountToUpload(MAX_COUNT_BATCH,
                fun(list: List<TrackAccountData>?) {
                    list?.let {
                        "record: moduleId=[$moduleId], classType=[${dataClass.simpleName}], data=[$list]".log("TrackAccount")
                        for (data in list) {
                            // Each taken-out account row becomes one event, committed through this
                            // module's own context.
                            TrackEvent<BaseEvent>("01_0000", "01_0000_02").apply {
                                TrackDataConverter.fromAccount(data).valueSet().forEach { put(it.key, it.value) }
                            }.commit(storage)
                        }
                    }
                })
        }
    }

    override fun run() {
        // Use the module's own upload URL if it has one, otherwise fetch the upload host
        storage.loadConfig(fun(config: ModuleConfig?) {
            uploadUrl = config?.url
            if (uploadUrl.isNullOrEmpty()) {
                SDKConfigService.instance.fetchUploadHost { newHost ->
                    if (newHost.isNullOrEmpty()) {
                        "The host is $newHost, not upload".logError("UploadTask")
                        // Without a host there is nowhere to send data, so the task ends here.
                        finish()
                    } else {
                        uploadHost = newHost
                        upload()
                    }
                }
            } else {
                // An empty host marks that the module's own uploadUrl is used.
                uploadHost = ""
                upload()
            }

        })

    }

    fun saveRecord(success: Boolean, postTime: Long, count: Int, errorMessage: String) {
        val timeSlot = getTimeSlot(postTime)
        // A success adds count rows and one success. A failure adds zero rows and one failure and
        // keeps the message.
        val data = TrackAccountData(
            timeSlot[0],
            timeSlot[1],
            if (success) count else 0,
            if (success) 1 else 0,
            if (success) 0 else 1,
            errorMessage
        )
        "save: moduleId=[$moduleId], classType=[${dataClass.simpleName}], data=[$data]".log("TrackAccount")
        TrackDbManager.instance.getDataDb(moduleId).mergeAccountData(data)
    }

    fun getTimeSlot(postTime: Long): LongArray {
        // 86400000 ms = one day
        val dayTimestamp = postTime / 86400000L * 86400000L
        val zone = TimeZone.getDefault()
        val zoneOffset = zone.rawOffset
        // Subtracting the raw offset (no daylight saving) moves to local midnight: for UTC+8,
        // postTime 02:00 UTC gives dayStart 16:00 UTC of the previous day.
        val dayStart = dayTimestamp - zoneOffset
        val interval = SDKConfigService.instance.getAccountIntervalTime()
        // With a one-hour interval and postTime 10h30m after dayStart, the slot is dayStart+10h to
        // dayStart+11h; an interval of zero would throw ArithmeticException.
        val start = dayStart + (postTime - dayStart) / interval * interval
        val end = start + interval
        return longArrayOf(start, end)
    }

    /**
     * Turns the callback into a plain lambda for queryBeansAsync.
     */
    private inline fun next(crossinline callback: (List<TrackBean>?) -> Unit): (List<TrackBean>?) -> Unit =
        { list -> callback(list) }

    fun upload() {
        // Uploads only from the main process; otherwise the task just finishes.
        if (canUpload() && ProcessUtil.isMainProcess()) {
            TrackDbManager.instance.getDataDb(moduleId).queryBeansAsync(
                lastId, MAX_COUNT_BATCH, dataClass,
                next(fun(data: List<TrackBean>?) {
                    if (data.isNullOrEmpty()) {
                        finish()
                    } else {
                        // The callback's Boolean decides whether this batch may be sent to
                        // uploadHost.
                        storage.healthChecker.checkUpload(data.size, uploadHost) { errorCode ->
                            // true: this batch may be uploaded
                            if (errorCode) {
                                lastId = data.last().id + 1
                                TrackParseUtil.getHeadJson(moduleId) {
                                    //body
                                    val jsonArray = JSONArray()
                                    for (item in data) {
                                        jsonArray.put(TrackParseUtil.toJson(item))
                                    }
                                    //head + body
                                    val jsonObject = JSONObject()
                                    jsonObject.put("head", it)
                                    jsonObject.put("body", jsonArray)
                                    val response = RequestHelper.uploadTrackData(uploadUrl, uploadHost, moduleId, jsonObject.toString())
                                    var body: String? = null
                                    response.body()?.let {
                                        body = String(it)
                                    }
                                    val message = ("code=[" + response.code()
                                        + "], msg=[" + response.msg()
                                        + "], body=[" + body + "]"
                                        + ", uploadUrl = [" + uploadUrl + "]" + ", uploadHost = [" + uploadHost + "]")
                                    val success = try {
                                        // Success needs an HTTP success, a non-null body and a
                                        // JSON code of 200; a body that fails to parse counts as
                                        // failure.
                                        response.isSuccessful() && body != null && JSONObject(body!!).getInt("code") == 200
                                    } catch (e: Exception) {
                                        Log.getStackTraceString(e).logError("UploadTask")
                                        false
                                    }
                                    "moduleId=[$moduleId], dataType=[${dataClass.simpleName}], size=[${data.size}], result=[$success], $message, data=[$jsonObject]]".log("TrackUpload")
                                    TrackDbManager.instance.getDataDb(moduleId).let { store ->
                                        if (success) {
                                            // Both branches continue through uploadOrRecord with
                                            // the same batch, so its size decides whether another
                                            // batch follows.
                                            store.deleteBeans(data, fun(count: Int) {
                                                    uploadOrRecord(data)
                                                })
                                        } else {
                                            store.updateUploadTryCount(data, fun(count: Int) {
                                                    uploadOrRecord(data)
                                                })
                                        }
                                    }
                                    // The head's $postTime places the result in a time slot; only
                                    // failures store the message.
                                    saveRecord(success, it.getLong("\$postTime"), data.size, if (success) "" else message)
                                }

                            } else {
                                // A refused health check ends the task without changing lastId.
                                finish()
                            }
                        }
                    }
                }))
        } else {
            "isCanUpload  =  ${canUpload()}  and  isMainProcess  ${ProcessUtil.isMainProcess()}".log("TrackUpload")
            finish()
        }
    }
}
