// The widget library's theme-attribute helper under its shortened name.
package p4

import android.content.Context
import com.garberex.appcompat.contextutil.COUIContextUtil

object a_2 {
    /** getAttrColor. */
    @JvmStatic
    fun a(context: Context?, attr: Int): Int = COUIContextUtil.getAttrColor(context, attr)
}
