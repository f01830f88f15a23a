/*
 * Holds process-wide state in a singleton: the application Context, the session id, brand and
 * build values, and flags that other parts of the app read and write. initApp must run before any
 * Context accessor, because every accessor reads instance, and instance throws until it is set.
 * onAppCreate runs one-time library setup in a fixed order: crash handler, drag-and-drop,
 * thumbnails, logging, then the injected ad helpers. Only ready, launchMode, flag and adReady are
 * volatile; the other fields have no cross-thread visibility guarantee.
 */
package com.velvatra.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import ad.AdRelateHelper
import app.callbacks.EnabledChangeListener
import com.velvatra.common.crashhandler.CrashHandler
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.WpsSettings
import com.velvatra.thumbnail.IPathToUriCallback
import com.velvatra.thumbnail.ThumbnailManager
import com.oplus.dropdrag.DragDropSdkManager
import app.compat2.FeatureCompat
import app.compat2.PropertyCompat
import log.LogController
import java.util.UUID
import kotlin.properties.Delegates

object MyApplication {

    /** The search index is ready; set by the app switch part. */
    @Volatile
    private var ready = false

    @JvmStatic
    fun isReady(): Boolean = ready

    @JvmStatic
    fun setReady(isReady: Boolean) {
        ready = isReady
    }

    /** The number of resumed activities: plus one on resume, minus one on pause. */
    @Volatile
    private var launchMode = 0

    @JvmStatic
    fun getLaunchMode(): Int = launchMode

    @JvmStatic
    fun setLaunchMode(mode: Int) {
        launchMode = mode
    }

    /** True while the process is in the background, null before the first start or stop. */
    @Volatile
    @JvmStatic
    var flag: Boolean? = null

    /** Set when an opened file sends the app to the background; cleared on every stop. */
    @Volatile
    private var adReady = false

    @JvmStatic
    fun isAdReady(): Boolean = adReady

    @JvmStatic
    fun setAdReady(isAdReady: Boolean) {
        adReady = isAdReady
    }

    private var primary = true

    @JvmStatic
    fun setPrimary(isPrimary: Boolean) {
        primary = isPrimary
    }

    /**
     * Maps the flag to a code: true gives 1 and false gives 2. onAppCreate resets the flag to
     * true, so the code stays 1 until setPrimary(false) is called.
     */
    @JvmStatic
    fun getPrimary(): Int {
        return if (primary) 1 else 2
    }

    @JvmStatic
    fun getPrimaryCode(): Int = getPrimary()

    /** The created activities, at most one per class; the last is the top one. */
    @get:JvmName("extraActivities")
    val extraList = mutableListOf<Activity>()

    /**
     * Returns the same list object as extraList, so additions and removals made through either one
     * are shared. The property getter is renamed to extraActivities so it does not clash with this
     * method on the JVM.
     */
    @JvmStatic
    fun getExtraList(): MutableList<Activity> = extraList

    private var sessionId = ""

    @JvmStatic
    fun getSessionId(): String = sessionId

    /** The application context, under each name the callers use. */
    val context: Context
        /**
         * The getter is renamed to context() because the default name getContext would clash with
         * the getContext() method below; appContext is renamed for the same reason.
         */
        @JvmName("context") get() = getInstance2()

    @JvmStatic
    fun getContext(): Context = getInstance2()

    val appContext: Context
        @JvmName("appContext") get() = getInstance2()

    @JvmStatic
    fun getAppContext(): Context = getInstance2()

    @JvmStatic
    fun getInstance(): Context = getInstance2()

    @JvmStatic
    fun getsInstance(): Context = getInstance2()

    @JvmStatic
    fun getResourceContext(): Context = getInstance2()

    val application: Context
        get() = getInstance2()

    val sAppContext: Context
        get() = getInstance2()

    val SRC_CONTEXT: Context
        get() = getInstance2()

    //此变量只存储brand字段
    private var brand = ""

    @JvmStatic
    fun getBrand(): String = brand

    private var buildBrand = ""
    private var buildRegion = ""
    private var buildProduct = ""

    @JvmStatic
    fun getBuildBrand(): String = buildBrand

    @JvmStatic
    fun getBuildRegion(): String = buildRegion

    @JvmStatic
    fun getBuildProduct(): String = buildProduct

    val flavorBand: String
        get() = buildBrand

    val flavorRegion: String
        get() = buildRegion

    /**
     * flavorBand and flavorRegion read the first two values stored here, so both stay empty
     * strings until this is called.
     */
    @JvmStatic
    fun setBuildInfo(buildBrand: String, buildRegion: String, buildProduct: String) {
        this.buildBrand = buildBrand
        this.buildRegion = buildRegion
        this.buildProduct = buildProduct
    }

    @JvmStatic
    val uuid by lazy {
        // Generated once per process on first read and reused after that; each new process gets a
        // different random value.
        UUID.randomUUID().toString()
    }

    /**
     * Renamed for Java to instanceValue so its getter does not clash with getInstance().
     * Delegates.notNull makes every read throw IllegalStateException until initApp assigns it.
     */
    @get:JvmName("instanceValue")
    var instance: Context by Delegates.notNull()

    @JvmStatic
    fun getInstance2(): Context {
        return instance
    }

    @JvmStatic
    fun initApp(context: Context, sessionId: String?) {
        instance = context
        FileLogger.infoWithTag("MyApplication", "init context ${getInstance2()}")
        this.sessionId = sessionId ?: ""
        // The first brand check that passes decides the value; when neither check passes, the
        // third value is used.
        brand =
            if (FileManagerUtils.isRealme()) "realme" else if (FileManagerUtils.isOnePlusBrand()) "oneplus" else "oppo"
    }

    @JvmStatic
    fun initDragDrop(application: Application) {
        DragDropSdkManager.baseLogTag = "FileManager"
        DragDropSdkManager.enableLog = PropertyCompat.isTrialBuild
        DragDropSdkManager.init(application)
    }


    @JvmStatic
    fun initThumbnail(application: Application) {
        ThumbnailManager.baseLogTag = "FileManager"
        ThumbnailManager.WpsDocConfigs.enableThumbnail = WpsSettings.isWpsPreviewAvailable()
        ThumbnailManager.WpsDocConfigs.usagePriority = 200
        // YoZo thumbnails are turned on only when FeatureCompat reports a release below Android
        // 10, and Wps thumbnails only when WpsSettings reports that preview is available.
        ThumbnailManager.YoZoDocConfigs.enableThumbnail = !FeatureCompat.isAndroid10Plus()
        ThumbnailManager.YoZoDocConfigs.usagePriority = 100
        ThumbnailManager.init(
            application,
            PropertyCompat.isTrialBuild,
            object : IPathToUriCallback {
                // Resolves each path through UriHelper and passes a null result straight back to
                // the thumbnail library.
                override fun getFileProviderUri(path: String): Uri? {
                    return UriHelper.getFileProviderUri(path)
                }

            })
    }


    @JvmStatic
    fun onAppCreate(application: Application) {
        primary = true

        CrashHandler.getInstance().init()

        initDragDrop(application)

        initThumbnail(application)

        // The ?. call skips the logging setup when the factory cannot be resolved.
        Injector.injectFactory<LogController>()?.configure(
            true,
            "FileManager::",
            false
        )
        initAdRelate(application)
    }

    fun initAdRelate(application: Application) {
        // the injected helpers may be null when Koin cannot resolve them
        Injector.injectFactory<EnabledChangeListener>()
        StatisticsUtils.setAdSdkVersion(null)
        Injector.injectFactory<AdRelateHelper>()
    }
}
