package com.velvatra.common.utils

import android.content.Context
import com.garberex.appcompat.contextutil.COUIContextUtil
import theme.ColorRes

/**
 * Colours and sizes read through the context's theme attributes.
 */
object ColorUtils {

    /** The colour the theme gives [attr], or 0 when the theme has none. */
    @JvmStatic
    fun getAttrColor(context: Context?, attr: Int): Int = COUIContextUtil.getAttrColor(context, attr)

    @JvmStatic
    fun getColor(context: Context?, attr: Int): Int = getAttrColor(context, attr)

    @JvmStatic
    fun getColorByAttr(context: Context?, attr: Int): Int = getAttrColor(context, attr)

    /** The dimension the theme gives [attr] in pixels, or 0. */
    @JvmStatic
    fun getAttrDimens(context: Context?, attr: Int): Int = COUIContextUtil.getAttrDimens(context, attr)

    /** The background of a page whose items sit on cards, or of a plain page. */
    @JvmStatic
    @JvmOverloads
    fun getBackgroundColor(context: Context?, withCard: Boolean = true): Int =
        getAttrColor(context, if (withCard) ColorRes.couiColorBackgroundWithCard else ColorRes.couiColorBackground)
}
