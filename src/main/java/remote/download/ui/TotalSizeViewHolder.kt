/*
 * Header row of the download list: a pluralised file count, a formatted total size, and a divider
 * aligned with the count text. The adapter binds it only at position 0.
 */
package remote.download.ui

import android.content.Context
import android.view.View
import android.widget.TextView
import app.base.BaseSelectionViewHolder
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.oplus.filemanager.category.remotedevice.Ids
import com.oplus.filemanager.category.remotedevice.Layouts

class TotalSizeViewHolder(convertView: View) : BaseSelectionViewHolder(convertView) {
    private val fileCount: TextView? = convertView.findViewById(Ids.tv_multi_file_count)
    private val fileSizeTextView: TextView? = convertView.findViewById(Ids.tv_multi_file_size)

    override fun getDividerStartInset(): Int {
        return MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.dimen_16dp)
    }

    override fun drawDivider(): Boolean {
        return true
    }

    override fun getDividerStartAlignView(): View? {
        return fileCount!!
    }

    fun bindData(context: Context, fileCount: Int, totalSize: String) {
        // fileCount both selects the plural form and fills the format argument, e.g. 3 picks the
        // "other" form and shows 3.
        this.fileCount?.text = context.resources.getQuantityString(StringResources.file_count, fileCount, fileCount)
        this.fileSizeTextView?.text = context.resources.getString(FileManagerStringIds.multi_file_size, totalSize)
        // With the header at 0, fileCount equals the adapter's last position (data.size + 1 - 1),
        // the same value file rows pass as itemCount - 1.
        updateDividerByPosition(fileCount, 0)
    }

    companion object {
        val layoutId: Int
            get() = Layouts.layout_download_total_title
    }
}
