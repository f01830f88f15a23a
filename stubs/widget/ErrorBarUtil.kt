// Stand-in for the widget library's error-bar helper: gives a text button the bordered style
// (a rounded outline and text in the theme's link colour).
package widget

import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.oplus.filemanager.R

object ErrorBarUtil {

    @JvmStatic
    fun setOptBorderStyleTextView(textView: TextView?) {
        textView ?: return
        val density = textView.resources.displayMetrics.density
        val color = COUIContextUtil.getAttrColor(textView.context, R.attr.couiColorLink)
        textView.setTextColor(color)
        textView.background = GradientDrawable().apply {
            cornerRadius = CORNER_DP * density
            setStroke((STROKE_DP * density).toInt().coerceAtLeast(1), color)
        }
    }

    private const val CORNER_DP = 16
    private const val STROKE_DP = 1
}
