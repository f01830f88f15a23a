package app.navigation

import android.app.Activity

/**
 * What a page asks of its bottom navigation bar: show it, and enable its items.
 */
interface NavigationActions {
    fun showNavigation(activity: Activity, width: Int = 0)

    fun setNavigateItemAble(
        copy: Boolean,
        createFolder: Boolean,
        rename: Boolean = false,
        delete: Boolean = false,
        secureSpace: Boolean = false,
        tagFile: Boolean = false
    )
}
