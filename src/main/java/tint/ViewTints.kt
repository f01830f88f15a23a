package tint

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat

/**
 * Tints an icon view in one colour (its drawable's shape stays, its colours are replaced).
 */
object ViewTints {
    @JvmStatic
    fun applyTint(view: ImageView, color: Int) {
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))
    }
}
