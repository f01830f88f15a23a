/*
 * Turns vertical drags on a bound scroll target into a damped overscroll of this FrameLayout's
 * content and drives a load-more footer from that offset. dispatchTouchEvent tracks one pointer,
 * asks canHandleMove whether the child should scroll normally, and otherwise calls applyDrag,
 * which updates pullOffset and scrolls the content. On release a Scroller animates back, and
 * computeScroll replays it and fires the bounce callback once the footer reports it is ready.
 * bind, setEventForwardingHelper and attachFooter must run first, or touches pass straight to
 * FrameLayout; onRefreshCompleted clears the load lock afterwards.
 */
package com.oplus.filemanager.category.globalsearch.view.refresh

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Scroller
import animation.CurveInterpolator
import app.refresh.BaseRefreshFooter
import app.scroll.BounceCallBack as BounceCallback
import app.scroll.EventForwardingHelper
import app.refresh.ScrollChecker
import physics.MathUtils
import kotlin.math.abs

class BounceLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var startY = 0f
    private var pointerDownY = 0f
    private var startX = 0f
    private var currentY = 0f
    /**
     * Signed drag offset: negative when the content is pulled up to reveal a footer, because
     * scrollY is set to -pullOffset.
     */
    private var pullOffset = 0f

    var maxDragDistance = 0

    private var scrollChecker: ScrollChecker? = null
    private var scrollTarget: View? = null
    private var refreshFooter: BaseRefreshFooter? = null
    private var bounceCallback: BounceCallback? = null

    private var lastMoveY = 0f
    private var pointerIndex = 0

    /**
     * Set when the tracked pointer changes, so the next move resets lastMoveY instead of jumping
     * by the distance between fingers.
     */
    private var pendingSync = false
    /**
     * True while a drag is applied or after a load fires; computeScroll does nothing while it is
     * set.
     */
    private var isScrollBlocked = false
    private var isFooter = false
    private var isLoadTriggered = false
    private var isForwarded = false
    private var isLoadingOnDown = false
    private var dampingCoefficient = 2.5f
    private var forwardEnabled = true

    private var disallowBounce = false

    private var disableLoadMore = false

    private val scroller: Scroller = Scroller(context, CurveInterpolator())

    private var viewHeight = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledPagingTouchSlop
    private var eventForwardingHelper: EventForwardingHelper? = null

    /**
     * Only pushed to a footer already attached, so set it after attachFooter.
     */
    var dragDistanceThreshold = 0
        set(value) {
            field = value
            refreshFooter?.dragDistanceThreshold = value
        }

    fun setBounceCallBack(callback: BounceCallback?) {
        bounceCallback = callback
    }

    fun setDampingCoefficient(coefficient: Float) {
        dampingCoefficient = coefficient
    }

    fun setDisableLoadMore(disable: Boolean) {
        disableLoadMore = disable
    }

    fun setDisallowBounce(disallow: Boolean) {
        disallowBounce = disallow
    }

    fun setEventForwardingHelper(helper: EventForwardingHelper?) {
        eventForwardingHelper = helper
    }

    /**
     * True means the move goes to the child unchanged; false sends it to applyDrag. A nonzero
     * scrollY keeps an existing overscroll dragging. For a footer, pulling up at the bottom
     * returns false, while pulling down at the top returns true.
     */
    fun canHandleMove(y: Float): Boolean {
        val isPullingDown = lastMoveY < y
        if (scrollY != 0) {
            return false
        }
        if (isPullingDown && scrollChecker!!.isAtTop(scrollTarget!!)) {
            return isFooter
        }
        if (!isPullingDown && scrollChecker!!.isAtBottom(scrollTarget!!)) {
            return !isFooter
        }
        if (lastMoveY == y) {
            return false
        }
        return !(disallowBounce && pullOffset != 0f)
    }

    /**
     * The damping divisor works out to delta * (1 - ratio) / dampingCoefficient. With viewHeight
     * 1000, pullOffset -200 and delta -10, ratio is 0.2 and the step is -10 * 0.8 / 2.5 = -3.2, so
     * resistance grows as the offset nears the view height.
     */
    fun applyDrag() {
        isScrollBlocked = true
        val deltaY = currentY - lastMoveY
        var ratio = abs(pullOffset / viewHeight)
        ratio = if (ratio == 1f) Int.MAX_VALUE.toFloat() else ratio
        val finalOffset = when {
            isFooter && isLoadingOnDown && deltaY > 0 -> {
                // Footer drag without damping while loading
                deltaY / ((1 / (1 - ratio)).toFloat())
            }

            isFooter -> {
                // Footer bounce scroll
                deltaY / (dampingCoefficient * (1 / (1 - ratio)))
            }

            !isFooter && isLoadingOnDown && deltaY < 0 -> {
                // Header drag without damping while loading
                deltaY / ((1 / (1 - ratio)).toFloat())
            }

            else -> {
                // Header bounce scroll
                deltaY / (dampingCoefficient * (1 / (1 - ratio)))
            }
        }
        // If the new offset has the opposite sign to the old one, the drag has crossed its rest
        // position, so it stops at 0 instead of overscrolling the other way.
        val newOffset = pullOffset + finalOffset
        pullOffset = if (pullOffset * newOffset < 0) 0f else {
            MathUtils.limitOffset(newOffset, maxDragDistance)
        }

        if (!disallowBounce) {
            // With bounce disallowed, the offset still reaches the footer but the content does not
            // move.
            scrollTo(0, (-pullOffset).toInt())
        }

        pendingSync = false
        refreshFooter?.onDrag(pullOffset)
    }

    // 手动处理 scroller 的滚动过程
    override fun computeScroll() {
        if (isScrollBlocked) return

        if (scroller.computeScrollOffset()) {
            // Negates currY to keep the same sign convention as applyDrag, so the footer sees the
            // animated offset as if it were a drag.
            pullOffset = -scroller.currY.toFloat()
            scrollTo(0, scroller.currY)
            invalidate()

            refreshFooter?.run {
                onDrag(pullOffset)
                // isLoadTriggered limits this to one callback per load; blocking further frames
                // freezes the animation where loading began.
                if (isReadyToLoad() && !isLoadTriggered) {
                    bounceCallback?.onBounce()
                    isScrollBlocked = true
                    isLoadTriggered = true
                }
            }
        }
    }

    fun bind(scrollChecker: ScrollChecker?, tab: View?) {
        this.scrollChecker = scrollChecker
        this.scrollTarget = tab
    }

    /**
     * do not change the original workflow of this method
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Any missing dependency makes the layout behave as a plain FrameLayout.
        if (eventForwardingHelper == null || scrollChecker == null || scrollTarget == null || disableLoadMore) {
            return super.dispatchTouchEvent(event)
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                Log.d("TestScroll", "ENTER ACTION_DOWN")
                isForwarded = false
                pointerIndex = 0
                startY = event.y
                startX = event.x
                pointerDownY = event.y
                lastMoveY = startY
                refreshFooter?.run {
                    // Captured on down so applyDrag can use the undamped formula for the whole
                    // gesture if loading was in progress.
                    isLoadingOnDown = isLoading()
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                pendingSync = true
                if (event.pointerCount == 2) {
                    pointerIndex = 0
                    lastMoveY = pointerDownY
                } else if (pointerIndex == event.actionIndex) {
                    pointerIndex = 0
                    lastMoveY = pointerDownY
                } else {
                    // After the lift, pointerCount - 1 pointers remain, so this is the index of
                    // the last one.
                    pointerIndex = event.pointerCount - 2
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                pointerIndex = event.actionIndex
                lastMoveY = event.getY(pointerIndex)
                pendingSync = true
            }

            MotionEvent.ACTION_MOVE -> {
                currentY = event.getY(pointerIndex)
                if (pendingSync) {
                    lastMoveY = currentY
                }
                // At or past maxDragDistance, moves that would pull further in the overscroll
                // direction are consumed here and never reach the children; moves back toward rest
                // continue.
                if (abs(scrollY) >= maxDragDistance) {
                    if (isFooter && lastMoveY >= event.getY(pointerIndex)) {
                        if (pendingSync) {
                            pendingSync = false
                        }
                        return true
                    } else if (!isFooter && lastMoveY <= event.getY(pointerIndex)) {
                        if (pendingSync) {
                            pendingSync = false
                        }
                        return true
                    }
                }

                // Reads as (notForwarding && !isForwarded) || isScrollBlocked. Once a move is not
                // forwarded, isForwarded keeps the gesture on the plain path until release.
                return if (
                    eventForwardingHelper!!.notForwarding(startX, startY, event.x, event.y) &&
                    !isForwarded || isScrollBlocked
                ) {
                    if (canHandleMove(event.getY(pointerIndex))) {
                        lastMoveY = currentY
                        super.dispatchTouchEvent(event)
                    } else {
                        // The child still receives the event after the offset is applied.
                        applyDrag()
                        lastMoveY = currentY
                        super.dispatchTouchEvent(event)
                    }
                } else {
                    // With forwarding enabled, this marks the gesture as forwarded, so later moves
                    // skip the drag path until release.
                    isForwarded = forwardEnabled
                    lastMoveY = currentY
                    super.dispatchTouchEvent(event)
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                Log.d("BounceLayout", "ENTER ACTION_UP, disallowBounce $disallowBounce, lockBoolean $isLoadTriggered")
                // Unblocking lets computeScroll run the release animation started below.
                isScrollBlocked = false
                isForwarded = false

                // Footer just play load animation
                if (refreshFooter?.tryStartLoading() == true) {
                    if (disallowBounce) {
                        // Without bounce there is no animation to detect readiness, so the
                        // callback fires here, at most once per load.
                        if (!isLoadTriggered) {
                            bounceCallback?.onBounce()
                            isLoadTriggered = true
                        }
                        return super.dispatchTouchEvent(event)
                    }
                    refreshFooter?.playCompleteAnimation()
                    if (isFooter) {
                        // Scrolls to rest at dragDistanceThreshold rather than 0, keeping the
                        // loading footer visible: from scrollY 300 with threshold 120, dy is -180.
                        scroller?.startScroll(
                            0,
                            scrollY,
                            0,
                            -(scrollY - dragDistanceThreshold),
                            417
                        )
                    } else {
                        // A header rests at -dragDistanceThreshold, above the content.
                        scroller?.startScroll(
                            0,
                            scrollY,
                            0,
                            -(scrollY + dragDistanceThreshold),
                            417
                        )
                    }
                    invalidate()
                } else {
                    // Nothing started loading, so the content returns to scrollY 0 over 417 ms.
                    scroller?.startScroll(0, scrollY, 0, -scrollY, 417)
                    invalidate()
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Setting isFooter flips the direction logic in canHandleMove, applyDrag and the move limit.
     * disallowBounce is read only here, so set it first.
     */
    fun attachFooter(footerView: BaseRefreshFooter?, targetView: ViewGroup?) {
        refreshFooter = footerView
        isFooter = true
        footerView?.run {
            setParent(targetView)
            if (disallowBounce) {
                canTranslation = false
            }
        }
    }

    /**
     * Clearing isLoadTriggered lets the next pull fire onBounce again. The return animation is
     * posted through the footer, so nothing runs without an attached footer.
     */
    fun onRefreshCompleted() {
        refreshFooter?.stopLoading()
        isLoadTriggered = false
        isScrollBlocked = false
        if (disallowBounce) {
            pullOffset = 0.0F
            refreshFooter?.onDrag(pullOffset)
        } else {
            refreshFooter?.post {
                scroller?.startScroll(0, scrollY, 0, -scrollY, 500)
                invalidate()
            }
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return when (event?.action) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Intercepting the release while offset makes the children receive ACTION_CANCEL,
                // so lifting after an overscroll does not count as a tap on them.
                pullOffset != 0f || super.onInterceptTouchEvent(event)
            }

            else -> super.onInterceptTouchEvent(event)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Clickable views consume ACTION_DOWN, so later events of a gesture keep reaching this
        // layout even over areas with no touch handling.
        isClickable = true
        for (i in 0..<childCount) {
            if (getChildAt(i) != null) {
                if (!getChildAt(i).isClickable) {
                    getChildAt(i).isClickable = true
                }
            }
        }
        // Used by applyDrag as the divisor of the damping ratio.
        viewHeight = h.toFloat()
    }
}
