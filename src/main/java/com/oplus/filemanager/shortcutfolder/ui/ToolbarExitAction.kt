/*
 * Refreshes the host activity's navigation controller and does nothing when the activity is
 * missing or is not a controller.
 */
package com.oplus.filemanager.shortcutfolder.ui

import app.navigation.NavigationItemController

class ToolbarExitAction(private val fragment: ShortcutFolderFragment) : Function0<Unit> {
    override fun invoke() {
        (fragment.getBaseActivity() as? NavigationItemController)?.refresh()
    }
}
