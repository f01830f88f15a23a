/*
 * When invoked, asks the fragment to refresh the scan mode menu item icon on the toolbar captured
 * at construction.
 */
package com.oplus.filemanager.category.album.ui

import com.garberex.appcompat.toolbar.COUIToolbar

class ToolbarResetAction(
    private val fragment: AlbumFragment,
    private val toolbar: COUIToolbar,
) : () -> Unit {
    override fun invoke() {
        this.resetToolbar()
    }

    fun resetToolbar() {
        this.fragment.refreshScanModeItemIcon(this.toolbar)
    }
}
