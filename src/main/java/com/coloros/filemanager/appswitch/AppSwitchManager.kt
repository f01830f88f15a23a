/*
 * Holds the app-switch listening configuration for third-party apps and pushes it to whichever
 * delivery path is active. A ThirdAppListenConfigParam comes from assets or cache at init, or as
 * cloud JSON later. setCurrentThirdAppConfig keeps it only if none is held or its version is
 * higher. ConvertUtil then combines it with the user preference switch into an AppSwitchConfig,
 * which setConfig applies either through a system setting and a scene-service provider call
 * (dmpEnabled) or by registering an OplusAppSwitchManager observer. Activity-enter callbacks from
 * that observer reach processAppEnterInfo, which checks init state, feature flag and rule validity
 * before handing off to enterProcessor.
 */
package com.coloros.filemanager.appswitch

import app.search.result.SearchSwitchEvent
import android.content.Context
import android.os.BadParcelableException
import android.os.BaseBundle
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import com.coloros.filemanager.appswitch.bean.AppSwitchConfig
import com.coloros.filemanager.appswitch.bean.ThirdAppListenConfigParam
import com.coloros.filemanager.appswitch.index.IndexSyncHelper
import com.coloros.filemanager.appswitch.util.ConvertUtil
import com.coloros.filemanager.appswitch.util.InitHelper
import com.coloros.filemanager.appswitch.util.StatisticsUploader
import com.coloros.filemanager.appswitch.util.ThirdAppFileUtil
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.SmartSceneChecker
import com.oplus.app.OplusAppEnterInfo
import com.oplus.app.OplusAppExitInfo
import com.oplus.app.OplusAppSwitchConfig
import com.oplus.app.OplusAppSwitchManager
import app.eventbus.LiteEventBus
import java.util.ArrayList
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AppSwitchManager : InitHelper.StateChangeListener {

    fun getCurrentThirdAppConfig(): ThirdAppListenConfigParam? {
        return thirdAppConfig
    }

    /**
     * initAll runs on the calling thread here, so the asset/cache config is loaded before this
     * returns. It also sets dmpEnabled to true.
     */
    fun checkAndInitThirdAppConfig() {
        if (thirdAppConfig == null) {
            Log.i(APP_SWITCH_TAG, "checkAndInitThirdAppConfig")
            initAll(true)
        }
    }

    fun startIndexSync() {
        indexSyncHelper.syncAll()
    }

    fun setFeatureListener(listener: Consumer<Boolean>?) {
        featureListener = listener
    }

    @Synchronized
    private fun setCurrentThirdAppConfig(config: ThirdAppListenConfigParam, needSaveCahe: Boolean = false) {
        // With no config held the current version counts as 0. For example, with current version
        // 5, an incoming 5 is ignored and a 6 replaces it. An equal version therefore neither
        // rewrites the cache nor rebuilds the AppSwitchConfig.
        val version = thirdAppConfig?.version ?: 0
        val newConfigVersion = config.version
        Log.i(APP_SWITCH_TAG,
            "setCurrentThirdAppConfig needSaveCahe $needSaveCahe, input: $config, newConfigVersion $newConfigVersion, currentThirdAppListenConfigParam $thirdAppConfig, currentConfigVersion $version")
        if (thirdAppConfig == null || newConfigVersion > version) {
            thirdAppConfig = config
            // Observers get the new config's feature flag only when it is accepted, not on every
            // call.
            LiteEventBus.instance.sendEvent(
                APP_SWITCH_IS_FEATURE_ON_OBSERVER, config.isFeatureOn()
            )
            if (needSaveCahe) {
                ThirdAppFileUtil.updateCacheConfig(config)
            }
            // The applied config always uses the current preference switch, so a new cloud config
            // takes effect without waiting for a switch event.
            setConfig(ConvertUtil.buildConfigWithoutCheck(isSwitchOpen(), config))
            Log.i(APP_SWITCH_TAG, "setCurrentThirdAppConfig update current")
        }
    }

    fun getAppSwitchConfig(): AppSwitchConfig? {
        return appSwitchConfig
    }

    private fun canProcessAppEnter(): Boolean {
        // Once init is done, events pass only if the config's feature flag and the user switch are
        // both on, and a missing config counts as off. While init is still running, the method
        // starts loading the config and lets the event through anyway, so enterProcessor sees it
        // during startup.
        return if (InitHelper.isInitDone()) {
            val switchOpen = isSwitchOpen()
            val featureOnFromConfig =
                thirdAppConfig?.isFeatureOn() ?: false
            Log.i(APP_SWITCH_TAG,
                "checkCanProcessAppEnter switchOpen $switchOpen, featureOnFromConfig $featureOnFromConfig")
            featureOnFromConfig && switchOpen
        } else {
            Log.i(APP_SWITCH_TAG,
                "checkCanProcessAppEnter init progress ing, just allow viewExact ")
            checkAndInitThirdAppConfig()
            true
        }
    }

    fun processAppEnterInfo(info: OplusAppEnterInfo) {
        Log.i(APP_SWITCH_TAG, "processAppEnterInfo $info")
        // Work runs on the Default dispatcher. An intent without a component has no package name
        // and is dropped without a log line.
        scope.launch {
            val component = info.intent.component
            val activityName = info.targetName
            val packageName = component?.packageName
            if (packageName != null) {
                if (!canProcessAppEnter()) {
                    Log.w(APP_SWITCH_TAG, "processAppEnterInfo can not exact, return")
                    return@launch
                }
                val currentConfig = getCurrentThirdAppConfig()
                // With no config held this falls back to an empty rule list, and whether that
                // passes is left to checkRuleListValidate.
                val activityList = currentConfig?.getRulesForPackage(packageName) ?: emptyList()
                val valid = ConvertUtil.checkRuleListValidate(
                    MyApplication.getContext(), activityList)
                if (valid) {
                    enterProcessor.processAppEnterInfo(info)
                } else {
                    Log.w(APP_SWITCH_TAG,
                        "processAppEnterInfo rule for $packageName and $activityName not validate no processed")
                }
            }
        }
    }

    private fun registerObserver() {
        // Tied to the process lifecycle owner, so the observer lives as long as the process.
        // Payloads go to onEventChange.
        LiteEventBus.instance.observeEvent(
                THIRD_APP_SEARCH_SWITCH_CHANGE, "observer_switch_change_app_switch"
            )?.observe(
                ProcessLifecycleOwner.get()
            ) { o -> onEventChange(o) }
        Log.i(APP_SWITCH_TAG, "registerObserver")
    }

    fun initWithService(inputUseService: Boolean) {
        Log.i(APP_SWITCH_TAG, "init inputUseService $inputUseService ")
        scope.launch { initAll(inputUseService) }
    }

    fun initAll(inputUseService: Boolean) {
        // The config is loaded on the caller's thread before the observer registration is posted
        // to the main thread.
        setDmpEnabledAndInit(inputUseService)
        // LiveData observers have to be registered on the main thread
        scope.launch(Dispatchers.Main) { this@AppSwitchManager.registerObserver() }
    }

    @Synchronized
    fun initConfigFromAssetsAndCache() {
        Log.d(APP_SWITCH_TAG, "initConfigFromAssetsAndCache begin")
        // If getNewerConfig returns null, nothing changes and the end log is skipped.
        val newerConfig = ThirdAppFileUtil.getNewerConfig()
        if (newerConfig != null) {
            // assetThirdAppConfig is overwritten whatever the version, while
            // setCurrentThirdAppConfig may still reject the same config as not newer. The cache is
            // not rewritten because needSaveCahe defaults to false.
            assetThirdAppConfig = newerConfig
            setCurrentThirdAppConfig(newerConfig)
            Log.d(APP_SWITCH_TAG, "initConfigFromAssetsAndCache end")
        }
    }

    private fun isSwitchOpen(): Boolean {
        // A missing key reads as false, so the switch counts as closed until the preference is
        // written.
        return PreferencesUtils.getBoolean(
            key = "third_app_search_function_show", default = false
        )
    }

    fun initDmpAndAppSwitch(inputUseService: Boolean) {
        Log.i(APP_SWITCH_TAG, "initDmpAndAppSwitch")
        // Inside the coroutine the steps run in order. The config loads first, and the listener is
        // registered before InitHelper.initDmpAndAppSwitch so its state changes can reach
        // onStateChange. The feature listener is told only after that call returns.
        scope.launch {
            Log.i(APP_SWITCH_TAG, "initDmpAndAppSwitch start")
            initAll(inputUseService)
            InitHelper.registerStatusChangeListener(this@AppSwitchManager)
            InitHelper.initDmpAndAppSwitch()
            Log.i(APP_SWITCH_TAG, "initDmpAndAppSwitch end")
            notifyFeatureListener()
        }
        // Registered on the caller's thread right away, without waiting for the coroutine above.
        packageChangeHelper.registerAppReceiver(MyApplication.getContext())
    }

    private fun notifyFeatureListener() {
        // Reports true whenever any config is held, whatever that config's own feature flag says.
        val isFeatureOn = thirdAppConfig != null
        featureListener?.accept(isFeatureOn)
    }

    private fun setDmpEnabledAndInit(inputDmpEnabled: Boolean) {
        dmpEnabled = inputDmpEnabled
        initConfigFromAssetsAndCache()
    }

    override fun onStateChange(state: Int) {
        Log.i(APP_SWITCH_TAG, "onStateChange $state")
        // States 2 and 3 both release events queued in enterProcessor. Only state 3 also tears the
        // configuration down.
        if (state == 2 || state == 3) {
            enterProcessor.flushPending()
        }
        if (state == 3) {
            processDmpNotSupportAfterInit()
        }
    }

    private fun processDmpNotSupportAfterInit() {
        //从有到无的情况特殊处理
        thirdAppConfig = null
        val buildDisabledConfig = ConvertUtil.buildDisabledConfig()
        Log.w(APP_SWITCH_TAG, "processDmpNotSupportAfterInit setConfig $buildDisabledConfig")
        setConfig(buildDisabledConfig)
    }

    private fun applyAppSwitchConfig(config: AppSwitchConfig) {
        val context: Context = MyApplication.getAppContext()
        // Four cases. On the dmp path the system setting is written and lists go to the scene
        // service. When switching on, the lists are pushed only if SmartSceneChecker reports
        // support. When switching off, empty lists are always pushed. On the other path the Oplus
        // observer is registered or unregistered.
        if (config.switchOn) {
            if (dmpEnabled) {
                updateAppSwitchSettingStatus(context, true)
                if (SmartSceneChecker.isSmartSceneAppSwitchSupported(context)) {
                    updateNewConfigToSceneService(
                        context, config.packages, config.activities
                    )
                }
            } else {
                registerOplusAppSwitch(context)
            }
        } else {
            if (dmpEnabled) {
                updateAppSwitchSettingStatus(context, false)
                updateNewConfigToSceneService(context, ArrayList(), ArrayList())
            } else {
                unregisterOplusAppSwitch(context)
            }
        }
    }

    @Synchronized
    private fun setConfig(config: AppSwitchConfig) {
        Log.i(APP_SWITCH_TAG, "setConfig input $config, last: $lastConfig")
        // Compared with equals, so applying an equal config a second time writes no setting and
        // repeats no registration. appSwitchConfig is assigned before applyAppSwitchConfig because
        // registerOplusAppSwitch reads it back through getAppSwitchConfig.
        if (config != appSwitchConfig) {
            lastConfig = appSwitchConfig
            appSwitchConfig = config
            applyAppSwitchConfig(config)
        }
    }

    fun onConfigChange() {
        // The synchronized block sits inside the coroutine, so this rebuild is serialized with
        // setCurrentThirdAppConfig and setConfig. The return@launch below leaves both the lock and
        // the coroutine.
        scope.launch { synchronized(this@AppSwitchManager) {
            val switchOpen = isSwitchOpen()
            val currentConfig = getCurrentThirdAppConfig()
            if (currentConfig == null) {
                Log.i(APP_SWITCH_TAG, "onChange currentConfig is null, return")
                return@launch
            }
            // Rebuilt from the current preference, so turning the user switch off yields a config
            // with switchOn false, and setConfig then takes the disable branch.
            val newAllOpenConfig = ConvertUtil.buildConfigWithoutCheck(switchOpen, currentConfig)
            Log.i(APP_SWITCH_TAG, "onChange setConfig $newAllOpenConfig")
            setConfig(newAllOpenConfig)
        } }
    }

    private fun unregisterOplusAppSwitch(context: Context?) {
        // Any failure from the platform call is logged and swallowed, so a failed unregister does
        // not stop applyAppSwitchConfig.
        runCatching {
            OplusAppSwitchManager.getInstance()
                    .unregisterAppSwitchObserver(context, appSwitchObserver)
            Log.d(APP_SWITCH_TAG, "unregisterOplusAppSwith mOplusObserver $appSwitchObserver")
        }.onFailure { exception ->
            Log.e(APP_SWITCH_TAG, "unregisterOplusAppSwith error", exception)
        }
    }

    private fun registerOplusAppSwitch(context: Context?) {
        val config = getAppSwitchConfig()
        // With no AppSwitchConfig yet, nothing is registered and nothing is logged.
        if (config != null) {
            val oplusConfig = OplusAppSwitchConfig()
            // 1: activity list, 2: package list
            oplusConfig.addAppConfig(
                1, config.activities
            )
            oplusConfig.addAppConfig(
                2, config.packages
            )
            Log.d(APP_SWITCH_TAG, "registerOplusAppSwith config $oplusConfig")
            runCatching {
                OplusAppSwitchManager.getInstance()
                        .registerAppSwitchObserver(
                                context, appSwitchObserver, oplusConfig
                        )
            }.onFailure { exception ->
                Log.e(APP_SWITCH_TAG, "registerOplusAppSwith error", exception)
            }
        }
    }

    private fun getSystemSettingKey(context: Context): String {
        // The key is built from the running package name. For a package a.b it is
        // a.b.sceneservice.ability.appswitch.
        val settingKey = StringBuilder(context.packageName)
            .append(".sceneservice.ability.appswitch").toString()
        Log.i(APP_SWITCH_TAG, "getSystemSettingKey $settingKey")
        return settingKey
    }

    private fun updateAppSwitchSettingStatus(context: Context, open: Boolean) {
        val settingName = getSystemSettingKey(context)
        // Only SecurityException is caught, and other exceptions reach the caller. The finally log
        // runs either way, even when the write failed.
        try {
            Settings.System.putInt(
                context.contentResolver, settingName, if (open) 1 else 0
            )
        } catch (e: SecurityException) {
            Log.e(APP_SWITCH_TAG, "updateAppSwitchSettingStatus error", e)
        } finally {
            Log.i(APP_SWITCH_TAG,
                "updateAppSwitchSettingStatus settingName $settingName, open $open")
        }
    }

    fun updateThirdAppListenConfig(configJsonString: String) {
        Log.i(APP_SWITCH_TAG, "updateThirdAppListenConfig start")
        scope.launch {
            // A parse failure or any later exception skips the remaining steps and is only logged.
            // If setCurrentThirdAppConfig rejects the config as not newer, the secure setting, dmp
            // check and statistics still run with the new values.
            runCatching {
                val param = ThirdAppListenConfigParam.parseJson(configJsonString)
                val featureOn = param.isFeatureOn()
                setCurrentThirdAppConfig(param, true)

                Settings.Secure.putInt(
                    MyApplication.getContext().contentResolver,
                    THIRD_APP_SWITCH_FROM_CLOUD, param.isOn
                )
                processDmpWhenNewConfigCome(featureOn)
                StatisticsUploader.uploadInitSucStatic(
                    MyApplication.getContext(), InitHelper.isInitSuc(), featureOn
                )
            }.onFailure { exception ->
                Log.e(APP_SWITCH_TAG, "updateThirdAppListenConfig error", exception)
            }
        }
    }

    private fun processDmpWhenNewConfigCome(featureOn: Boolean) {
        Log.i(APP_SWITCH_TAG, "processDmpWhenNewConfigCome start")
        // Init starts only when the new config turns the feature on and MyApplication is not
        // ready. Otherwise this only logs.
        if (featureOn && !MyApplication.isReady()) {
            InitHelper.registerStatusChangeListener(this)
            InitHelper.initDmpAndAppSwitch()
            Log.i(APP_SWITCH_TAG, "processDmpWhenNewConfigCome end")
        } else {
            Log.i(APP_SWITCH_TAG, "processDmpWhenNewConfigCome isFeatureOn $featureOn")
        }
    }

    /**
     * Of the four callbacks, only onActivityEnter forwards anything. The others only log.
     */
    private val appSwitchObserver: OplusAppSwitchManager.OnAppSwitchObserver =
            object : OplusAppSwitchManager.OnAppSwitchObserver {
                override fun onAppEnter(info: OplusAppEnterInfo) {
                    Log.d(APP_SWITCH_TAG, "OnAppSwitchObserver: onAppEnter , info = $info")
                }

                override fun onAppExit(info: OplusAppExitInfo) {
                    Log.d(APP_SWITCH_TAG, "OnAppSwitchObserver: onAppExit , info = $info")
                }

                override fun onActivityEnter(info: OplusAppEnterInfo) {
                    Log.d(APP_SWITCH_TAG, "OnAppSwitchObserver: onActivityEnter , info = $info")
                    val extension: BaseBundle = info.extension
                    // Every extension key is logged before the event is forwarded, which is a
                    // debugging aid with no effect on processing.
                    val keys = extension.keySet()
                    if (keys != null) {
                        Log.i(APP_SWITCH_TAG,
                            "OnAppSwitchObserver start extra keys ${keys.toMutableList()}")
                        for (key in keys) {
                            try {
                                // Reading a value can unparcel it, so each key is read in its own
                                // try. One bad value is logged and the loop moves on to the next
                                // key.
                                Log.i(APP_SWITCH_TAG,
                                    "OnAppSwitchObserver key $key any ${extension.get(key)}")
                            } catch (e: BadParcelableException) {
                                Log.e(APP_SWITCH_TAG, "getEntityFromIntent error", e)
                            } catch (e: ClassCastException) {
                                Log.e(APP_SWITCH_TAG, "getEntityFromIntent error", e)
                            }
                        }
                    }
                    AppSwitchManager.processAppEnterInfo(info)
                }

                override fun onActivityExit(info: OplusAppExitInfo) {
                    Log.d(APP_SWITCH_TAG, "OnAppSwitchObserver: onActivityExit , info = $info")
                }
            }

    private fun updateNewConfigToSceneService(
            context: Context,
            packages: List<String?>,
            activities: List<String?>
    ) {
        val inputBundle = Bundle()
        // putStringArrayList needs an ArrayList, so the list inputs are copied.
        inputBundle.putStringArrayList("packageList", ArrayList(packages))
        inputBundle.putStringArrayList("activityList", ArrayList(activities))
        // An unstable client is used. If the provider cannot be reached, nothing is sent and the
        // method returns after a warning.
        val client = context
                .contentResolver
                .acquireUnstableContentProviderClient(SMART_SCENE_PROVIDER)
        if (client == null) {
            Log.w(APP_SWITCH_TAG,
                "updateNewConfigToSceneService: cannot acquire content provider client for $SMART_SCENE_PROVIDER")
            return
        }
        var resultBundle: Bundle? = null
        // A failed call leaves resultBundle null. The result is only logged, never checked.
        runCatching {
            resultBundle = client.call(CALL_METHOD_UPDATE_APPSWITCH_CONFIG, null, inputBundle)
        }.onFailure { exception ->
            Log.e(APP_SWITCH_TAG,
                "updateNewConfigToSceneService error: " + exception.message,
                exception)
        }
        // Closed after the call whether it succeeded or failed, since runCatching does not
        // rethrow.
        client.close()
        Log.i(APP_SWITCH_TAG,
            "updateNewConfigToSceneService result: $resultBundle, inputBundle packageList ${
                packages.toList()
            }, inputBundle activityList ${activities.toList()}"
        )
    }

    private const val APP_SWITCH_TAG = "AppSwitchManager"
    private const val THIRD_APP_SEARCH_SWITCH_CHANGE = "third_app_search_switch_change"
    private const val APP_SWITCH_IS_FEATURE_ON_OBSERVER = "third_app_search_is_feature_on"
    private const val THIRD_APP_SWITCH_FROM_CLOUD = "third_app_switch_from_cloud"
    private const val SMART_SCENE_PROVIDER = "com.oplus.sceneservice.lightprovider"
    private const val CALL_METHOD_UPDATE_APPSWITCH_CONFIG = "method_update_appswitch_config"

    private var featureListener: Consumer<Boolean>? = null
    /**
     * The same processor instance is shared with indexSyncHelper, so index sync and live app-enter
     * events feed one processor.
     */
    private var enterProcessor: IntentAndViewExtractProcessManager =
            IntentAndViewExtractProcessManager()
    private var indexSyncHelper = IndexSyncHelper(enterProcessor)
    /**
     * Every background task of this object runs in this one scope on the Default dispatcher.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
    private val packageChangeHelper = ThirdAppPackageChangeHelper()

    @Volatile
    private var dmpEnabled = false

    @Volatile
    private var assetThirdAppConfig: ThirdAppListenConfigParam? = null

    @Volatile
    private var thirdAppConfig: ThirdAppListenConfigParam? = null

    @Volatile
    private var lastConfig: AppSwitchConfig? = null

    @Volatile
    private var appSwitchConfig: AppSwitchConfig? = null

    private fun onEventChange(o: Any?) {
        Log.d(APP_SWITCH_TAG, "eventChange OBSERVERID_SWITCH_CHANGE_APP")
        // Only a SearchSwitchEvent payload triggers a rebuild. Other payloads are logged and
        // ignored.
        if (o is SearchSwitchEvent) {
            Log.d(APP_SWITCH_TAG, "eventChange OBSERVERID_SWITCH_CHANGE_APP")
            onConfigChange()
        }
    }
}
