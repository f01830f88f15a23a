package com.ixtavio.overseas.ad.cmn.base.utils

import android.os.SystemClock
import android.view.View

/** A click listener that drops clicks coming within [interval] ms of the last one. */
abstract class DebouncedClickListener @JvmOverloads constructor(private val interval: Long = 500L) : View.OnClickListener {
    private var lastClick = 0L

    final override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < interval) {
            return
        }
        lastClick = now
        onNoDoubleClick(view)
    }

    abstract fun onNoDoubleClick(view: View)
}
