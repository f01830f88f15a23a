/*
 * Sets up and drives the data sources of a cloud config controller: it seeds a shared
 * ConfigRelatedCache with default config codes, unpacks bundled local configs through storage
 * tasks picked by config type, scans the local config directory, and asks for network updates
 * through a lazily built ConfigsUpdateLogic. The expected startup order is validateLocalConfigs,
 * which prepares the cache, then copies the bundled configs, then loads what is on disk. As a
 * SnapshotRequest it also forwards stats, errors, events and config changes back to the controller
 * or the update logic.
 */
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.CloudApi
import com.oplus.nearx.cloudconfig.api.LocalConfigSource
import com.oplus.nearx.cloudconfig.bean.ConfigItem
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.datasource.task.DatabaseHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.FileHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.LocalSourceCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.PluginFileHandlerCloudTask
import com.oplus.nearx.cloudconfig.device.MatchConditions
import com.oplus.nearx.cloudconfig.impl.ConfigRelatedCache
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.nearx.net.DefaultHttpClient
import com.oplus.nearx.net.HttpClient

import security.SignatureKeys
import strategy.DefaultUpdateStrategy
import strategy.UpdateStrategy

import java.io.ByteArrayInputStream
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Instances come only from create, which hands its arguments unchanged to this private
 * constructor.
 */
