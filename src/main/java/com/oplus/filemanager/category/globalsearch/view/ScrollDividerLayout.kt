/*
 * A ConstraintLayout that adds a divider along its bottom edge and moves its alpha and side
 * margins between start and end values as a sibling RecyclerView scrolls. initAttrs reads those
 * values at construction and builds the scroll and layout-change listeners. onAttachedToWindow
 * inflates the divider once, finds the first RecyclerView among the siblings and attaches the
 * listeners, which onDetachedFromWindow removes. Each scroll stores the list's offset, and
 * onDividerChanged turns it into a fraction of this layout's height. The offsets and fraction
 * survive recreation through a Bundle in the saved instance state.
 */
package com.oplus.filemanager.category.globalsearch.view

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.filemanager.R.styleable as DividerStyleable
import com.oplus.filemanager.R.dimen as ToolbarDimens
import com.velvatra.common.utils.ColorUtils
import com.garberex.appcompat.scrollview.COUINestedScrollView
import com.oplus.filemanager.category.globalsearch.GlobalSearchLayouts as DragStateDefaults
import darkmode.DarkModeChecker
import kotlin.math.max
import kotlin.math.min
import theme.ColorRes

class ScrollDividerLayout @JvmOverloads constructor(
    context: Context,
    var attrs: AttributeSet?,
    var defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Starts true, so the construction-time log in initAttrs is written; setDebug can only change
     * it afterwards.
     */
    private var debug = true

    private var initialized = false

    /**
     * RecyclerView scroll dy by Offset
     */
    private var scrollDyByOffset = 0

    /**
     * RecyclerView scroll dy by Scroll
     */
    private var scrollDyByScroll = 0

    /**
     * RecyclerView scroll dy over Scroll
     */
    private var overScrollDy = 0

    private var scrollState = RecyclerView.SCROLL_STATE_IDLE

    /**
     * Inflated on the first attach and kept as a child across detach, so later attaches reuse it;
     * null until then.
     */
    private var divider: View? = null

    /**
     * Layout has bottom divider
     */
    var hasDivider: Boolean = true
        set(value) {
            // Before the first attach divider is null, so only the flag is stored;
            // onAttachedToWindow applies it.
            field = value
            divider?.visibility = if (field) View.VISIBLE else View.GONE
        }

    /**
     * divider alpha
     * 滚动到顶部时，alpha 值为 mDividerStartAlpha
     * 滚动到日常展示区域时，alpha 值为 mDividerEndAlpha
     */
    var dividerEndAlpha: Float = 0f
    var dividerStartAlpha: Float = 0f

    /**
     * 滚动到顶部时的 divider 边距
     * 滚动到日常展示区域时的 divider 边距
     */
    var dividerEndMarginHorizontal: Int = 0
    var dividerStartMarginHorizontal: Int = 0

    /**
     * divider 滚动分度值，[0,1]
     */
    private var dividerFraction: Float = 0.toFloat()

    /**
     * Assigned in initAttrs during construction, so it is set before any attach or setRecyclerView
     * call.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    private var recyclerView: RecyclerView? = null
    private var layoutChangeListener: OnLayoutChangeListener? = null

    /**
     * Callbacks for when the divider progress changed
     */
    interface OnDividerProgressChangedListener {

    }

    /**
     * Builds the scroll and layout listeners at construction, so setRecyclerView can move them
     * while attached.
     */
    init {
        initAttrs(attrs)
    }

    /**
     * Scroll range of the divider, the measured height of this layout
     */
    private val dividerScrollRange: Int
        get() = measuredHeight

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    /**
     * A null argument is ignored. While attached, existing listeners are moved from the previous
     * RecyclerView to the new one. On attach, findRecyclerView replaces this reference when a sibling RecyclerView
     * exists.
     */
    fun setRecyclerView(recyclerView: RecyclerView?) {
        if (recyclerView == null) {
            return
        }
        val listener = scrollListener
        val layoutListener = layoutChangeListener
        val lastRecyclerView = this.recyclerView
        // Removal from the previous view happens whether or not this layout is attached; re-adding
        // waits for attachment, where addListeners does it.
        if (null != listener && null != lastRecyclerView) {
            lastRecyclerView.removeOnScrollListener(listener)
        }
        if (null != lastRecyclerView && layoutListener != null) {
            lastRecyclerView.removeOnLayoutChangeListener(layoutListener)
        }
        this.recyclerView = recyclerView
        if (null != listener && isAttachedToWindow) {
            recyclerView.addOnScrollListener(listener)
        }
        if (null != layoutListener && isAttachedToWindow) {
            recyclerView.addOnLayoutChangeListener(layoutListener)
        }
    }

    private fun addListeners() {
        val recyclerView = recyclerView
        if (null != recyclerView) {
            // The assertion holds because initAttrs assigns scrollListener during construction.
            recyclerView.addOnScrollListener(scrollListener!!)
            layoutChangeListener?.let {
                recyclerView.addOnLayoutChangeListener(
                    it
                )
            }
        } else if (debug) {
            Log.d(TAG, "Can not find RecyclerView")
        }
    }

    private fun findRecyclerView() {
        // The parent must be a ViewGroup or the cast throws. Only the first RecyclerView is taken;
        // if none exists, recyclerView keeps its previous value.
        val parent = parent as ViewGroup
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            if (child is RecyclerView) {
                recyclerView = child
                break
            }
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(
            attrs,
            DividerStyleable.COUIDividerAppBarLayout
        )
        hasDivider =
            ta.getBoolean(DividerStyleable.COUIDividerAppBarLayout_hasDivider, true)
        dividerStartAlpha =
            ta.getFloat(DividerStyleable.COUIDividerAppBarLayout_dividerStartAlpha, 0f)
        // Defaults to 1 when hasDivider is true and to 0 otherwise.
        dividerEndAlpha = ta.getFloat(
            DividerStyleable.COUIDividerAppBarLayout_dividerEndAlpha,
            if (hasDivider) 1f else 0f
        )
        dividerStartMarginHorizontal = ta.getDimensionPixelOffset(
            DividerStyleable.COUIDividerAppBarLayout_dividerStartMarginHorizontal,
            context.resources.getDimensionPixelOffset(
                ToolbarDimens.coui_appbar_divider_expanded_margin_horizontal
            )
        )
        dividerEndMarginHorizontal = ta.getDimensionPixelOffset(
            DividerStyleable.COUIDividerAppBarLayout_dividerEndMarginHorizontal,
            context.resources.getDimensionPixelOffset(
                ToolbarDimens.coui_appbar_divider_collapsed_margin_horizontal
            )
        )

        ta.recycle()

        // Values outside [0, 1] are clamped, so 1.4 becomes 1 and -0.2 becomes 0, keeping the
        // interpolated alpha valid.
        dividerEndAlpha = max(0f, min(dividerEndAlpha, 1f))
        dividerStartAlpha = max(0f, min(dividerStartAlpha, 1f))

        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.i(TAG, "onScrollStateChanged recyclerView $recyclerView, newState $newState")
                scrollState = newState
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The absolute offset is read from the list instead of summing dy, so a missed
                // event does not leave the stored value off.
                scrollDyByScroll = recyclerView.computeVerticalScrollOffset()
                Log.i(TAG, "onScrolled recyclerView $recyclerView, dx $dx, dy $dy, scrollByScroll $scrollDyByScroll")
                onDividerChanged()
            }
        }
        // Only updates scrollDyByScroll through refreshAppBar and drops its result; the divider is
        // not redrawn until the next onScrolled or updateDivider.
        layoutChangeListener = OnLayoutChangeListener { v,
                                                        left,
                                                        top,
                                                        right,
                                                        bottom,
                                                        oldLeft,
                                                        oldTop,
                                                        oldRight,
                                                        oldBottom ->
            refreshAppBar(v)
        }

        if (debug) {
            Log.i(
                TAG,
                "initAttrs mHasDivider $hasDivider, mDividerStartAlpha $dividerStartAlpha, " +
                        "mDividerEndAlpha $dividerEndAlpha, mDividerStartMarginHorizontal $dividerStartMarginHorizontal, " +
                        "mDividerEndMarginHorizontal $dividerEndMarginHorizontal"
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (null == divider) {
            // Not attached to the root here, so addView below can give it constraint params.
            divider = LayoutInflater.from(context).inflate(DragStateDefaults.divider_layout, this, false)

            // The last child is read only for the log, but the id access needs at least one
            // existing child.
            val lastChild = getChildAt(childCount - 1)
            val lastChildId = lastChild.id
            val layoutHeight =
                context.resources.getDimensionPixelSize(ToolbarDimens.toolbar_divider_height)
            Log.i(TAG, "onAttachedToWindow lastChild $lastChild, lastChild $lastChildId, layoutHeight $layoutHeight")

            // Full width, toolbar_divider_height tall, pinned to this layout's bottom between
            // start and end.
            val layoutParams =
                LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight)
            layoutParams.startToStart = LayoutParams.PARENT_ID
            layoutParams.endToEnd = LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID
            addView(divider, layoutParams)
            // A new divider starts at the start alpha; updateDivider below then applies the stored
            // fraction.
            divider?.alpha = dividerStartAlpha
        }
        divider?.setBackgroundColor(ColorUtils.getColor(context, ColorRes.couiColorDivider))
        updateDivider()

        divider?.visibility = if (hasDivider) View.VISIBLE else View.GONE
        DarkModeChecker.setForceDarkAllowed(divider, false)
        // Must run before addListeners, so the listeners go onto the sibling found here.
        findRecyclerView()
        addListeners()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The divider stays as a child, so the next attach skips inflation; only the listeners are
        // removed.
        val recyclerView = recyclerView
        if (null != recyclerView) {
            val listener = scrollListener
            if (null != listener) {
                recyclerView.removeOnScrollListener(listener)
            }
            layoutChangeListener?.let { recyclerView.removeOnLayoutChangeListener(it) }
        } else if (debug) {
            Log.d(TAG, "Can not find RecyclerView")
        }
    }

    public override fun onRestoreInstanceState(state: Parcelable?) {
        var pState = state
        // Only a Bundle is unpacked; any other state goes straight to super. Missing keys read as
        // 0.
        if (pState is Bundle) {
            scrollDyByOffset = pState.getInt(OFFSET_DY_SCROLL_STATE_KEY)
            scrollDyByScroll = pState.getInt(SCROLL_DY_SCROLL_STATE_KEY)
            overScrollDy = pState.getInt(OVERSCROLL_DY_SCROLL_STATE_KEY)
            dividerFraction = pState.getFloat(DIVIDER_FRACTION_STATE_KEY)
            pState = pState.getParcelable(SUPER_STATE_KEY)
        }
        super.onRestoreInstanceState(pState)
    }

    public override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable(SUPER_STATE_KEY, super.onSaveInstanceState())
        bundle.putInt(OFFSET_DY_SCROLL_STATE_KEY, scrollDyByOffset)
        bundle.putInt(SCROLL_DY_SCROLL_STATE_KEY, scrollDyByScroll)
        bundle.putInt(OVERSCROLL_DY_SCROLL_STATE_KEY, overScrollDy)
        bundle.putFloat(DIVIDER_FRACTION_STATE_KEY, dividerFraction)
        return bundle
    }

    /**
     * True only when alpha or margin differ between start and end, a divider exists and hasDivider
     * is set.
     */
    private val isDividerAnimationEnabled: Boolean
        get() = ((dividerStartAlpha != dividerEndAlpha) ||
                (dividerStartMarginHorizontal != dividerEndMarginHorizontal)) && null != divider && hasDivider

    /**
     * Maps the summed offsets onto this layout's measured height: with height 200 and a total of
     * 50 the fraction is 0.25, so an alpha going from 0 to 1 becomes 0.25. Totals of 200 or more
     * clamp the fraction to 1.
     */
    private fun onDividerChanged() {
        val totalScrollDy =
            (max(0, scrollDyByScroll) + scrollDyByOffset + overScrollDy).toInt()
        if (debug) {
            Log.d(
                TAG, "onDividerChanged: mScrollDyByScroll = $scrollDyByScroll, " +
                        "mScrollDyByOffset = $scrollDyByOffset, " +
                        "mScrollDyByOverScroll = $overScrollDy, " +
                        "totalScrollDy $totalScrollDy, dividerAnimaEnable $isDividerAnimationEnabled"
            )
        }
        // A negative total or disabled animation leaves the divider and dividerFraction as they
        // were.
        if (totalScrollDy >= 0 && isDividerAnimationEnabled) {
            val scrollRange = dividerScrollRange
            val dividerRange = scrollRange.toFloat()
            // A zero height, as before the first measure, gives a fraction of 0 instead of a
            // division by zero.
            dividerFraction = if (dividerRange == 0f) {
                dividerRange
            } else {
                min(
                    totalScrollDy / dividerRange,
                    1f
                )
            }

            val newAlpha =
                dividerStartAlpha + (dividerEndAlpha - dividerStartAlpha) * dividerFraction

            // divider 边距变化
            val newHorizontalMargin =
                dividerStartMarginHorizontal +
                        ((dividerEndMarginHorizontal - dividerStartMarginHorizontal) * dividerFraction).toInt()
            // The margin term is truncated toward zero before it is added: start 24, end 0 and
            // fraction 0.3 give 24 + (-7) = 17.
            divider?.alpha = newAlpha
            if (debug) {
                Log.i(TAG, "onDividerChanged mDividerFraction $dividerFraction, alpha $newAlpha, margin $newHorizontalMargin")
            }
            setDividerHorizontalMargin(newHorizontalMargin)
        }
    }

    /**
     * The divider carries ConstraintLayout params from onAttachedToWindow, which extend
     * MarginLayoutParams. Reassigning them requests a new layout so the margin takes effect. With
     * no divider, nothing changes.
     */
    private fun setDividerHorizontalMargin(horizontalMargin: Int) {
        val mlp = divider?.layoutParams as? MarginLayoutParams
        if (null != mlp) {
            mlp.leftMargin = horizontalMargin
            mlp.rightMargin = horizontalMargin
        }
        divider?.layoutParams = mlp
    }

    /**
     * Reads the offset only from a COUIRecyclerView or COUINestedScrollView. Returns false for any
     * other view or an unchanged offset, and true once scrollDyByScroll is updated.
     */
    private fun refreshAppBar(v: View): Boolean {
        val currentScroll: Int = if (v is COUIRecyclerView) {
            v.computeVerticalScrollOffset()
        } else if (v is COUINestedScrollView) {
            v.scrollY
        } else {
            return false
        }

        if (debug) {
            Log.i(TAG, "refreshAppBar newValue $currentScroll, mScrollDyByScroll $scrollDyByScroll")
        }

        if (currentScroll == scrollDyByScroll) {
            return false
        }
        scrollDyByScroll = currentScroll

        return true
    }

    /**
     * 刷新 divider 控件显示
     */
    private fun updateDivider() {
        val newAlpha =
            dividerStartAlpha + (dividerEndAlpha - dividerStartAlpha) * dividerFraction

        // divider 边距变化
        val newHorizontalMargin =
            dividerStartMarginHorizontal +
                    ((dividerEndMarginHorizontal - dividerStartMarginHorizontal) * dividerFraction).toInt()

        divider?.apply {
            setBackgroundColor(ColorUtils.getColor(this@ScrollDividerLayout.context, ColorRes.couiColorDivider))
            alpha = newAlpha
        }

        onDividerChanged()
        setDividerHorizontalMargin(newHorizontalMargin)
    }

    fun setOnDividerProgressChangedListener(listener: OnDividerProgressChangedListener?) {
    }

    companion object {
        private const val TAG = "ScrollDividerLayout"
        private const val SUPER_STATE_KEY = "SUPER_STATE_KEY"
        private const val OFFSET_DY_SCROLL_STATE_KEY = "OFFSET_DY_SCROLL_STATE_KEY"
        private const val SCROLL_DY_SCROLL_STATE_KEY = "SCROLL_DY_SCROLL_STATE_KEY"
        private const val OVERSCROLL_DY_SCROLL_STATE_KEY = "OVERSCROLL_DY_SCROLL_STATE_KEY"
        private const val DIVIDER_FRACTION_STATE_KEY = "DIVIDER_FRACTION_STATE_KEY"
    }
}
