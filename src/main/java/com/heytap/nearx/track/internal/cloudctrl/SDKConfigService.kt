package com.heytap.nearx.track.internal.cloudctrl

import android.util.SparseArray

import androidx.annotation.Keep

import com.heytap.nearx.track.TrackAreaCode
import com.heytap.nearx.track.internal.cloudctrl.dao.SDKConfig
import com.heytap.nearx.track.internal.common.troublectrl.HealthLevel

import locator.ServiceLocator

import common.ConfigKeys
import common.JsonParser

import ext.logToString
import ext.logger

import java.util.concurrent.ConcurrentHashMap

import manager.ConfigManager

import org.json.JSONException

import service.ConfigRequester

import utils.Callback
import utils.JsonWrapper

class SDKConfigService private constructor() : BaseConfigService(
    "50351",
    -1L
) {

    companion object {
        /**
         * lazy defaults to synchronized creation, so init registers and requests only once.
         */
        val instance: SDKConfigService by lazy { SDKConfigService() }
    }

    @Keep
    data class TroubleConfig(
        var retryTimeInterval: Long = 300000L,
        var allowRequestCountEach5Minute: Long = 5,
        var allowUploadCountEach5Minute: Long = 100,
        var expireTime: Long = 1200000L
    )

    private var sdkConfig: SDKConfig? = null

    private var uploadHost: String? = null

    private var troubleConfigs: SparseArray<TroubleConfig>? = null

    private val defaultTroubleConfig = TroubleConfig()


    private val pendingRequests: MutableList<Any?> = ArrayList()
    private val pendingCallbacks = ConcurrentHashMap<Any, Any>()


    init {
        logger.d("SDKConfigService", "init SDKConfigService")
        BaseConfigService.register(this)
        requestSDKConfig(false) { config ->
            logger.d("SDKConfigService", "init sdkConfig is =[$config]")

            // Trouble and host parsing runs again only when the delivered config differs from the
            // cached one.
            if (sdkConfig != config) {
                sdkConfig = config
                ConfigManager.getUploadConfig()?.apply {
                    // Local upload settings override the remote ones only if they reach the
                    // minimums of 30 events or 180000 ms (3 min). Smaller values are ignored with
                    // a warning.
                    if (intervalCount >= 30) {
                        config.uploadIntervalCount = intervalCount
                    } else {
                        logger.w("SDKConfigService", "默认条数最小值为30条")
                    }
                    if (intervalTime >= 180000L) {
                        config.uploadIntervalTime = intervalTime
                    } else {
                        logger.w("SDKConfigService", "默认时间最小值为180000ms")
                    }
                }
                parseTroubleConfig(config.troubleMsg)
                parseUploadHost(config.uploadHost)
            }
        }
    }

    /**
     * 秘钥 ID
     */
    fun getSecretKeyId(): Long {
        // Returns -1 until a config has been loaded.
        return sdkConfig?.secretKeyID ?: -1
    }

    /**
     * Gets secret key.
     *
     * @return the secret key
     */
    fun getSecretKey(): String {
        return sdkConfig?.secretKey ?: ""
    }

    /**
     * Gets expiration date.
     *
     * @return the expiration date
     */
    fun getExpirationDate(): Int {
        return sdkConfig?.expirationDate?.let { valueOrDefault(it, 30) } ?: 30
    }

    private fun resolveConfigRequester(): ConfigRequester? {
        ServiceLocator.check(create(ConfigRequester::class.java))
        return null
    }


    /**
     * 拉取故障配置
     */
    fun fetchTroubleConfig(level: HealthLevel, callback: Callback) {
        checkUpdate()
        val configs = troubleConfigs
        if (configs != null) {
            // A level with no valid entry gets defaultTroubleConfig.
            callback.onResult(configs.get(level.value(), defaultTroubleConfig))
        } else {
            requestSDKConfig { config ->
                parseTroubleConfig(config.troubleMsg)
                callback.onResult(troubleConfigs?.get(level.value()) ?: defaultTroubleConfig)
            }
        }
    }


    /**
     * 获取上传主机地址
     */
    fun fetchUploadHost(callback: Callback) {
        checkUpdate()

        // The field is copied to a local so a concurrent reassignment cannot change it between the
        // null check and use.
        val sdkConfig = this.sdkConfig
        if (sdkConfig != null) {
            // The host is parsed again on every call, so a region change since the last parse is
            // picked up.
            parseUploadHost(sdkConfig.uploadHost)
            callback.onResult(uploadHost)
        } else {
            requestSDKConfig { config ->
                this.sdkConfig = config
                parseUploadHost(config.uploadHost)
                callback.onResult(uploadHost)
            }
        }


    }

    /**
     * Gets accumulate interval time.
     *
     * @return the accumulate interval time
     */
    fun getAccumulateIntervalTime(): Long {
        return sdkConfig?.accumulateIntervalTime?.let {
            longValueOrDefault(it, 300000L)
        } ?: 300000L
    }

    /**
     * Gets account interval time.
     *
     * @return the account interval time
     */
    fun getAccountIntervalTime(): Long {
        return sdkConfig?.accountIntervalTime?.let {
            longValueOrDefault(it, 7200000L)
        } ?: 7200000L
    }

    /**
     * Gets accumulate interval count.
     *
     * @return the accumulate interval count
     */
    fun getAccumulateIntervalCount(): Int {
        return sdkConfig?.accumulateIntervalCount?.let {
            valueOrDefault(it, 10)
        } ?: 10
    }

    /**
     * Gets upload interval time.
     *
     * @return the upload interval time
     */
    fun getUploadIntervalTime(): Long {
        return sdkConfig?.uploadIntervalTime?.let {
            longValueOrDefault(it, 300000L)
        } ?: 300000L
    }


    /**
     * Gets upload interval count.
     *
     * @return the upload interval count
     */
    fun getUploadIntervalCount(): Int {
        return sdkConfig?.uploadIntervalCount?.let {
            valueOrDefault(it, 100)
        } ?: 100
    }


    /**
     *
     * 上传失败，需要等待的时间 ，例如 500*1000 为 8min20s
     *
     * @return cwr retry time
     */
    fun getCwrTimeout(): Long {
        return sdkConfig?.cwrTimeout?.let {
            longValueOrDefault(it, 10000L)
        } ?: 10000L
    }

    /**
     * 获取非实时事件最大保存时间
     */
    fun getClearNotCoreTimeoutMillis(): Long {
        // clearNotCoreTimeout is in days. A missing or non-positive value becomes 7, so 7 ×
        // 86400000 = 604800000 ms.
        return (sdkConfig?.clearNotCoreTimeout?.let {
            valueOrDefault(it, 7)
        } ?: 7) * 86400000L
    }


    /**
     * Any value of zero or below counts as unset, so valueOrDefault(0, 10) and valueOrDefault(-5,
     * 10) both return 10.
     */
    fun valueOrDefault(value: Int, defaultValue: Int): Int {
        if (value <= 0) return defaultValue
        return value
    }

    fun longValueOrDefault(value: Long, defaultValue: Long): Long {
        if (value <= 0) return defaultValue
        return value
    }

    private fun isEmptyValue(str: String): Boolean {
        // An empty string, a quoted empty literal and "null" all mean the field is absent. In that
        // case callers return early and keep their previous parsed state.
        return str.isEmpty() || str == "\"\"" || str == "null"
    }

    /**
     * Entries are keyed by HealthLevel values 1 to 3. A level is dropped if it is missing or has
     * any non-positive field. On a JSONException, the levels parsed so far still replace
     * troubleConfigs.
     */
    private fun parseTroubleConfig(json: String) {
        if (isEmptyValue(json)) return

        val configs = SparseArray<TroubleConfig>(3)
        try {
            val jsonObject = JsonWrapper.parse(json)
            for (i in 1..3) {
                jsonObject.getString(HealthLevel.fromValue(i).healthName())?.let {
                    val config = JsonParser.fromJson(it, TroubleConfig::class.java)
                    if (config != null && config.retryTimeInterval > 0
                        && config.allowRequestCountEach5Minute > 0
                        && config.allowUploadCountEach5Minute > 0
                        && config.expireTime > 0) {
                        configs.put(i,config)
                    }
                }
            }
        } catch (e: JSONException) {
            logger.e("SDKConfigService", "parseTroubleConfig error=[${e.logToString()}]")
        }

        troubleConfigs = configs
    }

    private fun parseUploadHost(host: String) {
        if (isEmptyValue(host)) return
        try {
            val jsonObject = JsonWrapper.parse(host)
            // The region key is tried first, then the current area code. If neither matches,
            // uploadHost becomes null. A JSON error leaves the old value.
            var hostUrl: String? = jsonObject.getString(ConfigKeys.getRegion())
            if (hostUrl.isNullOrEmpty()) {
                val type = TrackAreaCode.current()
                hostUrl = if (type != null) jsonObject.getString(type.value) else null

            }
            logger.d("SDKConfigService", "parseUploadHost success = [$hostUrl]")
            uploadHost = hostUrl
        } catch (e: JSONException) {
            logger.e("SDKConfigService", "parseUploadHost error: ${e.logToString()}")
        }

    }

    /**
     * 获取 SDKConfig
     */
    private fun requestSDKConfig(
        isSubscribeOnce: Boolean = true,
        onConfig: (config: SDKConfig) -> Unit
    ) {
        val configRequester = resolveConfigRequester()
        logger.d("SDKConfigService", "requestSDKConfig start, isSubscribeOnce=[$isSubscribeOnce]")
    }


}
