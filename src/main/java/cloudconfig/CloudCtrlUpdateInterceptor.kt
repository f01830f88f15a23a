/*
 * Adds to each request a TAP-APP-CONF-VER header that lists the product config versions of every
 * stored app. When a response carries the same header, that header is handled as a list of
 * updates. Versions are sent as comma-separated id:version pairs built by buildConfigVersion.
 * applyUpdate parses the returned pairs: compass_ products notify each app's product config, and
 * all other products are recorded as delayed events.
 */
package cloudconfig

import app.support2.LogManager
import app.support2.Logger3
import client.api.AppConfigRegistry
import okhttp3.Interceptor
import okhttp3.Response
import track.AppConfig2
import kotlin.random.Random

/**
 * 在请求头中附带各应用的云控配置版本，并处理响应头中返回的云控更新。
 */
class CloudCtrlUpdateInterceptor : Interceptor {

    companion object {
        private const val HEADER_CONFIG_VERSION = "TAP-APP-CONF-VER"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val configVersion = buildConfigVersion()
        val response = chain.proceed(
            chain.request().newBuilder().header(HEADER_CONFIG_VERSION, configVersion).build()
        )
        // A response without the header changes nothing, and the response is returned unchanged
        // either way.
        response.header(HEADER_CONFIG_VERSION)?.let {
            applyUpdate(it)
        }
        return response
    }

    /**
     * 构建客户云控配置版本。
     */
    fun buildConfigVersion(): String {
        return buildMap<String, String> {
            AppConfigRegistry.getStoredKeys()?.forEach { appId ->
                val productVersion = AppConfig2.getInstance(appId).productConfig.getProductVersions()
                productVersion.forEach {
                    Logger3.debug(LogManager.logger, "CloudCtrlUpdateInterceptor", "appId=[$appId] productVersion=$it")
                    // Pairs from all apps go into one map, so a product id seen under several apps
                    // keeps the last version. For example, ("compass_a", 3) becomes "compass_a:3".
                    put(it.first, it.second.toInt().toString())
                }
            }
        }.map { it.key.toString() + ":" + it.value }.joinToString(",")
    }

    /**
     * 处理客户云控配置更新。
     * compass_ 开头的配置记录新版本号，其余配置交给上传管理延时记录更新事件。
     */
    fun applyUpdate(result: String) {
        Logger3.debug(LogManager.logger, "GatewayUpdate", "gateway exists update, result=[$result]")
        return result
             .split(",")
             .forEach {
                 val data = it.split(":")
                 // Items without a colon, such as an empty string, are skipped.
                 if (data.size < 2) {
                     return@forEach
                 }
                 val productId = data.first()
                 // A missing or non-numeric version counts as 0, and parts after a second colon
                 // are ignored.
                 val version = data[1].toIntOrNull() ?: 0
                 // 记录客户云控版本号
                 if (productId.startsWith("compass_")) {
                     try {
                         AppConfigRegistry.getStoredKeys()?.forEach {
                             AppConfig2.getInstance(it).productConfig.notifyUpdate(productId, version)
                         }
                     } catch (e: Throwable) {
                         Logger3.error(LogManager.logger, "CloudCtrlUpdateInterceptor", "Throwable error=[$e]")
                     }
                     return@forEach
                 }

                 AppConfig2.getInstance()?.let {
                     val uploadManager = it.getUploadManager()
                     // A random delay from 0 up to, but not including, 600000 ms (ten minutes).
                     val upTime = Random.nextLong(0, 10 * 60 * 1000)
                     if (productId == "50351") {
                         uploadManager.eventRecorder.recordEvent(50351, upTime, productId, version)
                     } else {
                         uploadManager.eventRecorder.recordEvent(1281, upTime, productId, version)
                     }
                 } ?: Logger3.warn(LogManager.logger, "CloudCtrlUpdateInterceptor", "trackApi for app is null")
             }
    }

}
