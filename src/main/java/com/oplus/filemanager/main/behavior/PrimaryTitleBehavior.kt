/*
 * Collapses a large list-page title into a compact toolbar title as a RecyclerView scrolls, and
 * snaps the list to either the fully expanded or the fully collapsed state when scrolling stops.
 * Each scroll change is turned into a distance from the first item's position, and then into a
 * 0..1 progress value. Progress drives the title's weight, size and margins, the divider's inset
 * and alpha, the toolbar title's visibility and an external progress callback. bindViews must run
 * first, because it finds the views and attaches the scroll and spring listeners. On an idle
 * scroll state, a rebound Spring is animated, and its updates are fed back into the list through
 * scrollBy.
 */
package com.oplus.filemanager.main.behavior

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringSystem
import com.oplus.filemanager.main.utils.TitleFontHelper
import com.oplus.filemanager.R.color as ColorRes2
import com.oplus.filemanager.R.dimen as DimenResources
import app.res.FontVariationIds
import app.res.ViewIds
import com.oplus.filemanager.R.dimen as ToolbarDimens
import kotlin.math.roundToInt

/**
 * 监听 RecyclerView 滚动，通过 SpringSystem 驱动弹性吸附
 * 并联动 Toolbar 标题（字号/字重/对齐）、分割线位移及透明度渐变
 */
