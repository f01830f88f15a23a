package com.velvatra.thumbnail.audio

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.annotation.Keep

@Keep
data class AudioThumbnailResult (var mBitmap:Bitmap? = null) {
    companion object {
        // Decodes the cached bytes back into a bitmap; null bytes give an empty result
        fun fromByteArray(byteArray: ByteArray?): AudioThumbnailResult {
            // decodeByteArray returns null for bytes it cannot decode, so a bad cached entry also
            // yields a null bitmap.
            val bitmap = byteArray?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            return AudioThumbnailResult(bitmap)
        }
    }
}
