/*
 * Extends a bottom navigation view so its menu is pinned to the top centre. When the parent gives
 * an upper bound, its height is fixed to one navigation item plus a stored bottom padding.
 * applyBottomPadding records the padding and applies it to the view, and onMeasure later adds the
 * same value to the height.
 */
package com.velvatra.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.DimenResources
import com.garberex.appcompat.bottomnavigation.COUINavigationView as BaseNavigationView

class NavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseNavigationView(context, attrs, defStyleAttr) {

    /**
     * Added to the item height when measuring under AT_MOST.
     */
    var bottomPadding = 0

    companion object {
        private const val TAG = "NavigationView"
    }

    init {
        // Skipped when there is no menu view. The cast requires the menu's params to be
        // FrameLayout params.
        val menuView = getCOUINavigationMenuView()
        menuView?.apply {
            val layoutParams = layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL//顶部居中
            this.layoutParams = layoutParams
        }
    }

    fun applyBottomPadding(paddingBottom: Int) {
        bottomPadding = paddingBottom
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightMode =  MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // 导航项的默认高度
        val defaultHeigth =
            resources.getDimensionPixelSize(DimenResources.coui_tool_navigation_item_height)
        when (heightMode) {
            // Example: an item height of 56 px plus a bottom padding of 24 px gives exactly 80 px,
            // whatever upper bound the parent passed.
            MeasureSpec.AT_MOST -> {
                FileLogger.debugWithTag(TAG, "onMeasure paddingBottom:$bottomPadding")
                val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    defaultHeigth + bottomPadding,
                    MeasureSpec.EXACTLY
                )
                super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
            }

            MeasureSpec.EXACTLY -> {
                val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
                super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
            }

            else -> super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
