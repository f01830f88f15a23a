/*
 * Returns a media file's duration from its metadata and remembers it per path, so each file is
 * opened once. Only two localType values are probed, and all others give 0.
 */
package com.velvatra.common.utils

import android.media.MediaMetadataRetriever
import app.base.BaseFileBean

object MediaDurationUtil {
    /**
     * Keyed by path; entries are only ever added here.
     */
    private val durationCache = LinkedHashMap<String, Long>()

    @JvmStatic
    private fun createRetriever(): MediaMetadataRetriever {
        return MediaMetadataRetriever()
    }

    @JvmStatic
    fun getDuration(file: BaseFileBean): Long {
        val path = file.path ?: return 0L
        // only these two local types carry a playable duration
        if (file.localType == 16 || file.localType == 8) {
            val cacheValue = durationCache.get(path)
            FileLogger.debugWithTag("GetMediaDurationUtil", "getDuration -> cacheValue = $cacheValue")
            cacheValue?.let {
                return it
            }
            val duration: Long = let {
                val retriever: MediaMetadataRetriever = createRetriever()
                try {
                    FileLogger.debugWithTag("GetMediaDurationUtil", "getRetriever = $retriever")
                    retriever.setDataSource(path)
                    FileLogger.debugWithTag("GetMediaDurationUtil", "getDuration -> setDataSource")
                    // Milliseconds as a string. A missing or non-numeric value becomes 0, and that
                    // 0 is still cached below.
                    val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        ?.toLongOrNull() ?: 0L
                    FileLogger.debugWithTag("GetMediaDurationUtil", "getRetriever -> duration = $duration")
                    duration
                } catch (e: Exception) {
                    FileLogger.errorWithTag(
                        "GetMediaDurationUtil",
                        "getDuration -> retriever error: $e"
                    )
                    // Returns from getDuration itself and skips the cache, so a file that fails to
                    // open is retried on the next call. The finally block still releases the
                    // retriever.
                    return 0L
                } finally {
                    retriever.release()
                }
            }
            durationCache[path] = duration
            return duration
        }
        return 0L
    }
}
