/*
 * Makes the fragment's list touchable again when an animation completes, provided the list exists.
 */
package com.oplus.filemanager.shortcutfolder.ui

import app.animation.TouchListener

class TouchEnableCallback(private val fragment: ShortcutFolderFragment) : TouchListener {
    override fun onComplete() {
        fragment.recyclerView()?.mTouchable = true
    }
}
