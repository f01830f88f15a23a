/*
 * Builds a new anti-aliased stroke paint on every call for drawing a divider on a FileThumbView,
 * with color and width read from its context.
 */
package app.ui

import android.graphics.Paint
import com.velvatra.common.ColorResources
import com.velvatra.common.DimenResources
import com.velvatra.common.view.FileThumbView

internal class DividerPaintSupplier(private val view: FileThumbView) : () -> Paint {
    override fun invoke(): Paint = Paint().apply {
        isAntiAlias = true
        color = view.context.getColor(ColorResources.color_text_ripple_bg_color)
        style = Paint.Style.STROKE
        // getDimension yields pixels, so the stroke is as thick as the divider height resource.
        strokeWidth = view.context.resources.getDimension(DimenResources.divider_background_height)
    }
}
