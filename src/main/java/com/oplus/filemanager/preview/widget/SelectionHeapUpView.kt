package com.oplus.filemanager.preview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import app.selection.HeadUpImageData
import app.selection.SelectionItem

/**
 * Shows the selected files as a heap of images: the most recently selected lies on top, the
 * ones under it are turned a little to each side. Runs animationEndListener once the new heap
 * has been laid down.
 */
class SelectionHeapUpView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    var animationEndListener: (() -> Unit)? = null

    /**
     * Replaces the heap with the images of the given items, at most [MAX_HEAP_COUNT] of them.
     */
    fun updateHeapUp(heapUpMap: Map<SelectionItem, HeadUpImageData>) {
        removeAllViews()
        val items = heapUpMap.entries.sortedBy { it.key.selectPriority }.takeLast(MAX_HEAP_COUNT)
        items.forEachIndexed { index, entry ->
            val image = ImageView(context).apply {
                scaleType = if (entry.value.isIcon) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
                setImageDrawable(entry.value.drawable)
                rotation = HEAP_ROTATIONS[(items.size - 1 - index) % HEAP_ROTATIONS.size]
            }
            addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        }
        alpha = 0f
        animate().alpha(1f).setDuration(HEAP_ANIM_DURATION).withEndAction {
            val listener = animationEndListener
            animationEndListener = null
            listener?.invoke()
        }.start()
    }

    private companion object {
        const val MAX_HEAP_COUNT = 3
        const val HEAP_ANIM_DURATION = 200L
        val HEAP_ROTATIONS = floatArrayOf(0f, -6f, 6f)
    }
}
