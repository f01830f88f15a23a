/*
 * Binds one remote download file row: thumbnail, an extension label for videos, a two-line title,
 * a completion icon and a path text. The adapter calls bindData, which sets the selection key
 * first, then fills thumbnail, label, title, icon and path in turn. Last, it updates the divider
 * using the last adapter position. Image and video types load through Glide with inner padding and
 * fall back to a type icon. All other types go through ImageLoaderUtils. Dimensions are read once
 * in the constructor, or lazily on first use.
 */
package remote.download.ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import com.bumptech.glide.Glide
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileIconHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.ImageLoaderUtils
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import com.oplus.filemanager.category.remotedevice.Ids
import com.oplus.filemanager.category.remotedevice.Layouts
import com.oplus.filemanager.category.remotedevice.download.bean.DownloadRemoteFileBean

class DownloadFileViewHolder(convertView: View) : BaseSelectionViewHolder(convertView) {
    private val thumbView: FileThumbView = convertView.findViewById(Ids.item_file_icon)
    private val typeView: TextView = convertView.findViewById(Ids.video_type_tv)
    private val titleView: TextViewSnippet = convertView.findViewById(Ids.item_file_title_tv)
    private val stateIcon: ImageView = convertView.findViewById(Ids.item_download_state_img)
    private val sizeView: TextView = convertView.findViewById(Ids.item_file_size_tv)

    /**
     * Read once per holder and passed to displayThumbnail for non-image, non-video types.
     */
    private val bgRadius: Int =
        MyApplication.getContext().resources
            .getDimensionPixelSize(DimenResources.file_list_bg_radius)

    private val small_padding: Int =
        MyApplication.getAppContext().resources
            .getDimensionPixelSize(DimenResources.dimen_4dp)

    private fun loadThumb(context: Context, thumbView: FileThumbView, fileType: Int,
                          fileBean: BaseFileBean, bgRadius: Int) {
        val padding: Int

        // Images (4) and videos (16) get an inner padding
        if (4 == (fileType) || 16 == (fileType)) {
            // The float dimension is truncated to whole pixels and applied equally on all four
            // sides.
            padding = MyApplication.getAppContext().resources.getDimension(DimenResources.file_list_image_padding).toInt()
        } else {
            padding = 0
        }
        thumbView.setPadding(padding, padding, padding, padding)

        val iconResId: Int
        // Uses the same type test as the padding above, so only padded thumbnails get stroke style
        // 6. Glide is given the file bean itself as the model, resized to infoOffset by infoOffset
        // pixels, and shows the type icon if loading fails.
        if (4 == (fileType) || 16 == (fileType)) {
            thumbView.setStrokeStyle(6)
            iconResId = FileIconHelper.getFileIconResId(fileType)
            Glide.with(context)
                .asBitmap()
                .load(fileBean)
                .override(infoOffset, infoOffset)
                .error(iconResId)
                .into(thumbView)
        } else {
            thumbView.setStrokeStyle(0)
            // Every other type is handed to the shared thumbnail loader with fixed arguments. Only
            // the view, the bean and bgRadius vary per row.
            ImageLoaderUtils.getInstance().displayThumbnail(fileBean, thumbView, 0,
                bgRadius, 0, false, true,
                0, true, 0)
        }
    }

    fun showTitle(snippet: TextViewSnippet, title: String) {
        snippet.text = title
        // The max width is set before ellipsizing, so applyTwoLineEllipsis measures against
        // selectedWidth rather than the current layout width.
        snippet.maxWidth = selectedWidth
        FileLogger.debugWithTag(TAG, "showTitle $title")
        snippet.applyTwoLineEllipsis()
    }

    /**
     * Resolved on the first showTitle call and reused for every later bind of this holder.
     */
    val selectedWidth: Int by lazy {
        MyApplication.getContext().resources
            .getDimensionPixelOffset(DimenResources.file_list_item_info_selected_width_new)
    }
    /**
     * Taken from the row view's own resources and used as the Glide target size.
     */
    val infoOffset: Int by lazy {
        convertView.resources
            .getDimensionPixelOffset(DimenResources.dimen_24dp)
    }

    fun bindTypeLabel(typeView: TextView, data: DownloadRemoteFileBean) {
        // Only type 16 shows the label, with the extension taken from displayName. All other types
        // use GONE, so the hidden label takes no space.
        if (16 == data.localType) {
            typeView.visibility = View.VISIBLE
            typeView.text = FileTypeUtils.getFileExtension(data.displayName)
        } else {
            typeView.visibility = View.GONE
        }
    }

    override fun getDividerStartInset(): Int {
        return MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.dimen_16dp)
    }

    override fun drawDivider(): Boolean {
        return true
    }

    /**
     * The divider starts in line with the title text.
     */
    override fun getDividerStartAlignView(): View? {
        return titleView
    }

    fun bindData(context: Context, selectionKey: Int, position: Int,
                 data: DownloadRemoteFileBean, itemCount: Int) {

        this.selectionKey = selectionKey
        loadThumb(context, thumbView, data.localType, data, bgRadius)
        bindTypeLabel(typeView, data)
        // A null display name is shown as an empty title.
        showTitle(titleView, data.displayName ?: "")
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
        // between finished and unfinished downloads.
        stateIcon.visibility = if (data.isCompleted()) View.VISIBLE else View.INVISIBLE
        sizeView.text = StorageUtils.getItemPath(data)

        // Passes the last adapter position (itemCount - 1) together with this row's position, so
        // the base class can treat the final row differently.
        updateDividerByPosition(itemCount - 1, position)
    }

    companion object {
        private const val TAG = "MultiDownloadFileVH"

        val layoutId: Int
            get() = Layouts.layout_download_file_item
    }
}
