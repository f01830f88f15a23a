/*
 * Sets up the application process. On attach, it stores itself as the shared context and runs one
 * of two adapter initializers. On create, it submits a long chain of service setup to
 * ThreadManager at high priority, tracks activities in the list from MyApplication.getExtraList,
 * and watches the whole process move between foreground and background. That list is shared state:
 * activity creation adds to it, destruction removes from it, and the lifecycle observer reads it
 * to decide whether the user left from the main screen. Optional services come from Injector and
 * are skipped when it returns null, and banner setup waits on privacy consent.
 */
package com.oplus.filemanager

import account.AccountService
import adapter.AdapterHelper
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.animation.VolumeEnvironment
import app.banner.BannerViewProvider
import app.bootstrap.EponaInitializer
import app.callbacks.EnabledChangeListener
import filemanager.category.FileCategoryProvider
import cloud2.CloudDriveNavigator
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.thread.ThreadPriority
import com.velvatra.common.thread.ThreadType
import com.velvatra.common.utils.BlacklistUtils
import com.velvatra.common.utils.CategoryAppConfigLoader
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTraceUtil
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.WhiteListParser
import com.oplus.filemanager.category.remotedevice.disconect.SafeWorkManagerInit
import app.compat2.ApiSelector
import app.compat2.FeatureCompat
import dmp.DmpSearchApi
import app.filebrowser.FileBrowserLauncher
import ai.labeling.AiLabelManager
import my.PropertyDelegates
import sdk.InitHelper
import state.callbacks.StateListener
import app.thread.NamedRunnable
import app.thumbnail.StorageHelper
import app.track.core.StatisticsReporter

/**
 * Implements the privacy listener so that initQuestionnaire can register this object and receive
 * onAgreeResult once the user answers.
 */
open class MainApplication : Application(), PrivacyPolicyController.PrivacyPolicyListener {

    /**
     * Runs at construction, before attachBaseContext, so the build info is already set when
     * initApp starts in MyApplication.
     */
    init {
        FileLogger.infoWithTag(TAG, "MainApplication constructor")
        MyApplication.setBuildInfo(
            "oppo",
            "domestic",
            "pall"
        )
    }

    override fun attachBaseContext(base: Context?) {
        FileLogger.infoWithTag(TAG, "MainApplication attachBaseContext base $base")
        super.attachBaseContext(base)
        // Assigned right after super.attachBaseContext so that the companion's context getter,
        // which initApp uses throughout, returns this application.
        instance = this
        MyApplication.initApp(this, "domestic")

        // ApiSelector runs either the newApi or the oldApi lambda. Catching Throwable means a
        // failure in either initializer is logged instead of stopping the process during attach.
        try {
            ApiSelector.selectByApi33(
                newApi = { initAdapterHelperPrimary(base) },
                oldApi = { initAdapterHelperFallback(base) },
            )
        } catch (t: Throwable) {
            FileLogger.errorWithTag(TAG, "Failed to init AdapterHelper, ${t.message}")
        }
    }

    private fun initAdapterHelperPrimary(ctx: Context?) {
        AdapterHelper.init(ctx)
    }

    private fun initAdapterHelperFallback(ctx: Context?) {
        EponaInitializer.initAll(ctx)
    }

    /**
     * Reports switch states at most once per OPTIMIZE_DEEP_SWITCH_REFRESH_TIME. For example, a
     * stored time of 0 (never uploaded) makes the difference equal the current time, so the report
     * goes out. A time stored one hour ago is under the limit, so nothing is sent.
     */
    private fun uploadSwitchStatus() {
        val currentTime = System.currentTimeMillis()
        val lastUploadTime = PreferencesUtils.getLong(key = SWITCH_UPLOAD_TIME_KEY, default = 0)
        FileLogger.infoWithTag(
            TAG,
            "currentTime, $currentTime" + ",savedCurrentTime, $lastUploadTime"
        )
        if (currentTime - lastUploadTime > OPTIMIZE_DEEP_SWITCH_REFRESH_TIME) {
            // Only the ad switch depends on this feature flag. The data-access switch below is
            // reported whenever the interval has passed.
            if (FeatureCompat.isFlagCEnabled()) {
                FileLogger.infoWithTag(
                    TAG,
                    "do switch status upload, " + (currentTime - lastUploadTime)
                )
                val adStatus =
                    PreferencesUtils.getBoolean(
                        key = "ad_switch_status",
                        default = false
                    )
                OptimizeStatisticsUtil.reportAdSwitch(adStatus)
            }
            // 数据管理权限开启状态
            val androidData = PreferencesUtils.getBoolean(
                key = "pref_android_data_access", default = true
            )

            // For example, a stored true gives "on", and a missing key falls back to true, which
            // also gives "on".
            val dataDefaultKeyStatus =
                if (androidData) OPTIONS_STATUS_ON else OPTIONS_STATUS_OFF
            StatisticsUtils.reportMapEvent(
                MyApplication.getContext(), "android_data_switch_event",
                mapOf("switch_status" to dataDefaultKeyStatus)
            )

            // The new timestamp is taken after both reports rather than reusing currentTime, and
            // it is written even when the ad report was skipped by the flag check.
            PreferencesUtils.putValue(
                key = SWITCH_UPLOAD_TIME_KEY,
                value = System.currentTimeMillis()
            )
        }
    }

