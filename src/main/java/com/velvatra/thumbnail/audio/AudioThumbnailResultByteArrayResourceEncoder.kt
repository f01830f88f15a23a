package com.velvatra.thumbnail.audio

import androidx.annotation.Keep

import com.bumptech.glide.load.EncodeStrategy

import app.thumbnail.fetch.ThumbnailLog

import java.io.File
import java.io.FileOutputStream
import java.io.ObjectOutputStream

import u2.e_2
import u2.g_2

import w2.u_2

@Keep
class AudioThumbnailResultByteArrayResourceEncoder : g_2<AudioThumbnailResultByteArrayResource> {

    companion object {
        private const val TAG = "AudioThumbnailResultByteArrayResourceEncoder"
    }

    /**
     * A failure while opening or writing the file is logged and returns false instead of throwing.
     */
    override fun encode(data: u_2<AudioThumbnailResultByteArrayResource>, file: File, options: e_2): Boolean {
        val resource = data.get()
        return try {
            ObjectOutputStream(FileOutputStream(file)).use { out -> out.writeObject(resource) }
            true
        } catch (e: Exception) {
            ThumbnailLog.debug(TAG, "Failed to encode Bitmap: $e")
            false
        }
    }

    /**
     * TRANSFORMED makes Glide write the transformed result to the disk cache, not the source data.
     */
    override fun getEncodeStrategy(options: e_2): EncodeStrategy {
        return EncodeStrategy.TRANSFORMED
    }
}
