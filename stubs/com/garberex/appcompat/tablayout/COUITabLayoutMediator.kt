// Stand-in for the widget library's tab/pager mediator: keeps a COUITabLayout's tabs in step with a
// COUIViewPager2's pages, naming each tab through the given callback.
package com.garberex.appcompat.tablayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.google.android.material.tabs.TabLayout
import r5.c_2 as LibTab

open class COUITabLayoutMediator(
    private val tabLayout: COUITabLayout,
    private val viewPager: COUIViewPager2,
    private val configure: (tab: LibTab, position: Int) -> Unit
) {
    private var attached = false

    fun attach() {
        check(!attached) { "COUITabLayoutMediator is already attached" }
        val adapter = viewPager.adapter ?: throw IllegalStateException("COUITabLayoutMediator attached before the ViewPager2 has an adapter")
        attached = true
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                tabLayout.setScrollPosition(position, positionOffset, false)
            }

            override fun onPageSelected(position: Int) {
                if (tabLayout.selectedTabPosition != position && position < tabLayout.tabCount) {
                    tabLayout.selectTab(tabLayout.getTabAt(position))
                }
            }
        })
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.setCurrentItem(tab.position, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = populateTabs()
        })
        populateTabs()
    }

    private fun populateTabs() {
        tabLayout.removeAllTabs()
        val count = viewPager.adapter?.itemCount ?: 0
        for (i in 0 until count) {
            val tab = tabLayout.newTab() as LibTab
            configure(tab, i)
            tabLayout.addTab(tab, false)
        }
        if (count > 0) {
            val current = viewPager.currentItem.coerceAtMost(count - 1)
            tabLayout.selectTab(tabLayout.getTabAt(current))
        }
    }
}
