package com.oplus.filemanager.main.utils

import android.widget.ProgressBar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * Helpers of the storage cards: the used-space bar and the animator of the horizontal storage list.
 */
object ProgressBarUtil {
    /** Sets the bar to [progress] (thousandths of its range, see FileManagerUtils.getPercent). */
    @JvmStatic
    fun setProgress(progressBar: ProgressBar?, progress: Int) {
        progressBar?.progress = progress
    }

    @JvmStatic
    fun createItemAnimator(): RecyclerView.ItemAnimator = DefaultItemAnimator()
}
