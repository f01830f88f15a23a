package com.oplus.filemanager.recent.ui

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Animates the rows a date group adds when it expands and drops when it collapses. Switched off,
 * every change applies at once.
 */
class RecentGroupItemAnim : DefaultItemAnimator() {
    private val defaultAddDuration = addDuration
    private val defaultRemoveDuration = removeDuration
    private val defaultMoveDuration = moveDuration
    private val defaultChangeDuration = changeDuration

    fun setEnableAnimation(enable: Boolean) {
        addDuration = if (enable) defaultAddDuration else 0L
        removeDuration = if (enable) defaultRemoveDuration else 0L
        moveDuration = if (enable) defaultMoveDuration else 0L
        changeDuration = if (enable) defaultChangeDuration else 0L
    }
}
