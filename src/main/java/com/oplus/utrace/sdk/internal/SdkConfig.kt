/*
 * Holds the SDK configuration as a process-wide singleton, seeded from JSON persisted in
 * PrefsStore and refreshed from a content provider once the cached copy reports itself expired.
 * Every public accessor calls queryIfExpired2 first, so any read can block the caller while a
 * refresh runs, for up to about configFetchTimeoutMs. Refreshes are serialized on configLock with
 * a double check. The result is written back to preferences, and coreState records whether the
 * latest fetch succeeded.
 */
package com.oplus.utrace.sdk.internal

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import app.device.PrefsStore
import app.device.TraceLog
import com.oplus.utrace.lib.SdkConfigData
import com.oplus.utrace.sdk.UTraceApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * SDK配置管理，主要是从 Provider 侧拉取
 *
 */
internal object SdkConfig {

    // 配置本地缓存
    @Volatile
    var config: SdkConfigData

    // Sdk 是否被 Agent 激活
    private var coreState = false

    /**
     * Serves only as the monitor for the synchronized refresh block.
     */
    private val configLock = arrayOf("configDataLock")

    /**
     * Runs on first access of the object and reads only local storage; no provider query happens
     * until an accessor finds the config expired.
     */
    init {
        config = loadConfig()
    }

    private fun getAuthority(context: Context): String? {
        if (providerAuthority == null) {
            // Candidates are tried in array order and the first that resolves is cached; when none
            // resolves, the field stays null and the lookup repeats on the next call.
            providerAuthority = arrayOf(
                "com.oplus.utrace.agent",
                "com.oplus.pantanal.ums"
            ).map { "$it.UTraceProvider" }.find { authority -> checkAuthority2(context, authority) }
        }
        return providerAuthority
    }

    private fun getUri(context: Context): Uri? {
        if (providerUri == null) {
            providerUri = getAuthority(context)?.let { Uri.parse("content://$it") }
        }
        return providerUri
    }

    /**
     * 获取配置信息的失效的绝对时间戳
     */
    fun getExpiryMillis(): Long {
        queryIfExpired2()
        return config.expiryAt
    }

    private fun queryBundle(context: Context): Bundle? {
        // Invokes the provider's call method with the method name "query_sdk_config", an empty arg
        // and empty extras; returns null when no provider resolved.
        val uri = getUri(context) ?: return null
        return context.contentResolver
            .call(uri, "query_sdk_config", "", Bundle())
    }

    /**
     * 基础库是否被激活
     */
    fun isCoreEnabled(): Boolean {
        // coreState starts false, so even with an unexpired stored config this returns false until
        // an expiry leads to a successful fetch.
        queryIfExpired2()
        return coreState
    }

    /**
     * 基础库是否开启
     */
    fun isSdkEnabled(): Boolean {
        queryIfExpired2()
        return config.isEnabled
    }

    /**
     * 获取流控信息
     */
    val flowControls: Map<String, SdkConfigData.FlowControl>
        get() {
            // Overflow reads this for every dimension of every record, so each read also runs the
            // expiry check.
            queryIfExpired2()
            return config.flowControlMap
        }

    private fun loadConfig(): SdkConfigData {
        var result: SdkConfigData? = null
        val context = UTraceApp.getContext()
        if (context != null) {
            var restoredConfigStr = PrefsStore.getString4(context, KEY_SDK_CONFIG_DATA)
            // Blank stored text is treated like no stored text; without a context or a stored
            // config, the default with verOnFetch = 0 is used.
            if (restoredConfigStr != null && restoredConfigStr.isBlank()) {
                restoredConfigStr = null
            }
            if (restoredConfigStr != null) {
                result = SdkConfigData.fromJson(restoredConfigStr)
            }
        }
        return result ?: SdkConfigData(verOnFetch = 0)
    }

    private fun saveConfig(config: SdkConfigData) {
        // Persisting is skipped without notice when no context is available.
        val context = UTraceApp.getContext()
        if (context != null) {
            PrefsStore.putString(context, KEY_SDK_CONFIG_DATA, config.toJson())
        }
    }

