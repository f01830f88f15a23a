/*
 * Joins androidx.core.content.a_2 (ContextCompat) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1d/§1g); this hands on to the real one.
 */
package androidx.core.content

import android.content.Context
import android.graphics.drawable.Drawable

object a_2 {
    /** ContextCompat.checkSelfPermission. */
    @JvmStatic
    fun a(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)

    /** ContextCompat.getColor. */
    @JvmStatic
    fun c(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    /** ContextCompat.getDrawable. */
    @JvmStatic
    fun e(context: Context, drawableRes: Int): Drawable? = ContextCompat.getDrawable(context, drawableRes)
}
