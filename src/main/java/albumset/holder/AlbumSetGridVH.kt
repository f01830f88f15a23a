/*
 * Binds one album as a grid cell, with the name, a rounded thumbnail and a count. When the
 * thumbnail loads depends on the adapter's scanId, which is compared against
 * SystemClock.elapsedRealtime. If more than 1000 ms have passed, the image is requested at once.
 * Otherwise the request waits for the item view's next global layout pass. The count follows the
 * same rule as the list row: mediaId 0 goes to loadDetail, and any other value is shown directly.
 */
package albumset.holder

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.MediaItem
import com.velvatra.common.view.FileThumbView
import com.oplus.filemanager.category.albumset.AlbumSetLayouts
import com.oplus.filemanager.category.albumset.AlbumSetViewIds
import com.oplus.filemanager.category.albumset.adapter.AlbumSetAdapter

class AlbumSetGridVH(convertView: View, var keys: Array<String>?) : BaseAlbumSetViewHolder(convertView) {
    private var thumbView: FileThumbView = convertView.findViewById(AlbumSetViewIds.album_icon)
    private var nameView = convertView.findViewById<TextView>(AlbumSetViewIds.album_name)
    private var countView = convertView.findViewById<TextView>(AlbumSetViewIds.album_num)
    /**
     * Grid cells use their own corner radius dimension, which is applied to both the border and
     * the image.
     */
    private val radius = MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.album_set_grid_radius)

    override fun bindFile(context: Context, file: MediaItem, threadManager: ThreadManager) {
        thumbView.setBorderStyle(radius.toFloat())

        val fileBean = buildItem(file, context)
        nameView.text = fileBean.displayName
        // If the holder is not attached to an AlbumSetAdapter, scanId falls back to 0, so the
        // elapsed time is simply the uptime and the load is almost always immediate. For example,
        // with scanId 5000, a bind at 5600 (600 ms later) defers the load, and a bind at 6200
        // loads at once.
        val scanId = (bindingAdapter as? AlbumSetAdapter)?.scanId ?: 0L
        if (SystemClock.elapsedRealtime() - scanId > 1000) {
            FileImageLoader.getInstance().clearImage(context, thumbView)
            FileImageLoader.getInstance()
                .displayThumbnail(
                    fileBean,
                    thumbView,
                    imageRadius = radius,
                    viewModel = 1
                )
        } else {

            // The listener removes itself before loading, so it fires only once per bind. It
            // captures this bind's fileBean and radius.
            itemView.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    FileImageLoader.getInstance().clearImage(context, thumbView)
                    FileImageLoader.getInstance()
                        .displayThumbnail(
                            fileBean,
                            thumbView,
                            imageRadius = radius,
                            viewModel = 1
                        )
                }
            })
        }

        // mediaId 0 means the count is still unknown and is fetched by loadDetail; any other value
        // is shown as the count.
        if (file.mediaId == 0) {
            loadDetail(threadManager, file, countView, file.relativePath, keys)
        } else {
            countView.tag = null
            setCountText(countView, file.mediaId)
        }
    }


    companion object {
        val layoutId: Int
            get() = AlbumSetLayouts.album_set_grid_item
    }
}
