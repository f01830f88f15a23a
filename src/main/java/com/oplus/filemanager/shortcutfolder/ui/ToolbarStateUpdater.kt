/*
 * Runs a delayed refresh of the scan-mode menu item on one toolbar and passes the stored flag
 * along when invoked.
 */
package com.oplus.filemanager.shortcutfolder.ui

import com.garberex.appcompat.toolbar.COUIToolbar

class ToolbarStateUpdater(
    private val fragment: ShortcutFolderFragment,
    private val toolbar: COUIToolbar,
    private val flag: Boolean,
) : Function0<Unit> {
    override fun invoke() {
        fragment.refreshScanModeItem(toolbar, flag)
    }
}
