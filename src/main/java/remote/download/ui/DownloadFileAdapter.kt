/*
 * RecyclerView adapter for a download list: a header row with the file count and the total size,
 * then one row per file. Position 0 is always the header. File rows are shifted by ITEM_OFFSET, so
 * adapter position p shows data[p - 1]. onCreateViewHolder picks the holder class from
 * getItemViewType. onBindViewHolder gives the header data.size and totalSize, and gives each file
 * row its bean, its item ID, its position and the total row count.
 */
package remote.download.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.utils.ActivityUtils
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.category.remotedevice.download.bean.DownloadRemoteFileBean

class DownloadFileAdapter(
    private val context: Context,
    private val data: List<DownloadRemoteFileBean>,
    private val totalSize: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adds the header row to the file count, e.g. 3 files give 4 rows. An empty list still gives 1
     * row, the header alone.
     */
    override fun getItemCount() = data.size + ITEM_OFFSET

    override fun getItemId(position: Int): Long {
        // Any position outside 0..itemCount-1 is logged and gets NO_ID instead of an index error.
        if (position !in 0 until itemCount) {
            FileLogger.errorWithTag("DownloadFileAdapter", "$FUC_NAME_GET_ITEM_ID position is error, return")
            return RecyclerView.NO_ID
        }
        return if (position == 0) {
            // 总条目是第一个ID
            0
        } else {
            // A file row's ID is the hash of its originalPath, e.g. position 2 reads data[1].
            // Files whose paths are equal, or whose hashes collide, share an ID.
            data[position - ITEM_OFFSET].originalPath.hashCode().toLong()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) VIEW_TYPE_TOTAL else
            VIEW_TYPE_FILE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is skipped entirely once the context is destroyed, so views keep whatever they
        // showed before.
        if (ActivityUtils.isContextDestroyed(context)) {
            FileLogger.errorWithTag("DownloadFileAdapter", "onBindVH: activity is destroy")
            return
        }

        if (position !in 0 until itemCount) {
            FileLogger.errorWithTag("DownloadFileAdapter", "position is error, return")
            return
        }

        if (holder is TotalSizeViewHolder) {
            // 第一个是 title
            holder.bindData(context, data.size, totalSize)
        } else if (holder is DownloadFileViewHolder) {
            val dataPos = position - ITEM_OFFSET
            val data = this.data[dataPos]
            // The Long ID is narrowed to Int and used as the row's selection key. itemCount
            // includes the header, so the holder can tell that position itemCount - 1 is the last
            // row.
            holder.bindData(context, getItemId(position).toInt(), position, data, itemCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = if (viewType == VIEW_TYPE_TOTAL) {
            TotalSizeViewHolder(LayoutInflater.from(parent.context)
                    .inflate(TotalSizeViewHolder.layoutId, parent, false))
        } else {
            DownloadFileViewHolder(LayoutInflater.from(parent.context)
                    .inflate(DownloadFileViewHolder.layoutId, parent, false))
        }
        return holder
    }

    companion object {
        /**
         * Number of header rows placed before the file rows. Both the item count and the
         * position-to-index mapping depend on it.
         */
        const val ITEM_OFFSET = 1
        private const val FUC_NAME_GET_ITEM_ID = "getItemId"
        private const val VIEW_TYPE_TOTAL = 0
        private const val VIEW_TYPE_FILE = 1
    }
}
