// The widget library's text-view helper under its shortened name.
package t5

import android.widget.TextView
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil

object b_2 {
    /** setPressRippleDrawable. */
    @JvmStatic
    fun b(textView: TextView?) = COUITextViewCompatUtil.setPressRippleDrawable(textView)
}
