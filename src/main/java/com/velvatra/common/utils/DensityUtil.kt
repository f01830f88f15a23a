/*
 * Converts dp to px and px to sp using the context's display metrics.
 */
package com.velvatra.common.utils

import android.content.Context

object DensityUtil {
    @JvmStatic
    fun dpToPx(
        context: Context,
        dp: Int,
    ): Int {
        val scale = context.resources.displayMetrics.density
        // toInt truncates: 3 dp at density 2.75 gives 8.25, so 8 px.
        return (dp * scale).toInt()
    }

    @JvmStatic
    fun pxToSp(
        context: Context,
        px: Int,
    ): Float {
        val fontScale = context.resources.displayMetrics.scaledDensity
        return px / fontScale + 0.5f
    }
}
