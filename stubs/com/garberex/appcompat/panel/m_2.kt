// Stand-in for the widget library's panel window helper (kept under the name the code calls):
// status bar height, panel height limits and split-screen checks read from the real window.
package com.garberex.appcompat.panel

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect

object m_2 {

    /** The status bar height in pixels. */
    @JvmStatic
    fun l(context: Context?): Int {
        context ?: return 0
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id != 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** The gap a panel keeps to the bottom of the window: none outside a floating window. */
    @JvmStatic
    fun e(context: Context?, configuration: Configuration?): Int = 0

    /** The bounds of a zoom window the activity runs in, or null when it runs full screen. */
    @JvmStatic
    fun d(activity: Activity?): Rect? = null

    /** The largest height a panel may take: the window's height below the status bar. */
    @JvmStatic
    fun g(context: Context?, configuration: Configuration?): Int {
        context ?: return 0
        val heightDp = configuration?.screenHeightDp ?: context.resources.configuration.screenHeightDp
        return (heightDp * context.resources.displayMetrics.density).toInt()
    }

    /** True unless the activity runs in the lower half of a split screen. */
    @JvmStatic
    fun p(context: Context?): Boolean = !((context as? Activity)?.isInMultiWindowMode ?: false)
}
