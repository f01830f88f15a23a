/*
 * Uploads one TrackBean that is already in memory, with primary and backup hosts fixed at
 * construction and no database access. startUpload checks the upload switch and the hosts,
 * initializes the configuration, then calls retryUpload. retryUpload calls sendTrack up to three
 * times. sendTrack builds a one-element JSON array from the bean, posts it to the primary host and
 * falls back to the backup. A success saves an upload record and ends the loop.
 */
package app.upload

import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.record.TrackBean

import logging2.RemoteConfigManager

import support2.BaseVMFragment
import app.support2.LogManager
import support2.TrackParseUtil

import balance.BalanceEvent

import client.api.AppConfig2
import client.api.ConditionalRunner

import core.TrackContext

import json.SafeJsonObject

import model.HttpResponse

import upload.TrackUploadRequest

import org.json.JSONArray
import org.json.JSONObject

/**
 * 单条埋点数据上传任务
 *
 * 处理单条埋点事件的上传，包括数据解析、格式转换、
 * 网络传输和重试逻辑
 *
 * @param appId 应用标识符
 * @param uploadHost 主上传主机地址
 * @param backupHost 备用上传主机地址
 * @param trackBean 待上传的埋点数据实体
 * @param remoteConfigManager 远程配置管理器
 */
internal class SingleTrackUploadTask(
    private val appId: Long, private val uploadHost: String, private val backupHost: String,
    private val trackBean: TrackBean, private val remoteConfigManager: RemoteConfigManager
) {
    /** 重试计数器 */
    private var retryCount: Int = 0
    
    /** 缓存管理器，用于保存上传记录 */
    private val cacheManager = TrackContext.get(appId).getBalanceUploadManager()

    /** HTTP请求体 */
    private val httpBody: TrackUploadRequest = TrackUploadRequest(appId)

    /**
     * 确保已初始化
     *
     * 检查AppConfig2的状态，如果未初始化则进行初始化操作
     */
    private fun ensureInitialized() {
        // Initializes only when getValue returns null; startUpload calls this right before
        // retryUpload.
        if (AppConfig2.getInstance().getValue() == null) {
            AppConfig2.getInstance().initialize()
        }
    }

    /**
     * 解析埋点数据并进行预处理
     *
     * 将JSON字符串解析为JSONObject，并通过TrackParseUtil.applyHeadSwitch方法
     * 根据body中的head_switch值处理head
     *
     * @param trackData 埋点数据字符串
     * @param syncTime 同步时间戳
     * @return 解析后的JSONObject，解析失败时返回null
     */
    private fun parseTrackData(trackData: String, syncTime: Long): JSONObject? {
        // Parse or head-processing errors are logged and give null, which leaves the payload array
        // empty.
        return runCatching {
            JSONObject(trackData).also { dataJson ->
                dataJson.optJSONObject("head")?.run {
                    val nextJson = dataJson.optJSONObject("body")
                    if (nextJson != null) {
                        // Unlike the batch task, applyHeadSwitch runs whenever body is an object:
                        // a missing head_switch gives 0 through optLong. The key is not removed
                        // from body, and $event_access is not moved.
                        val headSwitch = nextJson.optLong("head_switch")
                        TrackParseUtil.applyHeadSwitch(appId, this, syncTime, headSwitch)
                    }
                }
                LogManager.getLogger().debug(
                    "TrackUpload", "appId=[$appId], dataType=" +
                            "[${trackBean.getData_type()}] dataJson=${BaseVMFragment.formatJson(dataJson)}"
                )
            }
        }.onFailure {
            LogManager.getLogger().error("TrackUploadWithTrackBeanTask", LogManager.getStackTrace(it))
        }.getOrNull()
    }

    /**
     * 构建单条数据上传数组
     *
     * 将TrackBean组装为埋点数据，然后解析为JSONArray用于网络传输
     *
     * @param syncTime 同步时间戳
     * @param trackBean 待上传的埋点数据实体
     * @return 构建好的JSONArray
     */
    private fun buildUploadArray(syncTime: Long, trackBean: TrackBean): JSONArray {
        // Holds at most one element. If parsing fails it stays empty and an empty array is still
        // sent.
        val jsonArray = JSONArray()
        // 先将TrackBean组装成埋点数据，再解析
        val decryptData = TrackParseUtil.buildTrackData(trackBean, appId).toString()
        // Exceptions that escape parseTrackData are caught here, so sendTrack always gets an array
        // back.
        try {
            val jsonObject = parseTrackData(decryptData, syncTime)
            if (jsonObject != null) {
                jsonArray.put(jsonObject)
            }
        } catch (e: Exception) {
            LogManager.getLogger().error("TrackUploadWithTrackBeanTask", LogManager.getStackTrace(e))
        }
        return jsonArray
    }

    /**
     * 启动上传流程
     *
     * 检查上传开关状态，验证主备域名配置，
     * 在满足条件时启动重试机制的上传流程
     */
    fun startUpload() {
        // 未开启上传任务，直接返回
        if (!remoteConfigManager.isEnableUploadTrack()) {
            // With uploads switched off, nothing is sent and no record is saved.
            LogManager.getLogger().debug(
                "TrackUploadWithTrackBeanTask",
                "appId[$appId] dataType[${trackBean.getData_type()}] enableUploadTrack is false"
            )
            return
        }
        // Both hosts blank ends the task. No configuration update is triggered here, unlike the
        // batch task.
        if (uploadHost.isBlank() && backupHost.isBlank()) {
            LogManager.getLogger().error(
                "TrackUpload",
                "appId[$appId] dataType[${trackBean.getData_type()}] uploadHost&&backupHost is null or blank"
            )
            return
        }
        // Configuration must be ready before the first request in retryUpload.
        ensureInitialized()
        retryUpload()
    }

    /**
     * 执行单条数据发送（核心发送逻辑）
     *
     * 1. 构建包含单条数据的JSONArray
     * 2. 选择主域名或备份域名进行上传
     * 3. 处理主域名失败时的备份域名重试
     * 4. 解析服务器响应判断上传结果
     * 5. 记录详细的上传日志
     *
     * @param trackBean 待上传的埋点数据实体
     * @return 上传操作是否成功（仅当请求成功且响应码为200时返回true）
     */
    private fun sendTrack(trackBean: TrackBean): Boolean {
        // Stays 0 unless the callback sets it; it is passed to applyHeadSwitch as the sync time.
        var lastTimeStamp = 0L
        NtpHelper.getTime { value, _ ->
            lastTimeStamp = value
        }
        // Built once per attempt and reused for the backup request, so both hosts get the same
        // payload. Each retry rebuilds it with a fresh timestamp.
        val packData = buildUploadArray(lastTimeStamp, trackBean)
        var response: HttpResponse
        // startUpload has already ensured that the backup host is not blank when the primary host
        // is blank.
        if (uploadHost.isBlank()) {
            // 主域名为空，直接备份域名发送数据
            response = httpBody.createRequest(backupHost, packData.toString())
        } else {
            response = httpBody.createRequest(uploadHost, packData.toString())
            // Falls back only when the primary request fails and a backup exists; otherwise the
            // primary's response is used.
            if (!response.isSuccess() && backupHost.isNotBlank()) {
                // 主域名上传失败，尝试使用备份域名重新发送
                response = httpBody.createRequest(backupHost, packData.toString())
            }
        }

        // The body is decoded as UTF-8 before the success check; it is parsed only when isSuccess
        // is true.
        val success = String(response.getBody(), Charsets.UTF_8)

        var isUploadSuccess = false
        try {
            // Success needs an HTTP success and a JSON "code" of 200. A parse failure is logged
            // and counts as failure, which leads to a retry.
            if (response.isSuccess() && SafeJsonObject.parse(success).getInt("code") == 200) {
                isUploadSuccess = true
            }
        } catch (e: Exception) {
            LogManager.getLogger().error(
                "TrackUploadWithTrackBeanTask", LogManager.getStackTrace(e)
            )
        }

        // The log includes the bean's string form and the response code; the message is added only
        // when ConditionalRunner runs the block.
        var traceInfo =
            "appId=[$appId], trackBean=[$trackBean], result=[code:${response.getCode()}"
        ConditionalRunner.execute {
            traceInfo += ", msg: ${response.getMessage()}"
        }
        LogManager.getLogger().info("TrackUpload", traceInfo)
        return isUploadSuccess
    }

    /**
     * 保存上传记录
     *
     * 将成功上传的事件信息保存到本地缓存中，包括事件时间和上传类型
     *
     * @param trackBean 已上传的埋点数据实体
     */
    private fun saveUploadRecord(trackBean: TrackBean) {
        // Only when the record switch is on. uploadType comes from the task's own trackBean and
        // the event time from the argument; retryUpload passes that same bean.
        if (remoteConfigManager.isEnableUploadRecord()) {
            val eventInfo = BalanceEvent.obtain().apply {
                this.uploadType = this@SingleTrackUploadTask.trackBean.getUpload_type()
                this.eventTimes = mutableListOf<Long>().apply {
                    add(trackBean.getEvent_time())
                }
            }
            cacheManager.submit(eventInfo)
        }
    }

    /**
     * 重试上传机制
     *
     * 采用同步重试策略，在最大重试次数内尝试上传，
     * 成功时保存上传记录并退出，失败时增加重试计数继续尝试
     */
    private fun retryUpload() {
        // At most three attempts per startUpload call, sent back to back with no delay. The first
        // success saves the record and leaves the loop.
        retryCount = 0
        while (true) {
            if (retryCount >= 3) {
                break
            }
            val response = sendTrack(trackBean)

            when {
                !response -> {
                    retryCount++
                    LogManager.getLogger().debug(
                        "TrackUpload",
                        "appId[$appId] uploadTryCount[$retryCount] upload fail, and go on to upload"
                    )
                }

                else -> {
                    // The record is saved before the loop exits, so each successful upload is
                    // recorded exactly once.
                    saveUploadRecord(trackBean)
                    retryCount = 0
                    break
                }
            }
        }
    }
}
