/*
 * A RecyclerView for file lists that gives grid layout animations a row and column for each child,
 * settles nested-scroll ownership from the first clear drag direction, clamps scroll requests to
 * the adapter's range, and keeps its width fixed while a side navigation opens or closes.
 * attachLayoutAnimationParameters builds the row map once at the first child and reuses it for the
 * rest of that pass. dispatchTouchEvent carries downX, downY and intercept from one touch event to
 * the next within a gesture. Callers set isOpenOrCloseSideNavigation, windowWidth and
 * hasCheckAnim, which onMeasure and onLayout read.
 */
package com.velvatra.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.GridLayoutAnimationController
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.animation2.SideNavigationWithGridLayoutAnimator
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.Logger
import com.velvatra.common.view.fastscrolll.RecyclerViewFastScroller
import com.oplus.dropdrag.OnSlideSelectionStateListener
import com.oplus.filemanager.R.attr as AttrIds
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max

class FileManagerRecyclerView : COUIRecyclerView, OnSlideSelectionStateListener {
    private var downX = 0
    private var downY = 0
    /**
     * Maps each adapter position to its zero-based animation row. It is filled by
     * computeRowIndices and read by attachLayoutAnimationParameters.
     */
    private val mRowIndexMap by lazy {
        mutableMapOf<Int, Int>()
    }
    private var rowCount = 0
    /**
     * True from ACTION_DOWN until the first move beyond the threshold, so the drag direction is
     * settled only once per gesture.
     */
    private var intercept = true
    private var showHideListener: RecyclerViewFastScroller.ScrollerEnableListener? = null
    var mIsSupportDragSlide = false
    var mTouchable = true
    var isOpenOrCloseSideNavigation: Boolean = false
    var windowWidth: Int = 0
    var hasCheckAnim: Boolean = false

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        initFocusability(
            context, set,
            AttrIds.recyclerViewStyle
        )
    }

    private fun initFocusability(context: Context, set: AttributeSet?, i: Int) {
        // block descendants from taking focus
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS)
    }

    /**
     * Maps each item position to its row; a wide item that does not fit into
     * the rest of the current row starts on the next row.
     */
    private fun computeRowIndices(gridLayoutManager: GridLayoutManager, itemCount: Int) {
        this.mRowIndexMap.clear()
        var rowIndices = 0
        for (i in 0 until itemCount) {
            val spanSize = gridLayoutManager.spanSizeLookup.getSpanSize(i)
            if (spanSize > 1) {
                // The running span total modulo spanCount is the column where the next item would
                // start.
                val spanIndex: Int = rowIndices % gridLayoutManager.spanCount
                if (spanIndex + spanSize > gridLayoutManager.spanCount) {
                    rowIndices += gridLayoutManager.spanCount - spanIndex + spanSize
                } else {
                    rowIndices += spanSize
                }
            } else {
                rowIndices += gridLayoutManager.spanSizeLookup.getSpanSize(i)
            }
            // rowCount is recomputed after every item, so after the loop it holds the total number
            // of rows.
            this.rowCount = ceil((rowIndices.toFloat() / gridLayoutManager.spanCount)).toInt()
            this.mRowIndexMap.put(i, this.rowCount - 1)
        }
    }

    override fun attachLayoutAnimationParameters(
        view: View?,
        params: ViewGroup.LayoutParams,
        index: Int,
        count: Int
    ) {
        val adapter = adapter
        val layoutManager = layoutManager
        // An existing parameters object is reused. A new grid one is created only when none is
        // attached.
        var layoutAnimationParameters = params.layoutAnimationParameters
        if (layoutAnimationParameters == null) {
            layoutAnimationParameters =
                GridLayoutAnimationController.AnimationParameters()
        }
        // Without an adapter, or with a non-grid layout manager or non-grid parameters, the
        // default parameters from the superclass are used.
        if (adapter == null || layoutManager !is GridLayoutManager || layoutAnimationParameters !is GridLayoutAnimationController.AnimationParameters) {
            super.attachLayoutAnimationParameters(view, params, index, count)
            return
        }
        layoutAnimationParameters.count = count
        layoutAnimationParameters.index = index
        // The row map is rebuilt only when the first child is attached. Later children in the same
        // pass read the map built for this count.
        if (index == 0) {
            this.computeRowIndices(layoutManager, count)
        }
        layoutAnimationParameters.rowsCount = this.rowCount
        layoutAnimationParameters.columnsCount = layoutManager.spanCount
        // The column comes from the position alone and does not count span sizes.
        layoutAnimationParameters.column =
            layoutAnimationParameters.index % layoutAnimationParameters.columnsCount
        if (this.mRowIndexMap.containsKey(index)) {
            layoutAnimationParameters.row = this.mRowIndexMap[index]!!
        } else {
            layoutAnimationParameters.row = 0
        }
        params.layoutAnimationParameters = layoutAnimationParameters
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x.toInt()
                downY = ev.y.toInt()
                this.intercept = true
                // At the start of a gesture this view claims it, so the parent cannot take the
                // touch before a direction is known.
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = ev.x.toInt()
                val moveY = ev.y.toInt()
                val deltaX = abs(moveX - downX)
                val deltaY = abs(moveY - downY)
                val moveDistance = max(deltaX, deltaY)
                // Example: a move of dx 15 and dy 4 passes the 10-pixel threshold. It counts as
                // horizontal, so the parent may intercept again. dy 15 and dx 4 would keep the
                // parent locked out for the rest of the gesture.
                if (this.intercept && moveDistance > 10) {
                    if (deltaX > deltaY) {
                        //horizontal move then no need to intercept
                        parent.requestDisallowInterceptTouchEvent(false)
                    } else {
                        //request parent not to intercept my touch event
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                    this.intercept = false
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mIsSupportDragSlide) {
                    // Clears the children's pressed state when drag sliding is enabled.
                    dispatchSetPressed(false)
                }
                //recover the default case
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }

        //exceptions thrown by super are logged and the event is reported as not handled
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            Logger.exception(TAG, "IllegalArgumentException: ${e.message}", e)
            false
        } catch (e: IllegalStateException) {
            Logger.exception(TAG, "IllegalStateException: ${e.message}", e)
            false
        }
    }

    fun setShowHideListener(showHideListener: RecyclerViewFastScroller.ScrollerEnableListener) {
        this.showHideListener = showHideListener
    }

    fun resetScrollPosition() {
        // GridLayoutManager is also a LinearLayoutManager, so grids take this path too.
        if (layoutManager is LinearLayoutManager) {
            stopScroll()
            (layoutManager as LinearLayoutManager).let { linearLayoutManager ->
                scrollToPosition(
                    linearLayoutManager.findFirstVisibleItemPosition().coerceAtMost(childCount)
                )
            }
            post { smoothScrollToPosition(0) }
        }
    }

    override fun getBottomPaddingOffset(): Int {
        // Together with isPaddingOffsetRequired, this extends the bottom fading edge region by the
        // bottom padding.
        return getPaddingBottom()
    }

    override fun getTopFadingEdgeStrength(): Float {
        // Returning 0 means no top fading edge is drawn.
        return 0f
    }

    override fun isPaddingOffsetRequired(): Boolean {
        return true
    }

    fun resetOverScroll() {
        // Passes zero deltas and zero ranges with isTouchEvent false. stopScroll calls this before
        // stopping.
        super.overScrollBy(0, 0, 0, 0, 0, 0, 0, 0, false)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        try {
            super.onLayout(changed, l, t, r, b)

            // The side navigation animator is checked once per transition. Callers must clear
            // hasCheckAnim before the next one.
            if (isOpenOrCloseSideNavigation && !hasCheckAnim) {
                (itemAnimator as? SideNavigationWithGridLayoutAnimator)?.notifyIfNoAnimations()
                hasCheckAnim = true
            }
        } catch (e: Exception) {
            Logger.exception(TAG, "onLayout error: $e", e)
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // Example: measuring 800 wide while windowWidth is 1080 yields a width of 1080 during the
        // transition. The measured height is kept.
        if (isOpenOrCloseSideNavigation && measuredWidth != windowWidth) {
            Logger.debug(
                TAG,
                "onMeasure width: $measuredWidth windowWidth: $windowWidth isOpenOrClose: $isOpenOrCloseSideNavigation"
            )
            setMeasuredDimension(windowWidth, measuredHeight)
        }
    }

    override fun onSlideSelectionEnd() {
        // Re-enables the fast scroller when slide selection ends. onSlideSelectionStart disables
        // it.
        showHideListener?.onScrollerEnableChanged(true)
    }

    override fun onSlideSelectionStart() {
        showHideListener?.onScrollerEnableChanged(false)
    }

    override fun scrollToPosition(position: Int) {
        try {
            // A null adapter counts as empty, so the request is dropped with a warning.
            val itemCount = this.adapter?.getItemCount() ?: 0
            if (itemCount == 0) {
                Logger.warn(TAG, "scrollToPosition: adapter is empty")
                return
            }
            // Example: with 5 items, position 9 becomes 4 and -1 becomes 0.
            super.scrollToPosition(position.coerceIn(0, itemCount - 1))
        } catch (err: Throwable) {
            Logger.error(TAG, "scrollToPosition err: ${err.message}")
        }
    }

    override fun smoothScrollToPosition(position: Int) {
        try {
            val itemCount = this.adapter?.getItemCount() ?: 0
            if (itemCount == 0) {
                Logger.warn(TAG, "smoothScrollToPosition: adapter is empty")
                return
            }
            // Clamped the same way as scrollToPosition. Any Throwable from the superclass is
            // logged and not rethrown.
            super.smoothScrollToPosition(position.coerceIn(0, itemCount - 1))
        } catch (err: Throwable) {
            Logger.error(TAG, "smoothScrollToPosition err: ${err.message}")
        }
    }

    override fun stopScroll() {
        // Overscroll is reset before the superclass stops the scroll.
        resetOverScroll()
        super.stopScroll()
    }

    fun setLoadStateForScroll(fragment: Fragment) {
        // Image requests for the fragment are paused while the list is dragged or settling and
        // resumed when it goes idle. Each call adds one more listener.
        addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        FileImageLoader.getInstance().resumeRequests(fragment)
                    } else {
                        FileImageLoader.getInstance().pauseRequests(fragment)
                    }
                }
            })
    }

    companion object {
        private const val TAG = "FileManagerRecyclerView"
    }
}
