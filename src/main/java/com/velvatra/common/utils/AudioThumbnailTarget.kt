/*
 * Glide view target that shows an AudioCover in an ImageView, using defaultRes whenever the load
 * fails or the cover has no bitmap. When overrideValue is -1, both callbacks also record the
 * outcome on the view under tagKey: defaultRes after a failure and -1 after a ready resource,
 * including a ready cover with no bitmap.
 */
package com.velvatra.common.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.view.setPadding
import audiocover.AudioCover
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.velvatra.common.AppContext
import com.oplus.filemanager.R.dimen as Dimen
import app.base.BaseFileBean

class AudioThumbnailTarget(
    private val imageView: ImageView,
    private val defaultRes: Int,
    private val overrideValue: Int,
    private val tagKey: Int,
    private val bean: BaseFileBean
) : CustomViewTarget<ImageView, AudioCover>(imageView) {

    override fun onLoadFailed(errorDrawable: Drawable?) {
        imageView.setImageResource(defaultRes)
        // 缩略图加载失败时，把fail tag设置为错误图标
        if (overrideValue == -1) {
            imageView.setTag(tagKey, defaultRes)
        }
    }

    /**
     * Nothing is reset when Glide clears the resource, so the last image, padding and tag stay on
     * the view.
     */
    override fun onResourceCleared(placeholder: Drawable?) {
    }

    override fun onResourceReady(
        resource: AudioCover,
        transition: Transition<in AudioCover>?,
    ) {
        Logger.debug(TAG, "load audio for ${bean.data}: bitmap is ${resource.bitmap}")
        if (resource.bitmap != null) {
            // Padding is applied only when a real cover bitmap is shown; the defaultRes fallback
            // keeps whatever padding the view already had.
            imageView.setPadding(
                AppContext.getAppContext().resources.getDimension(Dimen.file_list_image_padding)
                    .toInt()
            )
            imageView.setImageBitmap(resource.bitmap)
        } else {
            imageView.setImageResource(defaultRes)
        }
        if (overrideValue == -1) {
            imageView.setTag(tagKey, -1)
        }
    }

    companion object {
        private const val TAG = "FileImageLoader"
    }
}
