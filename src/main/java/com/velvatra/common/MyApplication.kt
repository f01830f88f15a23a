package com.velvatra.common

import android.app.Application
import android.content.Context
import android.net.Uri
import ad.AdRelateHelper
import androidx.appcompat.app.t_2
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

    @Volatile
    @JvmStatic
    var isReady = false
        internal set


    @Volatile
    @JvmStatic
    var launchMode = 0

    @Volatile
    @JvmStatic
    var flag: Boolean? = null

    @Volatile
    @JvmStatic
    var isAdReady = false
        internal set

    private var primary = true

    @JvmStatic
    fun setPrimary(isPrimary: Boolean) {
        primary = isPrimary
    }

    @JvmStatic
    fun getPrimary(): Int {
        // Primary maps to 1, anything else to 2; starts as primary until setPrimary(false) is
        // called.
        return if (primary) 1 else 2
    }

    @JvmStatic
    var extraList = mutableListOf<Any>()

    @JvmStatic
    var sessionId = ""

    @JvmStatic
    val context: Context
        get() = getInstance2()
    //此变量只存储brand字段
    @JvmStatic
    var brand = ""

    @JvmStatic
    var buildBrand = ""
    @JvmStatic
    var buildRegion = ""
    @JvmStatic
    var buildProduct = ""

    @JvmStatic
    fun setBuildInfo(buildBrand: String, buildRegion: String, buildProduct: String) {
        this.buildBrand = buildBrand
        this.buildRegion = buildRegion
        this.buildProduct = buildProduct
    }

    @JvmStatic
    val uuid by lazy {
        UUID.randomUUID().toString()
    }

    /**
     * With Delegates.notNull, reading instance, context or getInstance2 before initApp throws
     * IllegalStateException.
     */
    var instance: Context by Delegates.notNull()

    @JvmStatic
    fun getInstance2(): Context {
        return instance
    }

    @JvmStatic
    fun initApp(context: Context, sessionId: String?) {
        instance = context
        FileLogger.infoWithTag("MyApplication", "init context ${getInstance2()}")
        // A null session id is kept as an empty string, so sessionId is never null.
        this.sessionId = sessionId ?: ""
        // Realme is checked first, so it wins if both checks match; any other device is recorded
        // as oppo.
        brand =
            if (FileManagerUtils.isRealme()) "realme" else if (FileManagerUtils.isOnePlus()) "oneplus" else "oppo"
    }

    @JvmStatic
    fun initDragDrop(application: Application) {
        DragDropSdkManager.setBaseLogTag("FileManager")
        DragDropSdkManager.setEnableLog(PropertyCompat.isTrialBuild)
        DragDropSdkManager.init(application)
    }


    @JvmStatic
    fun initThumbnail(application: Application) {
        ThumbnailManager.setBaseLogTag("FileManager")
        ThumbnailManager.WpsDocConfigs.setEnableThumbnail(WpsSettings.isWpsPreviewAvailable())
        ThumbnailManager.WpsDocConfigs.setUsagePriority(200)
        ThumbnailManager.YoZoDocConfigs.setEnableThumbnail(!FeatureCompat.isAndroid10Plus())
        ThumbnailManager.YoZoDocConfigs.setUsagePriority(100)
        ThumbnailManager.init(
            application,
            PropertyCompat.isTrialBuild,
            object : IPathToUriCallback {
                override fun getFileProviderUri(path: String): Uri {
                    return UriHelper.getFileProviderUriShare(path)
                }

            })
    }


    @JvmStatic
    fun onAppCreate(application: Application) {
        // Resets to primary on every app create, overriding any earlier setPrimary call.
        primary = true

        CrashHandler.getInstance().init()

        initDragDrop(application)

        initThumbnail(application)

        Injector.injectFactory<LogController>()?.configure(
            true,
            "FileManager::",
            false
        )
        initAdRelate(application)
    }

    fun initAdRelate(application: Application) {
        // the injected helpers may be null when Koin cannot resolve them
        t_2.a(Injector.injectFactory<EnabledChangeListener>())
        StatisticsUtils.setAdSdkVersion(null)
        t_2.a(Injector.injectFactory<AdRelateHelper>())
    }
}
