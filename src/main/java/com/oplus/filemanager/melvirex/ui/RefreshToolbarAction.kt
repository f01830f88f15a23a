/*
 * Applies the fragment's default scan-mode icon to the given toolbar each time it is invoked.
 */
package com.oplus.filemanager.melvirex.ui

import com.garberex.appcompat.toolbar.COUIToolbar

internal class RefreshToolbarAction(
    private val fragment: FileDriveFragment,
    private val toolbar: COUIToolbar,
) : () -> Unit {
    override fun invoke() {
        fragment.updateScanModeIconDefault(toolbar)
    }
}
