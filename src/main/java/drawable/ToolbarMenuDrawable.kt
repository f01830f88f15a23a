package drawable

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.oplus.filemanager.R

/**
 * Background a toolbar menu item or the back button shows while a drag hovers over it: one solid
 * shape in the hover colour, a rounded rectangle for a menu item and a circle for the back button.
 */
class ToolbarMenuDrawable(context: Context) : GradientDrawable() {
    private val density = context.resources.displayMetrics.density

    init {
        setColor(ContextCompat.getColor(context, R.color.coui_color_hover))
    }

    fun applyMenuState() {
        shape = RECTANGLE
        cornerRadius = MENU_CORNER_DP * density
    }

    /**
     * @param radius corner radius in px, as [createBackState] gives it.
     */
    fun applyBackState(radius: Float) {
        shape = RECTANGLE
        cornerRadius = radius
    }

    companion object {
        private const val MENU_CORNER_DP = 8f
        private const val BACK_RADIUS_DP = 20f

        /**
         * Corner radius in px that makes the back button's highlight round, less [inset] px.
         */
        @JvmStatic
        fun createBackState(context: Context, inset: Int): Float =
            BACK_RADIUS_DP * context.resources.displayMetrics.density - inset
    }
}
