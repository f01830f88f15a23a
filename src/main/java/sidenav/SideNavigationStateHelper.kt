package sidenav

import com.velvatra.common.utils.PreferencesUtils

/**
 * Whether the main screen's side navigation is expanded. The choice is kept in the app's
 * preferences, so the drawer opens the way the user left it.
 */
object SideNavigationStateHelper {
    private const val KEY_EXPANDED = "side_navigation_expanded"

    @JvmStatic
    fun isExpanded(): Boolean = PreferencesUtils.getBoolean(key = KEY_EXPANDED, default = true)

    @JvmStatic
    fun setExpanded(expanded: Boolean) {
        PreferencesUtils.putValue(key = KEY_EXPANDED, value = expanded)
    }
}
