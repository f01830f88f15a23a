/*
 * Image span that adds fixed horizontal margins around its drawable and centers it on the middle
 * of the font's height. getSize reports both margins plus the drawable width and reshapes the line
 * metrics to the drawable's height; draw moves the canvas by the left margin and by the drawable's
 * offset from the baseline.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class DrawableMarginSpan : ImageSpan {
    private var drawable: Drawable
    private var leftMargin = 0
    private var rightMargin = 0

    /**
     * Both margins stay 0 with this constructor.
     */
    constructor(inputDrawable: Drawable) : super(inputDrawable) {
        drawable = inputDrawable
    }

    constructor(inputDrawable: Drawable, inputLeftMargin: Int, inputRightMargin: Int) : this(inputDrawable) {
        leftMargin = inputLeftMargin
        rightMargin = inputRightMargin
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight

        fm?.let {
            val paintFontMetricsInt = paint.fontMetricsInt
            val fontHeight = paintFontMetricsInt.descent - paintFontMetricsInt.ascent
            val centerY = paintFontMetricsInt.ascent + fontHeight / 2
            // Example: ascent -30 and descent 10 give fontHeight 40 and centerY -10, so a 20-pixel
            // drawable sets ascent -20 and descent 0.
            fm.ascent = centerY - drawableHeight / 2
            fm.top = fm.ascent
            fm.descent = centerY + drawableHeight / 2
            fm.bottom = fm.descent
        }

        return leftMargin + drawableWidth + rightMargin
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight
        drawable.setBounds(0, 0, drawableWidth, drawableHeight)

        // save and restore keep the translation from affecting later drawing on the shared canvas.
        canvas.save()
        val paintFontMetricsInt = paint.fontMetricsInt
        val fontHeight = paintFontMetricsInt.descent - paintFontMetricsInt.ascent
        val centerY = paintFontMetricsInt.descent - fontHeight / 2
        // Offset from the baseline y: descent 10, fontHeight 40 and a 20-pixel drawable give
        // centerY -10 and transY -20, so the drawable spans y-20 to y.
        val transY = centerY - drawableHeight / 2
        canvas.translate(x + leftMargin, (y + transY).toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
