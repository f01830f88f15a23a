package com.velvatra.thumbnail.doc.wps

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import appcontext.ContextProvider
import cn.norvavio.moffice.ThumbnailImageLoader
import cn.norvavio.moffice.a_2
import logging.LogHelper
import thumbnail.ThumbnailCallback
import thumbnail.ThumbnailParams
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Both lazies run once per instance and cache the result, so a package installed or updated later
 * is not seen until a new instance exists.
 */
internal class WpsSnapShot private constructor() {
    private val mIsSupportSnapShot: kotlin.Lazy<Boolean> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The && short-circuits, so the version lookup runs only when s() returns true.
        getImageLoader().s() && isSnapShotVersionSupported()
    }

    private val mIsSupportSnapShotVersion: kotlin.Lazy<Boolean> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Compares version names as strings, character by character. For example, "1.5.0" >=
        // "1.4.7" is true.
        isVersionNameAbove(REFERENCE_VERSION_NAME)
    }

    private var imageLoader: ThumbnailImageLoader? = null

    init {
        // 注册Activity生命周期监听，在Activity销毁时释放图片加载器
        val app = ContextProvider.context as? Application
        // Any activity being destroyed releases the shared loader. The next getImageLoader() call
        // then builds a fresh one.
        app?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

            override fun onActivityDestroyed(activity: Activity) {
                if (executor == null) {
                    // The single-thread executor is created on first use and then reused, so
                    // releases run one at a time and off the main thread.
                    executor = Executors.newSingleThreadExecutor()
                }
                executor?.execute {
                    imageLoader?.k()
                    imageLoader = null
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    companion object {
        private const val REFERENCE_VERSION_NAME = "1.4.7"
        private const val WPS_PDF_PACKAGE_NAME = "cn.norvavio.moffice.lite"
        /**
         * Only getInstance() assigns this.
         */
        private var instance: WpsSnapShot? = null
        private var executor: ExecutorService? = null

        /**
         * 引擎是否初始化
         */
        private var isInitialized: Boolean = false

        fun getInstance(): WpsSnapShot {
            if (instance == null) {
                synchronized(WpsSnapShot::class.java) {
                    instance = WpsSnapShot()
                }
            }
            return instance!!
        }

        fun setIsInitialized(initialized: Boolean) {
            isInitialized = initialized
        }

        fun isInitialized(): Boolean {
            return isInitialized
        }
    }

    fun getFileExtension(uri: Uri?): String? {
        val uriString = uri?.toString()

        return if (uriString.isNullOrEmpty() || !uriString.contains("."))
            null
        else {
            val lastDotIndex = uriString.split(Regex("\\."))
            if (lastDotIndex.isNotEmpty()) {
                lastDotIndex[lastDotIndex.lastIndex]
            } else {
                null
            }
        }
    }

    /**
     * Built on first use and configured before it is returned. The lifecycle callback sets it back
     * to null after release.
     */
    @Synchronized
    private fun getImageLoader(): ThumbnailImageLoader {
        if (imageLoader == null) {
            synchronized(ThumbnailImageLoader::class.java) {
                if (imageLoader == null) {
                    imageLoader = ThumbnailImageLoader.n(ContextProvider.context).apply {
                        u(ContextProvider.path)
                        x(false)
                        y(false)
                    }
                }
            }
        }
        return imageLoader!!
    }

    fun getWpsVersionName(packageName: String): String? {
        return try {
            val packageInfo: PackageInfo? = ContextProvider.context!!.packageManager.getPackageInfo(packageName, 0)
            packageInfo?.versionName
        } catch (ex: Exception) {
            LogHelper.error("WpsSnapShot", "getWpsVersionName", ex)
            null
        }
    }

    /**
     * @param version 判断包名packageName的版本号是否不小于version
     * @param packageName 需要判断的包名
     * @return 返回版本号是否大于等于version
     */
    fun isVersionNameAbove(version: String, packageName: String = WPS_PDF_PACKAGE_NAME): Boolean {
        val versionName: String? = getWpsVersionName(packageName)
        LogHelper.debug("WpsSnapShot", "isVersionNameAbove: version is $versionName, package is $packageName")
        return if (versionName.isNullOrEmpty()) {
            false
        } else versionName >= version
    }

    fun requestSnapShot(params: ThumbnailParams?, outMinWidth: Int, outMinHeight: Int, snapshotCallback: ThumbnailCallback): a_2? {
        val uri = params?.uri
        // A missing request or URI is reported through the callback. Null is returned and nothing
        // is queued.
        if (params == null || uri == null) {
            snapshotCallback.onLoadFailed(Exception("uri cannot be null"))
            return null
        }
        // Read access is granted before the request so the other package can open the URI.
        // SnapShotCallback.b revokes it.
        ContextProvider.context?.grantUriPermission(WPS_PDF_PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val extension = getFileExtension(uri)
        val channel = getImageLoader().o(extension)
        // The size key for a 200 by 300 request is "200X300".
        val requestData = a_2().i(uri).k(channel).l(buildSizeKey(outMinWidth, outMinHeight)).j(params.name).h(params.type)
        SnapShotCallback(snapshotCallback, requestData).run {
            getImageLoader().t(requestData, this).r()
        }
        // Returned so the caller can pass the same object to cancelSnapShot().
        return requestData
    }

    fun cancelSnapShot(requestData: a_2?) {
        // Does nothing once the loader has been released.
        imageLoader?.h(requestData)
    }

    fun isSnapShotSupported(): Boolean {
        return mIsSupportSnapShot.value
    }

    fun isSnapShotVersionSupported(): Boolean {
        return mIsSupportSnapShotVersion.value
    }

    /**
     * 根据宽高构建一个可区分尺寸的sizeKey
     * @param width 图片宽度
     * @param height 图片高度
     * @return 一个可区分尺寸的key值
     */
    private fun buildSizeKey(width: Int, height: Int): String {
        return "${width}X${height}"
    }
}
