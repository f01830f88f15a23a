/*
 * Builds one cloud configuration controller on a background thread and copies each configured
 * service's data into preferences and in-memory helpers. reset() checks consent and queues
 * initCloudConfig, which builds the controller and then calls updateAll2; updateAll2 walks
 * serviceMap in insertion order and starts one subscription per key. Each subscription reads its
 * file or list and writes the result somewhere the rest of the app reads. Overseas builds register
 * no services and instead request only the ad config and phone suggestions. The picker blacklist
 * is state shared between the cloud callback and getAliases, and both guard it with the object's
 * lock.
 */
package com.oplus.cloudconfig

import app.ui.alias.AliasViewUpdater
import android.widget.TextView
import app.callbacks.EnabledChangeListener
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.crashhandler.SdkCrashCatchUtils
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.CleanConfig
import com.velvatra.common.utils.DeviceStatusUtils
import com.velvatra.common.utils.GsonUtil
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.WpsPreviewUtils
import com.velvatra.common.view.TextViewSnippet
import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.FileService
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.heytap.nearx.tangramconfig.observable.Disposable
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.tangramconfig.retry.CustomRetryPolicy
import com.oplus.cloudconfig.bean.AliasBean
import com.oplus.cloudconfig.bean.AppConfigParam
import com.oplus.cloudconfig.bean.PickerBlackBean
import com.oplus.cloudconfig.service.AliasService
import com.oplus.cloudconfig.service.AppConfigParamService
import com.oplus.cloudconfig.service.CategoryAppService
import com.oplus.cloudconfig.service.CloudDocumentService
import com.oplus.cloudconfig.service.PhoneSuggestService
import com.oplus.cloudconfig.service.PickerBlacklistService
import com.oplus.cloudconfig.service.SimulateClickScriptService
import com.oplus.cloudconfig.service.ThirdAppListenConfigParamService
import app.compat2.FeatureCompat
import app.compat2.PropertyCompat
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.io.FileUtils
import script.LogController
import state.callbacks.StateListener
import app.thread.NamedRunnable
import exportapi.ExportedApi

object CloudConfigApi : AliasViewUpdater {
    private const val TAG = "CloudConfigApi"
    /**
     * Used both as the controller's product id and as the product id inside ApkBuildInfo, so both
     * must name the same product.
     */
    private const val PRODUCT_ID = "PRODUCT_ID_PLACEHOLDER"
    private const val PICKER_BLACK_LIST_KEY = "picker_black_list_sp"
    /**
     * Passed with BACKOFF_RANGE to CustomRetryPolicy; how the library reads each value is defined
     * there.
     */
    private const val MAX_RETRIES = 3
    private const val BACKOFF_RANGE = 30L

    private var tangramConfigCtrl: TangramConfigCtrl? = null
    /**
     * Built once, on first use. The LinkedHashMap keeps insertion order, so updateAll2 starts
     * updates in the order of the put calls below. Its values are also the default configs given
     * to the builder. On overseas builds the map stays empty, so the builder gets no service
     * classes and the updateAll2 loop does nothing.
     */
    private val serviceMap: Map<String, Class<*>> by lazy {
        LinkedHashMap<String, Class<*>>().apply {
            if (!FeatureCompat.isOverseasVersion()) {
                put("CONFIG_ALIAS", AliasService::class.java)
                put("PARAM_CONFIG", AppConfigParamService::class.java)
                put("CONFIG_PHONE_SUGGEST", PhoneSuggestService::class.java)
                put("FILE_CLOUD_DOCUMENT_CONFIG", CloudDocumentService::class.java)
                put("THIRD_APP_SWITCH_LISTEN", ThirdAppListenConfigParamService::class.java)
                put("SIMULATE_CLICK_SCRIPT", SimulateClickScriptService::class.java)
                put("CATEGORY_APP", CategoryAppService::class.java)
                put("PICKER_BLACKLIST", PickerBlacklistService::class.java)
            }
        }
    }

    /**
     * The reference is volatile, but the list is also changed in place. Every read and write is
     * done while holding the object's lock, in updatePickerBlacklist and getAliases.
     */
    @Volatile
    private var pickerBlacklist = ArrayList<String>()

