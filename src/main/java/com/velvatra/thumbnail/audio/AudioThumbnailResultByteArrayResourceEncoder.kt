/*
 * Glide ResourceEncoder that serializes the byte data held by an
 * AudioThumbnailResultByteArrayResource into a cache file.
 */
package com.velvatra.thumbnail.audio

import androidx.annotation.Keep

import com.bumptech.glide.load.EncodeStrategy

import app.thumbnail.fetch.ThumbnailLog

import java.io.File
import java.io.FileOutputStream
import java.io.ObjectOutputStream

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceEncoder

import com.bumptech.glide.load.engine.Resource

@Keep
class AudioThumbnailResultByteArrayResourceEncoder : ResourceEncoder<AudioThumbnailResultByteArrayResource> {

    companion object {
        private const val TAG = "AudioThumbnailResultByteArrayResourceEncoder"
    }

    override fun encode(data: Resource<AudioThumbnailResultByteArrayResource>, file: File, options: Options): Boolean {
        // data.get() yields the wrapper resource, and resource.get() below yields the
        // AudioThumbnailResultByteArray inside it, which is what gets written.
        val resource = data.get()
        return try {
            ObjectOutputStream(FileOutputStream(file)).use { out -> out.writeObject(resource.get()) }
            true
        } catch (e: Exception) {
            // Failures are logged and returned as false, and the stream is closed by use either
            // way.
            ThumbnailLog.debug(TAG, "Failed to encode Bitmap: $e")
            false
        }
    }

    override fun getEncodeStrategy(options: Options): EncodeStrategy {
        // TRANSFORMED tells Glide to write the transformed resource to the disk cache rather than
        // the source data.
        return EncodeStrategy.TRANSFORMED
    }
}
