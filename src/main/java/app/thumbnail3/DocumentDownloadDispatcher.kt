package app.thumbnail3

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.velvatra.common.IdResources

/**
 * Shows a loaded thumbnail only while the view is still tagged with the file it was loaded for: a
 * recycled list row that shows another file by then keeps its own image.
 */
class DocumentDownloadDispatcher(view: ImageView, private val tag: String) : BitmapImageViewTarget(view) {
    override fun setResource(resource: Bitmap?) {
        if (view.getTag(IdResources.glide_tag_id) == tag) {
            super.setResource(resource)
        }
    }
}