class DataSourceManager private constructor(
        private val controller: CloudConfigCtrl,
        private val productId: String,
        private val appId: Int,
        private val dirConfig: DirConfig,
        private val matchConditions: MatchConditions
):SnapshotRequest {

    override fun newStat(
            configItem: UpdateConfigItem
    ): TaskStat {
        // Missing fields on the item get fallback values, so an item with a null code, type and
        // version is recorded as "", 0 and -1.
        return TaskStat.create(
                appId,
                productId,
                configItem.config_code ?: "",
                configItem.type ?: 0,
                configItem.version ?: -1,
                matchConditions.grayCondition(),
                matchConditions.geoCondition(),
                controller,
                configCache
        ) {
            // Each message the stat produces goes to the controller's logger under the TASK tag.
            log(it, tag = "TASK")
        }
    }

    private var updateInterval: Int = dirConfig.updateInterval()

    /**
     * The cache is built with this manager itself, the directory config and the controller's
     * logger, and is the one store the other methods read and update.
     */
    val configCache: ConfigRelatedCache = ConfigRelatedCache(this, dirConfig, controller.logger())

    fun trace(configId: String) = configCache.trace(configId)

    fun prepareConfigs(configList:List<String>){
        configCache.initConfigs(configList)
    }

    companion object {
        fun create(controller: CloudConfigCtrl,
                   productId: String,
                   appId: Int,
                   dirConfig: DirConfig,
                   matchConditions: MatchConditions): DataSourceManager {
            return DataSourceManager(
                    controller,
                    productId,
                    appId,
                    dirConfig,
                    matchConditions
            )
        }
    }

    /**
     * Built on first access and then reused; it stays null when the controller has no CloudApi
     * component, and every caller then skips the network step. The HTTP client and the update
     * strategy fall back to defaults when not registered.
     */
    val _configsLogic: ConfigsUpdateLogic? by lazy {
        val client = controller.component(HttpClient::class.java) ?: DefaultHttpClient

        controller.component(CloudApi::class.java)?.let { cloudApi ->
            ConfigsUpdateLogic(
                    dirConfig,
                    controller.logger(),
                    configCache,
                    client,
                    cloudApi,
                    controller.component(UpdateStrategy::class.java)
                            ?: DefaultUpdateStrategy(),
                    ConfigsRequester(
                            client,
                            controller.logger(),
                            productId,
                            matchConditions
                    ),
                    signatureKey(),
                    this
            )
        }
    }

    /**
     * Synchronized on this manager; every config id now in the cache is marked failed with the
     * same arguments checkConfigUpdate uses when it does not check at once.
     */
    @Synchronized
    fun failTimedOutConfigs() {
        configCache.configIds().forEach {
            configCache.onConfigFailed(
                    0,
                    it,
                    -4,
                    IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
            )
        }
    }

    fun checkConfigsUpdate(context: Context, keyList: List<String>): Boolean {
        // Only keys not yet known to the cache are requested: keys [a, b, c] with cached ids [a]
        // give a diff of [b, c].
        val diff = keyList.minus(configCache.configIds())

        return if (diff.isNullOrEmpty()) {
            false
        } else {
            // Returns false both when there is no update logic and when it reports nothing
            // requested.
            _configsLogic?.requestConfigs(context, diff.toList()) ?: false
        }
    }

    /**
     * 操作与AssetsConfig的操作 ,copy并解压的asset中的文件
     */
    fun copyAssetsConfigs(
            localConfigs: List<LocalConfigSource>,
            callback: (configs: CopyOnWriteArrayList<ConfigItem>) -> Unit
    ) {
        // One list is shared by every completion below and passed to each callback call, so later
        // calls see the items added earlier; a copy-on-write list keeps those adds and reads
        // consistent.
        val newConfigList = CopyOnWriteArrayList<ConfigItem>()

        // With no local configs the callback still runs, once, with an empty list.
        if (localConfigs.isEmpty()) {
            callback(newConfigList)
            return
        }
        localConfigs.forEach { assetConfig ->

            try {
                // The whole source is read into memory before the task checks and unpacks it with
                // the controller's signature key.
                val byteArrayInputStream = ByteArrayInputStream(assetConfig.readBytes())
                LocalSourceCloudTask(dirConfig, byteArrayInputStream, signatureKey()) { configId ->
                    trace(configId)
                }.execute { result ->
                    when {
                        result.isSuccess() -> {
                            // The type picks the storage task: 1 goes to the database dir, 2 to
                            // the file dir and 3 to the zip/plugin dir; any other type adds
                            // nothing and does not call the callback.
                            when (result.configItem()?.type) {
                                1 -> {
                                    log("Local unzip ConfigItem[${result.configItem().configId}] and copy to database dir: $result", "Asset")
                                    DatabaseHandleCloudTask(
                                            dirConfig,
                                            result,
                                            null
                                    ).execute {
                                        newConfigList.add(result.configItem())
                                        callback(newConfigList)
                                        log("local unZip DataBase Task down")
                                    }
                                }
                                2 -> {
                                    log("Local unzip ConfigItem[${result.configItem().configId}] and copy to file dir: $result", "Asset")
                                    FileHandleCloudTask(
                                            dirConfig,
                                            result,
                                            null
                                    ).execute {
                                        newConfigList.add(result.configItem())
                                        callback(newConfigList)
                                        log("local unZip File Task down")
                                    }
                                }
                                3 -> {
                                    log("Local unzip ConfigItem[${result.configItem().configId}] and copy to ZipFile dir: $result", "Asset")
                                    PluginFileHandlerCloudTask(
                                            dirConfig,
                                            result,
                                            null
                                    ).execute {
                                        newConfigList.add(result.configItem())
                                        callback(newConfigList)
                                        log("local unZip Plugin Task down")
                                    }
                                }
                            }
                        }
                        else -> {
                            val configItem = result.configItem()
                            log("Local ConfigItem[${configItem?.configId}] ," +
                                    "$result taskName:LocalSourceCloudTask checkFileFailed",
                                    "Asset")
                            // A failed check still calls the callback, with only the items
                            // gathered so far.
                            callback(newConfigList)
                        }
                    }
                }
            } catch (e: Exception) {
                // A thrown error is logged and reported to the controller, the callback is not
                // called for this source, and the loop moves on to the next one.
                log("copy default assetConfigs failed: $e", "Asset")
                controller.handleError(e.message ?: "copy default assetConfigs failed: ", e)
            }
        }
    }

    fun checkConfigUpdate(context: Context, configId: String, checkNow: Boolean) {
        // Nothing happens when a positive version is already stored for the config; only a missing
        // or non-positive version leads to a request or a failure.
        dirConfig.configVersion(configId).let {
            if (it > 0) {
            } else {
                if (checkNow) {
                    // The result is ignored here, and with no update logic nothing is requested.
                    _configsLogic?.requestConfigs(context, listOf(configId))
                } else {
                    configCache.onConfigFailed(
                            0,
                            configId,
                            -4,
                            IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
                    )
                }
            }
        }
    }

    fun loadLocalConfigs(): List<ConfigItem> {
        log("start checkout local configFiles and do merge when duplicated.", "DataSource")
        // A scan error is logged and reported, and an empty list is returned so startup can go on.
        val newConfigList = try {
            dirConfig.scanLocalConfigs()
        } catch (e: Exception) {
            log("checkUpdateRequest failed, reason is $e", "Request")
            controller.handleError(e.message ?: "", e)
            CopyOnWriteArrayList()
        }

        log("refresh local configs and newConfigList is $newConfigList", "DataSource")
        return newConfigList
    }

    fun validateLocalConfigs(
            localConfigs: List<LocalConfigSource>,
            defaultConfigs: List<String>,
            callback: (List<ConfigItem>, () -> Unit) -> Unit
    ) {
        // Default codes must reach the cache before the copy, since the copy and load steps below
        // report into the same cache.
        prepareConfigs(defaultConfigs) // init default configCodes
        // The copy callback may run several times, once per finished local source, so the copy
        // notice, the disk scan and the caller's callback can repeat.
        copyAssetsConfigs(localConfigs) { configs ->
            configCache.onAssetConfigsCopied(configs)

            loadLocalConfigs().let { validConfigs ->
                callback(validConfigs) {
                    configCache.onConfigsLoaded(validConfigs)
                }
            }
        }
    }

    override fun reportError(msg: String, throwable: Throwable) {
        controller.handleError(msg, throwable)
    }

    override fun reportEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        controller.recordEvent(context, categoryId, eventId, map)
    }

    override fun applyConfig(result: ConfigItem) {
        // Without update logic a config change is dropped.
        _configsLogic?.notifyConfigChanged(result.configId, result.type, result.version)
    }

    override fun onLoadFailure(t: Throwable) {
        log("on config Data loaded failure: $t")
    }

    fun log(any: Any?, tag: String = "DataSource") {
        // The tag is passed as a string and the message through toString, so a null message is
        // logged as "null".
        controller.logger().log("$tag", any.toString())
    }

    /**
     * Looked up from the controller on each call; the asset tasks and the update logic both use it
     * to check config signatures.
     */
    fun signatureKey() = SignatureKeys.signatureKeyOf(controller)
}
