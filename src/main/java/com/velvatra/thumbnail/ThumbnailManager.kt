/*
 * Holds process-wide thumbnail settings and the entry points that set them up. init stores the
 * Application and the path-to-URI callback, sets ThumbnailLog's switch and level from the debug
 * flag, and registers ActivityTracker; until init runs, getFileProviderUri returns null.
 * isDocThumbnailSupported asks DocThumbnailLoaderFactory for a loader, bounded by a two-second
 * timeout on Android S and later. The nested objects hold mutable settings for document thumbnails
 * and two document providers, and the YoZo numeric setters clamp negative input to zero.
 */
package com.velvatra.thumbnail

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.annotation.Keep
import app.thumbnail.fetch.ActivityTracker
import app.thumbnail.fetch.DocThumbnailErrorHandler
import app.thumbnail.fetch.ThumbnailLog
import com.velvatra.thumbnail.doc.DocThumbnailLoaderFactory
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.math.max

@Keep
object ThumbnailManager {
    /**
     * Written only by init, because the setter is private.
     */
    @JvmStatic
    internal var application: Application? = null
        private set
    private var pathToUriCallback: IPathToUriCallback? = null

    private const val THUMBNAIL_SUPPORTED_TIMEOUT = 2L
    private const val TAG = "ThumbnailManager"
    /**
     * Checked first by isDocThumbnailSupported; once it is true, that method returns false without
     * calling the factory.
     */
    @JvmField
    var isDocThumbnailSupportedTimeOut = false

    @JvmStatic
    internal fun getFileProviderUri(path: String?): Uri? {
        return pathToUriCallback?.getFileProviderUri(path)
    }

    /**
     * Base log tag: read from [ThumbnailLog], written through [BaseLogTagProperty].
     */
    @JvmStatic
    var baseLogTag: String
        get() {
            return ThumbnailLog.tagPrefix
        }
        set(value) {
            // The setter writes the package-level baseLogTag, while the getter reads
            // ThumbnailLog.tagPrefix.
            com.velvatra.thumbnail.baseLogTag = value
        }


    @JvmStatic
    fun init(application: Application, isDebug: Boolean, pathToUriCallback: IPathToUriCallback) {
        this.application = application
        ThumbnailLog.enabled = isDebug
        // Debug mode logs from VERBOSE up; otherwise only WARN and above are logged.
        val level = if (isDebug) Log.VERBOSE else Log.WARN
        ThumbnailLog.level = level
        this.pathToUriCallback = pathToUriCallback
        ActivityTracker.register(application)
    }

    @JvmStatic
    fun isDocThumbnailSupported(context: Context): Boolean {

        if (isDocThumbnailSupportedTimeOut) {
            return false
        }

        // CompletableFuture.orTimeout exists on Android only from API 31 (S). Older versions
        // therefore call the factory directly on the caller's thread, with no time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            var isSupported = false
            // The lookup runs on the common ForkJoinPool. orTimeout fails the future after
            // THUMBNAIL_SUPPORTED_TIMEOUT seconds, exceptionally hands any failure, including the
            // timeout, to DocThumbnailErrorHandler, and join blocks the caller until one of these
            // happens. A lookup still running at the deadline leaves isSupported false when it is
            // read.
            CompletableFuture.runAsync {
                val docThumbnailLoader = DocThumbnailLoaderFactory.getInstance(context)
                isSupported = docThumbnailLoader != null
            }.orTimeout(THUMBNAIL_SUPPORTED_TIMEOUT, TimeUnit.SECONDS)
                .exceptionally(DocThumbnailErrorHandler.INSTANCE)
                .join()
            ThumbnailLog.debug(TAG, "isDocThumbnailSupported: $isSupported")
            return isSupported
        } else {
            return DocThumbnailLoaderFactory.getInstance(context) != null
        }
    }


    @Keep
    object DocThumbnailConfigs {
        @JvmStatic
        var fillToFullRect = true
        @JvmStatic
        var fillEmptyColor = Color.WHITE
    }

    @Keep
    object WpsDocConfigs {
        @JvmStatic
        var enableThumbnail = true
        @JvmStatic
        var usagePriority = 200
    }

    @Keep
    object YoZoDocConfigs {
        @JvmStatic
        var enableThumbnail = true
        @JvmStatic
        var usagePriority = 100
        /**
         * This setter and the other numeric YoZo setters below store max(0, value), so setting -5
         * stores 0.
         */
        @JvmStatic
        var thumbnailTimeout = 2000L
            set(value) {
                field = max(0, value)
            }
        @JvmStatic
        var minIdleThumbnailService = 1
            set(value) {
                field = max(0, value)
            }

        @JvmStatic
        var rebindDelay = 300L
            set(value) {
                field = max(0, value)
            }

        @JvmStatic
        var rebindMaxCount = 3
            set(value) {
                field = max(0, value)
            }

        @JvmStatic
        var enableDocDigestCache = true
        @JvmStatic
        var docDigestAlgorithm = "SHA-1"
        /**
         * 100 × 1024 × 1024 = 104,857,600.
         */
        @JvmStatic
        var maxDigestDocSize = 100L * 1024 * 1024 //100M
            set(value) {
                field = max(0, value)
            }

        @JvmStatic
        var maxRetryCount = 3
            set(value) {
                field = max(0, value)
            }

        /**
         * Backing set that occupyThumbServices exposes read-only.
         */
        private val thumbServices = mutableSetOf<Int>()
        @JvmStatic
        internal val occupyThumbServices: Set<Int> get() = thumbServices
        @JvmStatic
        fun requireOccupyThumbServices(vararg services: Int) {
            // Each call replaces the earlier contents rather than adding to them. Duplicate
            // arguments collapse into one entry, and calling with no arguments empties the set.
            thumbServices.clear()
            thumbServices.addAll(services.toSet())
        }

        private var yoZoPackage = "andes.oplus.documentsreader"
        @JvmStatic
        internal fun getYoZoPackage(): String {
            return yoZoPackage
        }

        @JvmStatic
        fun configureYoZoPackage(packageName: String) {
            // An empty name is ignored, so the previous package name stays in effect.
            if (packageName.isEmpty())
                return
            yoZoPackage = packageName
        }
    }
}
