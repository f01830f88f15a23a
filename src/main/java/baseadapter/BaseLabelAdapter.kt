package baseadapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.oplus.filemanager.filelabel.ui.FileLabelItem

/**
 * Grid adapter of the label tab: its cells are [FileLabelItem]s, and taps on them go to the
 * listener the page sets.
 */
abstract class BaseLabelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Taps on the cells of the label grid. */
    interface OnLabelItemClickListener {
        fun onItemClick(view: View, label: FileLabelItem)

        fun onItemLongClick(view: View?, label: FileLabelItem)
    }

    protected var labelItemClickListener: OnLabelItemClickListener? = null

    fun setOnLabelItemClickListener(listener: OnLabelItemClickListener?) {
        labelItemClickListener = listener
    }
}