    /**
     * If build throws, tangramConfigCtrl stays null, so a later reset() submits initialization
     * again. If updateAll2 throws, the controller is already assigned and reset() will not retry.
     * Starts queued by several reset() calls run one at a time; a later one finds the controller
     * built and does nothing.
     */
    @Synchronized
    private fun initCloudConfig() {
        // A second check, made while holding the lock, after the unlocked check in reset(); two
        // queued starts therefore build only one controller.
        if (tangramConfigCtrl != null) {
            return
        }
        kotlin.runCatching {
            tangramConfigCtrl = TangramConfigCtrl.Builder().run {
                Logger2.debugWithTag(TAG, "CloudConfigCtrl init")
                apiEnv(Env.RELEASE)
                productId(PRODUCT_ID)
                localAssetConfigs("alias/folder_alias_2020090912")
                logLevel(LogLevel.LEVEL_NONE)
                // Spreads the service classes into a vararg; with an empty map, no service classes
                // are passed.
                defaultConfigs(*serviceMap.values.toTypedArray())
                areaHost(DynamicAreaHost())
                // The second argument matches the asset folder suffix above, and deviceIdentifier
                // supplies the ROM version.
                setBuildInfo(ApkBuildInfo(PRODUCT_ID, "2020090912", deviceIdentifier))
                setRetryPolicy(CustomRetryPolicy(MAX_RETRIES, BACKOFF_RANGE))
                build(MyApplication.context)
            }
            // Runs while this thread still holds the object's lock. Subscriber callbacks that take
            // the same lock, such as the blacklist update, can wait until initCloudConfig returns.
            updateAll2()
        }.onFailure { cause: Throwable ->
            Logger2.errorWithTagAndThrowable(TAG, "initCloudConfig: ERROR!", cause)
        }
    }

    /**
     * Hands the raw config text to whatever StateListener the injector supplies. If none is
     * injected, the text is only logged. Exceptions are logged and not rethrown, so a bad message
     * does not break the subscription.
     */
    private fun processConfigFromCloud(configString: String) {
        kotlin.runCatching {
            val appSwitchApi = Injector.injectFactory<StateListener>()
            appSwitchApi?.setMessage(configString)
            Logger2.infoWithTag(TAG, "processConfigFromCloud appSwitchApi $appSwitchApi, configString $configString")
        }.onFailure { cause ->
            Logger2.errorWithTagAndThrowable(TAG, "processConfigFromCloud error", cause)
        }
    }

    private fun updateAliases(): Disposable? {
        // Returns null, and nothing is requested, when the controller is not built yet or the
        // build is overseas.
        return tangramConfigCtrl?.takeUnless { FeatureCompat.isOverseasVersion() }
                ?.create(AliasService::class.java)
                ?.allAliases
                ?.observeOn(Scheduler.io())
                ?.subscribe { it: List<AliasBean> ->
                    Logger2.debugWithTag(TAG, "getAllAliases finished size:" + it.size)
                    AliasHelper.addAliases(it)
                }
    }

    fun updateAll2() {
        Logger2.debugWithTag(TAG, "updateAll start")
        // With no network, the method returns at once: no service is requested, and overseas
        // builds skip the ad and phone-suggest requests too.
        if (!DeviceStatusUtils.isNetworkAvailable(MyApplication.appContext)) {
            Logger2.warnWithTag(TAG, "updateAll(), network not available")
            return
        }
        // Keys missing from the when branches are ignored. The returned Disposables are not stored
        // here.
        serviceMap.keys.forEach {
            when (it) {
                "CATEGORY_APP" -> {
                    updateCategoryApp()
                }
                "SIMULATE_CLICK_SCRIPT" -> {
                    updateSimulateClickScript()
                }
                "CONFIG_ALIAS" -> {
                    updateAliases()
                }
                "THIRD_APP_SWITCH_LISTEN" -> {
                    updateThirdAppListenConfigParams()
                }
                "FILE_CLOUD_DOCUMENT_CONFIG" -> {
                    updatePelnoToParam()
                }
                "CONFIG_PHONE_SUGGEST" -> {
                    updatePhoneSuggest()
                }
                "PARAM_CONFIG" -> {
                    updateAppParam()
                }
                "PICKER_BLACKLIST" -> {
                    updatePickerBlacklist()
                }
            }
        }
        // The serviceMap loop is empty on overseas builds, so these two calls are the only
        // requests made there. updatePhoneSuggest is the only update run on both kinds of build;
        // outside overseas it runs once, from its map entry.
        if (FeatureCompat.isOverseasVersion()) {
            updateHomeAndSubAdType()
            updatePhoneSuggest()
        }
    }