    companion object {
        /**
         * Backing field for context; it is set in attachBaseContext.
         */
        private var instance: Context by PropertyDelegates.lifeCycle()

        val context: Context
            get() = instance

        private const val TAG = "MainApplication"

        private const val SWITCH_UPLOAD_TIME_KEY = "ad_switch_upload_time"

        /**
         * Written once by initNewFilesRefreshTime.
         */
        private const val NEW_FILES_REFRESH_LAST_TIME = "key_new_files_refresh_last_time"

        // 一天的毫秒数
        private const val OPTIMIZE_DEEP_SWITCH_REFRESH_TIME = 86400000L

        private const val OPTIONS_STATUS_ON = "on"

        private const val OPTIONS_STATUS_OFF = "off"
    }

    override fun onCreate() {
        super.onCreate()
        MyApplication.onAppCreate(this)
        // initApp is submitted to ThreadManager instead of running here, so code on the main
        // thread cannot assume that the services initApp sets up are ready.
        startInitThread()
        registerActivityCallbacks()
        // ProcessLifecycleOwner reports ON_START and ON_STOP for the process as a whole, not for
        // each activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(ApplicationLifecycleObserver())
    }

    private fun startInitThread() {
        val initApp = NamedRunnable({ this.initApp() }, "MainApplication_initApp")
        ThreadManager.instance.submitWithPriority(initApp, ThreadType.NORMAL_THREAD, ThreadPriority.HIGH)
    }

    /**
     * Deduplicates by class name. If two instances of the same activity class are created, only
     * the first is added. Removal in onActivityDestroyed goes by instance, so destroying the
     * second instance leaves the list unchanged.
     */
    private fun addActivityIfAbsent(activity: Activity, activities: MutableList<Activity>) {
        val name = activity.componentName.className
        val exists = activities.any { it.componentName.className == name }
        if (!exists) {
            activities.add(activity)
        }
    }

    private fun registerActivityCallbacks() {
        this.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                addActivityIfAbsent(activity, MyApplication.getExtraList())
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                // Together with onActivityPaused, this keeps a count of resumed activities. One
                // resumed activity raises it from 0 to 1, and its pause brings it back to 0.
                MyApplication.setLaunchMode(MyApplication.getLaunchMode() + 1)
            }

