package com.velvatra.common.controller.navigation

/**
 * The main page's bottom navigation as the pages inside it drive it: shown in selection mode,
 * hidden after, its items enabled by what is selected.
 */
interface NavigationInterfaceForMain {
    fun showNavigation()

    fun hideNavigation()

    fun setNavigateItemAble(isEnable: Boolean, hasDrmFile: Boolean)

    /** Runs [runnable] once the navigation's show or hide has finished. */
    fun runAfterNavigation(runnable: Runnable)
}
