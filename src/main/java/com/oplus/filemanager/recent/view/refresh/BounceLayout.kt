/*
 * Adds a pull-down bounce to a FrameLayout that wraps a scrollable target, moving its own scrollY
 * by a damped touch offset and feeding that offset to an attached refresh header.
 * dispatchTouchEvent tracks the gesture and calls canBounce, and when it returns false,
 * moveByTouch shifts the content. On release, a Scroller either settles back to 0 or parks at the
 * header threshold, and computeScroll applies each frame. Callers must supply the edge checker,
 * target and forwarding helper first, and must call setRefreshCompleted to rearm the one-shot
 * bounce callback.
 */
package com.oplus.filemanager.recent.view.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.Scroller
import app.scroll.BounceCallBack
import app.scroll.EventForwardingHelper
import app.scroll.ScrollEdgeChecker
import com.velvatra.common.utils.FileLogger
import kotlin.math.abs
import preview.header.PullHeaderBase
import preview.header.RefreshHeaderView

/**
 * 自定义FrameLayout，支持顶部下拉反弹，刷新时带头部Header动画
 */
class BounceLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG: String = "BounceLayout"
    }

    private var mYDown: Float = 0F
    private var mLastYDown: Float = 0F
    private var mXDown: Float = 0F
    var mYMove: Float = 0F
    /**
     * Current pull offset in pixels, positive when the content is pulled down; the layout's
     * scrollY is kept at its negation.
     */
    private var mOffset: Float = 0F
    private var mPointerId: Int = 0
    var mCurrentY: Float = 0F
    var mMaxDragDistance: Int = 0
    /**
     * Set on pointer down or up so the next move rebases mCurrentY on the new pointer instead of
     * jumping by the gap between fingers.
     */
    private var mPendingYChanged: Boolean = false
    private var mScroller: Scroller? = null
    /**
     * True during a touch drag or after a bounce fires, and while it is set computeScroll ignores
     * the Scroller; cleared on up/cancel and on refresh completion.
     */
    private var mIsAnimating: Boolean = false
    private var mHeight: Float = 0F
    private var mTouchSlop: Int = 0

    var mPullListener: PullListener? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }

    private var dampingCoefficient: Float = 2.5F
    private var mEventForward: EventForwardingHelper? = null
    private var scrollChecker: ScrollEdgeChecker? = null
    private var scrollTarget: View? = null

    private var headerView: RefreshHeaderView? = null
    private var bounceCallBack: BounceCallBack? = null
    private var forwardTouch: Boolean = false
    private var isBounceTriggered: Boolean = false
    private var isRefreshingLd = false

    var mDragDistanceThreshold: Int = 0
        get() {
            return field
        }
        set(value) {
            field = value
            val header: PullHeaderBase? = headerView
            header?.mDragDistanceThreshold = value
        }
    private var mDisallowBounce: Boolean = false
    private var dispatchAble: Boolean = true
    init {
        // Drives the settle animations started on release (417 ms) and on refresh completion (500
        // ms).
        mScroller = Scroller(context, PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f))
        val viewConfig = ViewConfiguration.get(context)
        mTouchSlop = viewConfig.scaledPagingTouchSlop
    }

    /**
     * With bounce allowed, onBounce fires on every call; with bounce disallowed, it fires only
     * once until setRefreshCompleted clears isBounceTriggered.
     */
    fun startRefresh() {
        if (headerView == null) {
            FileLogger.w(TAG, "mHeaderView not init")
            return
        }
        headerView?.stopAnimation()
        FileLogger.d(TAG, "mDisallowBounce: " + mDisallowBounce)
        if (!mDisallowBounce) {
            bounceCallBack?.onBounce()
        } else if (!isBounceTriggered) {
            bounceCallBack?.onBounce()
            mIsAnimating = true
            isBounceTriggered = true
        }
    }

    /**
     * False means the layout should move itself: moveByTouch runs in that case. For example, with
     * scrollY 0 and the finger moving down while the target is at its top, this returns false and
     * the pull begins.
     */
    private fun canBounce(touchY: Float): Boolean {
        val isDraggingDown = mCurrentY < touchY
        if (getScrollY() != 0) {
            return false
        }
        if (isDraggingDown && scrollChecker!!.isAtTop(scrollTarget!!)) {
            return false
        }
        if (!isDraggingDown && scrollChecker!!.isAtBottom(scrollTarget!!)) {
            return false
        }
        if (mCurrentY == touchY) {
            return false
        }
        return !mDisallowBounce || mOffset == 0F
    }

    /**
     * Skipped while a drag or bounce holds mIsAnimating; otherwise each frame copies the scroller
     * position into mOffset and the header, firing onBounce once when the header reports its
     * threshold.
     */
    override fun computeScroll() {
        if (mIsAnimating) {
            return
        }
        if (mScroller!!.computeScrollOffset()) {
            mOffset = (-mScroller!!.currY).toFloat()
            scrollTo(0, mScroller!!.currY)
            invalidate()
            headerView?.let {
                it.onDrag(mOffset)
                if (it.isAtThreshold() && !isBounceTriggered) {
                    bounceCallBack?.onBounce()
                    mIsAnimating = true
                    isBounceTriggered = true
                }
            }
        }
    }

    val isOverThreshold: Boolean
        get() {
            return Math.abs(mOffset) > 10F
        }

    /**
     * Bounce handling needs the helper, the checker and the target; if any is missing, the layout
     * behaves as a plain FrameLayout.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val forwardHelper = mEventForward

        if (forwardHelper == null || scrollChecker == null || scrollTarget == null) {
            return super.dispatchTouchEvent(event)
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                forwardTouch = false
                mPointerId = 0
                mYDown = event.y
                mXDown = event.x
                mLastYDown = event.y
                mCurrentY = mYDown
                headerView?.let { isRefreshingLd = it.isRefreshing() }
            }

            MotionEvent.ACTION_MOVE -> {
                // While the header refreshes and the content is already pulled down, moves are
                // consumed so the children do not scroll.
                if (headerView?.isRefreshing() == true && isScrollDragging()) {
                    FileLogger.d(TAG, "ACTION_MOVE mHeaderView isRefreshing true")
                    return true
                }
                mYMove = event.getY(mPointerId)
                if (mPendingYChanged) {
                    mCurrentY = mYMove
                }
                // At the maximum pull, moves where the finger stays level or goes further down are
                // consumed without updating mCurrentY, so the offset stops growing.
                if (abs(getScrollY()) >= mMaxDragDistance && mCurrentY <= event.getY(mPointerId)) {
                    if (mPendingYChanged) {
                        mPendingYChanged = false
                    }
                    FileLogger.d(TAG, "ACTION_MOVE more than mMaxDragDistance")
                    return true
                }

                // Reads as (notForwarding && !forwardTouch) || mIsAnimating. Both branches move
                // mCurrentY to this event, and only here can moveByTouch run, when canBounce is
                // false.
                if (forwardHelper.notForwarding(mXDown, mYDown, event.x, event.y) && !forwardTouch || mIsAnimating) {
                    if (!canBounce(event.getY(mPointerId))) {
                            moveByTouch(event)
                        mCurrentY = mYMove
                        return super.dispatchTouchEvent(event)
                    } else {
                        mCurrentY = mYMove
                        return super.dispatchTouchEvent(event)
                    }
                } else {
                    // Once the helper reports forwarding, this flag latches (if dispatchAble) so
                    // the rest of the gesture skips the bounce path until up, cancel or the next
                    // down.
                    forwardTouch = dispatchAble
                    mCurrentY = mYMove
                    return super.dispatchTouchEvent(event)
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // The newest pointer becomes the tracked one, and its y is the new baseline.
                mPointerId = event.actionIndex
                mCurrentY = event.getY(mPointerId)
                mPendingYChanged = true
            }

            MotionEvent.ACTION_POINTER_UP -> {
                mPendingYChanged = true
                // With two pointers, one lifting leaves a single pointer, so tracking returns to
                // index 0 and the first down position.
                if (event.pointerCount == 2) {
                    mPointerId = 0
                    mCurrentY = mLastYDown
                } else {
                    if (mPointerId == event.actionIndex) {
                        mPointerId = 0
                        mCurrentY = mLastYDown
                    } else {
                        mPointerId = event.pointerCount - 2
                    }
                }
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                mIsAnimating = false
                forwardTouch = false
                // On a release past the threshold, the header refreshes and the scroll settles so
                // the header stays visible. For example, scrollY -300 with threshold 150 gives dy
                // 150, ending at -150. Otherwise the content scrolls back to 0.
                if (headerView?.stopAnimationIfReady() == true) {
                    // With bounce disallowed, nothing scrolls; only the one-shot callback fires.
                    if (mDisallowBounce) {
                        if (!isBounceTriggered) {
                            bounceCallBack?.onBounce()
                            isBounceTriggered = true
                        }
                        return super.dispatchTouchEvent(event)
                    }
                    headerView?.startRefresh()
                    mScroller?.startScroll(0, scrollY, 0, -(scrollY + mDragDistanceThreshold), 417)
                    invalidate()
                } else {
                    mScroller?.startScroll(0, scrollY, 0, -scrollY, 417)
                    invalidate()
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Reports the header's shown state, and false when no header is set.
     */
    val isHeaderRefreshing: Boolean
        get() {
            return headerView?.isHeaderShown() ?: false
        }

    val isHeaderDragging: Boolean
        get() {
            return headerView?.isRefreshing() ?: false
        }

    /**
     * A negative scrollY means the content is currently pulled down.
     */
    fun isScrollDragging(): Boolean {
        FileLogger.d(TAG, "isScrollDrag scrollY" + getScrollY())
        return getScrollY() < 0
    }

    fun moveByTouch(event: MotionEvent) {
        // Blocks computeScroll from overwriting the drag position with scroller values.
        mIsAnimating = true

        // 计算本次Move拖拽距离
        val dragOffset = mYMove - mCurrentY

        // 检测下拉过程中
        if (dragOffset > 0) {
            mPullListener?.onPull()
        }

        // 计算下拉比例
        val ratio = abs(mOffset / mHeight)
        val rev = if (ratio == 1F) 2.1474836E9F else ratio
        val scl = 1F / (1 - rev)

        // 计算移动距离
        val moveY = dragOffset / scl
        val newOffset = mOffset + moveY

        // 偏移越过0点时归零，否则不超过最大拖拽距离
        mOffset = if (mOffset * newOffset < 0F) {
            0F
        } else {
            newOffset.coerceAtMost(mMaxDragDistance.toFloat())
        }

        // With bounce disallowed, the offset is still tracked but the view does not move.
        if (!mDisallowBounce) {
            scrollTo(0, (-mOffset).toInt())
            headerView?.onDrag(mOffset)
        }

        mPendingYChanged = false
    }

    fun setBounceHandler(checker: ScrollEdgeChecker?, target: View?) {
        scrollChecker = checker
        scrollTarget = target
    }

    fun setHeaderView(view: RefreshHeaderView?, parent: ViewGroup?, params: ViewGroup.LayoutParams) {
        headerView = view
        headerView?.attachTo(parent, params)
        if (mDisallowBounce) {
            headerView?.setCanTranslation(false)
        }
    }

    /**
     * Resets the one-shot bounce state. The scroll back to 0 is posted on the header's queue so it
     * runs after the header's completion handling.
     */
    fun setRefreshCompleted() {
        headerView?.onRefreshComplete()
        isBounceTriggered = false
        mIsAnimating = false
        if (mDisallowBounce) {
            mOffset = 0F
            headerView?.onDrag(0F)
        } else {
            headerView?.post(Runnable {
                mScroller?.startScroll(0, scrollY, 0, -scrollY, 500)
                invalidate()
            })
        }
    }

    /**
     * After a pull, up and cancel are intercepted so children do not treat the release as their
     * own gesture; at offset 0 the default applies.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.getAction() == MotionEvent.ACTION_UP ||
                ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mOffset == 0F) {
                return super.onInterceptTouchEvent(ev)
            }
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A clickable view consumes ACTION_DOWN, so making this layout and its children clickable
        // keeps later events of the gesture arriving here.
        setClickable(true)
        for (i in 0..<getChildCount()) {
            if (getChildAt(i) != null) {
                if (!getChildAt(i).isClickable) {
                    getChildAt(i).setClickable(true)
                }
            }
        }
        // The height is the denominator of the drag damping ratio in moveByTouch.
        mHeight = h.toFloat()
    }

    fun setBounceCallBack(callBack: BounceCallBack?) {
        bounceCallBack = callBack
    }

    fun setDampingCoefficient(coefficient: Float) {
        dampingCoefficient = coefficient
    }

    fun setDisallowBounce(disallowBounce: Boolean) {
        mDisallowBounce = disallowBounce
    }

    fun setDispatchAble(able: Boolean) {
        dispatchAble = able
    }

    fun setEventForwardingHelper(helper: EventForwardingHelper?) {
        mEventForward = helper
    }

    fun setPullListener(pullListener: PullListener) {
        mPullListener = pullListener
    }

    interface PullListener {
        fun onPull()
    }
}