            override fun onActivityPaused(activity: Activity) {
                MyApplication.setLaunchMode(MyApplication.getLaunchMode() - 1)
            }

            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                MyApplication.getExtraList().remove(activity)
            }
        })
    }

    class ApplicationLifecycleObserver : LifecycleObserver {
        /**
         * The most recently added tracked activity, or null when the list is empty. It is read
         * only for the log line in onAppStart.
         */
        val topActivity: Activity?
            get() {
                val activityList = MyApplication.getExtraList()
                if (activityList.isNotEmpty()) {
                    return activityList.last()
                }
                return null
            }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onAppStart() {
            FileLogger.debugWithTag(TAG, "onAppStart $topActivity")
            // MyApplication.flag is false while the process is in the foreground and is set to
            // true again in onAppStop.
            MyApplication.flag = false
            Injector.injectFactory<FileBrowserLauncher>()?.release()
            Injector.injectFactory<EnabledChangeListener>()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onAppStop() {
            val activityList = MyApplication.getExtraList()
            // True only when exactly one activity is tracked and its class is exactly MainActivity
            // or ExportMainActivity. Subclasses do not match.
            // The classes are compared by name, so the start does not need the main screen's
            // classes to be built.
            val homeFromMainActivity =
                activityList.size == 1 && (activityList[0]
                    .javaClass.name == MAIN_ACTIVITY || activityList[0]
                    .javaClass.name == EXPORT_MAIN_ACTIVITY)
            // Stored only for the log line. The condition below reads isAdReady again.
            val openFileCauseBg = MyApplication.isAdReady()
            FileLogger.debugWithTag(
                TAG,
                "onAppStop, activityList $activityList, " +
                    "homeFromMainActivity $homeFromMainActivity, openFileCauseBg $openFileCauseBg"
            )
            MyApplication.flag = true
            // For example, with a list of [MainActivity] and adReady false, the launcher is told
            // the home screen went to the background and primary is cleared. If adReady is true
            // the step is skipped, and adReady is then reset so that the next stop is not skipped
            // as well.
            if (homeFromMainActivity && !MyApplication.isAdReady()) {
                Injector.injectFactory<FileBrowserLauncher>()?.onHomeBackground()
                MyApplication.setPrimary(false)
            }
            MyApplication.setAdReady(false)
            Injector.injectFactory<EnabledChangeListener>()
        }

        companion object {
            private const val TAG = "ApplicationLifecycleObserver"
            private const val MAIN_ACTIVITY = "com.oplus.filemanager.main.ui.MainActivity"
            private const val EXPORT_MAIN_ACTIVITY = "com.oplus.filemanager.main.ui.ExportMainActivity"
        }
    }

    /**
     * Runs on the background thread in a fixed order. preloadSharePreferences calls
     * PrivacyPolicyController.initAdditionalFunctions before initQuestionnaire queries the
     * controller, and initSafeWorkManager runs before the later services.
     */
    private fun initApp() {
        FileLogger.infoWithTag(TAG, "initApp start")
        uploadSwitchStatus()
        initSdkHelper()
        preloadSharePreferences()
        initSafeWorkManager()
        initAppSwitchAndDmp()
        FileTraceUtil.getInstance().deleteTraceFileIfExpRom()
        VolumeEnvironment.isOtgVersion(context)
        BlacklistUtils.updateBlacklistIfNeeded(
            context
        )
        WhiteListParser.initialize(context)
        CategoryAppConfigLoader.loadConfig(context)
        StatisticsReporter.init(context)
        AiLabelManager.getInstance().init(context)
        FileLogger.infoWithTag(TAG, "initAccountClient")
        Injector.injectFactory<AccountService>()?.init(context)
        initQuestionnaire()
        // When the factory returns null, both binding and clearing the cloud cache are skipped.
        // Otherwise the service is bound before its cache is cleared.
        val initFileCloudBrowserAction = Injector.injectFactory<CloudDriveNavigator>()
        initFileCloudBrowserAction?.bindCloudService(context)
        initFileCloudBrowserAction?.clearCloudCache()
        FileLogger.infoWithTag(TAG, "initApp fileCloudBrowserAction $initFileCloudBrowserAction")
        initNewFilesRefreshTime()
        StorageHelper.init()
    }

    private fun initAppSwitchAndDmp() {
        val appSwitchApi = Injector.injectFactory<StateListener>()
        // Without StateListener, DMP is not started either. setLoading(true) always precedes
        // dmpApi.checkAndUpdateSwitchSpToDmp().
        if (appSwitchApi == null) {
            FileLogger.infoWithTag(TAG, "initAppSwitchAndDmp appSwitchApi NULL, return")
            return
        }
        appSwitchApi.setLoading(true)

        val dmpApi = Injector.injectFactory<DmpSearchApi>()
        if (dmpApi == null) {
            FileLogger.infoWithTag(TAG, "initAppSwitchAndDmp dmpApi NULL, return")
            return
        }

        dmpApi.checkAndUpdateSwitchSpToDmp()
    }

    /**
     * Passes applicationContext, unlike the other steps, which pass this or the companion's
     * context.
     */
    private fun initSdkHelper() {
        InitHelper.init(applicationContext)
    }

    /**
     * Sets the time only once. A stored 0 (first run or missing key) is replaced with the current
     * time, and any non-zero value is left as it is.
     */
    private fun initNewFilesRefreshTime() {
        val newFilesRefreshTime = PreferencesUtils.getLong(key = NEW_FILES_REFRESH_LAST_TIME, default = 0)
        if (newFilesRefreshTime == 0L) {
            PreferencesUtils.putValue(key = NEW_FILES_REFRESH_LAST_TIME, value = System.currentTimeMillis())
        }
    }

    /**
     * hasAgreePrivacy is only received. Banner setup needs both the current agreement and the
     * additional agreement recorded by the controller.
     */
    override fun onAgreeResult(
        agree: Boolean,
        hasAgreePrivacy: Boolean
    ) {
        FileLogger.debugWithTag(TAG, "onAgreeResult agree $agree")
        if (agree && PrivacyPolicyController.isAdditionalAgreed()) {
            Injector.injectFactory<BannerViewProvider>()?.initialize(this)
        }
    }

    private fun preloadSharePreferences() {
        Injector.injectFactory<FileCategoryProvider>()?.initCategories(this)
        PrivacyPolicyController.initAdditionalFunctions(this)
    }

    /**
     * runCatching keeps a failure in SafeWorkManagerInit from ending initApp. The error and its
     * throwable are logged, and the remaining steps still run.
     */
    private fun initSafeWorkManager() {
        FileLogger.infoWithTag(TAG, "initSafeWorkManager start")
        runCatching {
            val result = SafeWorkManagerInit.initSafely(this)
            FileLogger.infoWithTag(TAG, "initSafeWorkManager result: $result")
        }.onFailure { e ->
            FileLogger.errorWithTagAndThrowable(
                TAG,
                "initSafeWorkManager failed: ${e.message}",
                e
            )
        }
    }

    /**
     * Two paths lead to the same banner setup. If the additional feature is already shown, it is
     * initialized now. Otherwise this application registers as the listener, and onAgreeResult
     * performs the setup later if consent is given.
     */
    private fun initQuestionnaire() {
        if (PrivacyPolicyController.isAdditionalFeatureShown()) {
            FileLogger.debugWithTag(TAG, "hasAgreePrivacy true, init QuestionnaireAction")
            Injector.injectFactory<BannerViewProvider>()?.initialize(this)
        } else {
            FileLogger.debugWithTag(
                TAG,
                "hasAgreePrivacy false, init QuestionnaireAction after agree"
            )
            PrivacyPolicyController.bindListener(this)
        }
    }
}
