/*
 * Describes one document whose thumbnail is wanted, keyed by its Uri, modification time, size and
 * an optional extra key. equals and the cached hashCode use exactly those four values and never
 * look at isShortcut or docFilePath. The path constructor turns the file path into a Uri first.
 */
package com.velvatra.thumbnail.doc

import android.net.Uri
import androidx.annotation.Keep
import app.thumbnail.fetch.ThumbnailLog
import app.thumbnail.fetch.cacheKey
import com.velvatra.thumbnail.ThumbnailManager

@Keep
class DocThumbnail(
        val uri: Uri,
        val lastModified: Long,
        val size: Long,
        val docFilePath: String? = null
) {
    var isShortcut = false

    /**
     * Setting this clears the cached hash, so the next hashCode() call folds in the new key.
     */
    var extraSerializeKey = 0
        set(value) {
            field = value
            hashCode = 0
        }

    constructor(filePath: String, lastModified: Long, size: Long) : this(
            resolveUri(filePath),
            lastModified,
            size,
            filePath
    )

    override fun equals(other: Any?) =
            other is DocThumbnail &&
                    uri == other.uri &&
                    lastModified == other.lastModified &&
                    size == other.size &&
                    extraSerializeKey == other.extraSerializeKey

    /**
     * Cache for hashCode(), where zero means the hash has not been computed yet. A hash that
     * really works out to zero is therefore computed again on every call.
     */
    private var hashCode = 0

    override fun hashCode(): Int {
        if (hashCode == 0) {
            hashCode = uri.hashCode()
            hashCode = 31 * hashCode + lastModified.hashCode()
            hashCode = 31 * hashCode + size.hashCode()
            // A key of zero adds nothing here, so an object with key 0 hashes the same as one
            // whose key was never set.
            if (extraSerializeKey != 0) {
                hashCode = 31 * hashCode + extraSerializeKey.hashCode()
            }
        }
        return hashCode
    }

    internal fun printString(): String {
        return "{uri=${uri.cacheKey()}, lastModified=$lastModified, size=$size, isShortcut=$isShortcut, extraSerializeKey=$extraSerializeKey}"
    }

    override fun toString() = Integer.toHexString(hashCode())

    private companion object {
        private const val TAG = "DocThumbnail"
        // Any Throwable from getFileProviderUri is logged and replaced by Uri.EMPTY, so building
        // from a path never throws.
        private fun resolveUri(docFilePath: String): Uri =
                runCatching { ThumbnailManager.getFileProviderUri(docFilePath) }
                        .onFailure {
                            it.let {
                                ThumbnailLog.error(TAG, "constructor: ERROR!! $it")
                            }
                        }
                        .getOrNull()
                        ?: Uri.EMPTY
    }
}
