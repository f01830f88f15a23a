package app.navigation

import com.velvatra.common.controller.navigation.NavigationType

/**
 * A host activity that owns one bottom navigation bar and switches it between the bar types its
 * page asks for.
 */
interface NavigationController2 : NavigationItemController {
    /** Shows the bar of [navigationType]; [behavior] is the page's flag for the normal bar. */
    fun navigateTo(navigationType: NavigationType, behavior: Boolean)

    /** Hides the bar. */
    fun dismiss()

    /** Runs [runnable] once the bar has finished switching. */
    fun runAfterNavigation(runnable: Runnable)
}
