/*
 * Single shared wrapper around SnapshotManager that requests document thumbnails from an external
 * package. requestSnapShot grants that package read access to the uri and tags the params with a
 * size key. It then starts a task whose SnapShotCallback reports the result and revokes access.
 * The loader is created on demand and released whenever any activity is destroyed; both paths lock
 * on this instance. Support checks run once and are cached.
 */
package com.velvatra.thumbnail.doc.wps

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import app.snapshot.SnapshotManager
import app.snapshot.SnapshotParams
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.thumbnail.doc.IDocThumbnailCallback
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class WpsSnapShot private constructor() {
    /**
     * Calling getImageLoader here creates the loader as a side effect. The result stays fixed for
     * the life of the object, even if storage readiness or the installed version changes later.
     */
    private val mIsSupportSnapShot: kotlin.Lazy<Boolean> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getImageLoader().isStorageReady() && isSnapShotVersionSupported()
    }

    private val mIsSupportSnapShotVersion: kotlin.Lazy<Boolean> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Compares version names part by part as numbers. For example, "1.5.0" and "1.10.0" are
        // at least "1.4.7".
        isVersionNameAbove(REFERENCE_VERSION_NAME)
    }

    private var imageLoader: SnapshotManager? = null

    init {
        // 注册Activity生命周期监听，在Activity销毁时释放图片加载器
        val app = MyApplication.appContext as? Application
        // Registered only if appContext is an Application; otherwise the loader is never released.
        app?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

            // Any activity being destroyed, not just the one that asked for a snapshot, drops the
            // loader; the next getImageLoader call builds a new one.
            override fun onActivityDestroyed(activity: Activity) {
                // Shared single-thread executor, created on the first destroy, so releases run one
                // at a time in order.
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor()
                }
                executor?.execute {
                    synchronized(this@WpsSnapShot) {
                        imageLoader?.release()
                        imageLoader = null
                    }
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
        @Volatile
        private var instance: WpsSnapShot? = null
        private var executor: ExecutorService? = null

        /**
         * 引擎是否初始化
         */
        var isInitialized: Boolean = false

        fun getInstance(): WpsSnapShot {
            if (instance == null) {
                synchronized(WpsSnapShot::class.java) {
                    if (instance == null) {
                        instance = WpsSnapShot()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Takes the text after the last dot of the uri's last path segment. For example, "a.b.docx"
     * gives "docx", "file" gives null, and "a." gives an empty string.
     */
    fun getFileExtension(uri: Uri?): String? {
        val uriString = uri?.lastPathSegment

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
     * Locks first on this instance and then on the SnapshotManager class. The loader runs with
     * async and memory cache turned off.
     */
    @Synchronized
    private fun getImageLoader(): SnapshotManager {
        if (imageLoader == null) {
            synchronized(SnapshotManager::class.java) {
                if (imageLoader == null) {
                    imageLoader = SnapshotManager.getInstance(MyApplication.appContext).apply {
                        setAsyncEnabled(false)
                        setMemoryCacheEnabled(false)
                    }
                }
            }
        }
        return imageLoader!!
    }

    /**
     * Returns null when the package is not installed or the lookup fails; the exception is logged.
     */
    fun getWpsVersionName(packageName: String): String? {
        return try {
            val packageInfo: PackageInfo? = MyApplication.appContext.packageManager.getPackageInfo(packageName, 0)
            packageInfo?.versionName
        } catch (ex: Exception) {
            FileLogger.w("WpsSnapShot", "getWpsVersionName", ex)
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
        FileLogger.d("WpsSnapShot", "isVersionNameAbove: version is $versionName, package is $packageName")
        return if (versionName.isNullOrEmpty()) {
            false
        } else compareVersionNames(versionName, version) >= 0
    }

    /**
     * Compares segment by segment, using each segment's leading digits and treating missing or
     * non-numeric parts as 0. For example, "1.4.7-beta" vs "1.4.7" gives 0, "1.4" vs "1.4.0" gives
     * 0, and "1.10" vs "1.4.7" is positive because 10 > 4.
     */
    private fun compareVersionNames(a: String, b: String): Int {
        val pa = a.split(".")
        val pb = b.split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrNull(i)?.takeWhile { it.isDigit() }?.toLongOrNull() ?: 0L
            val y = pb.getOrNull(i)?.takeWhile { it.isDigit() }?.toLongOrNull() ?: 0L
            if (x != y) return x.compareTo(y)
        }
        return 0
    }

    /**
     * Returns null after onLoadFailed when params or uri is null, without granting any permission.
     * Otherwise the returned params serve as the handle for cancelSnapShot.
     */
    fun requestSnapShot(params: SnapshotParams?, outMinWidth: Int, outMinHeight: Int, snapshotCallback: IDocThumbnailCallback): SnapshotParams? {
        val uri = params?.uri
        if (params == null || uri == null) {
            snapshotCallback.onLoadFailed(Exception("uri cannot be null"))
            return null
        }
        MyApplication.appContext.grantUriPermission(WPS_PDF_PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val extension = getFileExtension(uri)
        // The extension, which may be null, is looked up by the manager, and the result is stored
        // with setInputPath.
        val channel = getImageLoader().getMimeType(extension)
        val requestData = params.setInputPath(channel).setTag(buildSizeKey(outMinWidth, outMinHeight))
        // The callback gets the same params so it can later revoke access on the uri that was
        // granted here.
        SnapShotCallback(snapshotCallback, requestData).run {
            getImageLoader().createTask(requestData, this).load()
        }
        return requestData
    }

    /**
     * Does nothing if the loader has already been released.
     */
    fun cancelSnapShot(requestData: SnapshotParams?) {
        imageLoader?.cancelSnapshot(requestData)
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
        // For example, 200 and 300 give "200X300".
        return "${width}X${height}"
    }
}
