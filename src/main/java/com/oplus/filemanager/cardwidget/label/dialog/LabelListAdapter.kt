/*
 * Shows labels as a single-choice list with a radio button per row. The selection is kept as
 * selectedId, and selectedIndex is worked out from it by scanning the list. A click on either the
 * row or its radio button calls selectLabel, which redraws only the old and new rows, and then
 * forwards the click to itemClickListener. setLabels swaps the list, recomputes the index and
 * rebinds everything.
 */
package com.oplus.filemanager.cardwidget.label.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.cardlist.COUICardListHelper
import com.oplus.filemanager.R
import app.label.LabelData as LabelInfo
import app.preview2.ItemClickListener

class LabelListAdapter(context: Context, selectedId: Long, list: List<LabelInfo>): RecyclerView.Adapter<LabelListAdapter.LabelViewHolder>() {
    var context = context
        private set
    var selectedId = selectedId
    private var labels = list
    private val layoutInflaterLazy = lazy { LayoutInflater.from(this.context) }
    val layoutInflater get() = layoutInflaterLazy.value

    /**
     * Starts at 0 and keeps its last value when no label matches selectedId.
     */
    private var selectedIndex = 0
    var itemClickListener: ItemClickListener<LabelInfo>? = null
    /**
     * Scans every label; if more than one label has selectedId, the last match wins.
     */
    fun updateSelectedIndex() {
        labels.forEachIndexed { index, labelInfo ->
            if (labelInfo.id == selectedId) selectedIndex = index
        }
    }

    class LabelViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById(R.id.label_name)
        private val radioView: RadioButton = itemView.findViewById(R.id.label_radio)

        fun bindLabel(label: LabelInfo) {
            val adapter = bindingAdapter as? LabelListAdapter ?: return
            nameView.text = label.name
            // The checked state comes from selectedId, not selectedIndex.
            radioView.isChecked = adapter.selectedId == label.id
        }

        fun bindClickListeners(position: Int, label: LabelInfo) {
            val adapter = bindingAdapter as? LabelListAdapter ?: return
            // Both listeners are replaced on every bind and capture that bind's position and
            // label.
            itemView.setOnClickListener {
                adapter.selectLabel(position, label)
                adapter.itemClickListener?.onItemClick(it, position, label)
            }

            radioView.setOnClickListener {
                adapter.selectLabel(position, label)
                adapter.itemClickListener?.onItemClick(it, position, label)
            }
        }
    }

    override fun getItemCount(): Int {
        return labels.size
    }

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        val label = labels[position]
        holder.bindLabel(label)
        holder.bindClickListeners(position, label)
        // The card background depends on where the row sits in a group of itemCount rows, for
        // example first, middle or last.
        COUICardListHelper.setItemCardBackground(holder.itemView, COUICardListHelper.getPositionInGroup(itemCount, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        val view = layoutInflater.inflate(R.layout.card_item_select_label, parent, false)
        return LabelViewHolder(view)
    }

    /**
     * Example: selectedId matches index 1 and position 3 is tapped, so old is 1, rows 1 and 3 are
     * redrawn, and selectedId becomes label 3's id. Tapping row 1 again returns early with no
     * redraw, but the click listener is still called afterwards.
     */
    fun selectLabel(position: Int, label: LabelInfo) {
        updateSelectedIndex()
        val old = selectedIndex
        if (old == position) return
        selectedId = label.id
        selectedIndex = position
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    /**
     * The index is recomputed before the full redraw so it matches the new list.
     */
    fun setLabels(labels: List<LabelInfo>) {
        this.labels = labels
        updateSelectedIndex()
        notifyDataSetChanged()
    }

}
