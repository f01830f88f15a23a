/*
 * Identifies an audio file by its path, last-modified time and size, with value equality over all
 * three fields.
 */
package com.velvatra.thumbnail.audio

import androidx.annotation.Keep

@Keep
class AudioThumbnailNew(val mFilePath: String, val mLastModified: Long, val mSize: Long) {
    private var mHashCode = 0

    override fun equals(other: Any?): Boolean {
        if (other !is AudioThumbnailNew) {
            return false
        }
        val atn = other as AudioThumbnailNew
        return mFilePath == atn.mFilePath && mLastModified == atn.mLastModified && mSize == atn.mSize
    }

    override fun hashCode(): Int {
        // The hash is computed once and cached, with zero meaning not yet computed, so a combined
        // hash of exactly zero is worked out again on each call.
        if (mHashCode == 0) {
            mHashCode = mFilePath.hashCode()
            mHashCode = 31 * mHashCode + mLastModified.hashCode()
            mHashCode = 31 * mHashCode + mSize.hashCode()
        }
        return mHashCode
    }
}
