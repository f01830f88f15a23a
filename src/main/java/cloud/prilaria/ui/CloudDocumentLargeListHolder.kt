/*
 * Adapts the generic large-list row to cloud documents. The detail line is hidden, and every size
 * slot shows a fixed placeholder. Thumbnails use the shared icon table from BaseFileViewHolder
 * before falling back to the parent logic. The title gets a flag icon span. createHolder inflates
 * the parent's layout, resolves the radius, turns off detail and size, and widens the title to the
 * full row.
 */
package cloud.prilaria.ui

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.base.BaseFileBean
import app.ui.IconWrapSpan
import com.velvatra.common.ColorResources
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.MyApplication
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import image.cache.ImageDisplayHolder
import java.util.HashMap

class CloudDocumentLargeListHolder(convertView: View, radius: Int) :
    FileBrowserLargeListVH(convertView, radius, false) {
    private val iconPadding = MyApplication.getContext().getResources()
        .getDimensionPixelSize(DimenResources.dimen_4dp)

    override fun bindDetail(detailTv: TextView, file: BaseFileBean) {
        detailTv.setVisibility(View.GONE)
    }

    override fun bindSizeOrPlaceholder(
        context: Context,
        textView: TextView,
        file: BaseFileBean,
        sizeCache: HashMap<String, String>
    ) {
        // The size cache is ignored, and every row shows the same placeholder.
        textView.text = "--"
    }

    override fun bindThumbnail(
        context: Context,
        thumbnailImg: FileThumbView,
        detailTv: TextView,
        file: BaseFileBean
    ) {
        val localType = file.localType
        val iconResource = BaseFileViewHolder.getIconResource(localType)
        // On a table hit the icon is shown and the parent's thumbnail logic is skipped; otherwise
        // the parent handles the file.
        if (iconResource != 0) {
            ImageDisplayHolder.getDisplayer().displayResId(context, iconResource, viewType, thumbnailImg)
            thumbnailImg.setBackgroundResource(ColorResources.color_transparent)
            return
        }
        super.bindThumbnail(context, thumbnailImg, detailTv, file)
    }

    override fun bindTitle(titleTv: TextViewSnippet, file: BaseFileBean, keyword: String) {
        val context = titleTv.context
        val bitmap = IconWrapSpan.loadIcon(context, DrawableResources.ic_cloud_file_flag)
        // If the flag bitmap cannot be loaded, the title is left untouched. The keyword is not
        // used for highlighting here.
        if (bitmap == null) {
            return
        }
        val iconWrapSpan = IconWrapSpan(bitmap, iconPadding)
        val builder = SpannableStringBuilder(file.displayName)
        // The icon span covers the first character of the display name, for example "R" in
        // "Report".
        builder.setSpan(iconWrapSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        titleTv.text = builder
        titleTv.reapplyEllipsis()
    }

    companion object LargeListFactory {
        fun createHolder(parent: ViewGroup, radius: Int = 0): CloudDocumentLargeListHolder {
            val context = parent.context
            val inflate: View = LayoutInflater.from(context)
                .inflate(FileBrowserLargeListVH.getLayoutId(), parent, false)

            // A radius of 0, the default, falls back to file_list_bg_radius; any other value such
            // as 12 is used as given.
            val customRadius = radius.takeIf { it != 0 }
                ?: context.resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)
            val holder = CloudDocumentLargeListHolder(inflate, customRadius)
            // Detail and size are disabled once at creation, not per bind.
            holder.setShowDetail(false)
            holder.setShowSize(false)

            val titleTv: View = holder.titleTv
            val titleTvLayoutParams: ViewGroup.LayoutParams = titleTv.getLayoutParams()
            // MATCH_PARENT makes the title fill the row's width.
            titleTvLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            titleTv.layoutParams = titleTvLayoutParams
            return holder
        }
    }
}
