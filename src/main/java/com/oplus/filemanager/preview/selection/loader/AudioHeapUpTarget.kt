/*
 * Adapts audio thumbnail results from Glide to the heads-up image flow of BaseHeapUpTarget. The
 * base class's onResourceReady passes the raw resource to decodeDrawable and getSizeInfo, which
 * cast it to AudioThumbnailResult and read its bitmap. A null drawable from here sends the base
 * class to onLoadFailed, which shows the placeholder.
 */
package com.oplus.filemanager.preview.selection.loader

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.base.BaseFileBean
import com.velvatra.thumbnail.audio.AudioThumbnailResult
import app.selection.HeadUpImageData

class AudioHeapUpTarget(
    context: Context,
    fileBean: BaseFileBean,
    placeHolderId: Int,
    keepMemory: Boolean = false,
) : BaseHeapUpTarget(context, fileBean, placeHolderId, keepMemory) {

    override val _tag = "AudioHeapUpTarget"

    /**
     * Returns null for a missing or recycled bitmap, because a recycled bitmap cannot be drawn.
     */
    private fun toDrawable(resource: AudioThumbnailResult): Drawable? {
        val bitmap = resource.mBitmap
        if (bitmap == null) {
            return null
        } else if (bitmap.isRecycled) {
            return null
        } else {
            return BitmapDrawable(context.resources, bitmap)
        }
    }

    private fun toSizeInfo(resource: AudioThumbnailResult): HeadUpImageData.ImageSizeInfo? {
        val bitmap = resource.mBitmap
        if (bitmap == null) {
            return null
        } else {
            return HeadUpImageData.ImageSizeInfo(bitmap.width, bitmap.height)
        }
    }

    /**
     * The cast throws ClassCastException for any other resource type, so this target must only
     * receive AudioThumbnailResult loads.
     */
    override fun decodeDrawable(resource: Any): Drawable? {
        return toDrawable(resource as AudioThumbnailResult)
    }

    override fun getSizeInfo(resource: Any): HeadUpImageData.ImageSizeInfo? {
        return toSizeInfo(resource as AudioThumbnailResult)
    }
}
