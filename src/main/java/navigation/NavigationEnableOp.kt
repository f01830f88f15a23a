package navigation

import android.view.MenuItem
import app.navigation.NavigationListener
import com.velvatra.common.controller.navigation.NavigationType

/**
 * An enable state of the navigation items asked for before the menu existed.
 */
class NavigationEnableOp(
    private val copy: Boolean,
    private val createFolder: Boolean,
    private val rename: Boolean,
    private val delete: Boolean,
    private val secureSpace: Boolean,
    private val tagFile: Boolean
) : NavigationListener {

    override fun onNavigationEvent(navigationType: NavigationType, menuItems: HashMap<Int, MenuItem>) {
        navigationType.setNavigateItemAble(menuItems, copy, createFolder, rename, delete, secureSpace, tagFile)
    }
}
