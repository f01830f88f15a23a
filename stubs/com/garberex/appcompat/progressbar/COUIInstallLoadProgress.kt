// Stand-in for the widget library's download button: a horizontal progress bar with a text drawn
// over it and a state (0 default, 1 downloading, 2 paused, ...), as the caller sets it.
package com.garberex.appcompat.progressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar

open class COUIInstallLoadProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
        textSize = 14 * resources.displayMetrics.scaledDensity
    }
    private var text: CharSequence? = null
    private var state = 0
    private var touchModeWidth = 0

    fun getState(): Int = state

    fun setState(state: Int) {
        this.state = state
        invalidate()
    }

    fun setText(text: CharSequence?) {
        this.text = text
        invalidate()
    }

    /** The width the button takes in touch mode. */
    fun setTouchModeWidth(width: Int) {
        touchModeWidth = width
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (touchModeWidth > 0) setMeasuredDimension(touchModeWidth, measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val label = text ?: return
        val y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(label, 0, label.length, width / 2f, y, textPaint)
    }
}
