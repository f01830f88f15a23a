/*
 * Holds the tracking SDK's remote settings in one lazily created instance and answers getters and
 * fetch callbacks from them. Construction starts a lasting subscription to the global config rows.
 * Each list of rows is put into a JSON object and mapped by Gson into an SDKConfig, which then
 * feeds the parsed trouble table and upload host. The fetch methods call checkUpdate first. They
 * then answer from state that is already parsed, or else make a one-shot request and answer once
 * it delivers. The getters read the shared sdkConfig and use a fixed default when a value is
 * missing or not positive.
 */
package com.heytap.nearx.track.internal.cloudctrl

import android.util.Log
import android.util.SparseArray

import androidx.annotation.Keep

import com.google.gson.Gson
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.track.internal.cloudctrl.dao.SDKConfig
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.common.troublectrl.HealthLevel
import com.heytap.nearx.track.internal.utils.log
import com.heytap.nearx.track.internal.utils.logError

import com.oplus.nearx.track.internal.common.TrackEnv
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.GlobalConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.IGlobalConfigService
import core.AppConfig

import org.json.JSONException
import org.json.JSONObject

internal class SDKConfigService private constructor() : BaseControlService(
    "50351",
    -1L
) {

    companion object {
        /**
         * Kotlin's default lazy mode is synchronized, so the instance is built once, on first
         * access, and the init block with its subscription runs at that time.
         */
        val instance: SDKConfigService by lazy { SDKConfigService() }
    }

    /**
     * Every property has a default, so Kotlin also gives this class a no-argument constructor.
     * When Gson uses it, fields missing from the JSON keep these values.
     */
    @Keep
    data class TroubleConfig(
        var retryTimeInterval: Long = 300000L,
        var allowRequestCountEach5Minute: Long = 5,
        var allowUploadCountEach5Minute: Long = 100,
        var expireTime: Long = 1200000L
    )

    /**
     * Stays null until the first delivery. Every getter falls back to its default while it is
     * null.
     */
    private var sdkConfig: SDKConfig? = null

    private var uploadHost: String? = null

    /**
     * Keys are the HealthLevel values 1 to 3. Stays null until a non-empty trouble table has been
     * parsed.
     */
    private var troubleConfigs: SparseArray<TroubleConfig>? = null

    private val defaultTroubleConfig = TroubleConfig()




    init {
        "init SDKConfigService".log("SDKConfigService")
        register(this)
        // This is a lasting subscription, so each later push runs the callback again. Data class
        // equality skips re-parsing when a pushed config is unchanged.
        requestSDKConfig(false) { config ->
            "init sdkConfig is =[$config]".log("SDKConfigService")

            if (sdkConfig != config) {
                sdkConfig = config
                parseTroubleConfig(config.troubleMsg)
                parseUploadHost(config.uploadHost)
            }
        }
    }

    /**
     * 秘钥 ID
     */
    fun getSecretKeyId(): Long {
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
        // A stored 0 or -5 gives 30; a stored 45 gives 45.
        return sdkConfig?.expirationDate?.let { valueOrDefault(it, 30) } ?: 30
    }


    /**
     * 拉取故障配置
     */
    fun fetchTroubleConfig(level: HealthLevel, callback: (TroubleConfig) -> Unit) {
        checkUpdate()
        val configs = troubleConfigs
        if (configs != null) {
            // An empty table still counts as present, so a table with no valid level gives the
            // default and sends no new request.
            callback(configs.get(level.value(), defaultTroubleConfig))
        } else {
            // Here the delivered config is not stored in sdkConfig. If its trouble text is empty,
            // troubleConfigs stays null, the default is returned, and the next call requests
            // again.
            requestSDKConfig { config ->
                parseTroubleConfig(config.troubleMsg)
                callback(troubleConfigs?.get(level.value()) ?: defaultTroubleConfig)
            }
        }
    }


    /**
     * 获取上传主机地址
     */
    fun fetchUploadHost(callback: (String?) -> Unit) {
        checkUpdate()

        val sdkConfig = this.sdkConfig
        if (sdkConfig != null) {
            // The host is parsed again on each call, so the region is read anew every time.
            parseUploadHost(sdkConfig.uploadHost)
            callback(uploadHost)
        } else {
            requestSDKConfig { config ->
                this.sdkConfig = config
                parseUploadHost(config.uploadHost)
                callback(uploadHost)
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
        // A missing, zero or negative value gives 10000 ms.
        return sdkConfig?.cwrTimeout?.let {
            longValueOrDefault(it, 10000L)
        } ?: 10000L
    }

    /**
     * 获取非实时事件最大保存时间
     */
    fun getClearNotCoreTimeoutMillis(): Long {
        // Days are turned into milliseconds. A value of 3 gives 259200000 ms; a missing or
        // non-positive value gives 7 days, 604800000 ms.
        return (sdkConfig?.clearNotCoreTimeout?.let {
            valueOrDefault(it, 7)
        } ?: 7) * 86400000L
    }


    /**
     * Non-positive values are treated as unset. The same rule holds for longValueOrDefault.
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
        // An empty text, a quoted empty string or the word null all count as no value, so the
        // previous parsed state is kept.
        return str.isEmpty() || str == "\"\"" || str == "null"
    }

    private fun parseTroubleConfig(json: String) {
        if (isEmptyValue(json)) return

        val configs = SparseArray<TroubleConfig>(3)
        try {
            val jsonObject = JSONObject(json)
            for (i in 1..3) {
                // Each level's entry is looked up by its health name. optString returns a nested
                // object as its JSON text, so Gson can read either form.
                jsonObject.optString(HealthLevel.fromValue(i).healthName()).takeIf { it.isNotEmpty() }?.let {
                    val config = Gson().fromJson(it, TroubleConfig::class.java)
                    // A level is stored only if all four limits are positive. Otherwise it is left
                    // out and readers get defaultTroubleConfig.
                    if (config != null && config.retryTimeInterval > 0
                        && config.allowRequestCountEach5Minute > 0
                        && config.allowUploadCountEach5Minute > 0
                        && config.expireTime > 0) {
                        configs.put(i,config)
                    }
                }
            }
        } catch (e: JSONException) {
            "parseTroubleConfig error=[${Log.getStackTraceString(e)}]".logError("SDKConfigService")
        }

        // The table is replaced even when it is partial or empty after a JSON error, so levels
        // that were valid before can be lost.
        troubleConfigs = configs
    }

    private fun parseUploadHost(host: String) {
        if (isEmptyValue(host)) return
        try {
            val jsonObject = JSONObject(host)
            // The host of the phone's region; none when the table lacks it. A JSON error leaves
            // the old value.
            val hostUrl: String? = jsonObject.optString(AppConfig.getRegion()).takeIf { it.isNotEmpty() }
            "parseUploadHost success = [$hostUrl]".log("SDKConfigService")
            // This is set to null when the table has no entry for the region.
            uploadHost = hostUrl
        } catch (e: JSONException) {
            "parseUploadHost error: ${Log.getStackTraceString(e)}".logError("SDKConfigService")
        }

    }

    /**
     * 获取 SDKConfig
     */
    private fun requestSDKConfig(
        isSubscribeOnce: Boolean = true,
        onConfig: (config: SDKConfig) -> Unit
    ) {
        "requestSDKConfig start, isSubscribeOnce=[$isSubscribeOnce]".log("SDKConfigService")
        // The settings are the rows (name, value) of the SDK's global config.
        val code = if (AppConfig.getEnv() == TrackEnv.TEST) "TrackGlobalConfig3_test" else "TrackGlobalConfig3"
        // Because of observeOn, every onConfig callback runs on the IO scheduler and not on the
        // caller's thread.
        val source = getService(IGlobalConfigService::class.java, code)?.data?.observeOn(Scheduler.io())
        if (isSubscribeOnce) {
            // Without a stored config, the loaded settings (or the defaults) answer after the timeout.
            val observer = object : TimeoutObserver<SDKConfig>(sdkConfig ?: SDKConfig()) {
                override fun onDataReceived(data: SDKConfig?) {
                    onConfig(data ?: SDKConfig())
                }
            }
            // Only the first delivery is passed on. The observer then hands the config to
            // onDataReceived.
            source?.subscribeOnce { observer.sendData(toSDKConfig(it)) }
        } else {
            source?.subscribe { onConfig(toSDKConfig(it)) }
        }
    }

    /** Each row names a setting of [SDKConfig]; unknown names are ignored. */
    private fun toSDKConfig(rows: List<GlobalConfigEntity>): SDKConfig {
        val json = JSONObject()
        // If a key appears more than once, the later row wins, because put replaces the earlier
        // value.
        rows.forEach { json.put(it.key, it.value) }
        return Gson().fromJson(json.toString(), SDKConfig::class.java)
    }


}
