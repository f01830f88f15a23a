/*
 * Adapts a Glide Bitmap transformation so it can run on AudioThumbnailResult resources. transform
 * takes out the bitmap, passes it to the wrapped transformation inside a pooled BitmapResource and
 * wraps the output in a new result. Equality, hash and disk cache key all come from the wrapped
 * transformation, so wrappers around equal transformations are treated as one for caching.
 */
package com.velvatra.thumbnail.audio

import android.content.Context
import android.graphics.Bitmap

import androidx.annotation.Keep

import com.bumptech.glide.load.resource.bitmap.BitmapResource

import com.bumptech.glide.Glide

import app.thumbnail.fetch.ThumbnailLog

import java.security.MessageDigest

import com.bumptech.glide.util.Preconditions

import com.bumptech.glide.load.Transformation

import com.bumptech.glide.load.engine.Resource

@Keep
class AudioThumbnailTransformation constructor(wrapped: Transformation<Bitmap>) : Transformation<AudioThumbnailResult> {

    companion object {
        const val TAG = "AudioThumbnailTransformation"
    }

    /**
     * A null transformation fails at construction rather than later inside transform.
     */
    private val wrapped: Transformation<Bitmap> = Preconditions.checkNotNull(wrapped)

    override fun equals(other: Any?): Boolean {
        if (other is AudioThumbnailTransformation) {
            return wrapped == other.wrapped
        }
        return false
    }

    override fun hashCode(): Int {
        return wrapped.hashCode()
    }

    override fun transform(context: Context, resource: Resource<AudioThumbnailResult>, outWidth: Int, outHeight: Int):Resource<AudioThumbnailResult> {
        val audioResult = resource.get()
        audioResult.mBitmap?.let {
            // The shared bitmap pool lets the wrapped transformation reuse bitmaps and return them
            // to the pool.
            val bitmapPool = Glide.get(context).bitmapPool
            val bitmapResource = BitmapResource(it,bitmapPool)
            val transformed = wrapped.transform(context,bitmapResource,outWidth,outHeight)
            // When the wrapped transformation returns a different resource, the temporary input
            // wrapper is recycled, which hands the original bitmap back to the pool. When it
            // returns the same resource, that bitmap is still the output and is kept.
            if (bitmapResource != transformed) {
                bitmapResource.recycle()
            }
            ThumbnailLog.debug(TAG,"transform result is ${transformed.get()}")
            return AudioThumbnailResultResource(
                AudioThumbnailResult(
                    transformed.get()
                )
            )
        }
        // This is reached only when there is no bitmap, and the input resource is returned
        // unchanged.
        return resource
    }

    /**
     * Two wrappers get the same disk cache key exactly when the wrapped transformations write the
     * same key.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        wrapped.updateDiskCacheKey(messageDigest)
    }
}
