package renbetec

import android.widget.ImageView
import com.oplus.filemanager.preview.core.PreviewInfoView

/**
 * The document preview's views: the file info of every preview plus the image the rendered
 * page is shown in.
 */
interface DragStateDefaults : PreviewInfoView {
    fun getImageView(): ImageView
}
