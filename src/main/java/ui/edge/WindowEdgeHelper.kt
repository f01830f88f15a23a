/*
 * Stateless window and view helpers, each taking a nullable argument and doing nothing when it is
 * null. They cover drawing behind system bars, using the cutout area, reading night mode, tinting
 * bar icons, and installing or removing the bottom-padding insets listener.
 */
package ui.edge

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat

/**
 * Helper class for managing window edge-to-edge display, cutout areas, and system bar appearance.
 * Provides methods to apply edge-to-edge extension, set cutout modes, determine night mode,
 * update system bar appearance, and manage bottom padding insets.
 */
object WindowEdgeHelper {

    fun applyEdgeToEdge(window: Window?) {
        window?.apply {
            // With decor fitting off, content extends under the status and navigation bars.
            // Transparent colors and disabled contrast enforcement keep the system from drawing a
            // scrim over it.
            WindowCompat.setDecorFitsSystemWindows(this, false)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT
            isStatusBarContrastEnforced = false
            isNavigationBarContrastEnforced = false
        }
    }

    fun enableCutoutMode(window: Window?) {
        window?.let {
            it.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
        }
    }

    /**
     * The infix and binds tighter than ==, so the masked uiMode is what gets compared. A null
     * context gives 0 and therefore false.
     */
    fun isNightMode(context: Context?) = (context?.resources?.configuration?.uiMode ?: 0) and
            Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /**
     * The flag goes unchanged to both bars, and true requests the light-bar appearance.
     */
    fun setAppearanceLightBars(window: Window?, isNightMode: Boolean) {
        window?.let {
            WindowCompat.getInsetsController(it, it.decorView)?.setAppearanceLightStatusBars(isNightMode)
            WindowCompat.getInsetsController(it, it.decorView)?.setAppearanceLightNavigationBars(isNightMode)
        }
    }

    /**
     * ViewCompat keeps one insets listener per view, so each call replaces the previous listener
     * with a new PaddingBottomInsetsListener.
     */
    fun setBottomPaddingListener(view: View?, updatePaddingBottom: PaddingListener) {
        view?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it, PaddingBottomInsetsListener(updatePaddingBottom))
        }
    }

    fun clearInsetsListener(view: View?) {
        view?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it, null)
        }
    }
}