    /**
     * 校验 authority 确实可以作为 UTraceProvider 使用
     *
     * @return 可调用则返回 true，未安装或者不可调用则返回 false
     */
    private fun checkAuthority2(context: Context, authority: String): Boolean {
        val packageManager = context.packageManager
        // API 33 and later take the ComponentInfoFlags overload; older releases take the int
        // flags.
        var activeProvider = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            packageManager.resolveContentProvider(
                authority,
                PackageManager.ComponentInfoFlags.of(PackageManager.GET_META_DATA.toLong())
            )
        else
            packageManager.resolveContentProvider(
                authority,
                PackageManager.GET_META_DATA
            )
        if (activeProvider != null) {
            TraceLog.debug(TAG, "checkAuthority() authority=$authority result=$activeProvider")
        }
        return activeProvider != null
    }

    /**
     * 通过 RPC 机制来拉取SDK配置信息
     *
     */
    private fun querySdkConfig2(context: Context): SdkConfigData? {
        val runRet = runCatching {
            // runBlocking holds the calling thread; the inner runCatching turns a timeout or
            // provider exception into null, and the outer one covers failures while parsing the
            // Bundle.
            val received = runBlocking {
                runCatching {
                    withTimeout(configFetchTimeoutMs) {
                        // The async runs in its own scope rather than as a child of runBlocking,
                        // so a timeout abandons only the wait, and the provider call may keep
                        // running on an IO thread.
                        CoroutineScope(Dispatchers.IO).async {
                            queryBundle(context)
                        }.await()
                    }
                }.onFailure { ex ->
                    TraceLog.debugThrowable(TAG, "querySdkConfig() exception=${ex.message}", ex)
                }.getOrNull()
            }
            TraceLog.debug(TAG, "querySdkConfig() result=$received")
            // A missing or empty Bundle counts as a failed fetch, which then sets coreState to
            // false.
            if (received == null || received.isEmpty) {
                null
            } else {
                SdkConfigData.fromBundle(received)
            }
        }.onFailure { ex ->
            TraceLog.debugThrowable(TAG, "querySdkConfig() exception=${ex.message}", ex)
        }.getOrNull()

        return runRet
    }

    /**
     * 如果过期则重新查询
     *
     */
    private fun queryIfExpired2() {
        val context = UTraceApp.getContext()
        // Without a context no refresh happens and the SDK reports itself inactive.
        if (context == null) {
            TraceLog.debug(TAG, "queryIfExpired() context==null ==> coreState=false")
            coreState = false
            return
        }

        // 检查是否过期，如果过期后，则重新从 Provider 拉取一次
        if (!config.isExpired()) {
            return
        }

        // 基础库状态和配置信息同步锁
        synchronized(configLock) {

            // 在同步锁内、双重检测
            if (!config.isExpired()) {
                // Another thread may have refreshed while this one waited for the lock; returning
                // here also skips the log and the save below.
                return
            }

            // 重新拉取配置信息
            val receiveConfig: SdkConfigData? = querySdkConfig2(context)

            // 更新 coreState：拉取成功即为激活
            coreState = receiveConfig != null

            // 更新SDK使能配置、失败取旧值
            var newConfig = if (receiveConfig != null) {
                // On failure, the old enabled flag, keys, flow control and expiry are copied into
                // a fresh instance, so the previous settings stay in force.
                receiveConfig
            } else {
                // 用老的配置信息重建一个
                SdkConfigData(
                    config.isEnabled,
                    config.keys,
                    config.flowCtrl,
                    config.expiryAt
                )
            }

            // config is @Volatile, so the unlocked expiry check in other threads sees this write.
            config = newConfig
        }

        // Logging and saving run outside the lock and after every refresh attempt, including
        // failed ones.
        TraceLog.info(TAG, "queryIfExpired() receive=$config coreState=$coreState")

        // 写缓存
        saveConfig(config)
    }


    private const val TAG = "UTrace.Sdk.SdkConfig"

    /**
     * Preference key for the JSON form of config, read by loadConfig and written by saveConfig.
     */
    private const val KEY_SDK_CONFIG_DATA = "key_sdk_config_data"

    /**
     * Upper bound, in milliseconds, on how long a refresh waits for the provider's reply.
     */
    private const val configFetchTimeoutMs = 1000L

    /**
     * Filled by getAuthority and kept for the life of the process once a provider is found.
     */
    private var providerAuthority: String? = null
    private var providerUri: Uri? = null
}
