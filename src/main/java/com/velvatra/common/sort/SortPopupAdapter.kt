/*
 * Supplies the rows of a popup list of sort options, where each row shows a label, an order icon
 * and a text color that marks the selected row. selectItem handles a tap: tapping the selected row
 * flips the direction, and tapping another row selects it as descending. It then calls
 * notifyDataSetChanged so getView redraws every row. getView reuses recycled rows through a
 * ViewHolder kept in the view tag. updateItemPadding gives the first and last rows extra vertical
 * space, and the divider is hidden under the last row.
 */
package com.velvatra.common.sort

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.textutil.COUIChangeTextUtil
import com.oplus.filemanager.R.attr as Attr
import com.oplus.filemanager.R.dimen as Dimen
import com.oplus.filemanager.R.drawable as Drawable2
import com.oplus.filemanager.R.id as Id
import com.oplus.filemanager.R.layout as Layout
import com.velvatra.common.utils.Logger

class SortPopupAdapter(
    var context: Context,
    private val items: List<String>,
    private var selectedPosition: Int,
    private var descending: Boolean
) :
    BaseAdapter() {

    companion object {
        private const val TAG = "SortPopupAdapter"
    }

    /**
     * The inflater is built on the first getView call, not when the adapter is constructed.
     */
    private val inflater: Lazy<LayoutInflater> = lazy { LayoutInflater.from(context) }
    /**
     * These three sizes are read once, at construction, and only updateItemPadding uses them.
     */
    private val itemPaddingVertical =
        context.resources.getDimensionPixelSize(Dimen.coui_popup_list_padding_vertical)
    private val itemPaddingTopBottom =
        context.resources.getDimensionPixelSize(Dimen.coui_popup_list_window_item_padding_top_and_bottom)
    private val itemMinHeight =
        context.resources.getDimensionPixelSize(Dimen.coui_popup_list_window_item_min_height)

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): String = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Only moves the highlight; it keeps the direction and does not refresh, so the caller must
     * trigger a redraw.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /**
     * Only the selected row shows a direction; for example, with row 1 selected and descending,
     * row 1 gets the descending icon and every other row gets the default one.
     */
    private fun getSortIcon(position: Int): Int {
        val order: Int =
            if (selectedPosition == position) {
                if (descending) Drawable2.ic_order_desc else Drawable2.ic_order_asc
            } else {
                Drawable2.ic_order_default
            }
        return order
    }


    /**
     * Returns the new direction, true meaning descending; for example, from row 0 descending,
     * selectItem(0) returns false and selectItem(2) selects row 2 and returns true.
     */
    fun selectItem(position: Int): Boolean {
        Logger.d(TAG, "selectItem position:$position select:$selectedPosition desc:$descending")
        if (position == selectedPosition) {
            descending = !descending
        } else {
            selectedPosition = position
            descending = true
        }
        // Redraws all rows so icons and colors follow the new state.
        notifyDataSetChanged()
        return descending
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val sortView = convertView ?: inflater.value.inflate(Layout.sort_popup_item, parent, false)
        val viewHolder: ViewHolder
        // A freshly inflated row gets its holder stored in the tag, so later recycling can skip
        // the child lookups.
        if (convertView == null) {
            viewHolder = ViewHolder(sortView)
            sortView.tag = viewHolder
        } else {
            // The cast relies on every convertView having been created by this adapter.
            viewHolder = sortView.tag as ViewHolder
        }
        val sortIcon = getSortIcon(position)
        viewHolder.getIcon().setImageResource(sortIcon)

        viewHolder.getTextView().text = getItem(position)

        updateItemPadding(position, viewHolder)
        // Both branches set visibility because a recycled view may still carry the value from the
        // row it showed before.
        if (position == count - 1) {
            viewHolder.getDividerLine().visibility = View.GONE
        } else {
            viewHolder.getDividerLine().visibility = View.VISIBLE
        }
        // The selected state and the color are reset on every call for the same recycling reason.
        viewHolder.getTextView().isSelected = position == selectedPosition
        viewHolder.getTextView().setTextColor(
            if (position == selectedPosition) {
                COUIContextUtil.getAttrColor(
                    context,
                    Attr.couiColorPrimaryTextOnPopup
                )
            } else {
                COUIContextUtil.getAttrColor(
                    context,
                    Attr.couiColorPrimaryNeutral
                )
            }
        )
        return sortView
    }

    /**
     * With M as the minimum height, V as the vertical padding and P as the top and bottom padding:
     * a single row gets height M+2V and padding P+V on both sides. A first row gets an extra V on
     * top, a last row gets an extra V at the bottom, and middle rows get M with P on each side.
     */
    private fun updateItemPadding(position: Int, viewHolder: ViewHolder) {
        val contentLayout = viewHolder.getContentLayout()
        if (count == 1) {  // first and last。
            contentLayout.setMinimumHeight(itemMinHeight + itemPaddingVertical * 2)
            contentLayout.setPadding(
                0,
                itemPaddingTopBottom + itemPaddingVertical,
                0,
                itemPaddingTopBottom + itemPaddingVertical
            )
        } else {
            if (position == 0) {
                contentLayout.setMinimumHeight(itemMinHeight + itemPaddingVertical)
                contentLayout.setPadding(
                    0,
                    itemPaddingVertical + itemPaddingTopBottom,
                    0,
                    itemPaddingTopBottom
                )
            } else {
                // At this point count is at least 2 and position is not 0.
                if (position == count - 1) { // last one。
                    contentLayout.setMinimumHeight(itemMinHeight + itemPaddingVertical)
                    contentLayout.setPadding(
                        0,
                        itemPaddingTopBottom,
                        0,
                        itemPaddingVertical + itemPaddingTopBottom
                    )
                } else {
                    contentLayout.setMinimumHeight(itemMinHeight)
                    contentLayout.setPadding(0, itemPaddingTopBottom, 0, itemPaddingTopBottom)
                }
            }
        }
    }

    /**
     * Finds the four child views once per inflated row.
     */
    data class ViewHolder(private val itemView: View) {

        private val icon: ImageView = itemView.findViewById(Id.sort_item_img)
        private val textView: TextView = itemView.findViewById(Id.sort_item_text)
        private val dividerLine: View = itemView.findViewById(Id.divider_line)
        private val contentLayout: View = itemView.findViewById(Id.content_layout)

        init {
            COUIChangeTextUtil.adaptFontSize(
                textView,
                2
            )
        }

        fun getIcon(): ImageView {
            return icon
        }

        fun getTextView(): TextView {
            return textView
        }

        fun getDividerLine(): View {
            return dividerLine
        }

        fun getContentLayout(): View {
            return contentLayout
        }
    }

}
