/*
 * Computes extra RecyclerView item offsets for the global search list, and only changes the
 * offsets of label items and category items. getItemOffsets picks the holder type, and each offset
 * method then reads the view types of the neighbouring adapter positions to decide where spacing
 * goes. Both offset methods use the holder's adapter position, fall back to its old position, and
 * add nothing when neither is valid. The spacing amounts come from the two mutable constructor
 * fields.
 */
package com.oplus.filemanager.category.globalsearch.adapter

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.category.globalsearch.adapter.vh.SearchCategoryVH

/**
 * horizontalSpacing defaults to 0, so label items get no side inset unless a caller sets one.
 * verticalSpacing is read from the application resources when the decoration is built. Both are
 * vars, so a change applies on the next offset pass.
 */
class SearchSpaceItemDecoration(
    var horizontalSpacing: Int = 0,
    var verticalSpacing: Int =
        MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.dimen_8dp),
    context: Context,
) : COUIRecyclerView.b_2(context) {
    val TAG = "SearchSpaceItemDecoration"

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Holders of any other type return with the rect left as RecyclerView passed it in.
        when (val holder = parent.getChildViewHolder(view)) {
            is GlobalSearchAdapter.LabelItemHolder -> offsetForSearchLabelItem(outRect, parent, holder)
            is SearchCategoryVH -> offsetForCategoryItem(outRect, parent, holder)
        }
    }

    // View types after which a category item gets extra top spacing
    fun isSpacedItemType(itemType: Int?): Boolean {
        // A null type, meaning there is no previous item, matches none of these values and returns
        // false.
        return itemType == 0 ||
            itemType == 3 ||
            itemType == 5 ||
            itemType == 7 ||
            itemType == 9 ||
            itemType == 12 ||
            itemType == 11 ||
            itemType == 10
    }

    fun offsetForCategoryItem(
        rect: Rect,
        view: RecyclerView,
        searchCategoryVH: SearchCategoryVH
    ) {
        // If the adapter position is NO_POSITION, the old position is tried. If that is also
        // NO_POSITION, the method returns without adding anything.
        val position = searchCategoryVH.adapterPosition.takeIf { it != RecyclerView.NO_POSITION }
            ?: searchCategoryVH.oldPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return

        val itemCount = view.adapter?.itemCount ?: 0
        // Example: at position 0, -1 is out of range, so the type is null and no spacing is added.
        // At position 5, if item 4 has type 3, top grows by verticalSpacing.
        val itemTypeBefore = (position - 1).takeIf { it in 0 until itemCount }?.let { view.adapter?.getItemViewType(it) }

        if (isSpacedItemType(itemTypeBefore)) {
            rect.top += verticalSpacing
        }

        FileLogger.debugWithTag(TAG, "offsetForCategoryItemVH position:$position rect:$rect")
    }

    fun offsetForSearchLabelItem(
        rect: Rect,
        view: RecyclerView,
        labelItemHolder: GlobalSearchAdapter.LabelItemHolder
    ) {
        // The base insets are applied before the position lookup, so they stay even when the later
        // return skips the neighbour checks.
        rect.left += horizontalSpacing
        rect.right += horizontalSpacing
        rect.top += verticalSpacing

        val position = labelItemHolder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION }
            ?: labelItemHolder.oldPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return

        val itemCount = view.adapter?.itemCount ?: 0

        (position + 1).takeIf { it < itemCount }?.let {
            // position + 1 is at least 1, so only the upper bound needs checking. A following item
            // of type 0 adds verticalSpacing below this label.
            if (view.adapter?.getItemViewType(it) == 0) {
                rect.bottom += verticalSpacing
            }
        }

        (position - 1).takeIf { it in 0 until itemCount }?.let {
            if (view.adapter?.getItemViewType(it) == 1) {
                // This assigns 0 rather than subtracting, so it also drops any top offset that was
                // already in the rect. Example: with verticalSpacing 8, top becomes 8 above, then
                // 0 here if the previous type is 1.
                rect.top = 0
            }
        }

        FileLogger.debugWithTag(TAG, "offsetForSearchLabelItemVH position:$position  rect:$rect")
    }
}
