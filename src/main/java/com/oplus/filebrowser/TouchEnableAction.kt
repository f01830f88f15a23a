/*
 * On completion marks the fragment's recycler view touchable again, and does nothing if it is
 * null.
 */
package com.oplus.filebrowser

import app.animation.TouchListener

/** 恢复列表可触摸。 */
class TouchEnableAction(private val fragment: FileBrowserFragment) : TouchListener {
    override fun onComplete() {
        fragment.mRecyclerView?.mTouchable = true
    }

}
