// The widget library's font-scale limiter under its shortened name.
package s5

import android.widget.TextView
import com.garberex.appcompat.textutil.COUIChangeTextUtil

object a_2 {
    /** adaptFontSize. */
    @JvmStatic
    fun c(textView: TextView?, level: Int) = COUIChangeTextUtil.adaptFontSize(textView, level)
}
