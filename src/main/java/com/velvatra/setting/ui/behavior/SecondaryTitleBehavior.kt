/*
 * Fades in and widens a divider line under an app bar as content scrolls inside a
 * CoordinatorLayout. On the first nested scroll, the behavior looks up the toolbar and divider
 * once, records the window y the first content view starts at, and hooks a scroll-change listener
 * on the scroll target. Each scroll event measures how far the first content view has moved above
 * that y and maps the distance to the divider's alpha and side margins. The behavior never joins
 * the nested scroll itself; it only watches it.
 */
package com.velvatra.setting.ui.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.annotation.Keep
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.ui.resources.ViewIds
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.google.android.material.appbar.AppBarLayout
import com.oplus.filemanager.R.dimen as ToolbarDimens

@Keep
class SecondaryTitleBehavior(context: Context, attrs: AttributeSet? = null) :
    CoordinatorLayout.Behavior<AppBarLayout>(context, attrs), AbsListView.OnScrollListener {
    private var mToolbar: COUIToolbar? = null
    private var mDividerLine: View? = null
    private var mDividerParam: AppBarLayout.LayoutParams? = null
    private var mContext: Context
    private var mChild: View? = null
    /**
     * Reused buffer for getLocationInWindow; index 1 holds the window y of the measured view.
     */
    private val mListViewLocation = IntArray(2)
    private var mDividerLineMargin = 0
    private var mDividerWidthChangeOffset = 0
    private var mDividerAlphaChangeOffset = 0
    private var mDividerHeight = 0
    /**
     * Found once and cached, so every later scroll measures this same view.
     */
    private var mFirstView: View? = null
    /**
     * Window y of the first content view before any scroll; scroll distance is measured from here.
     */
    private var mTargetViewInitY = 0
    private var mScrollView: ViewGroup? = null
    /**
     * A distance at or below this counts as not scrolled, so the divider stays hidden with full
     * side margins.
     */
    private var mDividerSlideBoundary = 0 // slide offset boundary

    init {
        val r = context.resources
        mContext = context
        mDividerLineMargin =
            mContext.resources.getDimensionPixelOffset(DimenResources.common_margin)
        mDividerWidthChangeOffset = r.getDimensionPixelOffset(DimenResources.line_width_range_count_height)
        mDividerAlphaChangeOffset = r.getDimensionPixelOffset(DimenResources.line_alpha_range_change_offset)
        mDividerHeight = r.getDimensionPixelSize(ToolbarDimens.toolbar_divider_height)
        mDividerSlideBoundary = r.getDimensionPixelSize(DimenResources.dimen_8dp)
    }

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        // Used only to set up lazily on the first scroll; returning false keeps the behavior out
        // of the nested scroll.
        initBehavior(child, target)
        return false
    }

    /**
     * Return the ratio of alpha of the divider, linear change
     *
     * @param scrollRange scroll height
     * @return alpha
     */
    private fun getDividerAlphaRatio(scrollRange: Float): Float {
        // Alpha rises over the first mDividerAlphaChangeOffset pixels: with an offset of 20, a
        // distance of 10 gives 0.5 and 30 is clamped to 1.
        var alphaRatio = scrollRange / mDividerAlphaChangeOffset
        if (alphaRatio > 1) {
            alphaRatio = 1f
        } else if (alphaRatio < 0) {
            alphaRatio = 0f
        }
        return alphaRatio
    }

    /**
     * Return the ratio of the width of the divider, linear change
     *
     * @param scrollRange scroll height
     * @return ratio
     */
    private fun getDividerWidthRatio(scrollRange: Float): Float {
        // Width starts changing only after the alpha range is used up: with alpha offset 20 and
        // width offset 40, a distance of 40 gives (40 - 20) / 40 = 0.5.
        var widthRatio = (scrollRange - mDividerAlphaChangeOffset) / mDividerWidthChangeOffset
        if (widthRatio > 1) {
            widthRatio = 1f
        } else if (widthRatio < 0) {
            widthRatio = 0f
        }
        return widthRatio
    }

    private fun initBehavior(abl: AppBarLayout, target: View) {
        mScrollView = target as? ViewGroup
        // The toolbar check makes this setup run once; later nested scrolls reuse the cached views
        // and the listener.
        if (mToolbar == null) {
            mToolbar = abl.findViewById(ViewIds.toolbar)
            mDividerLine = abl.findViewById(ViewIds.divider_line)
            mDividerParam = mDividerLine?.layoutParams as? AppBarLayout.LayoutParams
            // Start y is the app bar height minus the divider height plus a 12dp resource.
            mTargetViewInitY = abl.measuredHeight -
                    mDividerHeight +
                    mContext.resources.getDimensionPixelOffset(DimenResources.dimen_12dp)
            // Every scroll change of the target reruns the divider calculation.
            target.setOnScrollChangeListener { _, _, _, _, _ -> onListScroll() }
        }
    }


    private fun onListScroll() {
        // The first visible child is searched for only while mFirstView is unset; if none is
        // visible, the scroll view itself is used.
        mChild = null
        if (mFirstView == null) {
            mScrollView?.let {
                if (it.childCount > 0) {
                    for (i1 in 0 until it.childCount) {
                        val view = it.getChildAt(i1)
                        if (view != null && view.visibility == View.VISIBLE) {
                            mChild = it.getChildAt(i1)
                            break
                        }
                    }
                }
            }
        }
        if (mChild == null) {
            mChild = mScrollView
        }
        if (mFirstView == null) {
            mFirstView = mChild
        }
        mFirstView?.let { view ->
            if (view.visibility == View.VISIBLE) {
                view.getLocationInWindow(mListViewLocation)
                // The view's window y drops as content scrolls up, so the distance grows with
                // scrolling.
                val distance = mTargetViewInitY - mListViewLocation[1]
                if (distance <= mDividerSlideBoundary) {
                    updateView(0f)
                } else {
                    updateView(distance.toFloat())
                }
            }
        }
    }

    private fun updateView(scrollRange: Float) {
        val alphaRatio = getDividerAlphaRatio(scrollRange)
        val widthRatio = getDividerWidthRatio(scrollRange)

        val divider = mDividerLine
        if (divider != null) {
            val params = mDividerParam
            if (params != null) {
                // Each side margin shrinks from the full margin at ratio 0 to none at ratio 1; a
                // margin of 24 at ratio 0.5 gives 12.
                params.setMargins(
                    (mDividerLineMargin * (1 - widthRatio)).toInt(),
                    params.topMargin,
                    (mDividerLineMargin * (1 - widthRatio)).toInt(),
                    params.bottomMargin
                )
            }
            // Assigning the layout params back makes the new margins take effect.
            divider.layoutParams = mDividerParam
            divider.alpha = alphaRatio
        }
    }

    override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
        // no-op
    }

    override fun onScroll(
        absListView: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // List scroll callbacks feed the same calculation as scroll-change events.
        onListScroll()
    }

}
