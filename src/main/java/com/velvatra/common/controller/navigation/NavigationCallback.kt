package com.velvatra.common.controller.navigation

/**
 * Told when the bottom navigation bar has finished showing or hiding.
 */
interface NavigationCallback {
    fun onShowAnimationEnd() {}

    fun onHideAnimationEnd() {}
}
