/*
 * When its listener completes, re-enables touch on the fragment's recycler view, if one is
 * present.
 */
package com.oplus.filebrowser.otg

import app.animation.TouchListener

class OtgTouchCallback(private val fragment: OtgFileFragment) : TouchListener {

    override fun onComplete() {
        fragment.getRecyclerViewOf()?.setMTouchable(true)
    }
}
