/*
 * Plugs document thumbnails into Glide and keeps one shared document loader for the process. build
 * hands out a DocThumbnailModelLoader bound to the application context. getInstance picks the
 * first supported provider on first use and caches its loader, and it also remembers when no
 * provider was found. release drops both the cached loader and that flag, so the next getInstance
 * call probes again.
 */
package com.velvatra.thumbnail.doc

import android.content.Context
import androidx.annotation.Keep
import app.thumbnail.fetch.DocThumbnailModelLoader
import app.thumbnail.fetch.DocThumbnailProvider
import app.thumbnail.fetch.PriorityComparator
import app.thumbnail.fetch.ThumbnailLog
import android.graphics.Bitmap
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.velvatra.thumbnail.ThumbnailManager
import com.velvatra.thumbnail.WpsThumbnailLoaderFactory
import com.velvatra.thumbnail.YozoThumbnailLoaderFactory

/*
 *  用于管理Doc类型缩略图加载。Doc只允许有一种缩略图加载的实现。
 */
@Keep
class DocThumbnailLoaderFactory(context: Context) : ModelLoaderFactory<DocThumbnail, Bitmap> {
    /**
     * The application context is kept instead of the passed one, so a short-lived context is not
     * held by the factory.
     */
    private val appContext = context.applicationContext

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<DocThumbnail, Bitmap> =
        DocThumbnailModelLoader(appContext)

    override fun teardown() {
        //do-nothing now
    }

    companion object {
        private const val TAG = "DocThumbnailLoaderFactory"

        @Volatile
        private var availableInstance: IDocThumbnailLoader? = null

        /**
         * Set once a probe finds no supported provider. Until release() resets it, getInstance
         * returns null without probing again.
         */
        @Volatile
        private var isUnSupport = false

        @JvmStatic
        internal fun createInstance(context: Context): IDocThumbnailLoader? =
            findSupportedLoader(context)?.loader.also {
                if (it == null) {
                    ThumbnailLog.warn(TAG, "createInstance: no available impl")
                }
            }

        /**
         * Both providers are built on every call. The list is ordered by PriorityComparator using
         * each config's usagePriority, and the first one whose isSupported() is true wins, or the
         * result is null if none is.
         */
        private fun findSupportedLoader(context: Context) = //build all the supported impl and return the available one.
            listOf<DocThumbnailProvider>(
                WpsThumbnailLoaderFactory(ThumbnailManager.WpsDocConfigs.usagePriority, context),
                YozoThumbnailLoaderFactory(
                    ThumbnailManager.YoZoDocConfigs.usagePriority,
                    context
                )
            ).run {
                sortedWith(PriorityComparator()).firstOrNull { it.isSupported() }
            }

        @Keep
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): IDocThumbnailLoader? {
            // Locking the companion object here means only one thread at a time checks the cache,
            // probes the providers and stores the result.
            synchronized(this) {
                val availableInstance = this.availableInstance
                if (availableInstance == null) {
                    if (isUnSupport) {
                        return null
                    }
                    return createInstance(context.applicationContext)
                        .also {
                            this.availableInstance = it
                            if (it == null) {
                                isUnSupport = true
                            }
                        }
                }
                return availableInstance
            }
        }

        @Keep
        @JvmStatic
        @Synchronized
        fun release() {
            availableInstance?.release()
            availableInstance = null
            isUnSupport = false
        }
    }
}
