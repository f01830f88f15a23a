/*
 * Adapts a shared large-list holder to remote file entries by overriding its hooks. Icon lookup
 * and the recent-folder check delegate to BaseRemoteFileViewHolder's companion. The title prefers
 * the alias, the detail line shows a folder's item count, and the extra text view shows the
 * extension for localType 16. create inflates the base layout, substitutes a default corner radius
 * when given 0, and turns off thumbnail and apk-detail loading.
 */
package app.remote.viewholder

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvatra.common.DimenResources
import com.velvatra.common.StringResources
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.TextPatterns
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.view.TextViewSnippet
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import app.base.BaseFileBean
import app.base.RemoteFileBean

/**
 * 远程文件列表ViewHolder
 */
class RemoteFileListViewHolder(convertView: View, i: Int) : FileBrowserLargeListVH(convertView, i, false) {
    override fun getFileIconRes(file: BaseFileBean): Int {
        return BaseRemoteFileViewHolder.getIconRes(file, false)
    }

    override fun isDownloadOrDocumentFile(file: BaseFileBean): Boolean {
        return BaseRemoteFileViewHolder.isRecentFolder(file)
    }

    override fun getItemAlpha(file: BaseFileBean, z: Boolean): Float {
        // Dims only in selection mode, and only for folders or names with illegal characters. z
        // goes to the same argument the grid holder fills with the adapter's large-screen flag.
        val isSelected = selectionMode && (
                TextPatterns.containsIllegalFileNameChars(file.displayName) ||
                file.isFolder()
            )
        return FileVisibility.instance.getAlphaForState(isSelected, z)
    }

    override fun bindDuration(durationTv: TextView, file: BaseFileBean) {
        if (16 == file.localType) {
            durationTv.visibility = View.VISIBLE
            val name = FileTypeUtils.getFileExtension(file.path)
            if (name != null) {
                durationTv.text = name
            }
        } else {
            durationTv.visibility = View.GONE
        }
    }

    override fun bindDetail(detailTv: TextView, file: BaseFileBean) {
        // Non-RemoteFileBean items return without touching detailTv. For folders, folderFileNum
        // serves as both the plural quantity and the format argument, so 3 picks the plural form
        // for 3 and inserts 3. Files hide the view and clear its text.
        val remoteFileBean = file as? RemoteFileBean ?: return
        val context: Context = detailTv.context
        if (remoteFileBean.isFolder()) {
            val resources: Resources = context.resources
            val quantityString: String = resources.getQuantityString(
                StringResources.text_x_items,
                remoteFileBean.folderFileNum,
                remoteFileBean.folderFileNum
            )
            detailTv.visibility = View.VISIBLE
            detailTv.text = quantityString
        } else {
            detailTv.visibility = View.GONE
            detailTv.text = ""
        }
    }

    override fun bindTitle(titleTv: TextViewSnippet, file: BaseFileBean, keyword: String) {
        // Remote beans ignore keyword and skip super; the title is tagged with the path and the
        // ellipsis is recomputed after the text changes.
        if (file is RemoteFileBean) {
            val displayName = if (file.hasAlias()) file.alias else file.displayName
            titleTv.tag = file.path
            titleTv.text = displayName
            titleTv.reapplyEllipsis()
            return
        }
        super.bindTitle(titleTv, file, keyword)
    }

    override fun applyItemAlpha(file: BaseFileBean, z: Boolean) {
        super.applyItemAlpha(file, z)
        // After the base alpha is applied, a selected item's checkbox is set again with this
        // class's own getItemAlpha result.
        if (file.isSelected) {
            checkBox?.alpha = getItemAlpha(file, z);
        }
    }

    companion object {
        fun create(parent: ViewGroup, i: Int): RemoteFileListViewHolder {
            val context = parent.context
            val inflate = LayoutInflater.from(context).inflate(
                FileBrowserLargeListVH.getLayoutId(),
                parent,
                false
            )
            // A radius of 0 is replaced by the default list background radius, while any non-zero
            // value, such as 12, is passed through unchanged.
            val i2 = if (i == 0) context.resources.getDimensionPixelSize(DimenResources.file_list_bg_radius) else i
            val remoteFileListViewHolder: RemoteFileListViewHolder = RemoteFileListViewHolder(inflate, i2)
            // Both flags are set after construction, so they are already off before the first
            // bind.
            remoteFileListViewHolder.thumbnailFlag = false
            remoteFileListViewHolder.loadApkDetail = false

            return remoteFileListViewHolder
        }
    }
}
