/*
 * Decodes the first frame of a video with Glide and writes it to a thumbnail path. saveThumbnail
 * passes straight to fetchFirstFrame. That method submits a Glide request and hands the
 * wait-and-save work to FirstFrameTask on a background runner. Any error thrown along the way
 * becomes a false result, and the Glide request is cleared after every attempt.
 */
package app.thumbnail

import android.graphics.Bitmap
import android.util.Size
import app.thread.CoroutineUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestOptions
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.BitmapUtils
import com.velvatra.common.utils.Logger2
import java.util.concurrent.TimeUnit

// Loads the first frame of a video through Glide and saves it as the thumbnail.
class VideoThumbnailSaver : FileBean() {
    override fun saveThumbnail(originPath: String, thumbnailPath: String, thumbnailSize: Size): Boolean {
        return fetchFirstFrame(originPath, thumbnailPath, thumbnailSize)
    }

    fun fetchFirstFrame(originPath: String, thumbnailPath: String, size: Size): Boolean {
        // frame(0) asks for the frame at time 0, and override scales the result to the requested
        // width and height.
        val future = Glide.with(MyApplication.getContext()).asBitmap().load(originPath)
            .override(size.width, size.height)
            .apply(RequestOptions().frame(0))
            .submit()
        Logger2.debugWithTag(TAG, "fetchVideoFirstFrame start...")
        val task = FirstFrameTask(future, thumbnailPath)
        try {
            // When this call throws, the error is logged and turned into false instead of being
            // rethrown.
            return CoroutineUtils.runBackgroundSuspend(task) as Boolean
        } catch (e: Throwable) {
            Logger2.errorWithTagAndThrowable(TAG, "fetchVideoFirstFrame error", e)
            return false
        } finally {
            // Sits in finally, so the request is released on success, on error and on timeout
            // alike.
            Glide.with(MyApplication.getContext()).clear(future)
        }
    }

    class FirstFrameTask(
        private val future: FutureTarget<Bitmap>,
        private val outputPath: String
    ) : () -> Boolean {
        override fun invoke(): Boolean {
            // Waits at most 3000 ms for Glide; a slower load throws, and the exception leaves
            // invoke.
            val imgFromGlide = future.get(3000, TimeUnit.MILLISECONDS) as Bitmap
            BitmapUtils.saveBitmap(imgFromGlide, outputPath)
            Logger2.debugWithTag(TAG, "fetchVideoFirstFrame success...")
            return true
        }
    }

    companion object {
        private const val TAG = "VideoThumbnailFetcher"
        private const val THUMB_WIDTH = 200
        private const val THUMB_HEIGHT = 200

        /**
         * Builds a new 200 by 200 Size on each call.
         */
        fun getThumbnailSize(): Size {
            return Size(THUMB_WIDTH, THUMB_HEIGHT)
        }
    }
}
