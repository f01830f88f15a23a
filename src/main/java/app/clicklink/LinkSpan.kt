/*
 * Clickable text span drawn in the theme's link color and dimmed while pressed; LinkTouchMovement
 * sets the pressed flag on touch down and clears it on release. A click only makes the TextView
 * highlight transparent, so the tapped text shows no selection color.
 */
package app.clicklink

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils as ColorAlpha
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import com.oplus.filemanager.R.attr as ColorRes

abstract class LinkSpan(private val context: Context) : ClickableSpan() {

    private var pressed = false

    fun setPressed(value: Boolean) {
        pressed = value
    }

    override fun onClick(widget: View) {
        // set textview transparent color while clickable still work
        if (widget is TextView) {
            widget.highlightColor = Color.TRANSPARENT
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        // pressed links are drawn with reduced alpha
        ds.color = ColorUtils.getAttrColor(context, ColorRes.couiColorLink).let {
            // An alpha of 77 out of 255 is about 30% opacity.
            if (pressed) ColorAlpha.setAlphaComponent(it, 77) else it
        }
    }
}
