/*
 * Re-enables touch on the recent fragment's list once the animation listener reports completion.
 */
package com.oplus.filemanager.picker.recent

import app.animation.TouchListener

class TouchableEnabler(
    private val fragment: PickerRecentFragment
) : TouchListener {
    override fun onComplete() {
        fragment.recyclerView?.mTouchable = true
    }
}
