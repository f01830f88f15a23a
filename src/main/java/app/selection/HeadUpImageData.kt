/*
 * Holds a file's preview image state; drawable is transient so serialization skips it, and
 * isLoading starts true with size unknown.
 */
package app.selection

import android.graphics.drawable.Drawable
import app.base.BaseFileBean

data class HeadUpImageData(
    val fileBean: BaseFileBean,
    @Transient val drawable: Drawable?,
    val isIcon: Boolean,
    /**
     * The image file is a video type.
     */
    val isVideoType: Boolean,
    val isLoading: Boolean = true,
    val imageSize: ImageSizeInfo? = null,
) {
    data class ImageSizeInfo(val width: Int, val height: Int)
}
