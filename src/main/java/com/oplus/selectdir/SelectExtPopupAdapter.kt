/*
 * Shows a list of strings as popup rows and marks the one at selectedIndex with a visible image
 * and selected text. getView reuses rows through a ViewHolder kept in the view tag, then calls
 * applyItemPadding. applyItemPadding reads count to decide which rows absorb the list's outer
 * vertical padding.
 */
package com.oplus.selectdir

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.garberex.appcompat.textutil.COUIChangeTextUtil

class SelectExtPopupAdapter(val context: Context, private val items: List<String>, private var selectedIndex: Int) : BaseAdapter() {

    companion object {
        private const val ITEM_FONT_SIZE_LEVEL = 2
    }

    /**
     * Looks up the row's child views once per inflated row and sets the text's font size level, so
     * reused rows skip both steps.
     */
    data class ViewHolder(val itemView: View) {
        val image: ImageView = itemView.findViewById<ImageView>(R.id.select_item_img)
        val text: TextView = itemView.findViewById<TextView>(R.id.select_item_text)
        val dividerLine: View = itemView.findViewById<View>(R.id.divider_line)
        val contentLayout: View = itemView.findViewById<View>(R.id.content_layout)

        init {
            COUIChangeTextUtil.adaptFontSize(text, ITEM_FONT_SIZE_LEVEL)
        }
    }

    /**
     * The inflater is created on first use, which is the first getView that has no row to reuse.
     */
    private val inflaterLazy = lazy {
        LayoutInflater.from(context)
    }

    val inflater: LayoutInflater by inflaterLazy

    /**
     * These pixel sizes are read once, when the adapter is built.
     */
    private var verticalPadding: Int = context.resources.getDimensionPixelSize(R.dimen.coui_popup_list_padding_vertical)
    private var itemPaddingTopBottom = context.resources.getDimensionPixelSize(R.dimen.coui_popup_list_window_item_padding_top_and_bottom)
    private var itemMinHeight = context.resources.getDimensionPixelSize(R.dimen.coui_popup_list_window_item_min_height)

    /**
     * For example, with verticalPadding 8, itemPaddingTopBottom 12 and itemMinHeight 48, a single
     * row gets height 64 and padding 20/20. The first of several rows gets 56 and 20/12, the last
     * gets 56 and 12/20, and a middle row gets 48 and 12/12.
     */
    fun applyItemPadding(position: Int, holder: ViewHolder) {
        // This case must be checked first, because a lone row is both first and last.
        if (count == 1) {
            holder.contentLayout.minimumHeight = itemMinHeight + verticalPadding * 2
            holder.contentLayout.setPadding(0, verticalPadding + itemPaddingTopBottom, 0, verticalPadding + itemPaddingTopBottom)
        } else if (position == 0) {
            holder.contentLayout.minimumHeight = itemMinHeight + verticalPadding
            holder.contentLayout.setPadding(0, itemPaddingTopBottom + verticalPadding, 0, itemPaddingTopBottom)
        } else if (position == count - 1) {
            holder.contentLayout.minimumHeight = itemMinHeight + verticalPadding
            holder.contentLayout.setPadding(0, itemPaddingTopBottom, 0, itemPaddingTopBottom + verticalPadding)
        } else {
            holder.contentLayout.minimumHeight = itemMinHeight
            holder.contentLayout.setPadding(0, itemPaddingTopBottom, 0, itemPaddingTopBottom)
        }
    }

    override fun getItem(position: Int): String {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val vh: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.select_ext_item, parent, false)
            vh = ViewHolder(view)
            view.tag = vh
        } else {
            view = convertView
            // A reused row must carry a ViewHolder tag, or this cast throws.
            vh = view.tag as ViewHolder
        }

        applyItemPadding(position, vh)
        val data = getItem(position)
        vh.text.text = data
        // A selectedIndex outside 0 until count leaves every row unmarked.
        vh.text.isSelected = position == selectedIndex
        if (position == selectedIndex) {
            vh.image.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the image's space, so the text lines up on every row.
            vh.image.visibility = View.INVISIBLE
        }

        // Only the last row hides its divider.
        if (position == count - 1) {
            vh.dividerLine.visibility = View.GONE
        } else {
            vh.dividerLine.visibility = View.VISIBLE
        }

        return view
    }
}
