/*
 * Uploads stored track events to the server in batches of at most 100 and removes them once the
 * server accepts a batch. prepareUpload is the entry point: it picks the host for the data type,
 * checks the upload switch and that some host is configured, then calls uploadPending.
 * uploadPending loops: it queries a batch from the DAO, sends it, and on success deletes it,
 * records it and resets the counter. sendBatch decrypts each row, normalizes its head/body JSON,
 * posts the array to the primary host and falls back to the backup domain. The fields uploadHost,
 * retryCount and lastRecordId carry state between these calls.
 */
package app.upload

import android.os.SystemClock

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.ntp.NtpHelper

import logging2.PickerCompressParentFragment
import logging2.RemoteConfigManager

import app.dao.ItemDao
import support2.BaseVMFragment
import app.support2.LogManager
import support2.TrackCipher
import support2.TrackParseUtil

import balance.BalanceEvent

import client.api.AppConfig2
import client.api.ConditionalRunner

import core.TrackContext

import json.SafeJsonObject

import model.TrackEvent2

import model.HttpResponse

import upload.TrackUploadRequest

import org.json.JSONArray
import org.json.JSONObject

/**
 * 批量埋点数据上传任务
 *
 * 负责从本地存储中批量获取埋点事件数据，处理解密、格式转换，
 * 并通过HTTP请求将数据上传到服务器，支持重试机制和备用域名切换
 *
 * @param appId 应用标识符
 * @param uploadType 上传类型
 * @param dataType 数据类型（技术数据/业务数据）
 * @param eventNetType 网络事件类型
 * @param trackEventDao 埋点事件数据访问对象
 * @param remoteConfigManager 远程配置管理器
 */
