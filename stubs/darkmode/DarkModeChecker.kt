// Stand-in for the widget library's dark-mode helper: reads the night mode of a context's
// configuration and lets a view opt out of the system's forced dark colouring.
package darkmode

import android.content.Context
import android.content.res.Configuration
import android.view.View

object DarkModeChecker {

    @JvmStatic
    fun isDarkMode(context: Context?): Boolean {
        val uiMode = context?.resources?.configuration?.uiMode ?: return false
        return uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    @JvmStatic
    fun setForceDarkAllowed(view: View?, allowed: Boolean) {
        view?.isForceDarkAllowed = allowed
    }
}
