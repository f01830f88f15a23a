/*
 * Picks the card background color: outside dark mode it is the theme's card color attribute, while
 * in dark mode a style index from system settings selects one of three fixed opaque grays, and any
 * other index falls back to that attribute.
 */
package com.velvatra.common.utils

import android.content.Context
import android.provider.Settings
import com.velvatra.common.MyApplication
import com.oplus.filemanager.R.attr as ColorRes
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import darkmode.DarkModeChecker

object CardColorUtil {
    @JvmStatic
    fun getCardBackgroundColor(context: Context): Int {
        val isDarkMode = DarkModeChecker.isDarkMode(context)
        if (!isDarkMode) return ColorUtils.getAttrColor(context, ColorRes.couiColorCard)
        return when (getDarkModeStyle()) {
            0 -> 0xFF1A1A1A.toInt()
            1 -> 0xFF2F2F2F.toInt()
            2 -> 0xFF454545.toInt()
            else -> ColorUtils.getAttrColor(context, ColorRes.couiColorCard)
        }
    }

    /**
     * 获取当前黑暗模式方案
     * @return 当前方案索引
     */
    @JvmStatic
    fun getDarkModeStyle(): Int {
        // Reads a system-wide setting and yields 0 when it is absent, which selects the darkest of
        // the three grays.
        return Settings.System.getInt(
            MyApplication.getAppContext().contentResolver,
            "DarkMode_style_key",
            0
        )
    }
}
