package drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.oplus.filemanager.R

/**
 * The rounded highlight behind a side list row: it fills its round rect in the pressed colour
 * while the row is pressed, else in the hover colour while the row is hovered or selected, and
 * draws nothing otherwise. [rowType] tells the list rows (0) from the storage rows (1); both draw
 * alike.
 */
class RoundedDrawable(context: Context, val rowType: Int) : Drawable() {
    private val pressedColor = ContextCompat.getColor(context, R.color.list_selector_color_pressed)
    private val hoverColor = ContextCompat.getColor(context, R.color.coui_color_hover)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var rect = RectF()
    private var radiusX = 0f
    private var radiusY = 0f
    private var pressed = false
    private var hovered = false

    /** [rect] is kept, not copied: the row updates it in place when its size changes. */
    fun setRoundRect(rect: RectF, radiusX: Float, radiusY: Float) {
        this.rect = rect
        this.radiusX = radiusX
        this.radiusY = radiusY
        invalidateSelf()
    }

    fun applyPressed(pressed: Boolean, entered: Boolean, animate: Boolean) {
        this.pressed = pressed && entered
        invalidateSelf()
    }

    fun applyHover(hovered: Boolean, entered: Boolean, animate: Boolean) {
        this.hovered = hovered && entered
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        paint.color = when {
            pressed -> pressedColor
            hovered -> hoverColor
            else -> return
        }
        canvas.drawRoundRect(rect, radiusX, radiusY, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
