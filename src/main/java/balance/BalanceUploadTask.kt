/*
 * Sends the stored balance rows for one app to a server and deletes them once the server accepts
 * them. run reads the primary and backup hosts and stops if both are blank; upload then checks the
 * process gates, loads the three DAO lists, builds the body and calls uploadBalance. uploadBalance
 * posts head and body to the primary host and falls back to the backup host on failure. Success
 * needs both a successful response and a JSON code of 200; only then are the sent rows removed and
 * the manager's last upload time updated, otherwise the rows stay for a later upload.
 */
package balance

import app.balance.BalanceEventDao
import app.support2.BalanceDataBuilder
import app.support2.JsonFormatter
import app.support2.LogManager
import app.support2.PackageNames
import client.api.AppConfig2
import client.api.ConditionalRunner
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import json.SafeJsonObject
import logging2.PickerCompressParentFragment
import logging2.RemoteConfigManager
import org.json.JSONObject
import core.TrackContext
import upload.BalanceUploadRequest

/**
 * [作用]
 * 1. 组装数据，调用网络层进行网络请求
 * 2. 根据上传结果, 成功就删除已上传的数据, 失败不处理
 */
internal class BalanceUploadTask(
        val appId: Long,
        private val balanceEventDao: BalanceEventDao,
        private val remoteConfigManager: RemoteConfigManager,
        private val balanceUploadRequest: BalanceUploadRequest
) : Runnable {

    /**
     * Both hosts stay empty until run sets them, so uploadBalance called on its own sees blank
     * hosts.
     */
    private var uploadHost = ""
    private var backUploadHost = ""

    /**
     * [作用]
     * 1. 获取包头和 body 的各层数据
     * 2. 发送请求，根据 uploadHost 是否配置以及是否请求成功判断 backUploadHost 是否请求
     *
     * @param body JSONObject
     * @return Boolean 是否上传成功
     */
    fun uploadBalance(appId: Long, body: JSONObject): Boolean {
        val head = PackageNames.buildHead(appId, remoteConfigManager.getHeadConfig())
        val balanceData = JSONObject().apply {
            put("head", head)
            put("body", body)
        }
        var tempUploadHost = uploadHost
        // A blank primary host sends straight to the backup host; tempUploadHost tracks which host
        // was actually hit, for the log.
        var response = if (tempUploadHost.isBlank()) {
            ConditionalRunner.execute {
                LogManager.getLogger().debug(TAG_TRACK_BALANCE, "appId=[$appId] globalDomain is not configured, use backUploadHost=$backUploadHost")
            }
            tempUploadHost = backUploadHost
            balanceUploadRequest.createRequest(backUploadHost, balanceData.toString())
        } else {
            balanceUploadRequest.createRequest(tempUploadHost, balanceData.toString())
        }
        // uploadHost 已配置但请求失败时，改用 backUploadHost 重试
        if (uploadHost.isNotBlank() && !response.isSuccess()) {
            ConditionalRunner.execute {
                LogManager.getLogger().debug(TAG_TRACK_BALANCE, "appId[$appId] balance uploadHost=$uploadHost request error ${response.getMessage()}, use backUploadHost=$backUploadHost")
            }
            // The retry happens only after the primary host was tried and failed; if the backup
            // host is blank too, the failed primary response is kept.
            if (backUploadHost.isNotBlank()) {
                tempUploadHost = backUploadHost
                response = balanceUploadRequest.createRequest(backUploadHost, balanceData.toString())
            }
        }
        LogManager.getLogger().debug(TAG_TRACK_BALANCE, "appId[$appId] balance upload success\t $body")
        LogManager.getLogger().debug(TAG_TRACK_BALANCE, "appId[$appId] balance upload data:\n ${JsonFormatter.format(balanceData)}")
        // The body is decoded as UTF-8 once and reused for both the log and the JSON check.
        val responseBody = response.getBody().toString(Charsets.UTF_8)
        var responseContent = "code=[${response.getCode()}]"
        // Message, body and host are appended only if ConditionalRunner runs this block; otherwise
        // the log shows just the code.
        ConditionalRunner.execute {
            responseContent += ", msg=[${response.getMessage()}], body=[$responseBody]"
            responseContent += ", uploadHost = [$tempUploadHost]"
        }

        // A successful response alone is not enough: the body must also carry code 200, and any
        // exception while parsing or reading it is logged and counts as failure, so nothing gets
        // deleted.
        val success = try {
            response.isSuccess() && SafeJsonObject.parse(responseBody)
                    .getInt("code") == 200
        } catch (e: Exception) {
            LogManager.getLogger().warn(TAG_TRACK_BALANCE, LogManager.getStackTrace(e))
            false
        }
        LogManager.getLogger().debug(TAG_TRACK_BALANCE, "appId[$appId] balance data upload success:$success    responseContent:$responseContent")
        return success
    }

    /**
     * [作用]
     * 1. 上传判断 ：拿到配置检查执行下一步， 否则 return
     * 2. 空数据处理：三张表为空，return
     * 3. 删除 :  上传成功后删除上传过的数据
     */
    private fun upload() {
        // 1. 上传判断
        when {
            // The gates are checked in order; the first failing one logs and returns before the
            // database is read.
            !AppConfig2.isCtaOpen() -> {
                LogManager.getLogger().debug(TAG_TRACK_BALANCE, "appId[$appId] isCtaOpen(): false")
                return
            }
            !AppConfig2.isUploadProcess() -> {
                LogManager.getLogger().debug(TAG_TRACK_BALANCE, "upload: appId[$appId] current process isn't upload process")
                return
            }
        }

        // 2. 空数据处理
        val eventTimingDbList = balanceEventDao.queryBalanceList()
        val sessionTimingDbList = balanceEventDao.queryBalanceHashList()
        val errorTimingDbList = balanceEventDao.queryBalanceRealtimeList()
        // Upload goes ahead if any one of the three lists has rows; only when all three are null
        // or empty does it stop here.
        if ((eventTimingDbList.isNullOrEmpty() && sessionTimingDbList.isNullOrEmpty()
                        && errorTimingDbList.isNullOrEmpty())) {
            LogManager.getLogger().warn(TAG_TRACK_BALANCE, "appId[$appId] balance data is null, don't upload")
            return
        }

        // 3. 组装请求体
        val balanceDataBuilder = BalanceDataBuilder.buildBody(eventTimingDbList,
                sessionTimingDbList,
                errorTimingDbList)

        // 4. 执行上传逻辑
        // 是否上传成功
        val uploadSuccess = uploadBalance(appId, balanceDataBuilder)
        // check upload
        if (uploadSuccess) {
            // 5. 删除上传的数据
            balanceEventDao.removeBalanceList(eventTimingDbList)
            // Only the lists queried before the request are removed, so rows inserted while the
            // upload was in flight remain for the next round.
            balanceEventDao.removeBalanceList(sessionTimingDbList)
            balanceEventDao.removeBalanceList(errorTimingDbList)
            LogManager.getLogger().debug(TAG_TRACK_BALANCE, "appId[$appId] balance upload&&clear success\t $balanceDataBuilder")
            // The time is written through the app's manager, whose setter also persists it, so the
            // next checkBalanceUpload measures its interval from this moment.
            NtpHelper.getTime { time, _ ->
                TrackContext.get(appId).getBalanceUploadManager().lastUploadTime = time
            }
        }
    }

    /**
     * Hosts are read afresh on each run, so a changed configuration takes effect on the next task.
     */
    override fun run() {
        uploadHost = remoteConfigManager.getUploadHost()
        backUploadHost = PickerCompressParentFragment.getBackupUploadHost()
        // With no host to send to, nothing is queried or deleted.
        if (uploadHost.isBlank() && backUploadHost.isBlank()) {
            LogManager.getLogger().warn(TAG_TRACK_BALANCE, "appId[$appId] uploadHost and backUploadHost is blank")
            return
        }
        upload()
    }

    companion object {
        private const val TAG_TRACK_BALANCE = "TrackBalance"
    }
}
