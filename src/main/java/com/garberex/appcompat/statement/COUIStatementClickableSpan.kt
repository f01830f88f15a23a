/*
 * Draws link text in the theme's link color, dimmed while isPressed is set by the movement method,
 * and on click clears the TextView's highlight color.
 */
package com.garberex.appcompat.statement

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.garberex.appcompat.contextutil.COUIContextUtil
import res.R

open class COUIStatementClickableSpan(context: Context) : ClickableSpan() {

    var isPressed: Boolean = false
    /**
     * Resolved once at construction from the given context's theme.
     */
    private val textColor = COUIContextUtil.getAttrColor(context, R.attr.couiColorLink)

    override fun updateDrawState(ds: TextPaint) {
        val color = if (isPressed) {
            // An alpha of 77 out of 255 gives about 30% opacity.
            ColorUtils.setAlphaComponent(textColor, ALPHA_PRESSED)
        } else {
            textColor
        }
        ds.color = color
    }

    override fun onClick(widget: View) {
        if (widget is TextView) {
            val highlightOff = 0
            // Color 0 is fully transparent, so the tap leaves no highlight behind the text.
            widget.setHighlightColor(highlightOff)
        }
    }

    companion object {
        // Alpha applied to the link color while pressed
        const val ALPHA_PRESSED = 77
    }
}
