/*
 * Shared base for the remote-config controls. It holds one product id, region and random-request
 * flag, and from them builds a single TangramConfigCtrl on first use, seeded with the subclass's
 * default keys. Subclasses supply keys and subscribe through tangramConfigCtrl. This class
 * throttles update checks, forwards only the product-update notices meant for its own product, and
 * reports the product version. The controller's environment follows AppConfig, and only the test
 * track environment maps to the test API.
 */
package remoteconfig

import android.content.Context
import android.os.SystemClock
import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.heytap.nearx.tangramconfig.net.INetworkCallback
import com.heytap.nearx.tangramconfig.retry.CustomRetryPolicy
import com.oplus.nearx.track.internal.common.TrackEnv
import core.AppConfig
import logging2.LoggerBridge
import utils.DeviceInfo
import app.support2.LogManager
import kotlin.math.absoluteValue

abstract class BaseControl(businessId: Long,
                           private val productId: String,
                           private val region: String,
                           private val needRandom: Boolean = false) {
    /**
     * Stays zero until the first check that passes the throttle; elapsedRealtime counts from boot,
     * so the first call updates unless the device booted less than two minutes ago.
     */
    private var lastCheckTime: Long = 0

    // Built on first use: the subclasses' config keys are not set yet while this constructor runs.
    val tangramConfigCtrl: TangramConfigCtrl by lazy {
        newTangramConfigCtrl(productId = productId, defaultConfigs = getDefaultConfigKeys(), region = region)
    }

    abstract fun getDefaultConfigKeys(): List<String>

    fun checkUpdate(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // For example, a last check at 30000 ms and now at 200000 ms gives 170000, which is above
        // 120000, so an update runs; a gap of 100000 would be skipped and return false, and so
        // would a gap of exactly 120000.
        val interval = (now - lastCheckTime).absoluteValue

        val isTimeToUpdate = interval > CHECK_UPDATE_INTERVAL_MS

        LogManager.getLogger().log("BaseControl",
                "[$productId] [${this.javaClass.simpleName}] checkUpdate lastCheckTime=${lastCheckTime}, interval =${(now - lastCheckTime).absoluteValue}, isTimeToUpdate=$isTimeToUpdate")
        //每2分钟以上才会真正尝试进行一次更新
        if (isTimeToUpdate) {
            // Recorded before the request, so a failed update also waits out the full interval
            // before the next try.
            lastCheckTime = now
            if (tangramConfigCtrl.checkUpdate()) {
                LogManager.getLogger().log("BaseControl",
                        "[$productId] [${this.javaClass.simpleName}] checkUpdate productId of [$productId], checkUpdate success!")
                return true
            }
            LogManager.getLogger().log("BaseControl",
                    "[$productId] [${this.javaClass.simpleName}] checkUpdate productId of [$productId], checkUpdate fail!")
            return false
        }
        return false
    }

    fun onProductUpdated(productId: String, version: Int) {
        // Notices for other products are ignored, so the same notice can be handed to every
        // control.
        if (productId != this.productId) {
            return
        }
        tangramConfigCtrl.notifyProductUpdated(version)
    }

    fun getApiEnv(): Env {
        val env = AppConfig.getEnv()
        return when (env) {
            TrackEnv.TEST -> Env.TEST
            else -> Env.RELEASE
        }
    }

    /**
     * Read from the controller on every access, which builds the controller if it does not exist
     * yet.
     */
    val productVersion: Pair<String, Int>
        get() = tangramConfigCtrl.productVersion()

    fun newTangramConfigCtrl(context: Context = AppConfig.getContext(), productId: String,
                             defaultConfigs: List<String>,
                             region: String): TangramConfigCtrl {
        // A null OS version is sent as an empty string, the gateway update setting is applied only
        // in release builds, and random-time requests follow needRandom.
        return TangramConfigCtrl.Builder()
                .apiEnv(getApiEnv())
                .logLevel(LogLevel.LEVEL_VERBOSE)
                .logHook(LoggerBridge())
                .productId(productId)
                .areaHost(DynamicAreaHost())
                .setDefaultConfigs(defaultConfigs)
                .setBuildInfo(ApkBuildInfo(region = region,
                        customVersion = mapOf("C_OS_VERSION" to (DeviceInfo.osVersion ?: "")),
                        romVersion = DeviceInfo.romVersion))
                .setRetryPolicy(CustomRetryPolicy(3, 30L))
                .networkCallback(NetworkCallback())
                .enableRandomTimeRequest(needRandom)
                .setVersion(30419)
                .setVersionName("3.4.19")
                .apply {
                    if (AppConfig.isRelease())
                        setGatewayUpdate()
                }
                .build(context)
    }

    class NetworkCallback : INetworkCallback {
        override fun isNetworkAvailable(): Boolean {
            return AppConfig.isNetworkAvailable()
        }
    }

    companion object {
        private const val CHECK_UPDATE_INTERVAL_MS = 2 * 60 * 1000L
    }

}