    private fun updateAppParam(): Disposable? {
        return kotlin.run {
            this.tangramConfigCtrl?.takeUnless { FeatureCompat.isOverseasVersion() }?.run {
                Logger2.debugWithTag(TAG, "updateAppParam")
                this.create(AppConfigParamService::class.java)
                    .file
                    .observeOn(Scheduler.io())
                    .map {
                        // A read or parse failure becomes null. The subscriber then still runs,
                        // and both setters get values derived from null.
                        try {
                            AppConfigParam.parse(FileUtils.readFileToString(it))
                        } catch (e: Exception) {
                            Logger2.errorWithTagAndThrowable(TAG, "updateAppParam", e)
                            null
                        }
                    }
                    .subscribeOn(Scheduler.main())
                    .subscribe {
                        val wpsValue = it?.isWpsThumbnailClose
                        val dataAccess = it?.isViewAndroidDataClose
                        Logger2.debugWithTag(TAG, "updateAppParam subscribe $wpsValue,$dataAccess")
                        // Only a value of exactly 1 passes true; 0, any other number, or a null
                        // result passes false.
                        WpsPreviewUtils.setThumbnailEnabled(wpsValue == 1)
                        // The opposite rule to the line above: 1 passes false, and anything else,
                        // including null, passes true. For example, a failed parse enables data
                        // access and disables thumbnails.
                        AndroidDataHelper.setDataAccessEnabled(dataAccess != 1)
                    }
            }
        }
    }

    private fun updateCategoryApp(): Disposable? {
        return this.tangramConfigCtrl?.takeUnless { FeatureCompat.isOverseasVersion() }
            ?.run {
                Logger2.debugWithTag(TAG, "updateCategoryApp")
                this.create(CategoryAppService::class.java)
                    .allCategoryApp
                    .observeOn(Scheduler.io())
                    .subscribe {
                        Logger2.debugWithTag(TAG, "getAllCategoryApp finished size:" + it.size)
                        // The same JSON string is kept in memory for getCurrentAlias and saved to
                        // preferences, so it can be read again after a restart.
                        val toJson = GsonUtil.toJsonSafe(it)
                        CategoryAppHelper.categories = toJson
                        PreferencesUtils.putValue("cn_category_app_list","category_app_list", toJson)
                    }
            }
    }

    private fun updatePelnoToParam(): Disposable? {
        return this.tangramConfigCtrl?.takeUnless { FeatureCompat.isOverseasVersion() }?.run {
                Logger2.debugWithTag(TAG, "updatePelnoToParam")
                this.create(CloudDocumentService::class.java)
                    .data
                    .observeOn(Scheduler.io())
                    .subscribe {
                        Logger2.debugWithTag(TAG, "updatePelnoToParam -> params = $it")
                        // Saves two flags from the cloud document config under the
                        // "file_cloud_docs" preferences file, one per key.
                        PreferencesUtils.putValue(
                            "file_cloud_docs",
                            "support_tencent_docs",
                            it.showTencentCloudDocument
                        )
                        PreferencesUtils.putValue("file_cloud_docs", "support_k_docs", it.showCalviRo)
                    }
            }
    }

    private fun updatePhoneSuggest(): Disposable? {
        // Unlike the other updates, this one has no overseas check, because overseas builds call
        // it directly from updateAll2.
        return tangramConfigCtrl?.run {
            Logger2.debugWithTag(TAG, "updatePhoneSuggest")
            create(PhoneSuggestService::class.java)
                .file
                .observeOn(Scheduler.io())
                .map {
                    // A failed read or parse becomes null, and the subscriber then skips it and
                    // keeps the stored config.
                    kotlin.runCatching {
                        val cleanConfig = CleanConfig.parse(FileUtils.readFileToString(it))
                        cleanConfig
                    }.onFailure {
                        Logger2.errorWithTag(TAG, "updatePhoneSuggest error :${it.message}")
                    }.getOrNull()
                }.subscribeOn(Scheduler.main())
                .subscribe {
                    if (it == null) return@subscribe
                    // Writes preferences on the IO dispatcher in a new scope that nothing cancels.
                    // The config is serialized twice, once to store it and once for the log.
                    CoroutineScope(Dispatchers.IO).launch {
                        PreferencesUtils.putValue(
                            "filemanager_preferences",
                            "key_phone_suggest_cloud_config",
                            GsonUtil.toJson2(it)
                        )
                        Logger2.debugWithTag(
                            TAG,
                            "updatePhoneSuggest config: ${GsonUtil.toJson2(it)}"
                        )
                    }
                }
        }
    }

