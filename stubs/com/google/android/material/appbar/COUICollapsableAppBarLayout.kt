// Stand-in for the widget library's collapsable app bar: the divider app bar with a collapse mode
// (0 collapsable, 2 kept collapsed) and a switch for expanding again when the list returns to its top.
package com.google.android.material.appbar

import android.content.Context
import android.util.AttributeSet

open class COUICollapsableAppBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : COUIDividerAppBarLayout(context, attrs) {

    var mode = MODE_COLLAPSABLE
        private set
    var autoExpand = true
        private set

    fun setMode(mode: Int) {
        this.mode = mode
        if (mode == MODE_FIXED_COLLAPSED) setExpanded(false, false)
    }

    fun enableAutoExpand(enable: Boolean) {
        autoExpand = enable
    }

    companion object {
        const val MODE_COLLAPSABLE = 0
        const val MODE_FIXED_COLLAPSED = 2
    }
}
