package app.navigation

import android.view.MenuItem
import com.velvatra.common.controller.navigation.NavigationType

/**
 * A change to the navigation menu kept until the menu is built, then applied to its items.
 */
interface NavigationListener {
    fun onNavigationEvent(navigationType: NavigationType, menuItems: HashMap<Int, MenuItem>)
}
