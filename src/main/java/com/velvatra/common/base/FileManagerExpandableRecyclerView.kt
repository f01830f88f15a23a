/*
 * Expandable recycler view that resets overscroll to zero whenever scrolling stops and never fades
 * its top edge. It also always asks for a padding offset and uses its bottom padding as the bottom
 * offset, so the bottom fade is drawn relative to the padded content edge.
 */
package com.velvatra.common.base

import android.content.Context
import android.util.AttributeSet
import com.garberex.appcompat.expandable.COUIExpandableRecyclerView
import com.oplus.filemanager.R.attr as AttrIds

class FileManagerExpandableRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = AttrIds.recyclerViewStyle
) : COUIExpandableRecyclerView(context, attrs, defStyle) {

    private fun disableOverScroll() {
        super.overScrollBy(0, 0, 0, 0, 0, 0, 0, 0, false)
    }

    override fun stopScroll() {
        disableOverScroll()
        super.stopScroll()
    }

    override fun getBottomPaddingOffset(): Int {
        return paddingBottom
    }

    override fun getTopFadingEdgeStrength(): Float {
        return 0F
    }

    override fun isPaddingOffsetRequired(): Boolean {
        return true
    }
}
