/*
 * Stand-in for the widget library's state-effect drawable (package effect; no registry serves it):
 * a foreground that darkens a rounded area while its view is pressed, selected or hovered.
 */
package effect

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

class StateEffectDrawable(context: Context, @Suppress("UNUSED_PARAMETER") type: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = PRESSED_COLOR }
    private val effectBounds = RectF()
    private var radiusX = 0f
    private var radiusY = 0f
    private var pressed = false
    private var hovered = false

    fun setEffectBounds(bounds: RectF, rx: Float, ry: Float) {
        effectBounds.set(bounds)
        radiusX = rx
        radiusY = ry
        invalidateSelf()
    }

    /** The stand-in switches its states at once, so there is no animation to turn on or off. */
    fun setAnimationEnabled(enabled: Boolean) {}

    fun updateHoverState(hovered: Boolean, @Suppress("UNUSED_PARAMETER") focused: Boolean, @Suppress("UNUSED_PARAMETER") animate: Boolean) {
        this.hovered = hovered
        invalidateSelf()
    }

    override fun isStateful(): Boolean = true

    override fun onStateChange(state: IntArray): Boolean {
        val now = state.any { it == android.R.attr.state_pressed || it == android.R.attr.state_selected }
        if (now == pressed) return false
        pressed = now
        invalidateSelf()
        return true
    }

    override fun draw(canvas: Canvas) {
        if (!pressed && !hovered) return
        paint.color = if (pressed) PRESSED_COLOR else HOVER_COLOR
        canvas.drawRoundRect(effectBounds, radiusX, radiusY, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private companion object {
        val PRESSED_COLOR = Color.argb(30, 0, 0, 0)
        val HOVER_COLOR = Color.argb(20, 0, 0, 0)
    }
}
