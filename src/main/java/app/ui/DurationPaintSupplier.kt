/*
 * Builds a new anti-aliased text paint on every call for a grid thumbnail's video duration,
 * colored with coui_color_label_on_color and sized by passing the duration text size dimension and
 * SCALE_TYPE through DisplayUtils.scaleFontSize.
 */
package app.ui

import android.graphics.Paint
import app.animation.DisplayUtils
import com.velvatra.common.DimenResources
import com.velvatra.common.view.GridThumbView
import iv.e_2

internal class DurationPaintSupplier(private val view: GridThumbView) : () -> Paint {
    override fun invoke(): Paint = Paint().apply {
        isAntiAlias = true
        color = view.context.getColor(e_2.coui_color_label_on_color)
        textSize = DisplayUtils.scaleFontSize(
            view.context,
            view.resources.getDimension(DimenResources.video_duration_text_size),
            SCALE_TYPE
        )
    }

    companion object {
        private const val SCALE_TYPE = 4
    }
}
