// Stand-in for the widget library's tab/pager mediator under the name the code calls; a() attaches.
package com.garberex.appcompat.tablayout

import com.garberex.appcompat.viewpager.COUIViewPager2
import r5.c_2 as LibTab

open class a_2(
    tabLayout: COUITabLayout,
    viewPager: COUIViewPager2,
    configure: (tab: LibTab, position: Int) -> Unit
) : COUITabLayoutMediator(tabLayout, viewPager, configure) {

    /** attach. */
    fun a() = attach()
}
