/*
 * Adapts a no-argument callback into a call that refreshes the toolbar's view-mode item for the
 * captured fragment, toolbar and flag.
 */
package com.oplus.filebrowser.otg

import com.garberex.appcompat.toolbar.COUIToolbar

class OtgFileFragmentToolbarAction(
    private val fragment: OtgFileFragment,
    private val toolbar: COUIToolbar,
    private val flag: Boolean,
) : () -> Unit {
    override fun invoke() {
        OtgFileFragment.refreshViewModeItem(fragment, toolbar, flag)
    }
}
