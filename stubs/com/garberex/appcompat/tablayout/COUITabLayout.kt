// Stand-in for the widget library's tab layout: material's TabLayout whose tabs are the library's
// tabs (r5.c_2) and whose listener is told whether the user picked a tab.
package com.garberex.appcompat.tablayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import r5.c_2 as LibTab

open class COUITabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.tabStyle
) : TabLayout(context, attrs, defStyleAttr) {

    /** Told when a tab is selected, unselected or selected again. */
    interface c_2 {
        fun onTabSelected(tab: LibTab?)
        fun onTabUnselected(tab: LibTab?)
        fun onTabReselected(tab: LibTab?)
    }

    /** The listener under another name the code uses. */
    interface c : c_2

    private var updateIndicatorPosition = false
    private var touching = false

    override fun createTabFromPool(): TabLayout.Tab = LibTab()

    /** A tap ended on the layout; the selection it causes comes from the user. */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_UP) touching = true
        return super.dispatchTouchEvent(ev)
    }

    override fun selectTab(tab: TabLayout.Tab?, updateIndicator: Boolean) {
        (tab as? LibTab)?.selectedByUser = touching
        touching = false
        super.selectTab(tab, updateIndicator)
    }

    /** addOnTabSelectedListener. */
    fun z(listener: c_2) {
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) = listener.onTabSelected(tab as? LibTab)
            override fun onTabUnselected(tab: TabLayout.Tab?) = listener.onTabUnselected(tab as? LibTab)
            override fun onTabReselected(tab: TabLayout.Tab?) = listener.onTabReselected(tab as? LibTab)
        })
    }

    /** setupWithViewPager. */
    fun j0(viewPager: ViewPager?, autoRefresh: Boolean) {
        setupWithViewPager(viewPager, autoRefresh)
    }

    /** Whether the indicator follows the pager while it scrolls. */
    fun setUpdateindicatorposition(update: Boolean) {
        updateIndicatorPosition = update
    }

    /** Moves the indicator to the selected tab now. */
    fun H() {
        if (selectedTabPosition >= 0) setScrollPosition(selectedTabPosition, 0f, true)
    }
}
