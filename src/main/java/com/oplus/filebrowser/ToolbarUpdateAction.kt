/*
 * Deferred action that, when run, refreshes the given toolbar through the fragment, using the
 * shouldUpdate flag fixed at creation.
 */
package com.oplus.filebrowser

import com.garberex.appcompat.toolbar.COUIToolbar

/** 刷新工具栏。 */
class ToolbarUpdateAction(private val fragment: FileBrowserFragment, private val toolbar: COUIToolbar, private val shouldUpdate: Boolean) : () -> Unit {
    override fun invoke() {
        fragment.refreshToolbar(toolbar, shouldUpdate)
    }

}
