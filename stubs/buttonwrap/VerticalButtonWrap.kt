// Stand-in for the widget library's button width helper: keeps a bottom button as wide as its style
// allows in the current window (a single large button at most coui_single_larger_btn_width, other
// styles the full width), again after each configuration change, until released.
package buttonwrap

import android.content.res.Configuration
import android.widget.TextView
import com.oplus.filemanager.R

class VerticalButtonWrap(button: TextView?, private val type: Int) {

    private var button: TextView? = button

    init {
        apply()
    }

    fun onConfigurationChanged(newConfig: Configuration?) {
        apply()
    }

    /** Drops the button; later configuration changes leave it alone. */
    fun release() {
        button = null
    }

    private fun apply() {
        val view = button ?: return
        view.maxWidth = if (type == TYPE_SINGLE_LARGE) {
            view.resources.getDimensionPixelSize(R.dimen.coui_single_larger_btn_width)
        } else {
            Int.MAX_VALUE
        }
        view.requestLayout()
    }

    companion object {
        const val TYPE_SINGLE_LARGE = 0
    }
}
