/*
 * Sends the SDK's health-check and track-upload requests through the adapter from
 * NetworkAdapterHelper and interprets the server's health replies. Both requests carry the same
 * signed header set from buildCommonParams. Uploads are gzipped and then wrapped by packPayload
 * into an encrypted frame prefixed with a length and a key id. Any health verdict found in an
 * upload response is pushed into the module's health checker. A reply counts as trouble only when
 * its JSON code is 460, and that case also commits a tracking event with the reported status.
 */
package com.heytap.nearx.track.internal.upload.net

import android.util.Log
import base.BaseEvent
import com.heytap.nearx.track.NetworkAdapterHelper
import com.heytap.nearx.track.NetworkRequest
import com.heytap.nearx.track.NetworkResponse
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.event.TrackEvent
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.common.troublectrl.HealthLevel
import com.heytap.nearx.track.internal.utils.PhoneMsgUtil
import com.heytap.nearx.track.internal.utils.encrypt
import com.heytap.nearx.track.internal.utils.gzip
import com.heytap.nearx.track.internal.utils.hash
import com.heytap.nearx.track.internal.utils.log
import health.HealthChecker.HealthCheckResult
import java.security.SecureRandom
import org.json.JSONException
import org.json.JSONObject

internal object RequestHelper {

    /**
     * Computed once when the object is first used; the checks run in order, so the first matching
     * brand wins.
     */
    private val operatorType: String = when {
        PhoneMsgUtil.isBrandO() -> "o"
        PhoneMsgUtil.isBrandOp() -> "op"
        PhoneMsgUtil.isBrandRm() -> "rm"
        else -> "other"
    }

    fun checkHealth(moduleId: Long, uploadHost: String): HealthCheckResult {

        val adapter = NetworkAdapterHelper.getAdapter()

        val response = adapter.sendRequest(NetworkRequest.NetworkRequestBuilder()
            .headers(buildCommonParams(moduleId))
            .method("GET")
            .withTimeouts()
            .url("$uploadHost/v2/check/health")
            .build()
        )

        val result = parseHealthResult(moduleId, response)

        // A missing or unrecognized reply is read as healthy, stamped with the current time.
        return result ?: HealthCheckResult(HealthLevel.HEALTH, System.currentTimeMillis())
    }

    private fun parseHealthResult(moduleId: Long, response: NetworkResponse): HealthCheckResult? {
        var healthCheckResult: HealthCheckResult? = null

        // Returns null for a failed response, an empty body or any other code. It also returns
        // null for JSON lacking code or status, because getInt then throws a JSONException that is
        // caught below.
        if (response.isSuccessful()) {

            response.body()?.let {

                try {
                    val body = JSONObject(String(it))

                    val code = body.getInt("code")

                    // 460 代表服务器故障。
                    if (code == 460) {
                        val status = body.getInt("status")
                        "moduleId=$moduleId, code=[$code], status=[$status], server have trouble".log("HealthChecker")
                        val level = HealthLevel.fromStatus(status)

                        // Reports the trouble as an event on the same module's context before
                        // building the result.
                        TrackEvent<BaseEvent>("01_0000", "01_0000_03")
                            .put("status", status)
                            .put("heathLevelName", level.healthName())
                            .commit(TrackContext.getInstance(moduleId))

                        healthCheckResult = HealthCheckResult(level, System.currentTimeMillis())
                    }

                } catch (e: JSONException) {
                    "convertHealthResult error=[${Log.getStackTraceString(e)}]".log("RequestHelper")
                }
            }
        }

        return healthCheckResult
    }

    /**
     * A null or empty url falls back to the per-module stat path, e.g. module 7 posts to
     * uploadHost followed by /v2_1/stat/7.
     */
    fun uploadTrackData(url: String?, uploadHost: String, moduleId: Long, content: String): NetworkResponse {

        val adapter = NetworkAdapterHelper.getAdapter()

        // The body converter turns the string into UTF-8 bytes, gzips them and frames them with
        // packPayload, matching the gzip Content-Encoding header.
        val response = adapter.sendRequest(NetworkRequest.NetworkRequestBuilder()
            .header("Content-Encoding", "gzip")
            .header("Content-Type", "text/json; charset=UTF-8")
            .headers(buildCommonParams(moduleId))
            .body(content)
            .bodyConverter { packPayload(it.toByteArray().gzip()) }
            .withTimeouts()
            .url(if (url.isNullOrEmpty()) "$uploadHost/v2_1/stat/$moduleId" else url)
            .build()
        )

        // Upload responses may carry a health verdict too; only a 460 result updates the health
        // checker, and the response is returned either way.
        val result = parseHealthResult(moduleId, response)

        if (result != null) {
            TrackContext.getInstance(moduleId).healthChecker.updateHealth(result)
        }

        return response
    }

    /**
     * 打包有效数据
     */
    private fun packPayload(content: ByteArray): ByteArray {
        val crypto = SDKConfigService
        // A null encryption result becomes an empty payload, giving an 8-byte frame made only of
        // the two header fields.
        val encryptInfo = content.encrypt(crypto.instance.getSecretKey()) ?: ByteArray(0)
        // The length field counts the payload plus both 4-byte header fields, e.g. 100 encrypted
        // bytes give 108, which equals the whole frame size.
        val packageLen = toLittleEndianBytes(encryptInfo.size + 4 * 2)
        // The user name is the secret key's id.
        val userNameArray = toLittleEndianBytes(crypto.instance.getSecretKeyId().toInt())

        // Frame layout: 4-byte length, then 4-byte key id, then the encrypted bytes, with both
        // header fields little-endian.
        val dest = ByteArray(packageLen.size + userNameArray.size + encryptInfo.size)
        var offset = 0
        System.arraycopy(packageLen, 0, dest, offset, packageLen.size)
        offset += packageLen.size
        System.arraycopy(userNameArray, 0, dest, offset, userNameArray.size)
        offset += userNameArray.size
        System.arraycopy(encryptInfo, 0, dest, offset, encryptInfo.size)

        return dest
    }

    /**
     * 从大到小转化，低位在前，高位在后
     */
    private fun toLittleEndianBytes(value: Int): ByteArray {
        // For example, 300 (0x12C) becomes 2C 01 00 00. The top byte uses ushr, so negative values
        // come out as their two's-complement bytes.
        return byteArrayOf(
            (value and 0xFF).toByte(),
            (value shr 8 and 0x000000FF).toByte(),
            (value shr 16 and 0x000000FF).toByte(),
            (value ushr 24).toByte()
        )
    }

    private fun buildCommonParams(moduleId: Long): Map<String, String> {
        // 随机数
        val random = SecureRandom()
        val bytes = ByteArray(20)
        random.nextBytes(bytes)
        // The nonce is a decimal string from 1000 to 10999, since nextInt(10000) yields 0 to 9999.
        val nonce = (random.nextInt(10000) + 1000).toString()

        // 时间戳
        val timestamp = (System.currentTimeMillis() / 1000).toString()

        // 签名
        val signString = moduleId.toString() + nonce + timestamp + "SIGN_SECRET_PLACEHOLDER"
        // Hashes the module id, nonce, seconds timestamp and a fixed suffix joined without
        // separators, e.g. module 5 with nonce 4321 hashes a string starting 54321 followed by the
        // timestamp digits.
        val sign = signString.hash()

        // These six values are sent as headers on both the health-check and upload requests.
        return mapOf(
            "brand" to operatorType,
            "nonce" to nonce,
            "timestamp" to timestamp,
            "sign" to sign,
            "sdk_version" to 10103.toString(),
            "module_id" to moduleId.toString()
        )
    }
}
