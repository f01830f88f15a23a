/*
 * Shows recent-preview items as a single-choice radio list. previewItem decides which row is
 * checked, because bind compares every row to it with isSameItem. selectedPosition records which
 * row to refresh when the choice changes. updateItems swaps the list and finds the selection
 * again. A tap flows from the view holder into selectLabel and then to itemClickListener. Row
 * backgrounds and dividers depend on each row's position and type.
 */
package app.recentcard.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.filemanager.intent.RecentPreviewUtils
import app.preview2.ItemClickListener
import app.resources2.IdRes
import app.resources2.LayoutRes
import app.ui.preference.PreferenceHelper
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.ResourceUtils2
import com.oplus.filemanager.cardwidget.recent.data.RecentPreviewItem

class RecentListAdapter(
    private val context: Context,
    previewItem: RecentPreviewItem?,
    items: List<RecentPreviewItem>
) : RecyclerView.Adapter<RecentListAdapter.LabelViewHolder>() {

    companion object {
        private const val TAG = "RecentListAdapter"
    }


    var previewItem = previewItem

    /**
     * Can only be replaced through updateItems, which also finds the selected row again.
     */
    var items = items
        private set

    /**
     * The inflater is created on the first onCreateViewHolder call.
     */
    private val inflaterLazy = lazy { LayoutInflater.from(context) }
    private val inflater by inflaterLazy

    /**
     * -1 means no row is chosen. It stays -1 even if the constructor's previewItem matches a row,
     * until updateItems runs findSelectIndex.
     */
    private var selectedPosition = -1

    var itemClickListener: ItemClickListener<RecentPreviewItem>? = null

    /**
     * Scans every item without stopping, so when several items match, the last matching index
     * wins. If none match, or previewItem is null, the selection is cleared and previewItem
     * becomes a type-1003 item titled with the add-recent-file label.
     */
    private fun findSelectIndex() {
        var find = false
        items.forEachIndexed { index, recentPreviewItem ->
            if (previewItem != null) {
                if (RecentPreviewUtils.isSameItem(
                        previewItem!!,
                        recentPreviewItem
                    )
                ) {
                    Logger2.debugWithTag(
                        TAG,
                        "findSelectIndex -> recentPreviewItem = $recentPreviewItem"
                    )
                    selectedPosition = index
                    find = true
                }
            }
        }
        if (!find) {
            selectedPosition = -1
            previewItem = RecentPreviewItem(
                1003,
                ResourceUtils2.getStringRes(FileManagerStringIds.label_add_recent_file_title)
            )
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * Binds the text and checked state first, then the click listeners, then the background for
     * this position.
     */
    fun bindItem(holder: LabelViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, position, items.size)
        holder.setClickListeners(position, item)
        applyItemBackground(position, holder, item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        val itemView = inflater.inflate(LayoutRes.card_item_select_range, parent, false)
        return LabelViewHolder(itemView)
    }

    /**
     * A tap on the row that is already selected does nothing here. Otherwise previewItem is
     * updated before both rows are refreshed. For example, with row 2 selected, a tap on row 4
     * rebinds rows 2 and 4, which unchecks 2 and checks 4.
     */
    fun selectLabel(position: Int, label: RecentPreviewItem) {
        Logger2.debugWithTag(TAG, "selectLabel -> position = $position ; label = $label ; previewItem = $previewItem")
        if (selectedPosition == position) return

        this.previewItem = label
        val oldPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(oldPosition)
        notifyItemChanged(position)
    }

    class LabelViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        val labelName: TextView = itemView.findViewById(IdRes.label_name)
        val radioButton: RadioButton = itemView.findViewById(IdRes.label_radio)
        val dividerLine: View = itemView.findViewById(IdRes.divider_line)

        fun bind(label: RecentPreviewItem, position: Int, size: Int) {
            // Binding is skipped when the holder is not attached to a RecentListAdapter.
            val adapter = bindingAdapter as? RecentListAdapter ?: return
            labelName.text = label.name
            radioButton.isChecked = adapter.previewItem?.let {
                RecentPreviewUtils.isSameItem(
                    it,
                    label
                )
            } == true

            // The divider shows only on rows that are neither first nor last and whose type is not
            // 32. For example, with 5 rows, only positions 1 to 3 can show it.
            dividerLine.visibility =
                if (position != 0 && label.type != 32 && position != size - 1) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }

        /**
         * Listeners capture the position and item at bind time and are set again on every bind.
         */
        fun setClickListeners(position: Int, label: (RecentPreviewItem)) {
            val adapter = bindingAdapter as? RecentListAdapter ?: return
            itemView.setOnClickListener {
                handleLabelClick(adapter, position, label, it)
            }
            radioButton.setOnClickListener {
                handleRadioClick(adapter, position, label, it)
            }
        }

        /**
         * Both click paths do the same thing. itemClickListener is still called when selectLabel
         * returns early for the row that is already selected.
         */
        private fun handleLabelClick(
            adapter: RecentListAdapter,
            position: Int,
            label: RecentPreviewItem,
            view: View
        ) {
            adapter.selectLabel(position, label)
            adapter.itemClickListener?.onItemClick(view, position, label)
        }

        private fun handleRadioClick(
            adapter: RecentListAdapter,
            position: Int,
            label: RecentPreviewItem,
            view: View
        ) {
            adapter.selectLabel(position, label)
            adapter.itemClickListener?.onItemClick(view, position, label)
        }
    }

    fun applyItemBackground(
        position: Int,
        holder: LabelViewHolder,
        label: RecentPreviewItem
    ) {
        // The branch order matters. Position 0 always gets 4, even for type 1. Then type 1 or
        // position 7 gets 1, and type 32 gets 3. Every other row gets a value from
        // getBackgroundType, computed from itemCount and its position.
        when {
            position == 0 -> {
                PreferenceHelper.applyPositionInGroup(
                    holder.itemView,
                    4,
                )
            }

            label.type == 1 || position == 7 -> {
                PreferenceHelper.applyPositionInGroup(
                    holder.itemView,
                    1,
                )
            }
            label.type == 32 -> {
                PreferenceHelper.applyPositionInGroup(
                    holder.itemView,
                    3
                )
            }
            else -> {
                PreferenceHelper.applyPositionInGroup(
                    holder.itemView,
                    PreferenceHelper.getBackgroundType(itemCount, position),
                )
            }
        }
    }

    fun updateItems(list: List<RecentPreviewItem>) {
        this.items = list
        // The selection is found again before the full refresh, so every rebind sees the updated
        // previewItem.
        findSelectIndex()
        notifyDataSetChanged()
    }
}
