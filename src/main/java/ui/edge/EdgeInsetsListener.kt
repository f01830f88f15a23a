package ui.edge

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * A listener that passes the [View]'s insets on to [applyInsets] only when they changed.
 *
 * @see androidx.core.view.OnApplyWindowInsetsListener
 * @see androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener
 */
abstract class EdgeInsetsListener : OnApplyWindowInsetsListener {

    /** The last applied [WindowInsetsCompat]. */
    private var lastInsets: WindowInsetsCompat? = null

    /**
     * Insets equal to the last applied ones skip applyInsets, so repeated dispatches cause no
     * work. The insets are always returned unconsumed.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        if (lastInsets != insets) {
            lastInsets = insets
            applyInsets(v, insets)
        }
        return insets
    }

    abstract fun applyInsets(v: View, insets: WindowInsetsCompat)
}
