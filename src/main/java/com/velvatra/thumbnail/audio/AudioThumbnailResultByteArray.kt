/*
 * Serializable holder of encoded cover image bytes; the encoders write it to disk, and the decoder
 * and transcoder turn it into an AudioThumbnailResult.
 */
package com.velvatra.thumbnail.audio

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class AudioThumbnailResultByteArray(val mBitmapByteArray: ByteArray? = null): Serializable {
    companion object {
        /**
         * Pins the serialized class version so streams written by ObjectOutputStream stay readable
         * after the class is recompiled.
         */
        private const val serialVersionUID: Long = -981779706078975266
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as AudioThumbnailResultByteArray

        // Arrays are compared by content rather than reference: two nulls are equal, a single null
        // is not, and otherwise contentEquals decides.
        if (mBitmapByteArray != null) {
            if (other.mBitmapByteArray == null) return false
            if (!mBitmapByteArray.contentEquals(other.mBitmapByteArray)) return false
        } else if (other.mBitmapByteArray != null) return false

        return true
    }

    override fun hashCode(): Int {
        // A content hash that agrees with equals, with null hashing to 0.
        return mBitmapByteArray?.contentHashCode() ?: 0
    }

    override fun toString(): String {
        return "AudioThumbnailResultByteArray(mBitmapByteArray=${mBitmapByteArray.contentToString()})"
    }
}
