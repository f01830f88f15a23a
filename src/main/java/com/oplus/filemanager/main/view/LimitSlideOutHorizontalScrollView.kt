/*
 * A horizontal scroll view that decides, for each touch gesture, whether it or its parent receives
 * the moves. While it owns a scrollable gesture, it also turns off paging in the hosting
 * MainActivity. onLayout sets overScrollMode to NEVER when the content is not wider than the view
 * by more than a dimension threshold. dispatchTouchEvent treats NEVER as nothing to scroll and
 * lets the parent intercept. Otherwise, ACTION_DOWN claims the gesture, ACTION_MOVE sorts the drag
 * as vertical or horizontal once it passes touch slop, and every other action settles interception
 * and re-enables paging. No custom handling runs until onFinishInflate has captured a first child.
 */
package com.oplus.filemanager.main.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import com.garberex.appcompat.scrollview.COUIHorizontalScrollView
import com.velvatra.common.DimenResources
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.main.ui.MainActivity

/**
 * 可以接管滑动事件分发的HorizontalScrollView。并且会保留潜在的overScrollMode状态和弹性滑动效果，将其视为特殊事件
 * 当content尺寸与ScrollView尺寸相差在一定范围内时禁用overScrollMode，此时不拦截ViewPager滑动事件
 */
class LimitSlideOutHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : COUIHorizontalScrollView(context, attrs, defStyleAttr, defStyleRes) {
    companion object {
        private const val TAG = "LimitSlideOutHorizontalScrollView"
    }

    /**
     * Position of ACTION_DOWN; downX later follows the finger once a move has been classified.
     */
    private var downX = 0f
    private var downY = 0f

    /**
     * First child, captured in onFinishInflate; while it is null, dispatchTouchEvent only calls
     * super.
     */
    @VisibleForTesting
    var mContentView: ViewGroup? = null
    private val touchSlop: Int
    /**
     * Both flags are reset only on ACTION_DOWN, so once set they hold until the next gesture
     * starts.
     */
    private var isMoved = false
    private var isHorizontalMoved = false

    @VisibleForTesting
    var mAnimator: ObjectAnimator? = null

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        this.isVerticalScrollBarEnabled = false
        this.isHorizontalScrollBarEnabled = false
        this.isFillViewport = true
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (mContentView == null) {
            return super.dispatchTouchEvent(ev)
        }

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isHorizontalMoved = false
                isMoved = false
                downX = ev.x
                downY = ev.y
                // The parent may not intercept until this view knows which way the finger is
                // going.
                parent.requestDisallowInterceptTouchEvent(true)
                // Paging is turned off only when onLayout found content wide enough to scroll.
                if (overScrollMode == View.OVER_SCROLL_ALWAYS) {
                    setViewPagerScrollEnabled(context, false)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Nothing to scroll, so the parent may take the gesture.
                if (overScrollMode == View.OVER_SCROLL_NEVER) {
                    parent.requestDisallowInterceptTouchEvent(false)
                    return super.dispatchTouchEvent(ev)
                }

                val curX = ev.x
                val curY = ev.y
                val differX = Math.abs(curX - downX)
                val differY = Math.abs(curY - downY)
                // With a slop of 8, a move of 12 in X and 5 in Y is horizontal, while 3 in X and
                // 10 in Y is moved but not horizontal. Equal distances count as not horizontal.
                if (differX >= touchSlop || differY >= touchSlop) {
                    isMoved = true
                    if (differX - differY > 0.0f) {
                        isHorizontalMoved = true
                    }
                }
                // A vertical drag releases the parent, for example a vertically scrolling list, so
                // it can intercept.
                if (isMoved && !isHorizontalMoved) {
                    parent.requestDisallowInterceptTouchEvent(false)
                    return super.dispatchTouchEvent(ev)
                }

                // Horizontal drags, and drags still inside the slop, keep the parent from
                // intercepting.
                parent.requestDisallowInterceptTouchEvent(true)
                // downX advances only once the gesture is classified, so differX and differY are
                // both measured from the down point while classifying.
                if (isMoved) {
                    downX = curX
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (overScrollMode == View.OVER_SCROLL_NEVER) {
                    parent.requestDisallowInterceptTouchEvent(false)
                    return super.dispatchTouchEvent(ev)
                }
                // A horizontal drag keeps the parent blocked. Otherwise the parent stays blocked
                // only if the finger never passed slop, as in a tap.
                if (isHorizontalMoved) {
                    parent.requestDisallowInterceptTouchEvent(true)
                } else {
                    parent.requestDisallowInterceptTouchEvent(!isMoved)
                }
                FileLogger.infoWithTag(
                    TAG,
                    "MotionEvent is " + ev.actionMasked + " mIsMoved:" + isMoved + " mIsHorizontalMoved:" + isHorizontalMoved
                )
                // Runs on every up or cancel, including gestures that never turned paging off.
                setViewPagerScrollEnabled(context, true)
            }

            else -> {
                // Any other action, such as an extra pointer going down, follows the same path as
                // up and cancel, including re-enabling paging.
                if (overScrollMode == View.OVER_SCROLL_NEVER) {
                    parent.requestDisallowInterceptTouchEvent(false)
                    return super.dispatchTouchEvent(ev)
                }
                if (isHorizontalMoved) {
                    parent.requestDisallowInterceptTouchEvent(true)
                } else {
                    parent.requestDisallowInterceptTouchEvent(!isMoved)
                }
                FileLogger.infoWithTag(
                    TAG,
                    "else mIsMoved:" + isMoved + " mIsHorizontalMoved:" + isHorizontalMoved
                )
                setViewPagerScrollEnabled(context, true)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a running animator so that it does not keep going after the view leaves the
        // window.
        cancelAnimator()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        FileLogger.infoWithTag(TAG, "onFinishInflate mContentView:$mContentView")
        if (childCount > 0) {
            // Only the first child is tracked and is used as the content for the width comparison.
            mContentView = getChildAt(0) as ViewGroup
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val contentSpace = resources.getDimensionPixelSize(DimenResources.dimen_8dp)
        // The mode is reset to ALWAYS on every layout, so it can switch back once the content
        // grows.
        overScrollMode = View.OVER_SCROLL_ALWAYS
        // With content 1000 wide, a view 995 wide and a threshold of 24, the difference of 5
        // selects NEVER. Content narrower than the view gives a negative difference and also
        // selects NEVER.
        if (mContentView != null && mContentView!!.measuredWidth - this.width <= contentSpace) {
            overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    fun cancelAnimator() {
        // A local copy, so the null check and the calls act on the same instance.
        val anim = mAnimator
        if (anim != null && anim.isRunning) {
            anim.cancel()
        }
    }

    fun setViewPagerScrollEnabled(context: Context, isScroll: Boolean) {
        // Has an effect only when the context is itself a MainActivity; otherwise the call only
        // logs.
        if (context is MainActivity) {
            context.setViewPagerScrollEnabled(isScroll)
        }
        FileLogger.infoWithTag(TAG, "setViewPagerScrollEnabled:$isScroll")
    }
}
