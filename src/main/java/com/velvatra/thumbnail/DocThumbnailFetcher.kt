/*
 * Glide data fetcher that produces a document thumbnail bitmap at the requested width and height
 * through a document loader resolved lazily on first use. loadData fails when no loader exists,
 * gives null data once cancelled or when the shortcut gate refuses, and otherwise starts an
 * asynchronous load. That load's callback receives this fetcher, the Glide callback and a start
 * time. calculateSampleSize and decodeBitmap turn a file descriptor into a bitmap sized for the
 * target. cancel sets the flag, forwards the cancel to the loader and drops the held bitmap.
 */
package com.velvatra.thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.os.SystemClock
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.velvatra.thumbnail.ThumbnailManager.DocThumbnailConfigs
import com.velvatra.thumbnail.doc.DocThumbnail
import com.velvatra.thumbnail.doc.GetInstanceAction
import com.velvatra.thumbnail.doc.IDocThumbnailLoader
import app.thumbnail.fetch.DocThumbnailFetcherCallback
import app.thumbnail.fetch.PreferencesUtils
import app.thumbnail.fetch.ThumbnailLog
import app.thumbnail.fetch.cacheKey
import java.io.FileDescriptor
import kotlin.math.max

internal class DocThumbnailFetcher(
    internal val context: Context,
    private val thumbModel: DocThumbnail,
    private val width: Int,
    private val height: Int
) : DataFetcher<Bitmap> {

    /**
     * Written by cancel and checked by loadData; volatile so a cancel made on another thread is
     * seen without locking.
     */
    @Volatile
    internal var cancelled = false
    internal var bitmap: Bitmap? = null
    /**
     * Per instance: only the first shortcut load on this fetcher can pass the gate, and later ones
     * get null data.
     */
    private var firstTimeLoad = true

    /**
     * Resolved once on first access and then reused; a null result is cached too and makes every
     * loadData fail as unsupported.
     */
    private val loaderLazy = lazy(GetInstanceAction(this))

    internal val loader: IDocThumbnailLoader?
        get() = loaderLazy.value

    override fun getDataClass(): Class<Bitmap> {
        return Bitmap::class.java
    }

    override fun cleanup() {
        // The bitmap was handed to Glide, which may still draw it, so it is only dropped here.
        bitmap = null
    }

    override fun cancel() {
        cancelled = true
        loader?.cancel(thumbModel)
        bitmap = null
    }

    override fun getDataSource(): DataSource {
        return DataSource.REMOTE
    }

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        val worker = loader
        if (worker == null) {
            callback.onLoadFailed(UnsupportedOperationException("Thumbnail is not supported"))
            return
        }

        if (cancelled) {
            log("loadData: isCancelled: ${thumbModel.uri.cacheKey()}")
            callback.onDataReady(null)
            return
        }

        if (!shortcutCheck(thumbModel, callback)) {
            log("loadData: shortcut check false: ${thumbModel.uri.cacheKey()}")
            return
        }

        realLoadData(worker, callback)
    }

    // Reads only the image bounds and derives a sample size for the requested width/height.
    internal fun calculateSampleSize(pfd: FileDescriptor): Int {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFileDescriptor(pfd, null, options)
        val outWidth = options.outWidth
        val outHeight = options.outHeight
        // Compares the longer side with the matching target side: a 2000x1000 image with width 200
        // gives 10, while an image smaller than the target gives 0, which is raised to 1.
        return max(1, if (outWidth > outHeight) outWidth / width else outHeight / height)
    }

    internal fun decodeBitmap(pfd: FileDescriptor, sampleSize: Int?): Bitmap? {
        // With no sample size, decoding is full size and isSameSize stays true, so the redraw
        // below is skipped.
        val options = if (sampleSize != null) BitmapFactory.Options().apply {
            inSampleSize = sampleSize
        } else null
        val bmp = BitmapFactory.decodeFileDescriptor(pfd, null, options)
        if (bmp == null) {
            return null
        }

        var isSameSize = true
        if (sampleSize != null) {
            if (bmp.width != width || bmp.height != height) {
                isSameSize = false
            }
        }

        // Letterboxes a sampled bitmap whose size differs from the target: it is scaled to fit,
        // centred, and the margins are filled with the configured color.
        if (DocThumbnailConfigs.fillToFullRect && !isSameSize) {
            val target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(target)
            val bitmapRect = Rect(0, 0, bmp.width, bmp.height)
            // Long products keep the aspect comparison from overflowing Int; e.g. 400x200 into
            // 200x200 gives 80000 >= 40000, so the height is 100 and top is 50, giving Rect(0, 50,
            // 200, 150).
            val canvasRect = if (bmp.width.toLong() * height >= bmp.height.toLong() * width) {
                val resHeight = bmp.height * width / bmp.width
                val top = (height - resHeight) / 2
                val bottom = top + resHeight
                Rect(0, top, width, bottom)
            } else {
                val resWidth = bmp.width * height / bmp.height
                val left = (width - resWidth) / 2
                val right = left + resWidth
                Rect(left, 0, right, height)
            }
            canvas.drawColor(DocThumbnailConfigs.fillEmptyColor)
            canvas.drawBitmap(bmp, bitmapRect, canvasRect, null)
            // The sampled bitmap is recycled because only the copy drawn into target is returned.
            bmp.recycle()
            log("obtainThumbnail: redraw, $bitmapRect to $canvasRect")
            return target
        }

        return bmp
    }

    private fun realLoadData(worker: IDocThumbnailLoader, callback: DataFetcher.DataCallback<in Bitmap>) {
        log("realLoadData: ${thumbModel.uri.cacheKey()}")
        val startTime = SystemClock.uptimeMillis()
        // Returns at once; the result or failure reaches Glide later through the wrapping
        // callback.
        worker.loadThumbnail(thumbModel, width, height, DocThumbnailFetcherCallback(this, callback, startTime))
    }

    private fun shortcutCheck(task: DocThumbnail, callback: DataFetcher.DataCallback<in Bitmap>): Boolean {
        if (!task.isShortcut) {
            return true
        }
        // The default of true makes the first run clear all stored preferences once and record
        // that it did; the logged value is the one read before clearing.
        var firstTimeClearCache = PreferencesUtils.getBoolean(context, SP_KEY_FIRST_TIME_CLEAR_RETRIEVE_CACHE, true)
        if (firstTimeClearCache) {
            PreferencesUtils.clearPreferences(context)
            PreferencesUtils.putBoolean(context, SP_KEY_FIRST_TIME_CLEAR_RETRIEVE_CACHE, false)
        }

        val logInfo = "firstTimeLoad=$firstTimeLoad, firstTimeClearRetrieveCache=$firstTimeClearCache"
        log("onShortcutCheck: $logInfo")

        // Each shortcut is keyed by its hashCode, so once a key is marked, every later fetcher for
        // it returns null data until preferences are cleared.
        val currTimeRetrieveDoc = PreferencesUtils.getBoolean(context, task.hashCode().toString(), false)

        if (firstTimeLoad && !currTimeRetrieveDoc) {
            PreferencesUtils.putBoolean(context, task.hashCode().toString(), true)
            firstTimeLoad = false
            return true
        }

        // Null data ends the Glide load without a bitmap, and false tells loadData not to start
        // the real load.
        callback.onDataReady(null)
        return false
    }

    private fun log(msg: String) = ThumbnailLog.debug(TAG, msg)

    companion object {
        private const val TAG = "DocThumbnailFetcher"
        private const val SP_KEY_FIRST_TIME_CLEAR_RETRIEVE_CACHE = "sp_key_first_time_clear_retrieve_cache"
    }
}
