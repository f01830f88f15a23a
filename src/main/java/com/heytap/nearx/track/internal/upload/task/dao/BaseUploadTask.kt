package com.heytap.nearx.track.internal.upload.task.dao

import android.app.Application
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import network.UploadClient
import utils.JsonParser
import utils.ProcessHelper
import storage.ModuleStorage
import event.TrackEvent
import logging.Logger
import org.json.JSONArray
import org.json.JSONObject
import common.Callback
import common.JsonWrapper
import config.ConfigManager
import task.Tasks.BaseTask
import registry.ModuleRegistry
import model.AccountRecord
import java.util.TimeZone

internal abstract class BaseUploadTask(val moduleId: Long) : BaseTask() {

    companion object {
        /**
         * Five minutes in milliseconds between record passes.
         */
        const val INTERVAL_RECORD = 5 * 60 * 1000
        private const val MAX_COUNT_BATCH = 100
    }

    val app: Application = ConfigManager.application

    open fun canUpload() = Logger.isEnabled()

    var uploadUrl: String? = null
    /**
     * Set in run() before any upload(), so it is never read uninitialised on that path.
     */
    lateinit var uploadHost: String
    var lastRecordTime: Long = 0
    var lastId: Long = 0

    private val storage: ModuleStorage = ModuleStorage.get(moduleId)
    abstract val dataClass: Class<out Any>

    fun uploadOrRecord(data: List<AccountRecord>?) {
        // A full batch of 100 suggests more rows remain, so upload again; a shorter or null batch
        // ends this run.
        if (data != null && data.size >= 100) {
            upload()
        } else {
            // The task finishes before the record pass, so recording never delays the task's
            // completion.
            finish()
            recordData()
        }
    }

    private fun recordData() {
        val now = System.currentTimeMillis()
        // abs() lets a backward clock change still trigger a record pass instead of blocking it
        // until time catches up.
        if (Math.abs(now - lastRecordTime) >= INTERVAL_RECORD) {
            lastRecordTime = now
            ModuleRegistry.getInstance().getModule(moduleId).fetchRecords(MAX_COUNT_BATCH,
                fun(list: List<TrackAccountData>?) {
                    list?.let {
                        Logger.log("record: moduleId=[$moduleId], classType=[${dataClass.simpleName}], data=[$list]", "TrackAccount")
                        for (data in list) {
                            TrackEvent("01_0000", "01_0000_02")
                                .withData(data).commit(ModuleStorage.get(moduleId))
                        }
                    }
                })
        }
    }

    override fun run() {
        // Use the module's own upload URL if it has one, otherwise fetch the upload host
        storage.fetchConfig(fun(config: ModuleConfig?) {
            uploadUrl = config?.url
            if (uploadUrl.isNullOrEmpty()) {
                SDKConfigService.getInstance().fetchUploadHost(object : Callback() {
                    override fun onResult(obj: Any) {
                        handleHost(obj as String?)
                    }

                    fun handleHost(newHost: String?) {
                        if (newHost.isNullOrEmpty()) {
                            // With no host there is nowhere to send data, so the task ends without
                            // uploading.
                            Logger.getLogger().logError("UploadTask", "The host is $newHost, not upload")
                            finish()
                            return
                        }
                        uploadHost = newHost
                        upload()
                    }
                })
            } else {
                // An empty host means the module's own uploadUrl is used.
                uploadHost = ""
                upload()
            }

        })

    }

    fun saveRecord(success: Boolean, postTime: Long, count: Int, errorMessage: String) {
        val timeSlot = getTimeSlot(postTime)
        // Each call counts as one success or one failure; the row count is kept only on success.
        val data = TrackAccountData(
            0L,
            timeSlot[0],
            timeSlot[1],
            if (success) count.toLong() else 0L,
            if (success) 1L else 0L,
            if (success) 0L else 1L,
            errorMessage
        )
        Logger.log("save: moduleId=[$moduleId], classType=[${dataClass.simpleName}], data=[$data]", "TrackAccount")
        ModuleRegistry.getInstance().getModule(moduleId).insert(data)
    }

