/*
 * Fetches the cover art embedded in an audio file for Glide. loadData checks the cancel flag, runs
 * the blocking MediaMetadataRetriever extraction in decodeEmbeddedCover, and checks the flag
 * again. It then reports either the wrapped bytes or a failure. A file that opens but has no
 * picture still yields a result that wraps null, and only a RuntimeException from the retriever
 * becomes onLoadFailed.
 */
package app.thumbnail.fetch

import android.media.MediaMetadataRetriever
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.velvatra.thumbnail.audio.AudioThumbnailNew
import com.velvatra.thumbnail.audio.AudioThumbnailResultByteArray

/**
 * Glide DataFetcher for [AudioThumbnailNew].
 * Extracts embedded cover from audio file and returns [AudioThumbnailResultByteArray].
 */
internal class AudioCoverDataFetcher(
    private val model: AudioThumbnailNew
) : DataFetcher<AudioThumbnailResultByteArray> {

    companion object {
        private const val TAG = "AudioThumbnailFetcher"
    }

    @Volatile
    private var cancelled = false

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in AudioThumbnailResultByteArray>) {
        if (cancelled) {
            callback.onDataReady(null)
            return
        }

        // Runs on the calling thread and blocks until the retriever has read the file.
        val result = decodeEmbeddedCover()

        // Re-check cancellation after the blocking decode
        if (cancelled) {
            callback.onDataReady(null)
            return
        }

        if (result != null) {
            callback.onDataReady(result)
        } else {
            // Reached only when decodeEmbeddedCover caught a RuntimeException and returned null.
            callback.onLoadFailed(Exception("load audio cover failed"))
        }
    }

    override fun cleanup() {
        // No-op: no persistent resources held
    }

    override fun cancel() {
        cancelled = true
    }

    override fun getDataClass(): Class<AudioThumbnailResultByteArray> = AudioThumbnailResultByteArray::class.java

    override fun getDataSource(): DataSource = DataSource.REMOTE

    private fun decodeEmbeddedCover(): AudioThumbnailResultByteArray? {
        return try {
            // use closes the retriever on both the success path and the exception path.
            MediaMetadataRetriever().use { retriever ->
                retriever.setDataSource(model.mFilePath)
                val embeddedPicture = retriever.embeddedPicture
                if (embeddedPicture != null) {
                    AudioThumbnailResultByteArray(embeddedPicture)
                } else {
                    // A missing cover counts as a successful result holding null, so consumers
                    // must handle null bytes rather than expect a load failure.
                    AudioThumbnailResultByteArray(null)
                }
            }
        } catch (ex: RuntimeException) {
            ThumbnailLog.debug(TAG, "Failed to create thumbnail: $ex")
            null
        }
    }
}
