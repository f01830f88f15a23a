/*
 * Builds a Glide cache Key that identifies a thumbnail by file path, last-modified time, size and
 * an optional salt, so changing any of them yields a different key. equals and hashCode compare
 * all four fields for in-memory cache lookups. updateDiskCacheKey feeds the same four values,
 * joined as text, into the digest Glide uses for its disk cache.
 */
package com.velvatra.thumbnail

import androidx.annotation.Keep
import com.bumptech.glide.load.Key
import java.security.MessageDigest

@Keep
class FileThumbnailSignature(
    private val mFilePath: String,
    private val mLastModified: Long,
    private val mSize: Long,
    private val salt: String = ""
) : Key {
    /**
     * Lazily cached hash where 0 means not yet computed, so a real hash of 0 is recomputed on
     * every call.
     */
    private var mHashCode = 0
    /**
     * Buffer reused across calls to updateDiskCacheKey; it is cleared before each use.
     */
    private var mStringBuilder = StringBuilder()

    companion object {
        const val TAG = "FileThumbnailSignature"
    }

    override fun equals(other: Any?): Boolean {

        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }

        val signature = other as FileThumbnailSignature

        if (mFilePath != signature.mFilePath) {
            return false
        }
        if (mLastModified != signature.mLastModified) {
            return false
        }
        if (mSize != signature.mSize) {
            return false
        }
        if (salt != signature.salt) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = mHashCode
        if (mHashCode == 0) {
            result = mFilePath.hashCode()
            // Each step multiplies the running hash by 31 and adds the next field's hash, in the
            // same order that equals compares the fields.
            result = 31 * result + mLastModified.hashCode()
            result = 31 * result + mSize.hashCode()
            result = 31 * result + salt.hashCode()
            mHashCode = result
        }
        return mHashCode
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Values are appended with no separators in path, time, size, salt order; toByteArray then
        // encodes the text as UTF-8.
        val signature = mStringBuilder.clear().append(mFilePath)
            .append(mLastModified)
            .append(mSize)
            .append(salt).toString()
        messageDigest.update(signature.toByteArray())
    }
}
