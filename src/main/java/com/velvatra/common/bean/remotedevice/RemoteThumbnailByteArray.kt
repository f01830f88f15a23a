/*
 * Holds an optional byte array that can be serialized, and compares and hashes instances by the
 * array's contents rather than by its identity, so two instances with equal bytes are equal and
 * hash alike.
 */
package com.velvatra.common.bean.remotedevice

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class RemoteThumbnailByteArray(
    val mBitmapByteArray: ByteArray? = null
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RemoteThumbnailByteArray

        if (mBitmapByteArray != null) {
            if (other.mBitmapByteArray == null) return false
            if (!mBitmapByteArray.contentEquals(other.mBitmapByteArray)) return false
        } else if (other.mBitmapByteArray != null) return false

        return true
    }

    override fun hashCode(): Int {
        // A null array hashes to 0, which matches equals, where two null arrays count as equal.
        return mBitmapByteArray?.contentHashCode() ?: 0
    }

    companion object {
        const val TAG = "RemoteThumbnailByteArray"
        private const val serialVersionUID = -1413074439402870648L
    }
}
