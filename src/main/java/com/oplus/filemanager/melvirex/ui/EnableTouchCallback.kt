/*
 * Makes the fragment's recycler view touchable again once the touch animation reports completion.
 */
package com.oplus.filemanager.melvirex.ui

import app.animation.TouchListener

internal class EnableTouchCallback(private val fragment: FileDriveFragment) : TouchListener {
    override fun onComplete() {
        getRecyclerViewOf(fragment)?.setMTouchable(true)
    }
}
