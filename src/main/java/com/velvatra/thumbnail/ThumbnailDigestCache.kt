/*
 * Maps a hash of a document's bytes to a thumbnail Uri, so documents with the same content can
 * share a thumbnail. getDocDigest hashes the document through the content resolver and reuses a
 * stored digest while lastModified matches the stored value. getThumbnailUri and
 * putThumbnailDigest build the same key from that digest, adding a suffix in sampling mode. The
 * three maps are synchronized wrappers, weak-keyed by default, so entries can be dropped once
 * their keys are otherwise unreachable.
 */
package com.velvatra.thumbnail

import android.content.Context
import android.net.Uri
import com.velvatra.thumbnail.doc.DocThumbnail
import app.thumbnail.fetch.ThumbnailLog
import java.security.MessageDigest
import java.util.Collections
import java.util.WeakHashMap

internal class ThumbnailDigestCache(
    initDocDigestCache: MutableMap<Uri, String> = WeakHashMap(),
    initDocLastModifiedCache: MutableMap<Uri, Long> = WeakHashMap(),
    initThumbnailDigestCache: MutableMap<String, Uri> = WeakHashMap(),
) {

    private val enableDocDigestCache = ThumbnailManager.YoZoDocConfigs.enableDocDigestCache
    private val digestAlgorithm = ThumbnailManager.YoZoDocConfigs.docDigestAlgorithm
    private val maxDigestDocSize = ThumbnailManager.YoZoDocConfigs.maxDigestDocSize

    private val docDigestCache: MutableMap<Uri, String> = Collections.synchronizedMap(
        initDocDigestCache
    )
    private val docLastModifiedCache: MutableMap<Uri, Long> = Collections.synchronizedMap(
        initDocLastModifiedCache
    )
    private val thumbnailDigestCache: MutableMap<String, Uri> = Collections.synchronizedMap(
        initThumbnailDigestCache
    )

    /**
     * Returns null when the algorithm is unknown, when the stream cannot be opened or read, or
     * when openInputStream returns null; otherwise it feeds the whole stream to the digest in 16
     * KiB chunks and hex-encodes the result.
     */
    @OptIn(ExperimentalStdlibApi::class)
    private fun readDocDigest(context: Context, uri: Uri): String? {
        val digest = runCatching {
            MessageDigest.getInstance(digestAlgorithm)
        }.onFailure { err ->
            ThumbnailLog.error(TAG, "readDocDigest: ERROR! $err")
        }.getOrNull() ?: return null
        return runCatching {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                val buffer = ByteArray(16384)
                var readSize: Int
                while (inputStream.read(buffer).also { readSize = it } != -1) {
                    digest.update(buffer, 0, readSize)
                }
                digest.digest().toHexString()
            }
        }.onFailure { err ->
            ThumbnailLog.error(TAG, "readDocDigest: ERROR! $err")
        }.getOrNull()
    }

    private fun getDocDigest(context: Context, doc: DocThumbnail, log: Boolean = true): String? {
        val uri = doc.uri
        // Documents at or above maxDigestDocSize are never hashed, so they never hit or fill the
        // cache.
        if (doc.size >= maxDigestDocSize) {
            if (log) ThumbnailLog.debug(TAG, "getDocDigest: too large size: ${doc.printString()}")
            return null
        }
        val lastModified = doc.lastModified
        val lastModifiedRecord = docLastModifiedCache[uri]
        // A stored digest is reused only when the recorded lastModified equals the current one; an
        // empty stored digest counts as missing.
        val digest = if (lastModifiedRecord != null && lastModified == lastModifiedRecord) {
            docDigestCache[uri]?.ifEmpty { null }
        } else {
            if (log && lastModifiedRecord != null) {
                ThumbnailLog.debug(TAG, "getDocDigest: doc is modified: ${doc.printString()}")
            }
            null
        } ?: readDocDigest(context, uri)?.also {
            docDigestCache[uri] = it
            docLastModifiedCache[uri] = lastModified
        }
        return digest
    }

    fun putThumbnailDigest(
        context: Context,
        doc: DocThumbnail,
        thumbnailUri: Uri,
        sampleBitmap: Boolean
    ) {
        // When caching is disabled this does nothing, and a document without a digest stores
        // nothing.
        if (!enableDocDigestCache) return
        val digestKey = getDocDigest(context, doc, log = false) ?: return
        // Must match the key built in getThumbnailUri, or stored thumbnails are never found.
        val thumbnailKey = if (sampleBitmap) {
            "${digestKey}$FIRST_PAGE_DIGEST"
        } else {
            digestKey
        }
        thumbnailDigestCache[thumbnailKey] = thumbnailUri
    }

    fun getThumbnailUri(context: Context, doc: DocThumbnail, sampleBitmap: Boolean): Uri? {
        if (!enableDocDigestCache) return null
        val digestKey = getDocDigest(context, doc) ?: return null
        val thumbnailKey = if (sampleBitmap) {
            "${digestKey}$FIRST_PAGE_DIGEST"
        } else {
            digestKey
        }
        return thumbnailDigestCache[thumbnailKey]
    }

    companion object {
        private const val TAG = "YoZoDocThumbnailDigestCache"
        private const val FIRST_PAGE_DIGEST = "FIRST_PAGE_DIGEST"
    }
}