internal class BatchUploadTask(
    private val appId: Long,
    private val uploadType: Int,
    private val dataType: Int,
    eventNetType: EventNetType,
    private val trackEventDao: ItemDao,
    private val remoteConfigManager: RemoteConfigManager
) {
    /** 上传主机域名 */
    private var uploadHost = ""

    /** 重试计数器 */
    private var retryCount: Int = 0
    
    /** 最后处理的记录ID */
    private var lastRecordId: Long = 0L

    /** 单批次最大上传数量 */
    private val maxUploadCount = 100

    /** 缓存管理器，用于保存上传记录 */
    private val cacheManager =
        TrackContext.get(appId).getBalanceUploadManager()

    /** 事件对应的数据类 */
    private val classType = BaseVMFragment.getEventClass(eventNetType.value(), uploadType)

    /** HTTP请求体，延迟初始化 */
    private val httpBody: TrackUploadRequest by lazy {
        // Built on first use in sendBatch and then reused for every request of this task instance,
        // including the backup-domain resend.
        TrackUploadRequest(appId)
    }

    /**
     * 确保已初始化
     *
     * 检查AppConfig2的状态，如果未初始化则进行初始化操作
     */
    private fun ensureInitialized() {
        // Initializes only when getValue returns null, so repeated uploads do not initialize
        // again; prepareUpload calls this just before uploadPending.
        if (AppConfig2.getInstance().getValue() == null) {
            AppConfig2.getInstance().initialize()
        }
    }

    /**
     * 解析埋点数据并进行预处理
     *
     * 将JSON字符串解析为JSONObject，把body中的$event_access移到head中，
     * 并在body中存在head_switch时通过TrackParseUtil.applyHeadSwitch处理head
     *
     * @param trackData 埋点数据字符串
     * @param syncTime 同步时间戳
     * @return 解析后的JSONObject，解析失败时返回null
     */
    private fun parseTrackData(trackData: String, syncTime: Long): JSONObject? {
        // Any exception from parsing or head processing is logged and turned into null, so one
        // malformed record is dropped from the batch instead of aborting the whole batch.
        return runCatching {
            // also returns the same object after it has been changed in place, so the caller
            // receives the modified JSON.
            JSONObject(trackData).also { dataJson ->
                dataJson.optJSONObject("head")?.run {
                    // Head processing runs only when both head and body are JSON objects;
                    // otherwise the parsed object is returned unchanged.
                    val nextJson = dataJson.optJSONObject("body")
                    if (nextJson != null) {
                        // optString yields an empty string when the key is absent. Example: body
                        // {"$event_access":"x"} with head {} leaves head {"$event_access":"x"} and
                        // removes the key from body. If head already has the key, the body copy is
                        // still removed and the head keeps its own value.
                        val event_access = nextJson.optString("\$event_access")
                        if (event_access.isNotEmpty()) {
                            // 删除body中的$event_access
                            nextJson.remove("\$event_access")
                        }
                        // head中不存在$event_access，body中存在，则添加
                        if (!has("\$event_access")) {
                            if (event_access.isNotEmpty()) {
                                put("\$event_access", event_access)
                            }
                        }
                        // head_switch is applied to head with the sync time and then removed from
                        // body, so it is not sent; records without it skip applyHeadSwitch
                        // entirely.
                        if (nextJson.has("head_switch")) {
                            val headSwitch = nextJson.optLong("head_switch")
                            TrackParseUtil.applyHeadSwitch(appId, this, syncTime, headSwitch)
                            nextJson.remove("head_switch")
                        }
                    }
                }
                LogManager.getLogger().debug(TAG, "appId=[$appId] dataType[$dataType], classType=[${classType.simpleName}] dataJson=${BaseVMFragment.formatJson(dataJson)}")
            }
        }.onFailure {
            LogManager.getLogger().error("UploadTask", LogManager.getStackTrace(it))
        }.getOrNull()
    }

    /**
     * 解密埋点数据
     *
     * 对加密的埋点数据进行解密处理，并记录解密耗时
     *
     * @param item 待解密的埋点事件对象
     * @return 解密后的字符串，解密失败时返回null
     */
    private fun decryptItem(item: TrackEvent2): String? {
        // 加解密耗费的时间
        val startDecode = SystemClock.elapsedRealtime()
        // Decrypts with the app's secret key and the item's own encryptType; the elapsed time is
        // measured around this call only.
        val decryptData =
            TrackCipher.decrypt(item.data, TrackContext.get(appId).getSecretKey(), item.encryptType)
        LogManager.getLogger().debug(
            TAG, "appId=[$appId] dataType[$dataType], classType=" +
                    "[${classType.simpleName}] event data do AES Decode spends time=" +
                    "${SystemClock.elapsedRealtime() - startDecode}"
        )
        // A null or empty result is only logged here; buildUploadArray is what skips such items.
        if (decryptData.isNullOrEmpty()) {
            LogManager.getLogger().debug(TAG, "appId=[$appId] dataType[$dataType], classType=[${classType.simpleName}] decryptData is null}")
        }
        return decryptData
    }

    private fun getBackupDomain(): String {
        // BIZ uses the biz backup domain and every other dataType uses the tech one. The value is
        // read again on each call, so it can change during a batch.
        return if (dataType==DataType.BIZ.value()) PickerCompressParentFragment.getBizBackupDomain()
        else PickerCompressParentFragment.getTechBackupDomain()
    }

    /**
     * 构建上传数据数组
     *
     * 遍历事件列表，对每个事件进行解密和解析处理，
     * 将处理后的数据组装成JSONArray用于网络传输
     *
     * @param syncTime 同步时间戳
     * @param listData 待处理的事件列表
     * @return 构建好的JSONArray
     */
    private fun buildUploadArray(syncTime: Long, listData: List<TrackEvent2>): JSONArray {
        // Items that fail decryption or parsing are left out, so the array can be shorter than the
        // list or empty. The caller still deletes the full list when the upload succeeds.
        val jsonArray = JSONArray()
        listData.forEach { item ->
            val decryptData = decryptItem(item)
            if (!decryptData.isNullOrEmpty()) {
                try {
                    val jsonObject = parseTrackData(decryptData, syncTime)
                    if (jsonObject != null) {
                        jsonArray.put(jsonObject)
                    }
                } catch (e: Exception) {
                    LogManager.getLogger().error("UploadTask", LogManager.getStackTrace(e))
                }
            }
        }
        return jsonArray
    }

    /**
     * 查询待上传的事件数据
     *
     * 从数据库中批量查询指定类型的待上传埋点事件，
     * 每次最多获取一个批次的事件记录
     *
     * @return 待上传的事件列表
     */
    private fun queryPendingEvents(): List<TrackEvent2>? {
        // Passes lastRecordId and maxUploadCount (100) with this task's dataType and classType.
        // lastRecordId only moves after a successful batch, so after a failure the same rows are
        // queried again.
        return trackEventDao.queryItems(lastRecordId, maxUploadCount, dataType, 1, classType)
    }

    /**
     * 删除已上传的埋点数据
     *
     * 从数据库中删除已经成功上传的埋点事件数据
     *
     * @param list 已上传的事件列表
     * @return 删除操作是否执行成功（返回值大于0表示成功）
     */
    private fun removeUploadedEvents(list: List<TrackEvent2>): Boolean {
        // Counts as success only when deleteItems reports more than zero rows.
        val removeSuccess = trackEventDao.deleteItems(list) > 0
        LogManager.getLogger().debug(TAG, "appId[$appId] removeTrackEventList removeSuccess=$removeSuccess")
        return removeSuccess
    }

    /**
     * 预准备上传环境
     *
     * 根据数据类型设置上传主机地址（业务数据与技术数据使用不同域名），
     * 检查上传开关状态，验证备用域名配置（都未配置时触发云端配置检查），
     * 并在满足条件时启动实际的上传流程
     */
    fun prepareUpload() {
        // The host is chosen again on every prepareUpload, so a changed remote config takes effect
        // on the next run.
        uploadHost =
            if (dataType==DataType.BIZ.value()) remoteConfigManager.getBizUploadHost() else remoteConfigManager.getTechUploadHost()
        // 未开启上传任务，直接返回
        if (!remoteConfigManager.isEnableUploadTrack()) {
            LogManager.getLogger().debug("UploadTask", "appId[$appId] dataType[$dataType] enableUploadTrack is false")
            return
        }
        // Stops only when both the primary and the backup host are blank. It then either waits or
        // triggers checkUpdate, and it returns in both cases without uploading.
        if (uploadHost.isBlank() && getBackupDomain().isBlank()) {
            LogManager.getLogger().error(TAG, "appId[$appId] dataType[$dataType] backupHost is null or blank")
            if (!PickerCompressParentFragment.canCheckUpdate()) {
                LogManager.getLogger().error(TAG, "wait 2s for cloud check update")
                return
            } else {
                PickerCompressParentFragment.checkUpdate()
            }
            return
        }
        // Initialization must come before uploadPending because sendBatch issues requests through
        // the configuration.
        ensureInitialized()
        uploadPending()
    }

    /**
     * 执行批量数据上传（核心发送逻辑）
     *
     * 1. 构建数据数组并进行格式转换
     * 2. 选择主域名或备份域名进行上传
     * 3. 处理主域名失败时的备份域名重试
     * 4. 解析服务器响应判断上传结果
     * 5. 记录详细的上传日志
     *
     * @param list 待上传的事件列表
     * @return 上传操作是否成功（仅当请求成功且响应码为200时返回true）
     */
    private fun sendBatch(list: List<TrackEvent2>): Boolean {
        // Stays 0 unless the callback sets it; the result is used as syncTime for applyHeadSwitch
        // on every record in the batch.
        var lastTimeStamp = 0L
        NtpHelper.getTime { value, _ ->
            lastTimeStamp = value
        }
        // The payload is built once and reused for the backup attempt, so both hosts receive the
        // same data.
        val packData = buildUploadArray(lastTimeStamp, list)
        var currentHost = uploadHost
        var response: HttpResponse
        // With a blank primary, only the backup domain is tried, with no second attempt.
        if (uploadHost.isBlank()) {
            // ConditionalRunner here only wraps logging; the host choice below happens either way.
            ConditionalRunner.execute {
                if (dataType == DataType.BIZ.value()) {
                    LogManager.getLogger().debug(
                        TAG, "appId=[${appId}] bizGlobalDomain is not " +
                                "configured, use bizBackupDomain uploadHost=" + getBackupDomain()
                    )
                } else {
                    LogManager.getLogger().debug(
                        TAG, "appId=[${appId}] techGlobalDomain is not " +
                                "configured, use techBackupDomain uploadHost=" + getBackupDomain()
                    )
                }
            }
            // 主域名为空，直接备份域名发送数据
            currentHost = getBackupDomain()
            response = httpBody.createRequest(currentHost, packData.toString())
        } else {
            response = httpBody.createRequest(uploadHost, packData.toString())
            // The backup domain is tried only when the primary request fails and a backup is
            // configured; otherwise the primary's response decides the result.
            if (!response.isSuccess()) {
                ConditionalRunner.execute {
                    if (dataType == DataType.BIZ.value()) {
                        LogManager.getLogger().debug(
                            TAG, "appId=[${appId}] bizGlobalDomain " +
                                    "uploadHost=$uploadHost request error ${response.getMessage()}, use bizBackupDomain" +
                                    " uploadHost=" + getBackupDomain()
                        )
                    } else {
                        LogManager.getLogger().debug(
                            TAG, "appId=[${appId}] techGlobalDomain " +
                                    "uploadHost=$uploadHost request error =${response.getMessage()}, use techBackupDomain" +
                                    " uploadHost=" + getBackupDomain()
                        )
                    }
                }
                // 主域名上传失败，尝试使用备份域名重新发送
                if (getBackupDomain().isNotBlank()) {
                    currentHost = getBackupDomain()
                    response = httpBody.createRequest(currentHost, packData.toString())
                }
            }
        }

        // The body is decoded as UTF-8 whether or not the request succeeded; it is only read when
        // isSuccess is true.
        val success = String(response.getBody(), Charsets.UTF_8)

        var isUploadSuccess = false
        try {
            // Success needs both a successful HTTP response and a JSON "code" of 200. A parse
            // error or a missing code is logged and leaves the result false.
            if (response.isSuccess() && SafeJsonObject.parse(success).getInt("code") == 200) {
                isUploadSuccess = true
            }
        } catch (e: Exception) {
            LogManager.getLogger().error("UploadTask", LogManager.getStackTrace(e))
        }
        // currentHost names the host of the last request made, so after a fallback the log shows
        // the backup domain.
        var info = "appId=[$appId] dataType[$dataType], classType=[${classType.simpleName}], " +
                "size=[${list.size}], result=[code:${response.getCode()}"
        ConditionalRunner.execute {
            info = info +
                    ",  msg:\"${response.getMessage()}\"]" +
                    " uploadHost=[$currentHost]"
        }
        LogManager.getLogger().info(TAG, info)
        return isUploadSuccess
    }

    /**
     * 保存上传记录
     *
     * 将成功上传的事件信息保存到本地缓存中，包括事件时间和上传类型
     *
     * @param list 已上传的事件列表
     * @param uploadType 上传类型
     */
    private fun saveUploadRecord(list: List<TrackEvent2>, uploadType: Int) {
        // Saved only when the upload-record switch is on; eventTimes keeps the order of the batch.
        if (remoteConfigManager.isEnableUploadRecord()) {
            val eventInfo = BalanceEvent.obtain().apply {
                this.uploadType = uploadType
                this.eventTimes = list.map { it.eventTime }
            }
            cacheManager.submit(eventInfo)
        }
    }

    /**
     * 分批上传待上传数据
     *
     * 1. 分页查询数据库数据
     * 2. 批量上传，失败时重试
     * 3. 清理已上传数据
     * 4. 记录上传状态
     */
    private fun uploadPending() {
        // retryCount counts consecutive failures, because each success resets it. Example: fail,
        // fail, success, fail, fail, fail stops after the last failure.
        retryCount = 0
        while (true) {
            if (retryCount >= 3) {
                break
            }

            // Phase 1: 增量获取待上传数据
            val pendingItems = queryPendingEvents()
            // A null or empty query result ends the loop; this is the normal end once everything
            // has been sent.
            if (pendingItems.isNullOrEmpty()) {
                LogManager.getLogger().debug("UploadTask", "埋点数据库为空")
                break
            }

            // Phase 2: 发送
            val response = sendBatch(pendingItems)

            // Phase 3: 状态决策
            when {
                // A failed send leaves lastRecordId unchanged, so the next pass resends the same
                // rows.
                !response -> {
                    retryCount++
                    LogManager.getLogger().debug(TAG, "appId[$appId] dataIndex[$lastRecordId] uploadTryCount[$retryCount] upload fail, and go on to upload")
                }

                else -> {
                    retryCount = 0
                    // Progress moves past the last item's _id before deletion is checked. Example:
                    // a batch ending at _id 250 sets lastRecordId to 251, even if the delete
                    // fails.
                    lastRecordId = pendingItems.last()._id + 1

                    val clearSuccess = removeUploadedEvents(pendingItems)
                    // A record is saved only after a successful delete and only for data types
                    // other than TECH.
                    if (clearSuccess
                        && dataType != DataType.TECH.value()) {
                        saveUploadRecord(pendingItems, uploadType)
                    }
                    val temp = TrackContext.get(appId)
                    val currentWrite = temp.getTrackCounter()
                    // The counter for this appId, dataType and uploadType is reset after every
                    // successful batch, whether or not the delete succeeded.
                    currentWrite.reset(appId, dataType, uploadType)
                    // A short batch means nothing is left to read. Example: 37 items ends the
                    // loop. Exactly 100 items queries again, and that pass may end on an empty
                    // result.
                    if (pendingItems.size < maxUploadCount) {
                        LogManager.getLogger().debug(
                            TAG, "appId[$appId] upload success, " +
                                    "but size less than $maxUploadCount, upload end!"
                        )
                        break
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "TrackUpload"
    }
}
