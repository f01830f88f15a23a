package com.velvatra.common.view.fastscrolll

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The thumb of RecyclerViewFastScroller. It is shown only on a track taller than its minimum
 * height, and is never shorter than that height.
 */
class FullScreenFastScroller @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    /** The track the thumb moves on: at least [minHeight] and [trackHeight] tall, in pixels. */
    fun updateRange(minHeight: Int, trackHeight: Int) {
        minimumHeight = minOf(minHeight, trackHeight)
    }
}
