/*
 * Makes the fragment's recycler view touchable again once the listener completes. It does nothing
 * when the view is null.
 */
package com.oplus.filemanager.category.album.ui

import app.animation.TouchListener

class TouchableEnableCallback(
    private val fragment: AlbumFragment,
) : TouchListener {
    override fun onComplete() {
        this.fragment.fragmentRecyclerView?.mTouchable = true
    }
}
