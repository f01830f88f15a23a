// Stand-in for the widget library's theme-attribute helper: resolves colours and dimensions from the
// context's theme.
package com.garberex.appcompat.contextutil

import android.content.Context
import android.util.TypedValue

object COUIContextUtil {

    /** The colour the theme gives [attr], or 0 when the theme has none. */
    @JvmStatic
    fun getAttrColor(context: Context?, attr: Int): Int {
        val value = resolve(context, attr) ?: return 0
        return if (value.resourceId != 0) context!!.getColor(value.resourceId) else value.data
    }

    /** The colour the theme gives [attr], or [defaultColor] when the theme has none. */
    @JvmStatic
    fun getAttrColor(context: Context?, attr: Int, defaultColor: Int): Int =
        if (resolve(context, attr) == null) defaultColor else getAttrColor(context, attr)

    /** The colour the theme gives [attr], under the name most callers read it by. */
    @JvmStatic
    fun getColor(context: Context?, attr: Int): Int = getAttrColor(context, attr)

    /** The dimension the theme gives [attr] in pixels, or 0 when the theme has none. */
    @JvmStatic
    fun getAttrDimens(context: Context?, attr: Int): Int {
        val value = resolve(context, attr) ?: return 0
        val metrics = context!!.resources.displayMetrics
        return if (value.type == TypedValue.TYPE_DIMENSION) {
            TypedValue.complexToDimensionPixelSize(value.data, metrics)
        } else if (value.resourceId != 0) {
            context.resources.getDimensionPixelSize(value.resourceId)
        } else {
            0
        }
    }

    private fun resolve(context: Context?, attr: Int): TypedValue? {
        context ?: return null
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value else null
    }
}
