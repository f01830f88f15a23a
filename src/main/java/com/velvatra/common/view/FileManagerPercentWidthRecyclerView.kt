/*
 * RecyclerView that adds grid-aware layout animation, direction-based touch arbitration with its
 * parent, and scroll-driven image loading. In a grid layout animation the first child triggers
 * computeRowIndices, whose row map and count then feed every child's animation parameters. The
 * parent may not intercept a touch until the first move beyond 10 px shows its direction. Slide
 * selection toggles the fast scroller through slideSelectionListener.
 */
package com.velvatra.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.GridLayoutAnimationController
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ImageLoaderUtils
import com.velvatra.common.view.fastscrolll.RecyclerViewFastScroller
import com.oplus.dropdrag.OnSlideSelectionStateListener
import com.oplus.filemanager.R.attr as AttrIds
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max

/**
 * file manager custom recyclerView
 */
class FileManagerPercentWidthRecyclerView constructor(
    context: Context,
    attrs: AttributeSet?
) : COUIPercentWidthRecyclerView(
    context, attrs
), OnSlideSelectionStateListener {
    /**
     * Maps an adapter position to a zero-based row. It is rebuilt by computeRowIndices and read
     * for each child in attachLayoutAnimationParameters, where a missing position reads as row 0.
     */
    private val mRowIndexMap: MutableMap<Int, Int> by lazy { mutableMapOf<Int, Int>() }

    @JvmField
    var slideSelectionListener: RecyclerViewFastScroller.ScrollerEnableListener? = null

    /**
     * When true, lifting or cancelling a touch also clears the pressed state of the children.
     */
    var mIsSupportDragSlide = false

    init {
        // initFocusability ignores its arguments and only blocks focus for descendants, so items
        // never take focus themselves.
        initFocusability(context, attrs, AttrIds.recyclerViewStyle)
    }

    private var touchDownX = 0

    private var touchDownY = 0

    private var rowsCount = 0

    /**
     * Stays true from ACTION_DOWN until a move first passes the threshold, so the direction is
     * decided only once per gesture.
     */
    private var allowParentIntercept = true


    override fun attachLayoutAnimationParameters(child: View?, params: ViewGroup.LayoutParams, index: Int, count: Int) {
        val lm = layoutManager
        var animationParams = params.layoutAnimationParameters
        if (animationParams == null) {
            animationParams = GridLayoutAnimationController.AnimationParameters()
        }
        // Without an adapter, with a non-grid layout manager, or with existing params of another
        // type, the default handling runs instead.
        if (adapter != null && lm is GridLayoutManager && animationParams is GridLayoutAnimationController.AnimationParameters) {
            val gridParams = animationParams
            gridParams.count = count
            gridParams.index = index
            if (index == 0) {
                computeRowIndices(lm as GridLayoutManager, count)
            }

            gridParams.rowsCount = rowsCount

            val columns = (lm as GridLayoutManager).spanCount
            gridParams.columnsCount = columns

            // The column comes from the plain position, not from span sizes: with 3 columns, index
            // 4 gets column 1.
            gridParams.column = gridParams.index % columns

            gridParams.row = if (mRowIndexMap[index] != null) {
                mRowIndexMap[index]!!
            } else {
                0
            }

            params.layoutAnimationParameters = animationParams
        } else {
            super.attachLayoutAnimationParameters(child, params, index, count)
        }
    }

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = e.x.toInt()
                touchDownY = e.y.toInt()

                allowParentIntercept = true
                // Until the gesture's direction is known, the parent is kept from taking it.
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                val x = e.x.toInt()
                val y = e.y.toInt()
                val xDiff = abs(x - touchDownX)
                val yDiff = abs(y - touchDownY)

                // A move of 15 px across and 4 down is horizontal, so the parent may intercept; a
                // move of 3 across and 12 down keeps it blocked.
                if (allowParentIntercept && max(xDiff, yDiff) > 10) {
                    if (xDiff > yDiff) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    } else {
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                    allowParentIntercept = false
                }

            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                if (mIsSupportDragSlide) {
                    dispatchSetPressed(false)
                }
                parent.requestDisallowInterceptTouchEvent(false)
            }

        }
        return super.dispatchTouchEvent(e)
    }

    fun clearOverScroll() {
        super.overScrollBy(0, 0, 0, 0, 0, 0, 0, 0, false)
    }

    fun resetScrollPosition() {
        if (layoutManager is LinearLayoutManager) {
            stopScroll()
            val linearLayoutManager = layoutManager as LinearLayoutManager
            val firstPosition = linearLayoutManager.findFirstVisibleItemPosition()
            // Jumps near the top first and smooth-scrolls the rest on the next frame. For example,
            // first visible 200 with 12 children jumps to 12, then glides to 0.
            scrollToPosition(minOf(firstPosition, childCount))
            post { smoothScrollToPosition(0) }
        }
    }

    /**
     * The fast scroller is disabled while slide selection runs and is re-enabled when it ends.
     */
    override fun onSlideSelectionStart() {
        if (slideSelectionListener != null) {
            slideSelectionListener!!.onScrollerEnableChanged(false)
        }
    }

    override fun onSlideSelectionEnd() {
        if (slideSelectionListener != null) {
            slideSelectionListener!!.onScrollerEnableChanged(true)
        }
    }

    fun setLoadStateForScroll(fragment: Fragment) {
        // Each call adds another listener, and earlier ones stay registered.
        addOnScrollListener(FragmentScrollListener(fragment))
    }

    override fun getBottomPaddingOffset(): Int {
        return paddingBottom
    }

    /**
     * Returning true makes View widen the area it uses for fading edges by the padding offsets,
     * here the bottom padding.
     */
    override fun isPaddingOffsetRequired(): Boolean {
        return true
    }

    override fun getTopFadingEdgeStrength(): Float {
        return 0f
    }

    var mTouchable = true

    fun initFocusability(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    /**
     * Calculate row indices of the recyclerView with gridLayout manager.
     */
    fun computeRowIndices(lm: GridLayoutManager, itemCount: Int) {
        mRowIndexMap.clear()
        var pos = 0
        // Walks the positions with a running span cursor, and a wide item that doesn't fit in the
        // current row starts at the next row. With spanCount 3 and sizes 1,1,3,1 the cursor goes
        // 1, 2, 6, 7, giving rows 0, 0, 1, 2 and rowsCount 3.
        for (i in 0 until itemCount) {
            if (lm.spanSizeLookup.getSpanSize(i) > 1) {
                pos = if (pos % lm.spanCount + lm.spanSizeLookup.getSpanSize(i) > lm.spanCount) {
                    pos + (lm.spanCount - pos % lm.spanCount) + lm.spanSizeLookup.getSpanSize(i)
                } else {
                    pos + lm.spanSizeLookup.getSpanSize(i)
                }
            } else {
                pos += lm.spanSizeLookup.getSpanSize(i)
            }
            // The row is taken where the item ends: a cursor of exactly 3 with spanCount 3 still
            // gives row 0. An itemCount of 0 leaves rowsCount at its previous value.
            rowsCount = ceil(pos / lm.spanCount.toFloat()).toInt()
            mRowIndexMap[i] = (rowsCount - 1)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        try {
            super.onLayout(changed, l, t, r, b)
        } catch (e: Exception) {
            FileLogger.errorTag("FileManagerRecyclerView", "onLayout error: $e")
        }
    }

    override fun stopScroll() {
        clearOverScroll()
        super.stopScroll()
    }

    private class FragmentScrollListener(private val fragment: Fragment) :
        RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
            // An idle state resumes image requests for the fragment, while dragging or settling
            // pauses them.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                ImageLoaderUtils.instance.resumeRequests(fragment)
            } else {
                ImageLoaderUtils.instance.pauseRequests(fragment)
            }
        }
    }

    companion object
}
