/*
 * Re-dispatches window insets to subclasses only when they differ from the previous pass, and
 * returns the incoming insets unchanged.
 */
package com.velvatra.common.utils

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

abstract class DedupInsetsListener : OnApplyWindowInsetsListener {

    private var lastInsets: WindowInsetsCompat? = null

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Comparison is by value, so repeated passes with equal insets are skipped.
        if (lastInsets != insets) {
            lastInsets = insets
            onInsetsChanged(v, insets)
        }
        return insets
    }

    abstract fun onInsetsChanged(v: View, insets: WindowInsetsCompat)
}