class PrimaryTitleBehavior(
    private var context: Context, attrs: AttributeSet?
) : CoordinatorLayout.Behavior<View>(context, attrs) {
    companion object {}
    private var recyclerView: RecyclerView? = null
    private var toolbar: COUIToolbar? = null
    private var titleView: TextView? = null
    private var dividerLine: View? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Spring value already applied to the list through scrollBy; each spring run starts it at 0 so
     * only the step since the last update is scrolled.
     */
    private var scrollOffset = 0
    private var springListener: SpringUpdateListener? = null
    private val springSystem = SpringSystem.create()
    private val spring = springSystem.createSpring()
    private var dividerVisible = true
    /**
     * When false, scroll changes stop updating the title and divider, but snapping on idle still
     * happens.
     */
    private var listening = true
    private var titleCentered = false
    private var hasSortEntry = false
    /**
     * Title top margin read in bindViews; it is the expanded-state value that the collapse
     * interpolates from.
     */
    private var initTopMargin = 0
    private var scrolling = false
    /**
     * Last progress computed from scrolling, kept so updateTitle can lay out a new title at the
     * current collapse state.
     */
    private var progress = 0f
    private var dividerMargin = 0
    private var dividerWidthRange = 0
    private var dividerAlphaOffset = 0
    private var gapBelowToolbar = 0
    private var toolbarMinHeight = 0
    private var titleInitHeight = 0
    private var titleFinalHeight = 0
    private var titleCollapseMarginTop = 0
    private var titleCenterCollapseMarginTop = 0
    private var titleInitMarginBottom = 0
    private var titleFinalMarginBottom = 0
    private var titleInitTextSize = 0
    private var titleFinalTextSize = 0
    private var titleInitFontVariation = 0
    private var titleFinalFontVariation = 0
    private var scrollRange = 0
    private var titleEditModeMargin = 0
    private var titleWidthDiff = 0
    private var todoTitleMaxWidth = 0
    private object DefaultProgressListener : (Float) -> Unit {
        override fun invoke(value: Float) {}
    }
    /**
     * A no-op default, so dispatchProgress can invoke the listener without a null check.
     */
    private var progressListener: (Float) -> Unit = DefaultProgressListener
    init {
        context.resources.apply {
            gapBelowToolbar = getDimensionPixelOffset(com.velvatra.common.DimenResources.dimen_12dp)
            dividerMargin = getDimensionPixelOffset(com.velvatra.common.DimenResources.dimen_16dp)
            dividerWidthRange = getDimensionPixelOffset(DimenResources.line_width_range_count_height)
            dividerAlphaOffset = getDimensionPixelOffset(DimenResources.line_alpha_range_change_offset)
            toolbarMinHeight = getDimensionPixelSize(ToolbarDimens.toolbar_min_height)
            titleInitHeight = getDimensionPixelOffset(DimenResources.toolbar_title_init_height)
            titleFinalHeight = getDimensionPixelOffset(DimenResources.toolbar_title_final_height)
            titleCollapseMarginTop = getDimensionPixelOffset(DimenResources.toolbar_title_collapse_margin_top)
            titleCenterCollapseMarginTop = getDimensionPixelOffset(DimenResources.toolbar_title_in_center_collapse_margin_top)
            titleInitMarginBottom = getDimensionPixelOffset(DimenResources.toolbar_title_init_margin_bottom)
            titleFinalMarginBottom = getDimensionPixelOffset(DimenResources.toolbar_title_final_margin_bottom)
            titleInitTextSize = getDimensionPixelSize(DimenResources.toolbar_title_init_text_size)
            titleFinalTextSize = getDimensionPixelSize(DimenResources.toolbar_title_final_text_size)
            titleInitFontVariation = getInteger(FontVariationIds.toolbar_title_init_font_variation)
            titleFinalFontVariation = getInteger(FontVariationIds.toolbar_title_final_font_variation)
            titleEditModeMargin = getDimensionPixelOffset(DimenResources.toolbar_title_edit_mode_margin)
            titleWidthDiff = getDimensionPixelOffset(DimenResources.toolbar_title_width_diff)
            todoTitleMaxWidth = getDimensionPixelOffset(DimenResources.todo_toolbar_title_max_width)
        }
        // The collapse spans the title's initial height plus its bottom margin, so scrolling that
        // many pixels gives progress 1.
        scrollRange = titleInitHeight + titleInitMarginBottom
    }
    private inner class SpringUpdateListener : SimpleSpringListener() {
        /**
         * Scrolls the list by the change in spring value since the last update, so the total
         * scrolled equals the spring's end value. Once the recorded offset reaches the end value,
         * the spring is put at rest. The scrollBy calls also reach the scroll-change listener,
         * which keeps the title in step during the snap.
         */
        override fun onSpringUpdate(spring: Spring) {
            if (scrollOffset != this@PrimaryTitleBehavior.spring.endValue.toInt()) {
                recyclerView?.scrollBy(0, (spring.currentValue - scrollOffset).toInt())
            } else {
                this@PrimaryTitleBehavior.spring.setAtRest()
            }
            scrollOffset = this@PrimaryTitleBehavior.spring.currentValue.toInt()
        }
    }
    private fun onListScroll() {
        val scrollY = computeScrollDistance().toFloat()
        // Example: with scrollRange 100 and a distance of 60, progress is 0.6 and is clamped to
        // 0..1.
        val progressRaw = computeProgress(scrollY)
        dispatchProgress(progressRaw, getDividerAlphaRatio(scrollY), getDividerWidthRatio(scrollY))
        progress = progressRaw
    }
    private fun getDividerAlphaRatio(scrollY: Float): Float {
        // The divider fades in over the first dividerAlphaOffset pixels of scrolling.
        return (scrollY / dividerAlphaOffset).coerceIn(0f, 1f)
    }
    private fun getDividerWidthRatio(scrollY: Float): Float {
        // Widening starts only after the fade distance and completes over dividerWidthRange more
        // pixels; e.g. with offsets 20 and 40, a scroll of 40 gives 0.5.
        return ((scrollY - dividerAlphaOffset) / dividerWidthRange).coerceIn(0f, 1f)
    }
    private fun computeProgress(scrollY: Float): Float {
        return (scrollY / scrollRange.toFloat()).coerceIn(0f, 1f)
    }
    private fun computeScrollDistance(): Int {
        // If item 0 is not laid out, its top counts as 0, so the remaining offset clamps to 0 and
        // the distance equals the full scrollRange.
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
        val view = layoutManager?.findViewByPosition(0)
        val sortHeight = if (hasSortEntry) context.resources.getDimensionPixelOffset(com.velvatra.common.DimenResources.sort_entry_height) else 0
        // The extra gap below the toolbar applies only when there is no sort entry; otherwise the
        // sort entry height is subtracted instead.
        val paddingTop = if (!hasSortEntry) gapBelowToolbar else 0
        // 首项距标题区底部的剩余距离，不小于 0
        val firstItemOffset = (view?.top ?: 0) - toolbarMinHeight - paddingTop - sortHeight
        val remainOffset = if (firstItemOffset < 0) 0 else firstItemOffset
        // Example: with scrollRange 100, if the first item sits 40 px below the toolbar, gap and
        // sort entry, the distance is 60. The result always stays within 0..scrollRange.
        return (scrollRange - remainOffset).coerceAtLeast(0)
    }
    private fun snapToEdge() {
        scrolling = false
        val scrollY = computeScrollDistance()
        // The list only snaps while it is partly collapsed, somewhere between the two edges.
        if (scrollY < 0 || scrollY > scrollRange) return
        val targetRatio = computeProgress(scrollY.toFloat())
        // 吸附：进度过半则滚动到完全收起，否则滚回初始位置
        if (targetRatio > 0.5f) {
            // Both branches reset the spring to 0 so the end value is a relative scroll. For
            // example, with a distance of 60 out of 100, the spring ends at 40 and scrolls the
            // rest of the way to collapse. With a distance of 30, it ends at -30 and scrolls back
            // to the expanded state.
            scrollOffset = 0
            spring.setCurrentValue(0.0)
            spring.setEndValue(scrollRange - scrollY.toDouble())
        } else {
            scrollOffset = 0
            spring.setCurrentValue(0.0)
            spring.setEndValue(-scrollY.toDouble())
        }
    }
    fun bindViews(coordinatorLayout: View?, recyclerViewId: Int) {
        recyclerView = coordinatorLayout?.findViewById(recyclerViewId)
        toolbar = coordinatorLayout?.findViewById(com.oplus.filemanager.R.id.toolbar)
        titleView = coordinatorLayout?.findViewById(ViewIds.main_title)
        // Missing layout params or a missing title leave the starting margin at 0.
        initTopMargin = (titleView?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        dividerLine = coordinatorLayout?.findViewById(ViewIds.tab_divider_line)
        attachListeners()
        titleView?.let { TitleFontHelper.initTypefaces(it) }
    }
    fun setProgressListener(listener: (Float) -> Unit) { this.progressListener = listener }
    private fun attachListeners() {
        // setOnScrollChangeListener replaces any earlier listener. The other two listeners are
        // guarded by null checks, so calling bindViews again does not add them twice.
        recyclerView?.setOnScrollChangeListener { _, _, _, _, _ ->
            if (listening) {
                onListScroll()
            }
        }
        if (scrollListener == null) {
            scrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        // Snapping happens only when the list becomes idle. Dragging and settling
                        // merely set the scrolling flag.
                        RecyclerView.SCROLL_STATE_IDLE -> snapToEdge()
                        RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> scrolling = true
                    }
                }
            }.also { recyclerView?.addOnScrollListener(it) }
        }
        if (springListener == null) {
            springListener = SpringUpdateListener().also {
                this.spring.addListener(it)
            }
        }
    }
    fun setListening(listening: Boolean) { this.listening = listening }
    fun updateTitle(newTitle: String, centered: Boolean) {
        titleCentered = centered
        titleView?.text = newTitle
        // A left-aligned title lives only in titleView, so the toolbar's own title is cleared and
        // its background is left transparent.
        if (!titleCentered) {
            toolbar?.title = ""
            toolbar?.setBackgroundColor(Color.TRANSPARENT)
        } else {
            toolbar?.apply {
                setIsTitleCenterStyle(true)
                setTitle(newTitle)
                setBackgroundColor(this@PrimaryTitleBehavior.context.resources.getColor(ColorRes2.coui_color_background_with_card))
            }
            // The centered toolbar title starts shown or hidden to match the current progress.
            updateToolbarTitleVisibility(progress)
        }
        // Re-applies the layout at the stored progress, so switching style or text does not wait
        // for the next scroll.
        updateTitleLayout(progress)
    }
    private fun updateToolbarTitleVisibility(progress: Float) {
        // The toolbar title shows only at exactly full collapse, which computeProgress reaches
        // when the distance equals scrollRange.
        if (progress == 1f) {
            toolbar?.titleView?.visibility = View.VISIBLE
        } else {
            toolbar?.titleView?.visibility = View.INVISIBLE
        }
    }
    fun setDividerVisible(visible: Boolean) {
        dividerVisible = visible
        // Hiding uses GONE, and updateDivider then skips the margin and alpha updates.
        if (dividerVisible) dividerLine?.visibility = View.VISIBLE else dividerLine?.visibility = View.GONE
    }
    fun setHasSortEntry(hasSort: Boolean) {
        // Takes effect on the next distance computation.
        hasSortEntry = hasSort
    }
    private fun updateDivider(progress: Float, dividerWidthRatio: Float) {
        if (dividerVisible) {
            val divider = dividerLine ?: return
            // The margin shrinks from dividerMargin to 0 as the width ratio goes from 0 to 1, so
            // the divider grows to full width.
            val marginWidth = (dividerMargin * (1 - dividerWidthRatio)).toInt()
            val layoutParams = divider.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.marginStart = marginWidth
            layoutParams.marginEnd = marginWidth
            divider.layoutParams = layoutParams
            // The value passed in here is the alpha ratio from dispatchProgress, not the title
            // progress.
            divider.alpha = progress
        }
    }
    private fun updateTitleLayout(progress: Float) {
        val title = titleView ?: return
        // A centered title keeps its initial size and weight; its margins follow progress, and it
        // fades out as the toolbar's own title takes its place.
        val clampProgress = if (titleCentered) 0f else progress
        // 字重按 50 的步长取整
        val curFontVariation =
            (titleInitFontVariation + (((titleFinalFontVariation - titleInitFontVariation) * clampProgress).toInt() / 50) * 50)
        val typeface = TitleFontHelper.getTypeface(curFontVariation, titleCentered)
        // The typeface is set only when it changes, which avoids redundant work on every scroll
        // frame.
        if (typeface != null && title.typeface != typeface) {
            title.typeface = typeface
        }
        // 字号随 progress 线性插值后 round 后进校验
        val targetSize = (titleFinalTextSize + (1 - clampProgress) * (titleInitTextSize - titleFinalTextSize)).roundToInt()
        if (title.paint.textSize.toInt() != targetSize) {
            title.paint.textSize = targetSize.toFloat()
        }
        val params = title.layoutParams as ViewGroup.MarginLayoutParams
        if (!titleCentered) {
            // 高度/边距均按 progress 从初始值平移到最终值；top 向上平移实现“上浮收起”
            params.topMargin = (initTopMargin - (initTopMargin - titleCollapseMarginTop) * progress).toInt()
            params.height = (titleInitHeight - (titleInitHeight - titleFinalHeight) * progress).toInt()
            params.bottomMargin = (titleInitMarginBottom - (titleInitMarginBottom - titleFinalMarginBottom) * progress).toInt()
        } else {
            params.height = titleInitHeight
            params.topMargin = (initTopMargin - (initTopMargin - titleCenterCollapseMarginTop) * progress).toInt()
            // The bottom margin shrinks to 0 and the title fades out as the toolbar's own title
            // appears at full collapse.
            params.bottomMargin = (titleInitMarginBottom - titleInitMarginBottom * progress).toInt()
            title.alpha = 1 - progress
        }
        title.layoutParams = params
    }
    private fun dispatchProgress(progress: Float, alphaRatio: Float, widthRatio: Float) {
        // The divider uses its own alpha and width ratios, while the title and the listener use
        // the collapse progress.
        updateDivider(alphaRatio, widthRatio)
        updateTitleLayout(progress)
        updateToolbarTitleVisibility(progress)
        progressListener.invoke(progress)
    }
}
