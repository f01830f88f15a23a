package app.navigation

import app.loader.ActionResultListener

/**
 * A host activity with a bottom navigation bar that its list fragments drive: which items are
 * enabled, refreshing and resetting the bar, and where results of started activities go.
 */
interface NavigationItemController {
    /**
     * Enables the items when [isEnable]; [hasDrmFile] and [hasAndroidDataFile] disable the items
     * that those files do not allow.
     */
    fun setNavigateItemAble(isEnable: Boolean, hasDrmFile: Boolean, hasAndroidDataFile: Boolean = false)

    fun refresh()

    fun reset()

    fun setNavigationBinder(actionActivityResultListener: ActionResultListener)
}
