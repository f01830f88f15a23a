/*
 * Deferred action that shows the toolbar when the flag given at construction is true and hides it
 * otherwise; a null toolbar is left untouched.
 */
package com.oplus.filemanager.category.remotedevice

import com.garberex.appcompat.toolbar.COUIToolbar

class ToolbarUpdateAction(
    private val fragment: CategoryRemoteFileFragment,
    private val toolbar: COUIToolbar?,
    private val visible: Boolean,
) : () -> Unit {
    override fun invoke() {
        toolbar?.visibility = if (visible) android.view.View.VISIBLE else android.view.View.GONE

    }
}
