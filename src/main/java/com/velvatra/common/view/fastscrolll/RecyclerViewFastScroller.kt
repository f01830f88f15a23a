/*
 * Wraps a RecyclerView child with an inflated track and a draggable thumb that mirror and control
 * its vertical scroll position. List scroll events go through scrollListener to updateScroller,
 * which maps the list's scroll offset onto the thumb's translationY. Dragging the thumb goes the
 * other way: touchListener turns the finger position into a distance along the track, and
 * scrollToFraction scrolls the list to match. maxScrolledPosition caps large jumps and is reset by
 * ScrollResetObserver and on configuration change. The list is found in onFinishInflate and wired
 * up in attachRecyclerView once the view is attached to a window, then unwired on detach.
 */
package com.velvatra.common.view.fastscrolll

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.StyleableResources
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.view.FileManagerRecyclerView
import device.DeviceTypeUtils
import app.math.ClampUtil
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Fast scroller that wraps a RecyclerView and shows a draggable thumb on a track.
 */
class RecyclerViewFastScroller @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var thumbView: FullScreenFastScroller
    private lateinit var trackView: LinearLayout
    /**
     * Largest visible-span position seen during large drag jumps; it caps how far down a jump may
     * go, and adapter changes or configuration changes reset it to 0.
     */
    internal var maxScrolledPosition = 0
    /**
     * Set in onConfigurationChanged; while true, scroll callbacks skip updates until onLayout
     * posts a refresh and clears it.
     */
    private var configChanged = false
    var scrollerEnable = true
    /**
     * Milliseconds the thumb stays shown after a refresh made while the list is idle; init reads
     * it with a default of 2000.
     */
    var thumbVisibilityDuration = -1

    /**
     * Both setters rebuild the thumb's params from both dimensions, so thumbView must already be
     * inflated before they run, as init ensures.
     */
    var thumbWidth = LayoutParams.WRAP_CONTENT
        set(width) {
            field = width
            thumbView.layoutParams = LinearLayout.LayoutParams(thumbWidth, thumbHeight)
        }
    var thumbHeight = LayoutParams.WRAP_CONTENT
        set(height) {
            field = height
            thumbView.layoutParams = LinearLayout.LayoutParams(thumbWidth, thumbHeight)
        }

    /**
     * The margin setters re-apply params only on a real change; onLayout assigns the top and
     * bottom margins on every pass, and re-setting params each time would request yet another
     * layout.
     */
    var trackMarginStart = 0
        set(margin) {
            if (field != margin) {
                field = margin
                updateTrackMargins()
            }
        }
    var trackMarginEnd = 0
        set(margin) {
            if (field != margin) {
                field = margin
                updateTrackMargins()
            }
        }
    var trackMarginTop = 0
        set(margin) {
            if (field != margin) {
                field = margin
                updateTrackMargins()
            }
        }
    var trackMarginBottom = 0
        set(margin) {
            if (field != margin) {
                field = margin
                updateTrackMargins()
            }
        }

    /**
     * The track must be taller than this for the scroller to show at all.
     */
    private val minHeightLazy = lazy {
        resources.getDimensionPixelSize(DimenResources.common_full_screen_scroller_min_height)
    }

    private val fastScrollerMinHeight
        get() = minHeightLazy.value

    /**
     * Created lazily; isInitialized tells the touch listener and detach whether the observer has
     * been created and registered.
     */
    private val adapterObserverLazy = lazy { ScrollResetObserver(this) }

    /**
     * One shared instance so removeCallbacks can cancel a pending hide.
     */
    private val hideThumbRunnable = Runnable { hideThumb() }

    /**
     * Reports true only when both track and thumb are VISIBLE; hideThumb sets the thumb to GONE,
     * so this reads false afterwards. Hiding uses INVISIBLE, which keeps the track's layout space.
     */
    var scrollerVisible: Boolean
        get() {
            return if (trackView.visibility == View.VISIBLE && thumbView.visibility == View.VISIBLE) {
                true
            } else {
                false
            }
        }
        set(visible) {
            if (visible) {
                trackView.visibility = View.VISIBLE
                thumbView.visibility = View.VISIBLE
            } else {
                trackView.visibility = View.INVISIBLE
                thumbView.visibility = View.INVISIBLE
            }
        }

    init {
        setMotionEventSplittingEnabled(false)
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO)
        // Views are inflated before the attributes are read because the property setters below
        // touch thumbView and trackView.
        inflateViews()
        val typedArray =
            context.theme.obtainStyledAttributes(
                attrs,
                StyleableResources.CommonRecyclerViewFastScroller,
                0,
                0
            )

        // Thumb properties
        scrollerEnable =
            typedArray.getBoolean(StyleableResources.CommonRecyclerViewFastScroller_common_scroller_enable, true)
        scrollerVisible =
            typedArray.getBoolean(StyleableResources.CommonRecyclerViewFastScroller_common_scroller_visible, false)
        thumbVisibilityDuration =
            typedArray.getInt(StyleableResources.CommonRecyclerViewFastScroller_common_thumb_visibleDuration, 2000)

        // A fallback of -2 equals WRAP_CONTENT.
        thumbHeight =
            typedArray.getDimensionPixelSize(StyleableResources.CommonRecyclerViewFastScroller_common_thumb_height, -2)
        thumbWidth =
            typedArray.getDimensionPixelSize(StyleableResources.CommonRecyclerViewFastScroller_common_thumb_width, -2)

        trackMarginStart =
            typedArray.getDimensionPixelSize(StyleableResources.CommonRecyclerViewFastScroller_common_track_marginStart, 0)
        trackMarginEnd =
            typedArray.getDimensionPixelSize(StyleableResources.CommonRecyclerViewFastScroller_common_track_marginEnd, 0)
        trackMarginTop =
            typedArray.getDimensionPixelSize(StyleableResources.CommonRecyclerViewFastScroller_common_track_marginTop, 0)
        trackMarginBottom =
            typedArray.getDimensionPixelSize(StyleableResources.CommonRecyclerViewFastScroller_common_track_marginBottom, 0)

        typedArray.recycle()
        // Replaces the track's inflated params with end-aligned RelativeLayout params and
        // re-applies the margins read above.
        initTrackView()
    }

    /**
     * The hide is rescheduled only when the list is idle. The thumb therefore stays up while the
     * list is moving and fades thumbVisibilityDuration ms after it stops. The offset is clamped to
     * the thumb's travel, [0, trackLength - thumbLength].
     */
    private fun refreshThumbPosition(offset: Float) {
        // Stop the thumb fade out runnable
        removeCallbacks(hideThumbRunnable)
        if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            // Refresh the fade out runnable
            postDelayed(hideThumbRunnable, thumbVisibilityDuration.toLong())
        }
        FileLogger.debug(TAG, "refreshThumbView 1: $offset")
        // Translate thumb to desired offset
        thumbView.translationY = ClampUtil.clamp(offset, 0f, trackLength - thumbLength)
        FileLogger.debug(TAG, "refreshThumbView 2: translationY ${thumbView.translationY}")
    }

    /**
     * The scroller shows only when it is enabled, the item count reaches showMinListSize, the
     * offset lies within the range, and the track is tall enough. Example: range 3000, height
     * 1000, no padding gives 2000 scrollable px; offset 500 makes the proportion 0.25, and with a
     * track of 800 and a thumb of 100 the thumb moves to 175.
     */
    private fun updateScroller(rv: RecyclerView) {
        // Hide the scroller when the list has fewer items than showMinListSize
        val range = rv.computeVerticalScrollRange()
        val offset = rv.computeVerticalScrollOffset()
        val itemCount = rv.adapter?.itemCount ?: 0
        val isCompleteItem = itemCount >= showMinListSize

        val isSreenHeight = checkFullScreenHeight()
        if (scrollerEnable && isCompleteItem && offset >= 0 && offset <= range && isSreenHeight) {
            if (!scrollerVisible) {
                scrollerVisible = true
            }
            // Update thumb visibility
            if (scrollerVisible) {
                // A zero width means the track has not been laid out since it became visible.
                if (trackView.width == 0) {
                    trackView.requestLayout()
                }
            }
            // Update thumb position
            val proportion = ClampUtil.clamp(
                offset.toFloat() / (range - rv.height + rv.paddingBottom + rv.paddingTop),
                0f,
                1f
            )
            val scrolledOffset = proportion * (trackLength - thumbLength)
            refreshThumbPosition(scrolledOffset)
        } else {
            // Hide the scroller, there's not enough content to scroll
            // or the scroller is disabled.
            scrollerVisible = false
        }
    }

    /**
     * Only LinearLayoutManager, and so GridLayoutManager, accepts a pixel offset; other managers
     * ignore it, and a null manager does nothing.
     */
    private fun scrollToItemWithOffset(rv: RecyclerView, index: Int, offset: Int = 0) {
        when (val lm = rv.layoutManager) {
            is LinearLayoutManager -> lm.scrollToPositionWithOffset(index, offset)
            is RecyclerView.LayoutManager -> lm.scrollToPosition(index)
            else -> {}
        }
    }

    /**
     * LinearLayoutManager (including GridLayoutManager) and other layout managers are different in logic.
     * So the scroll needs to be controlled individually.
     */
    private fun scrollToFraction(rv: RecyclerView, lengthFraction: Float) {
        // lengthFraction is a pixel distance along the thumb's travel, not a fraction.
        // scrollDistance is the target scroll offset minus the current one. Example: travel 700
        // and lengthFraction 350 give 0.5; with range 3000 and height 1000 the target is 1000, so
        // from offset 200 the distance is 800.
        val lm = rv.layoutManager
        val itemCount = rv.adapter?.itemCount ?: 0
        val lengthPercentage = lengthFraction / (trackLength - thumbLength)
        val scrollDistance =
            lengthPercentage * (recyclerView.computeVerticalScrollRange() -
                recyclerView.height + recyclerView.paddingBottom + recyclerView.paddingTop) -
                recyclerView.computeVerticalScrollOffset()
        if (lm is LinearLayoutManager) {
            // Moves within one list height use exact pixel scrolling; larger ones are turned into
            // an adapter position jump.
            if (abs(scrollDistance.roundToInt()) > recyclerView.height) {
                val spanVisbleItem = getVisibleItemSpan(lm)
                // Multi-column grids add half the span count to the visible span.
                val getExtraSpan = if (lm is GridLayoutManager && lm.spanCount > 1) {
                    lm.spanCount / 2
                } else {
                    0
                }
                val centerFirstPos = spanVisbleItem + getExtraSpan
                /**
                 * Can not scroll large distances if no item is visible.
                 */
                if (centerFirstPos < 0) return
                maxScrolledPosition = maxOf(maxScrolledPosition, centerFirstPos)
                // Example: 100 items and a span of 9 set the cap to 9, allowing positions up to
                // 90.
                val maxToScrollDown = itemCount - (maxScrolledPosition + 1)
                val notScrolledItemCount = itemCount - centerFirstPos
                // The percentage is applied to the items beyond the visible span, counted from the
                // end for reverseLayout. Example: 0.5 × 91 rounds to 46, and min(90, 46) gives 46.
                val itemToScroll = minOf(
                    maxToScrollDown,
                    if (lm.reverseLayout) {
                        ClampUtil.clamp(itemCount - (lengthPercentage * notScrolledItemCount).roundToInt(), 0, itemCount)
                    } else {
                        ClampUtil.clamp((lengthPercentage * notScrolledItemCount).roundToInt(), 0, itemCount)
                    }
                )

                // The remainder of the distance modulo the first child's height carries sub-item
                // precision; it is negative when scrolling up.
                val topItem = recyclerView.getChildAt(0)
                /**
                 * LinearLayoutManager.scrollToPositionWithOffset has an offset value to calculate the first item.
                 */
                val remainOffset = scrollDistance.roundToInt() % topItem.height

                /**
                 * Only apply the offset when the target lies strictly inside the scrollable range.
                 */
                val offset = if (itemToScroll in 2 until maxToScrollDown) topItem.top + remainOffset else 0
                scrollToItemWithOffset(
                    rv,
                    itemToScroll,
                    offset
                )
                // Once the target reaches the cap, the rest is scrolled by pixels after the jump
                // has been laid out.
                if (itemToScroll >= maxToScrollDown) {
                    recyclerView.post { scrollToBottom() }
                }
            } else {
                recyclerView.scrollBy(0, scrollDistance.roundToInt())
            }
            // The thumb at the exact end of its travel, as the drag clamp produces, ends the list
            // fully at the bottom, padding included.
            if (lengthFraction == trackLength - thumbLength) {
                recyclerView.post { scrollToBottomPadded() }
            }
        } else {
            // Other managers jump to the position proportional to the item count, without an
            // offset.
            scrollToItemWithOffset(rv, (lengthPercentage * itemCount).roundToInt())
        }
    }

    /**
     * Touches act only while the thumb is visible and not fully transparent; otherwise false is
     * returned so they pass on. All other actions are consumed.
     */
    private val touchListener = OnTouchListener { _, event ->
        if (thumbView.visibility == View.VISIBLE && thumbView.alpha != 0f) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Keeps ancestors from stealing the drag.
                    parent.requestDisallowInterceptTouchEvent(true)
                    // Registers the observer only if it was never created, so a second
                    // registration is avoided.
                    if (adapterObserverLazy.isInitialized().not()) {
                        recyclerView.adapter?.registerAdapterDataObserver(adapterObserverLazy.value)
                    }
                    if (recyclerView is COUIRecyclerView) {
                        (recyclerView as COUIRecyclerView).viewFlinger.g()
                    }
                    // Stops any fling so it does not fight the drag.
                    recyclerView.stopScroll()
                }
                MotionEvent.ACTION_MOVE -> {
                    // event.y is relative to the thumb. Subtracting (-translationY + thumbLength /
                    // 2) gives the thumb top that centres it under the finger. Example:
                    // translationY 200, y 80, thumb 100 gives 230.
                    val topThumbOffset = event.y
                    // Subtract thumb height, so thumb scrolls within the track, rather than off the bottom of the screen
                    val maxInternalThumbOffset = -thumbView.translationY + thumbLength / 2
                    val targetScrollDistance =
                        ClampUtil
                            .clamp(
                                topThumbOffset - maxInternalThumbOffset,
                                0f,
                                trackLength - thumbLength
                            )

                    // Apply target scroll distance to recyclerview
                    scrollToFraction(recyclerView, targetScrollDistance)

                    // Update thumb position
                    scrollListener.onScrolled(recyclerView, 0, 0)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
                else -> return@OnTouchListener true
            }
            return@OnTouchListener true
        } else {
            return@OnTouchListener false
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // State changes also refresh, so reaching idle schedules the hide.
        override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
            onScrolled(view, 0, 0)
        }

        override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
            if (configChanged) return
            updateScroller(view)
        }
    }

    /**
     * Both lengths are measured heights, so they are 0 before the first layout.
     */
    private val thumbLength: Float
        get() = thumbView.height.toFloat()

    private val trackLength: Float
        get() = trackView.height.toFloat()

    /**
     * Set in onFinishInflate; it must be set before any layout or scroll callback reads it.
     */
    lateinit var recyclerView: RecyclerView

    /**
     * Scrolls the remaining distance without counting padding. Example: range 3000, height 1000,
     * offset 1800 scrolls by 200.
     */
    private fun scrollToBottom() {
        recyclerView.run {
            val compensatePosition =
                computeVerticalScrollRange() - height - computeVerticalScrollOffset()
            scrollBy(0, compensatePosition)
        }
    }

    /**
     * Compensate offset in list for list padding top and bottom.
     */
    private fun scrollToBottomPadded() {
        // Same as scrollToBottom, but padding is added back so the padded end is reached.
        recyclerView.run {
            val compensatePosition =
                computeVerticalScrollRange() - height + paddingBottom + paddingTop - computeVerticalScrollOffset()
            scrollBy(0, compensatePosition)
        }
    }

    /**
     * The observer is unregistered only if it was ever created; the touch and scroll listeners are
     * always removed.
     */
    private fun detachRecyclerView() {
        if (adapterObserverLazy.isInitialized()) {
            recyclerView.adapter?.unregisterAdapterDataObserver(adapterObserverLazy.value)
        }
        thumbView.setOnTouchListener(null)
        recyclerView.removeOnScrollListener(scrollListener)
    }

    private fun attachRecyclerView(rv: RecyclerView) {
        recyclerView = rv
        // Reading value here creates the observer, which marks it as registered for the touch
        // listener.
        rv.adapter?.registerAdapterDataObserver(adapterObserverLazy.value)

        rv.addOnScrollListener(scrollListener)
        (rv as? FileManagerRecyclerView)?.setShowHideListener(object : ScrollerEnableListener {
            override fun onScrollerEnableChanged(enabled: Boolean) {
                scrollerEnable = enabled
            }
        })
        thumbView.setOnTouchListener(touchListener)
        // Paired with DeviceTypeUtils.detach in onDetachedFromWindow.
        DeviceTypeUtils.attach(rv.context)
    }

    /**
     * Checks whether the track is tall enough to show the scroller and updates the thumb's range.
     */
    private fun checkFullScreenHeight(): Boolean {
        val trackHeight =
            (recyclerView.height - ((trackView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)) -
                ((trackView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        if (trackHeight > fastScrollerMinHeight) {
            thumbView.updateRange(fastScrollerMinHeight, trackHeight)
        }
        return trackHeight > fastScrollerMinHeight
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The track follows the list's padded content area; the setters skip unchanged values.
        trackMarginTop = recyclerView.paddingTop
        trackMarginBottom = recyclerView.paddingBottom
        if (configChanged) {
            // The refresh is posted, so it runs after the flag is cleared below and is not
            // skipped.
            recyclerView.post { updateScroller(recyclerView) }
            configChanged = false
        }
    }

    /**
     * Each RecyclerView child is moved to index 0, so the track and thumb inflated in init draw
     * above it. Full wiring waits for window attachment unless the view is already attached.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is RecyclerView) {
                removeView(child)
                addView(child, 0)
                if (isAttachedToWindow) attachRecyclerView(child) else recyclerView = child
            }
        }
    }

    override fun onAttachedToWindow() {
        if (this::recyclerView.isInitialized) {
            // Wires the list before super so its listeners are in place first.
            attachRecyclerView(recyclerView)
        }
        super.onAttachedToWindow()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        /**
         * Reset state when configuration changes; the scroller is refreshed on the next layout.
         */
        maxScrolledPosition = 0
        // Both views stay GONE until the posted refresh after the next layout shows them again.
        trackView.visibility = View.GONE
        thumbView.visibility = View.GONE
        configChanged = true
    }

    override fun onDetachedFromWindow() {
        detachRecyclerView()
        DeviceTypeUtils.detach()
        super.onDetachedFromWindow()
    }

    private fun inflateViews() {
        // Passing this as root adds the inflated views directly to this layout.
        inflate(context, LayoutResources.common_fastscroller_thumb_track, this)
        thumbView = findViewById(IdResources.thumbView)
        trackView = findViewById(IdResources.trackView)
    }

    private fun initTrackView() {
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        // Align the track to the end edge of the parent.
        layoutParams.addRule(ALIGN_PARENT_END)

        this.trackView.layoutParams = layoutParams
        updateTrackMargins()

        // Posted so the thumb's position is reset and refreshed after the current setup finishes.
        post {
            resetThumbX()
        }
    }

    private fun resetThumbX() {
        thumbView.apply {
            x = 0f
        }
        scrollListener.onScrolled(recyclerView, 0, 0)
    }

    private fun hideThumb() {
        // Only the thumb is hidden; because scrollerVisible then reads false, the next
        // updateScroller makes both views visible again.
        thumbView.visibility = GONE
    }

    /**
     * Falls back to partly visible items when none is completely visible. Example: first 10, last
     * 19 gives 9; -1 means no position was found.
     */
    private fun getVisibleItemSpan(lm: LinearLayoutManager): Int {
        var firstPos = lm.findFirstCompletelyVisibleItemPosition()
        if (firstPos == RecyclerView.NO_POSITION) {
            firstPos = lm.findFirstVisibleItemPosition()
        }

        var lastPos = lm.findLastCompletelyVisibleItemPosition()
        if (lastPos == RecyclerView.NO_POSITION) {
            lastPos = lm.findLastVisibleItemPosition()
        }

        return if (firstPos != RecyclerView.NO_POSITION && lastPos != RecyclerView.NO_POSITION) lastPos - firstPos else -1
    }

    /**
     * In RTL, start and end swap onto the right and left margins.
     */
    private fun updateTrackMargins() {
        val lp = trackView.layoutParams as ViewGroup.MarginLayoutParams
        val rtl =
            resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        lp.leftMargin = if (rtl) trackMarginEnd else trackMarginStart
        lp.topMargin = trackMarginTop
        lp.rightMargin = if (rtl) trackMarginStart else trackMarginEnd
        lp.bottomMargin = trackMarginBottom
        trackView.layoutParams = lp
    }

    /**
     * Callback through which FileManagerRecyclerView toggles scrollerEnable.
     */
    interface ScrollerEnableListener {
        fun onScrollerEnableChanged(enabled: Boolean)
    }

    /**
     * The default threshold is 60 items. Grids with 4 or more columns use spanCount × 140 / 4 with
     * integer division: 4 columns give 140, 6 columns give 210.
     */
    val showMinListSize: Int
        get() =
            run {
                var showScrollerSizeOfRow: Int = 60
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is GridLayoutManager && layoutManager.spanCount >= 4) {
                    showScrollerSizeOfRow = layoutManager.spanCount * 140 / 4
                }
                showScrollerSizeOfRow
            }

    companion object {
        private const val TAG = "RecyclerViewFastScroller"
    }
}
