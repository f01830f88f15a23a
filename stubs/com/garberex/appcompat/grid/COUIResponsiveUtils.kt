// Stand-in for the widget library's window-size classes: small below 600dp wide, medium below
// 840dp, large from there on.
package com.garberex.appcompat.grid

import android.content.Context

object COUIResponsiveUtils {
    private const val MEDIUM_DP = 600
    private const val LARGE_DP = 840

    private fun toDp(context: Context?, widthPx: Int): Float {
        val density = context?.resources?.displayMetrics?.density ?: 1f
        return widthPx / density
    }

    @JvmStatic
    fun isSmallScreen(context: Context?, widthPx: Int): Boolean = toDp(context, widthPx) < MEDIUM_DP

    @JvmStatic
    fun isMediumScreen(context: Context?, widthPx: Int): Boolean = toDp(context, widthPx).let { it >= MEDIUM_DP && it < LARGE_DP }

    @JvmStatic
    fun isLargeScreen(context: Context?, widthPx: Int): Boolean = toDp(context, widthPx) >= LARGE_DP

    @JvmStatic
    fun isSmallScreenDp(widthDp: Int): Boolean = widthDp < MEDIUM_DP

    @JvmStatic
    fun isMediumScreenDp(widthDp: Int, heightDp: Int): Boolean = widthDp in MEDIUM_DP until LARGE_DP

    @JvmStatic
    fun isLargeScreenDp(widthDp: Int, heightDp: Int): Boolean = widthDp >= LARGE_DP
}
