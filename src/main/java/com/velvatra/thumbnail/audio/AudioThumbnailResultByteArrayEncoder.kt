/*
 * Glide Encoder that writes an AudioThumbnailResultByteArray to a cache file using Java
 * serialization.
 */
package com.velvatra.thumbnail.audio

import androidx.annotation.Keep

import app.thumbnail.fetch.ThumbnailLog

import java.io.File
import java.io.FileOutputStream
import java.io.ObjectOutputStream

import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.Options

@Keep
class AudioThumbnailResultByteArrayEncoder: Encoder<AudioThumbnailResultByteArray> {
    companion object{
        private const val TAG = "AudioThumbnailResultByteArrayEncoder"
    }
    override fun encode(data: AudioThumbnailResultByteArray, file: File, options: Options): Boolean {
        return try {
            // use closes the stream even when the write fails; any exception, such as an I/O
            // error, is logged and reported as false rather than thrown.
            ObjectOutputStream(FileOutputStream(file)).use { out -> out.writeObject(data)}
            true
        } catch (e: Exception) {
            ThumbnailLog.debug(TAG, "Failed to encode Bitmap: $e")
            false
        }
    }
}
