// Stand-in for the widget library's press-feedback drawables under its shortened name.
package m5

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.oplus.filemanager.R

object b_2 {
    /**
     * The pressed-ripple background for a view: type 0 a circle (icon buttons), any other type a
     * rounded rectangle; the ripple takes the theme's press colour.
     */
    @JvmStatic
    fun t(context: Context, type: Int): Drawable {
        val mask = GradientDrawable().apply {
            setColor(android.graphics.Color.WHITE)
            if (type == 0) shape = GradientDrawable.OVAL else cornerRadius = ROUND_RADIUS * context.resources.displayMetrics.density
        }
        val color = COUIContextUtil.getAttrColor(context, R.attr.couiColorPress)
        return RippleDrawable(ColorStateList.valueOf(color), null, mask)
    }

    private const val ROUND_RADIUS = 8f
}
