/*
 * Drives auto-scrolling of a RecyclerView while something is dragged over it. Drag events store
 * the latest y in dragY, and each location event restarts a runnable. That runnable scrolls 5px
 * toward the nearby edge and reposts itself on the next animation frame for as long as the
 * position stays inside a scroll zone. Exit, end and drop events stop the loop by resetting dragY
 * to -1. The scroll offsets before and after each step are kept so callers can ask whether the
 * last step really moved the list.
 */
package com.velvatra.common.utils

import android.view.DragEvent
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication

/**
 * 处理拖拽时的RecyclerView自动滚动
 */
class DragScrollHelper(private var recyclerView: RecyclerView?) {

    private val topScrollZone = ResourceUtils2.getAppResources()
        .getDimensionPixelSize(DimenResources.dimen_40dp)
    private val bottomScrollZone = ResourceUtils2.getAppResources()
        .getDimensionPixelSize(DimenResources.dimen_72dp)
    private val bottomScrollZoneLarge = ResourceUtils2.getAppResources()
        .getDimensionPixelSize(DimenResources.dimen_92dp)
    /**
     * Measured once at construction as the full display height in pixels, so later rotation or
     * resizing is not reflected.
     */
    private val screenHeight = WindowUtils.getScreenHeightPx(MyApplication.context)

    // 屏幕底部边缘触发区域（视为屏幕边缘）
    private val edgeMargin = ResourceUtils2.getAppResources()
        .getDimensionPixelSize(DimenResources.dimen_16dp)

    /**
     * -1 means no drag is active, and both run() and scrollIfInEdge() return early on it.
     */
    private var dragY = -1f
    private var footerHeight = 0

    /**
     * Both offsets start equal, or both null without a RecyclerView, so isOffsetChanged() stays
     * false until a scroll step moves the list.
     */
    private var lastScrollOffset: Int? = recyclerView?.computeVerticalScrollOffset()
    private var currentScrollOffset: Int? = recyclerView?.computeVerticalScrollOffset()

    companion object {
        private const val TAG = "DragScrollHelper"
    }

    fun isOffsetChanged(): Boolean {
        return lastScrollOffset != currentScrollOffset
    }

    fun onDragEvent(event: DragEvent?) {
        FileLogger.debugWithTag(TAG, "handleDragScroll")
        when (event?.action) {
            DragEvent.ACTION_DRAG_LOCATION -> {
                updateDragPosition(event)
            }

            DragEvent.ACTION_DRAG_EXITED, DragEvent.ACTION_DRAG_ENDED, DragEvent.ACTION_DROP -> {
                resetDragY()
            }
            else -> {

            }
        }
    }

    fun updateDragPosition(event: DragEvent) {
        val rv = recyclerView ?: return
        dragY = event.y
        // Dropping any queued frame before running at once keeps a single loop alive instead of
        // starting one per location event.
        rv.removeCallbacks(autoScrollRunnable)
        autoScrollRunnable.run()
        rv.invalidate()
    }

    fun resetDragY() {
        dragY = -1f
    }

    private val autoScrollRunnable = object : Runnable {
        override fun run() {
            if (dragY == -1f) return

            if (scrollIfInEdge()) {
                // Removing before reposting keeps at most one pending frame of this runnable.
                recyclerView?.removeCallbacks(this)
                recyclerView?.postOnAnimation(this)
            }
        }
    }

    fun scrollIfInEdge(): Boolean {
        val rv = recyclerView ?: return false
        val rvY = rv.y // 相对于父容器的偏移
        val rvHeight = rv.height
        val globalTop = IntArray(2)
        rv.getLocationOnScreen(globalTop)
        if (dragY == -1f) return false

        // Branches are tried in order, so once a footer height is set the RecyclerView-bottom zone
        // is never checked. For example, with topScrollZone at 120px, a RecyclerView whose screen
        // top is at 200 scrolls up for any dragY below 320.
        return when {
            // 向上滚动
            dragY < globalTop[1] + topScrollZone -> {
                lastScrollOffset = rv.computeVerticalScrollOffset()
                rv.scrollBy(0, -5)
                currentScrollOffset = rv.computeVerticalScrollOffset()
                true
            }

            // 底部判断：屏幕底部边缘 or 底部foot判断
            footerHeight > 0 -> {
                // 底部悬浮button，在drag时，需要进行底部留白处理
                val paddingBottom = (dragY > footerHeight - bottomScrollZoneLarge - topScrollZone &&
                    dragY < footerHeight)
                // With footerHeight 2000, bottomScrollZoneLarge 276 and topScrollZone 120, the
                // band above is 1604 < dragY < 2000. Either that band or the last edgeMargin
                // pixels of the screen scrolls the list down.
                val edge = dragY > screenHeight - edgeMargin
                if (paddingBottom || edge) {
                    lastScrollOffset = rv.computeVerticalScrollOffset()
                    rv.scrollBy(0, 5)
                    currentScrollOffset = rv.computeVerticalScrollOffset()
                    true
                } else {
                    // Zeroing both offsets makes isOffsetChanged() report false after a step that
                    // did not scroll.
                    lastScrollOffset = 0
                    currentScrollOffset = 0
                    false
                }
            }
            // 默认底部判断：RecyclerView底部边缘
            dragY > rvY + rvHeight - bottomScrollZone -> {
                lastScrollOffset = rv.computeVerticalScrollOffset()
                recyclerView?.scrollBy(0, 5)
                currentScrollOffset = rv.computeVerticalScrollOffset()
                true
            }

            else -> {
                lastScrollOffset = 0
                currentScrollOffset = 0
                false
            }
        }
    }

    fun setFooterHeight(height: Int) {
        footerHeight = height
    }
}
