package app.navigation

import com.velvatra.common.controller.navigation.NavigationType

/**
 * Decides for each item of a navigation menu whether it is enabled.
 */
interface NavigationGate {
    fun canNavigate(navigationType: NavigationType, menuId: Int): Boolean
}
