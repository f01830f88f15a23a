/*
 * Draws a hint dot with a contrasting edge. The full view area is filled in the edge color, then
 * the same shape, inset by strokeSize on each side, is filled in the inner color, leaving an edge
 * ring strokeSize wide. A square view is drawn as a circle, and any other shape uses the path
 * returned by b_2 with the corner radius read from the COUIHintRedDot styled attributes. The
 * parent's own drawing follows on top.
 */
package com.velvatra.common.dragselection

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import com.garberex.appcompat.reddot.COUIHintRedDot
import com.velvatra.common.ColorResources
import com.velvatra.common.DimenResources
import com.oplus.filemanager.R.styleable as g_2
import d5.b_2

class ShadowRedDotView(context: Context, set: AttributeSet?) : COUIHintRedDot(context, set) {

    private val innerColor =
        resources.getColor(ColorResources.drag_shadow_dot_inner_color)
    private val edgeColor =
        resources.getColor(ColorResources.drag_shadow_dot_edge_color)
    /**
     * One Paint is shared by both fills and its color is switched before each fill, so every draw
     * must set the color first.
     */
    private val paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = innerColor
            style = Paint.Style.FILL
        }
    /**
     * Reused on every draw so onDraw allocates no new rectangle.
     */
    private val bounds: RectF = RectF()
    private val strokeSize =
        resources.getDimensionPixelOffset(
            DimenResources.red_dot_stoke_size
        )
    /**
     * Defaults to 0 when the attribute is absent; the inner path uses cornerRadius minus
     * strokeSize.
     */
    private val cornerRadius: Int

    init {
        val attributes =
            context.obtainStyledAttributes(
                set,
                g_2.COUIHintRedDot,
                0,
                0
            )
        cornerRadius =
            attributes.getDimensionPixelSize(
                g_2.COUIHintRedDot_couiCornerRadius,
                0
            )
        attributes.recycle()
    }

    private fun drawCircleDot(canvas: Canvas?) {
        paint.color = edgeColor
        // Only reached when width equals height, so for a 20px dot with strokeSize 2 the outer
        // radius is 10 and the inner radius is 8.
        canvas?.drawCircle(width / 2f, height / 2f, width / 2f,
            paint)
        paint.color = innerColor
        canvas?.drawCircle(
            width / 2f,
            height / 2f,
            width / 2f - strokeSize,
            paint
        )
    }

    private fun drawRoundRectDot(canvas: Canvas) {
        bounds.left = 0f
        bounds.top = 0f
        bounds.right = width.toFloat()
        bounds.bottom = height.toFloat()
        var path: Path = b_2.a().c(bounds, cornerRadius.toFloat())
        paint.color = edgeColor
        canvas.drawPath(path, paint)
        // Left equals top, so reusing bounds.left below insets right and bottom by the same
        // strokeSize; a 40x20 view with stroke 2 gives inner bounds 2, 2, 38, 18.
        bounds.left = strokeSize.toFloat()
        bounds.top = strokeSize.toFloat()
        bounds.right = width.toFloat() - bounds.left
        bounds.bottom = height.toFloat() - bounds.left
        path = b_2.a().c(bounds, cornerRadius - bounds.left)
        paint.color = innerColor
        canvas.drawPath(path, paint)
    }

    override fun onDraw(canvas: Canvas) {
        if (width == height) {
            drawCircleDot(canvas)
        } else {
            drawRoundRectDot(canvas)
        }
        // Super draws after the custom dot, so anything the parent paints lands on top of it.
        super.onDraw(canvas)
    }
}