    private fun updatePickerBlacklist(): Disposable? {
        return this.tangramConfigCtrl?.takeUnless { FeatureCompat.isOverseasVersion() }
            ?.run {
                this.create(PickerBlacklistService::class.java)
                    .all
                    .observeOn(Scheduler.io())
                    .subscribe {
                        Logger2.debugWithTag(TAG, "updatePickerBlacklist getAll:" + it.size)
                        // Holds the same lock as getAliases, so a reader never sees the list half
                        // cleared or half filled.
                        synchronized(this@CloudConfigApi) {
                            pickerBlacklist.clear()
                            var i = 0
                            while (i < it.size) {
                                // Assumes every element is a PickerBlackBean; any other element
                                // throws a ClassCastException inside the subscriber.
                                pickerBlacklist.add((it[i] as PickerBlackBean).packageName)
                                i++
                            }
                            // The list is saved to preferences after each update. getAliases reads
                            // this copy back when the in-memory list is empty, for example after a
                            // restart.
                            PreferencesUtils.putString(
                                key = PICKER_BLACK_LIST_KEY, value = GsonUtil.toJsonSafe(
                                    pickerBlacklist
                                )
                            )
                        }
                    }
            }
    }

    private fun updateSimulateClickScript(): Disposable? {
        // Returns null only when no LogController factory is injected. Otherwise the session is
        // created and started before the controller and overseas checks.
        val logController = Injector.injectFactory<LogController>() ?: return null
        Logger2.debugWithTag(TAG, "updateSimulateClickScript: trigger")
        val session = logController.createSession(MyApplication.context)
        session.start()
        return this.tangramConfigCtrl?.takeUnless { FeatureCompat.isOverseasVersion() }
            ?.run {
                Logger2.debugWithTag(TAG, "updateSimulateClickScript: start check cloud config")
                this.create(SimulateClickScriptService::class.java)
                    .scriptFile
                    .subscribe {
                        Logger2.debugWithTag(TAG, "updateSimulateClickScript: receive cloud config $it")
                        kotlin.runCatching {
                            session.load(it)
                        }.onFailure { cause ->
                            Logger2.errorWithTag(TAG, "updateSimulateClickScript: ERROR! $cause")
                        }
                    }
            }
    }


    private fun updateThirdAppListenConfigParams(): Disposable? {
        Logger2.debugWithTag(TAG, "updateThirdAppListenConfigParams")
        return this.tangramConfigCtrl?.takeUnless { FeatureCompat.isOverseasVersion() }
            ?.run {
                Logger2.debugWithTag(TAG, "updateThirdAppListenConfigParams: start check cloud config")
                this.create(ThirdAppListenConfigParamService::class.java)
                    .file
                    .observeOn(Scheduler.io())
                    .map(::convertFileToConfig)
                    .subscribe { configString ->
                        Logger2.debugWithTag(
                            TAG,
                            "updateThirdAppListenConfigParams subscribe $configString"
                        )
                        // Only text that was read successfully reaches processConfigFromCloud.
                        configString?.let(::processConfigFromCloud)
                    }
            }
    }

    /**
     * Returns the whole file as one string. Any exception, such as a missing or unreadable file,
     * is logged, and null is returned.
     */
    private fun convertFileToConfig(file: File): String? {
        Logger2.debugWithTag(TAG, "convertFileToConfig: file=$file")
        return kotlin.runCatching {
            FileUtils.readFileToString(file).apply {
                Logger2.debugWithTag(TAG, "convertFileToConfig: mapFile config $this")
            }
        }.onFailure {
            Logger2.errorWithTagAndThrowable(TAG, "convertFileToConfig", it)
        }.getOrNull()
    }

    /**
     * Read each time it is used; it supplies the device value for ApkBuildInfo in initCloudConfig.
     */
    private val deviceIdentifier: String
        get() = PropertyCompat.provider.getRomVersion()