    fun getTimeSlot(postTime: Long): LongArray {
        // 86400000 ms = one day
        val dayTimestamp = postTime / 86400000L * 86400000L
        val zone = TimeZone.getDefault()
        val zoneOffset = zone.rawOffset
        // rawOffset ignores daylight saving, so during DST the day boundary is off by the DST
        // shift.
        val dayStart = dayTimestamp - zoneOffset
        val interval = SDKConfigService.getInstance().getAccountIntervalTime()
        // E.g. with a one-hour interval and postTime 1.5 h after local midnight, start is 1 h and
        // end is 2 h past midnight.
        val start = dayStart + (postTime - dayStart) / interval * interval
        val end = start + interval
        return longArrayOf(start, end)
    }

    private inline fun next(crossinline callback: (List<AccountRecord>?) -> Unit): (List<AccountRecord>?) -> Unit =
        { list -> callback(list) }

    fun upload() {
        // Uploads happen only in the main process; otherwise the task just finishes.
        if (canUpload() && ProcessHelper.isMainProcess()) {
            ModuleRegistry.getInstance().getModule(moduleId).fetchData(
                lastId, MAX_COUNT_BATCH, dataClass,
                next(fun(data: List<AccountRecord>?) {
                    if (data.isNullOrEmpty()) {
                        finish()
                    } else {
                        ModuleStorage.get(moduleId).dataSource.loadData(data.size, uploadHost
                        ) { errorCode ->
                            // true: this batch may be uploaded
                            if (errorCode) {
                                // Advanced before the result is known, so the next fetch starts
                                // after this batch even if it fails.
                                lastId = data.last()._id + 1
                                JsonParser.getHeadJson(moduleId) {
                                    //body
                                    val jsonArray = JSONArray()
                                    for (item in data) {
                                        jsonArray.put(JsonParser.toJson(item))
                                    }
                                    //head + body
                                    val jsonObject = JSONObject()
                                    jsonObject.put("head", it)
                                    jsonObject.put("body", jsonArray)
                                    val response = UploadClient.upload(uploadUrl, uploadHost, moduleId, jsonObject.toString())
                                    var body: String? = null
                                    response.body()?.let {
                                        body = String(it)
                                    }
                                    val message = ("code=[" + response.code()
                                        + "], msg=[" + response.msg()
                                        + "], body=[" + body + "]"
                                        + ", uploadUrl = [" + uploadUrl + "]" + ", uploadHost = [" + uploadHost + "]")
                                    // Success needs an HTTP success, a non-null body and a JSON
                                    // "code" of 200; any parse error counts as failure.
                                    val success = try {
                                        response.isSuccessful() && body != null && JsonWrapper.parse(body!!).getInt("code") == 200
                                    } catch (e: Exception) {
                                        Logger.getLogger().logError("UploadTask", Logger.stackTraceOf(e))
                                        false
                                    }
                                    Logger.log("moduleId=[$moduleId], dataType=[${dataClass.simpleName}], size=[${data.size}], result=[$success], $message, data=[$jsonObject]]", "TrackUpload");
                                    ModuleRegistry.getInstance().getModule(moduleId).let { store ->
                                        if (success) {
                                            store.deleteUploaded(data, fun(count: Int) {
                                                    uploadOrRecord(data)
                                                })
                                        } else {
                                            store.keepFailed(data, fun(count: Int) {
                                                    uploadOrRecord(data)
                                                })
                                        }
                                    }
                                    // The time slot comes from the head's $postTime, so the record
                                    // matches the uploaded head.
                                    saveRecord(success, it.getLong("\$postTime"), data.size, if (success) "" else message)
                                }

                            } else {
                                finish()
                            }
                        }
                    }
                }))
        } else {
            Logger.log("isCanUpload  =  ${canUpload()}  and  isMainProcess  ${ProcessHelper.isMainProcess()}", "TrackUpload")
            finish()
        }
    }
}
