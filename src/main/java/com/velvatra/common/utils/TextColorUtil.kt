package com.velvatra.common.utils

import android.content.Context
import android.widget.TextView
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import com.oplus.filemanager.R.attr as ColorRes

object TextColorUtil {

    /**
     * Retrieves a theme color from the provided context.
     *
     * @param context The context to retrieve the color from.
     * @param colorResId The resource ID of the color.
     * @return The color as an integer.
     */
    @JvmStatic
    fun getThemeColor(
        context: Context,
        colorResId: Int,
    ): Int = ColorUtils.getAttrColor(context, colorResId, 0)

    /**
     * Returns true if dark mode is currently enabled.
     */
    private fun isNightModeEnabled(context: Context): Boolean =
        FileSizeUtils.isNightMode(context)

    /**
     * Applies the standard primary text color to a TextView, ensuring it adheres
     * to the current theme (light or dark) based on the night mode state.
     *
     * @param textView The target TextView to update.
     */
    fun applyTextColor(textView: TextView?, colorRes: Int = -1) {
        // check textView is null or not
        val textView = textView ?: return

        val context = textView.context
        // Night mode or the -1 default always uses couiColorLabelTheme. A caller's colorRes is
        // honored only outside night mode.
        val color = if (isNightModeEnabled(context) || colorRes == -1) {
            getThemeColor(context, ColorRes.couiColorLabelTheme)
        } else {
            getThemeColor(context, colorRes)
        }
        textView.setTextColor(color)
    }
}