    /**
     * Returns the picker blacklist, not folder aliases. A copy of the list is returned.
     * While it is empty, every call reads preferences again, including when the cloud list really
     * is empty.
     */
    override fun getAliases(): ArrayList<String> {
        synchronized(this) {
            // An empty list is the only signal to load from preferences; once the list holds
            // entries, later calls skip the read.
            if (pickerBlacklist.isEmpty()) {
                Logger2.debugWithTag(TAG, "getPickerBlacklist SP")
                val str = PreferencesUtils.getString(key = PICKER_BLACK_LIST_KEY)
                if (str != null) {
                    // Entries that are not strings are dropped by filterIsInstance. A missing
                    // preference leaves the list empty.
                    pickerBlacklist.addAll(
                        GsonUtil.toListSafe(
                            str,
                            String::class.java
                        ).filterIsInstance<String>()
                    )
                }
            }
            // A copy is returned so that callers cannot change the shared list while an update
            // clears and refills it.
            return ArrayList(pickerBlacklist)
        }
    }

    @ExportedApi("initCloudConfig")
    override fun reset() {
        // Consent is required only outside overseas builds. Overseas builds go on to
        // initialization without it.
        if (!FeatureCompat.isOverseasVersion() && !PrivacyPolicyController.hasAgreed()) {
            return
        }
        // This check takes no lock, to avoid queueing work once the controller exists.
        // initCloudConfig checks again while holding the lock.
        if (this.tangramConfigCtrl != null) {
            return
        }
        ThreadManager.instance.submitNormal(NamedRunnable({
            initCloudConfig()
        }, TAG))
    }

    /**
     * Shows the alias only outside overseas builds and only when one resolves; otherwise the text
     * is cleared to "".
     */
    override fun updateViewByAlias(textView: TextView?, originText: String?, subtitle: String?) {
        val resolvedAlias = resolveAlias(originText)
        if ((!FeatureCompat.isOverseasVersion()) && !resolvedAlias.isNullOrEmpty()) {
            // The plain path applies when there is no subtitle or the view is not a
            // TextViewSnippet. Four spaces go before the alias, or after it in right-to-left
            // layouts. For example, the alias "Docs" becomes "    Docs" in a left-to-right layout.
            if (subtitle.isNullOrEmpty() || textView !is TextViewSnippet) {
                textView?.text = if (AliasHelper.isRtl()) "$resolvedAlias    " else "    $resolvedAlias"
                return
            }
            // In the snippet path, the four spaces go before the alias in left-to-right layouts
            // and after the subtitle in right-to-left layouts.
            if (AliasHelper.isRtl()) {
                textView.setTextWithSnippet(resolvedAlias, "$subtitle    ")
            } else {
                textView.setTextWithSnippet("    $resolvedAlias", subtitle)
            }
        } else {
            textView?.text = ""
        }
    }

    @ExportedApi("getAlias")
    override fun resolveAlias(originText: String?): String? =
        if (!originText.isNullOrEmpty() && StorageUtils.isChineseLocale()) {
            // The key is the lowercased origin text, so "WeiXin" looks up "weixin". With a
            // matching entry, the function returns mAlias, which may itself be null; with no
            // entry, it returns null.
            AliasHelper.getAliasMap()[originText.lowercase(Locale.getDefault())]?.let {
                return it.mAlias?.also { alias ->
                    Logger2.debugWithTag(TAG, "getAlias = $originText, alias = $alias")
                }
            }
        } else null

    /**
     * Returns the category list JSON that updateCategoryApp stores, or whatever value the helper
     * holds before then.
     */
    override fun getCurrentAlias(): String? = CategoryAppHelper.categories

    private fun updateHomeAndSubAdType() {
        // When SdkCrashCatchUtils disallows cloud config calls, no ad config is requested.
        if (!SdkCrashCatchUtils.canCallCloudConfig) {
            Logger2.infoWithTag(TAG, "updateHomeAndSubAdType, CloudConfig sdk crashed 3 times,disable request CloudConfig")
            return
        }
        Logger2.debugWithTag(TAG, "updateHomeAndSubAdType mCloudConfig:$tangramConfigCtrl")
        kotlin.run {
            tangramConfigCtrl?.run {
                // Nothing is requested when the controller is not built yet or the file service
                // cannot be created.
                this.create(FileService::class.java)?.run {
                    this.observeFile("ad_config").subscribe {
                        // Reads the downloaded ad config and resolves the ad type handler
                        try {
                            FileUtils.readFileToString(it)
                            Injector.injectFactory<EnabledChangeListener>()
                        } catch (e: IOException) {
                            Logger2.errorWithTag(TAG, "updateHomeAndSubAdType IOException ex:$e")
                        }
                    }
                }
            }
        }
    }

}
