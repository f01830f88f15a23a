/*
 * ImageLoadCallback that writes a load result into an ImageView only while the callback's tag
 * still equals the view's String tag, so a result for a view since given another tag is logged and
 * dropped. Either outcome clears the background to transparent.
 */
package com.velvatra.common.utils

import android.graphics.Bitmap
import android.widget.ImageView
import com.oplus.filemanager.R.color as ColorRes
import thumbnail.ImageLoadCallback

class TagCheckingCallback(
    private val imageView: ImageView,
    private val isDark: Boolean
) : ImageLoadCallback {

    override fun onLoadFail(tag: String, errorMsg: String) {
        // A null or non-String view tag never equals the callback tag, so the result is ignored.
        if (tag == imageView.tag as? String) {
            // The failure icon comes from IconDrawableHelper, chosen by isDark.
            imageView.setImageDrawable(
                IconDrawableHelper.getDrawable(
                    imageView.context,
                    64,
                    isDark
                )
            )
            imageView.setBackgroundResource(ColorRes.color_transparent)
        } else {
            Logger.debug("FileImageLoader", "onLoadFail has tag not equals viewTag")
        }
    }

    override fun onLoadSuccess(tag: String, bitmap: Bitmap) {
        if (tag == imageView.tag as? String) {
            imageView.setImageBitmap(bitmap)
            imageView.setBackgroundResource(ColorRes.color_transparent)
        } else {
            Logger.debug("FileImageLoader", "onLoadSuccess has tag not equals viewTag")
        }
    }
}
