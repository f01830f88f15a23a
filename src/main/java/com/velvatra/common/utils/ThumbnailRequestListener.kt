/*
 * Glide RequestListener for Bitmap loads that, when overrideValue is -1, records the outcome on
 * imageView under tagKey: errorRes on failure and -1 on success.
 */
package com.velvatra.common.utils

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ThumbnailRequestListener(
    private val overrideValue: Int,
    private val imageView: ImageView,
    private val tagKey: Int,
    private val errorRes: Int
) : RequestListener<Bitmap> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>,
        isFirstResource: Boolean
    ): Boolean {
        // 缩略图加载失败时，把fail tag设置为错误图标
        if (overrideValue == -1) {
            imageView.setTag(tagKey, errorRes)
        }
        // Returning false leaves Glide to update the target as usual, such as showing any error
        // drawable.
        return false
    }

    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        if (overrideValue == -1) {
            imageView.setTag(tagKey, -1)
        }
        // Returning false lets Glide deliver the bitmap to the target normally.
        return false
    }
}
