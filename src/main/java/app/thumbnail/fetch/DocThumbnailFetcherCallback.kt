/*
 * Bridges a document-thumbnail callback to a Glide data callback. When the loader reports a ready
 * uri, the uri is opened through the manager's content resolver and decoded into a Bitmap,
 * subsampled if the loader asks for it. The bitmap is stored on the manager and handed to Glide,
 * and every failure is reported to Glide as an exception. Both callbacks check the manager's
 * cancelled flag first and answer it with onDataReady(null). The startTime is used only for
 * load-time logging.
 */
package app.thumbnail.fetch

import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import com.bumptech.glide.load.data.DataFetcher
import com.velvatra.thumbnail.DocThumbnailFetcher
import com.velvatra.thumbnail.doc.IDocThumbnailCallback
import java.io.IOException

private const val TAG = "DocThumbnailFetcher"

internal class DocThumbnailFetcherCallback(
    private val manager: DocThumbnailFetcher,
    private val dataCallback: DataFetcher.DataCallback<in Bitmap>,
    private val startTime: Long
) : IDocThumbnailCallback {

    override fun onDataReady(uri: Uri) {
        // The cancelled flag is checked before any I/O, and Glide still gets a callback (null
        // data) so its fetch completes instead of hanging.
        if (manager.cancelled) {
            ThumbnailLog.debug(TAG, "realLoadData: onDataReady: cancelled")
            dataCallback.onDataReady(null)
            return
        }
        // The elapsed time uses the uptime clock, so startTime must come from
        // SystemClock.uptimeMillis; for example, startTime 1000 and now 1250 logs loadTime=250.
        val loadTime = SystemClock.uptimeMillis() - startTime
        ThumbnailLog.debug(
            TAG,
            "realLoadData: onDataReady: loadTime=$loadTime, ${uri.cacheKey()}"
        )
        // Opening, sampling and decoding all run inside runCatching, so anything thrown there ends
        // in onFailure and becomes onLoadFailed rather than escaping the callback.
        runCatching {
            val uptimeMillis = SystemClock.uptimeMillis()
            // The descriptor is closed by use() once decoding is done.
            manager.context.contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
                val fd = pfd.fileDescriptor
                var sampleSize: Int? = null
                // A sample size is computed only when a loader exists and asks for sampling;
                // otherwise null reaches decodeBitmap.
                if (manager.loader?.shallSampleBitmap == true) {
                    sampleSize = manager.calculateSampleSize(fd)
                }
                ThumbnailLog.debug(TAG, "realLoadData: onDataReady: sampleSize=$sampleSize")
                // The decoded bitmap is kept on the manager as well as being passed to Glide
                // below.
                manager.bitmap = manager.decodeBitmap(fd, sampleSize)
                manager.bitmap?.let {
                    val readTime = SystemClock.uptimeMillis() - uptimeMillis
                    ThumbnailLog.debug(
                        TAG,
                        "realLoadData: onDataReady: readTime=$readTime ," +
                                (it?.let { b -> "bitmap.size=${b.width}x${b.height}" })
                    )

                    dataCallback.onDataReady(it)
                } ?: let {
                    val reason = "DocThumbnailFetcher: Get Bitmap from uri is null"
                    dataCallback.onLoadFailed(IOException(reason))
                }
            } ?: dataCallback.onLoadFailed(
                IOException("DocThumbnailFetcher: Open file descriptor from uri is null")
            )
        }.onFailure {
            ThumbnailLog.debug(TAG, "realLoadData: onDataReady: decode ERROR! $it")
            // Decoding failed, report it as an IOException
            dataCallback.onLoadFailed(IOException(it))
        }
    }

    override fun onLoadFailed(e: Throwable) {
        if (manager.cancelled) {
            ThumbnailLog.debug(TAG, "realLoadData: onLoadFailed: cancelled")
            dataCallback.onDataReady(null)
            return
        }

        ThumbnailLog.warn(TAG, "realLoadData: onLoadFailed: $e")
        // Throwables that are not Exceptions, such as Errors, are wrapped because Glide's
        // onLoadFailed accepts only Exception.
        val exception = if (e is Exception) e else Exception(e)
        dataCallback.onLoadFailed(exception)
    }
}
