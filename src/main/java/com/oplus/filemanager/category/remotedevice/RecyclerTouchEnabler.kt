/*
 * Turns touch back on for the fragment's recycler view when the animation reports completion; a
 * null view is skipped.
 */
package com.oplus.filemanager.category.remotedevice

import app.animation.TouchListener

class RecyclerTouchEnabler(
    private val fragment: CategoryRemoteFileFragment,
) : TouchListener {
    override fun onComplete() {
        fragment.recyclerView?.mTouchable = true

    }
}
