/*
 * Binds one album as a list row. bindFile turns the MediaItem into a file bean with buildItem,
 * applies the current list margins, and sets the name and a rounded thumbnail. It then fills the
 * count: a nonzero mediaId is shown at once as the count, while 0 sends the row to loadDetail with
 * the album's relative path and the holder's keys. Callers inflate the row from the layout
 * returned by layoutId.
 */
package albumset.holder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.MediaItem
import com.velvatra.common.view.FileThumbView
import com.oplus.filemanager.category.albumset.AlbumSetLayouts
import com.oplus.filemanager.category.albumset.AlbumSetViewIds

class AlbumFileListVH(convertView: View, var keys: Array<String>?) : BaseAlbumSetViewHolder(convertView) {
    private val thumbView: FileThumbView = convertView.findViewById(AlbumSetViewIds.file_list_item_icon)
    private val nameView = convertView.findViewById<TextView>(AlbumSetViewIds.album_name)
    private val countView = convertView.findViewById<TextView>(AlbumSetViewIds.album_num)
    private val iconContainer = convertView.findViewById<View>(AlbumSetViewIds.file_list_item_icon_container)
    private val contentView = convertView.findViewById<View>(AlbumSetViewIds.album_content)
    /**
     * Read once per holder from the application's resources. It serves as both the thumb view's
     * border radius and the loaded image's corner radius, so the two stay matched.
     */
    private var radius = MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)

    override fun bindFile(context: Context, file: MediaItem, threadManager: ThreadManager) {
        val fileBean = buildItem(file, context)
        applyMargins()
        nameView.text = fileBean.displayName
        thumbView.setBorderStyle(radius.toFloat())
        // The reused thumb view's previous image is cleared before the new thumbnail is requested.
        FileImageLoader.getInstance().clearImage(context, thumbView)
        FileImageLoader.getInstance()
            .displayThumbnail(
                fileBean,
                thumbView,
                imageRadius = radius
            )

        // A mediaId of 0 is treated as "count not known yet". For example, mediaId 0 starts
        // loadDetail, while mediaId 12 shows "12" directly after clearing the view's tag.
        if (file.mediaId == 0) {
            loadDetail(threadManager, file, countView, file.relativePath, keys)
        } else {
            countView.tag = null
            setCountText(countView, file.mediaId)
        }
    }

    /**
     * Both containers' parents must be LinearLayouts, or the casts throw ClassCastException. The
     * margins are read again on every bind, and assigning layoutParams back makes the new values
     * take effect.
     */
    private fun applyMargins() {
        val iconLayoutParams = iconContainer.layoutParams as LinearLayout.LayoutParams
        iconLayoutParams.marginStart = FileImageSizeUtils.getListMargin()
        iconContainer.layoutParams = iconLayoutParams
        val layoutParams = contentView.layoutParams as LinearLayout.LayoutParams
        layoutParams.marginEnd = FileImageSizeUtils.getWideListMargin()
        contentView.layoutParams = layoutParams
    }

    companion object {
        /**
         * The getter returns the grid-independent list row layout on each access.
         */
        val layoutId: Int
            get() = AlbumSetLayouts.album_recycler_item
    }
}
