/*
 * Classifies a window by treating raw Int sizes as Dp values, with no density conversion, and
 * asking ScreenSizeClass or WindowSizeClass for its bucket. isSmallScreen looks at width alone,
 * isMediumWindow accepts any of the four MEDIUM variants, and isLargeWindow accepts only LARGE, so
 * callers must already pass dp values.
 */
package com.velvatra.common.utils

import com.garberex.component.responsiveui.unit.Dp

object WindowSizeUtils {

    @JvmStatic
    fun isSmallScreen(width: Int): Boolean {
        return ScreenSizeClass.calculate(Dp(width.toFloat())) == ScreenSizeClass.SMALL
    }

    @JvmStatic
    fun isMediumWindow(screenWidth: Int, screenHeight: Int): Boolean {
        val widthDp = Dp(screenWidth.toFloat())
        val heightDp = Dp(screenHeight.toFloat())

        return when (WindowSizeClass.calculate(widthDp, heightDp)) {
            WindowSizeClass.MEDIUM,
            WindowSizeClass.MEDIUM_SMALL,
            WindowSizeClass.MEDIUM_LARGE,
            WindowSizeClass.MEDIUM_EXPANDED -> true

            else -> false
        }
    }

    @JvmStatic
    fun isLargeWindow(screenWidth: Int, screenHeight: Int): Boolean {
        val widthDp = Dp(screenWidth.toFloat())
        val heightDp = Dp(screenHeight.toFloat())

        return when (WindowSizeClass.calculate(widthDp, heightDp)) {

            WindowSizeClass.LARGE -> true

            else -> false
        }
    }
}
