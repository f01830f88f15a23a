// Stand-in for the widget library's navigation bar base: material's NavigationBarView, with the
// item-selected listener under the names the code uses for it.
package com.garberex.appcompat.material.navigation

import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.navigation.NavigationBarMenuView
import com.google.android.material.navigation.NavigationBarView as MaterialNavigationBarView

abstract class NavigationBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.bottomNavigationStyle,
    defStyleRes: Int = com.google.android.material.R.style.Widget_Design_BottomNavigationView
) : MaterialNavigationBarView(context, attrs, defStyleAttr, defStyleRes) {

    /** Told when a menu item of the bar is selected. */
    fun interface OnItemSelectedListener {
        fun onNavigationItemSelected(item: MenuItem): Boolean
    }

    /** The listener under another name the code uses. */
    interface OnNavigationItemSelectedListener : OnItemSelectedListener

    /** The listener under another name the code uses. */
    interface c_2 : OnItemSelectedListener

    /** The listener under another name the code uses. */
    interface c : OnItemSelectedListener

    /** The bar takes every item of its menu (the file lists' tool bar has seven). */
    override fun getMaxItemCount(): Int = MENU_ITEM_LIMIT

    override fun createNavigationBarMenuView(context: Context): NavigationBarMenuView = ItemRow(context)

    /** The items side by side in equal widths (material's own row lays out five at most). */
    private class ItemRow(context: Context) : NavigationBarMenuView(context) {
        override fun createNavigationBarItemView(context: Context): NavigationBarItemView = BottomNavigationItemView(context)

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            val shown = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != View.GONE }
            val childWidth = View.MeasureSpec.makeMeasureSpec(if (shown.isEmpty()) 0 else width / shown.size, View.MeasureSpec.EXACTLY)
            var height = 0
            shown.forEach {
                it.measure(childWidth, heightMeasureSpec)
                height = maxOf(height, it.measuredHeight)
            }
            setMeasuredDimension(width, View.resolveSize(height, heightMeasureSpec))
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            var x = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child.visibility == View.GONE) continue
                child.layout(x, 0, x + child.measuredWidth, bottom - top)
                x += child.measuredWidth
            }
        }
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        super.setOnItemSelectedListener(listener?.let { MaterialNavigationBarView.OnItemSelectedListener(it::onNavigationItemSelected) })
    }

    companion object {
        const val MAX_ITEM_COUNT = 5
        private const val MENU_ITEM_LIMIT = 7
    }
}
