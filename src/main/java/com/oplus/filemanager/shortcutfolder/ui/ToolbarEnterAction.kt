/*
 * When the host activity is a navigation controller, it resets the controller and then has the
 * view model update its navigation items.
 */
package com.oplus.filemanager.shortcutfolder.ui

import app.navigation.NavigationItemController

class ToolbarEnterAction(private val fragment: ShortcutFolderFragment) : Function0<Unit> {
    override fun invoke() {
        (fragment.getBaseActivity() as? NavigationItemController)?.apply {
            reset()
            fragment.viewModel()?.updateNavigation(this)
        }
    }
}
