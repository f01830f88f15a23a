/*
 * Adapts plain Bitmap loads to BaseHeapUpTarget and passes showPlaceHolder through to it. The
 * drawable it builds is never null, so a successful load always posts the bitmap and never takes
 * the base class's onLoadFailed fallback.
 */
package com.oplus.filemanager.preview.selection.loader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.base.BaseFileBean
import app.selection.HeadUpImageData

class CommonHeapUpTarget(
    context: Context,
    fileBean: BaseFileBean,
    placeHolderId: Int,
    keepMemory: Boolean = false,
    showPlaceHolder: Boolean = false,
) : BaseHeapUpTarget(context, fileBean, placeHolderId, keepMemory, showPlaceHolder) {

    override val _tag = "CommonHeapUpTarget"

    private fun toDrawable(resource: Bitmap): Drawable =
        BitmapDrawable(context.resources, resource)

    private fun toSizeInfo(resource: Bitmap): HeadUpImageData.ImageSizeInfo =
        HeadUpImageData.ImageSizeInfo(resource.width, resource.height)

    /**
     * The cast throws ClassCastException unless the request decodes to a Bitmap.
     */
    override fun decodeDrawable(resource :Any): Drawable? {
        return toDrawable(resource as Bitmap)
    }

    /**
     * The reported size is the decoded bitmap's own width and height.
     */
    override fun getSizeInfo(resource :Any): HeadUpImageData.ImageSizeInfo? {
        return toSizeInfo(resource as Bitmap)
    }
}
