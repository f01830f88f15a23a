package adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import baseadapter.BaseLabelAdapter
import com.oplus.filemanager.R
import com.oplus.filemanager.filelabel.ui.FileLabelItem
import com.velvatra.common.utils.FileImageLoader
import data.PathFileWrapper
import java.io.File

/**
 * The label tab's grid. Item types of [FileLabelItem]: 0 a label with files and 1 one without
 * (a row with the label's name and file count), 2 a file of the label above it and 3 an empty slot
 * of that label's file row (one cell each). The label shown beside the grid is highlighted; in
 * selection mode each label row shows whether it is selected.
 */
class LabelAdapter(private val activity: Activity) : BaseLabelAdapter() {

    private val items = ArrayList<FileLabelItem>()
    private var selectedLabelId = 0L
    private var selectionMode = false

    fun setData(data: List<FileLabelItem>?) {
        items.clear()
        data?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun getSelectedLabelId(): Long = selectedLabelId

    fun setSelectedLabelId(labelId: Long) {
        selectedLabelId = labelId
        notifyDataSetChanged()
    }

    fun setSelectionMode(selecting: Boolean) {
        selectionMode = selecting
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    /** Label rows take their label's id; file cells and slots their position among the rows. */
    override fun getItemId(position: Int): Long {
        val item = items[position]
        return if (item.viewType == 0 || item.viewType == 1) item.labelEntity.entityId else -1L - position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0 || viewType == 1) {
            LabelRowHolder(inflater.inflate(R.layout.label_grid_label_item, parent, false))
        } else {
            FileCellHolder(inflater.inflate(R.layout.label_grid_file_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is LabelRowHolder -> holder.bind(item)
            is FileCellHolder -> holder.bind(item)
        }
        holder.itemView.setOnClickListener { labelItemClickListener?.onItemClick(it, item) }
        holder.itemView.setOnLongClickListener {
            labelItemClickListener?.onItemLongClick(it, item)
            true
        }
    }

    private inner class LabelRowHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.label_item_name)
        private val count: TextView = view.findViewById(R.id.label_item_count)
        private val check: CheckBox = view.findViewById(R.id.label_item_check)

        fun bind(item: FileLabelItem) {
            name.text = item.labelEntity.labelName
            count.text = item.fileCount.toString()
            check.visibility = if (selectionMode) View.VISIBLE else View.GONE
            check.isChecked = item.selected
            itemView.isActivated = !selectionMode && item.labelEntity.entityId == selectedLabelId
        }
    }

    private inner class FileCellHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(R.id.label_file_icon)
        private val name: TextView = view.findViewById(R.id.label_file_name)

        fun bind(item: FileLabelItem) {
            val path = item.fileEntity?.filePath
            if (item.viewType == 2 && path != null) {
                icon.visibility = View.VISIBLE
                name.text = File(path).name
                FileImageLoader.getInstance().displayThumbnail(PathFileWrapper(path), icon)
            } else {
                icon.visibility = View.INVISIBLE
                name.text = ""
            }
        }
    }
}
