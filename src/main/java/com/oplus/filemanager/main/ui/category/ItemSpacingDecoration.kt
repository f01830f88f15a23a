/*
 * Puts a gap of the dimen_8dp dimension before every item except the one at layout position 0. The
 * gap goes on the right side in right-to-left layouts and on the left otherwise. All other sides
 * of the offset rectangle are left untouched.
 */
package com.oplus.filemanager.main.ui.category

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.DimenResources
import com.velvatra.common.utils.FileManagerUtils

class ItemSpacingDecoration(
    private val recyclerView: COUIRecyclerView
) : RecyclerView.ItemDecoration() {
    /**
     * This value is read once, when the decoration is created, so a later layout direction change
     * is not picked up.
     */
    private val isRtl = FileManagerUtils.isRtl()
    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        // getChildLayoutPosition may return NO_POSITION (-1) for a view that is not laid out yet.
        // Only 0 is excluded, so such a view still gets the gap.
        val position = parent.getChildLayoutPosition(view)
        val spacing = if (position == 0) { 0 } else {
            recyclerView.context.resources.getDimensionPixelSize(DimenResources.dimen_8dp)
        }
        if (isRtl) {
            outRect.right = spacing
        } else {
            outRect.left = spacing
        }
    }
}
