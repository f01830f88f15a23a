/*
 * Runs a layout animation over a RecyclerView's children, then swaps in another controller for the
 * next layout pass and notifies one of two callbacks. Both entry points set isAnimating, install
 * the zero-delay grid fade, attach a listener and start it. On start the listener adjusts one
 * child chosen by the adapter; on end it reads the flag to pick the callback, then clears it.
 * startAnimation leaves layoutAnimation installed afterwards, runLayoutAnimation leaves
 * itemAnimation.
 */
package app.animation

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.GridLayoutAnimationController
import androidx.recyclerview.widget.RecyclerView
import app.animation2.RowDelayLayoutAnimationController
import app.ui.GridAdapter
import com.velvatra.common.utils.AnimationUtils2

/**
 * RecyclerView布局动画控制器
 */
class RecyclerLayoutAnimator(
    private val recyclerView: RecyclerView
) {
    /**
     * Set by both entry points before the animation starts and cleared at its end; the start and
     * end handlers branch on it.
     */
    private var isAnimating = false

    /**
     * Null when the adapter is missing or not a GridAdapter, and then startItemAnimation does
     * nothing. Resolved once on first use, so an adapter set later is not seen.
     */
    private val adapter by lazy {
        recyclerView.adapter as? GridAdapter
    }
    private val layoutAnimation: RowDelayLayoutAnimationController
            by lazy {
                val animationSet = AnimationSet(false).apply {
                    addAnimation(AnimationUtils2.createSlideUpAnimation())
                    addAnimation(AnimationUtils2.createFadeInAnimation())
                    fillAfter = true
                }
                RowDelayLayoutAnimationController(animationSet, 30).apply {
                    order = GridLayoutAnimationController.ORDER_NORMAL
                    directionPriority = -1
                    direction = GridLayoutAnimationController.DIRECTION_LEFT_TO_RIGHT
                }
            }
    private val gridLayoutAnimation: GridLayoutAnimationController
            by lazy {
                val animationSet = AnimationSet(false).apply {
                    addAnimation(AnimationUtils2.createGridFadeInAnimation())
                    fillAfter = true
                }
                GridLayoutAnimationController(animationSet).apply {
                    // With zero column and row delays every child starts at the same moment, so
                    // order and direction give no visible stagger.
                    columnDelay = 0f
                    rowDelay = 0f
                    order = GridLayoutAnimationController.ORDER_NORMAL
                    directionPriority = GridLayoutAnimationController.PRIORITY_NONE
                    direction = GridLayoutAnimationController.DIRECTION_BOTTOM_TO_TOP
                }
            }
    private val itemAnimation: RowDelayLayoutAnimationController
            by lazy {
                val animationSet = AnimationSet(false).apply {
                    addAnimation(AnimationUtils2.createSlideUpAnimation())
                    addAnimation(AnimationUtils2.createFadeInAnimation())
                    // Delays the whole set by 100 ms; otherwise built the same way as
                    // layoutAnimation.
                    startOffset = 100
                    fillAfter = true
                }
                RowDelayLayoutAnimationController(animationSet, 30).apply {
                    order = GridLayoutAnimationController.ORDER_NORMAL
                    directionPriority = -1
                    direction = GridLayoutAnimationController.DIRECTION_LEFT_TO_RIGHT
                }
            }

    private fun createAnimationListener(
        spanChangeListener: SpanChangeListener,
        touchInterface: TouchListener?
    ): Animation.AnimationListener {
        return object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                startItemAnimation()
            }

            override fun onAnimationEnd(animation: Animation) {
                finishLayoutAnimation(spanChangeListener, touchInterface)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        }
    }

    private fun finishLayoutAnimation(
        spanChangeListener: SpanChangeListener,
        touchInterface: TouchListener?
    ) {
        // Flag set: layoutAnimation is installed for the next layout pass and the span listener is
        // told. Flag clear: only the touch callback runs.
        if (isAnimating) {
            recyclerView.layoutAnimation = layoutAnimation
            spanChangeListener.onComplete()
        } else {
            touchInterface?.onComplete()
        }
        isAnimating = false
    }

    /**
     * Called when the layout animation starts. While isAnimating is set the chosen child is hidden
     * with GONE; when it is clear, the child fades in only in list mode and is left alone
     * otherwise.
     */
    private fun startItemAnimation() {
        // Acts only while the footer shows. getAnimatedPosition is used as a child index among
        // laid-out views, and an index out of range gives null.
        adapter?.takeIf { it.isFooterVisible() }?.let { adapter ->
            recyclerView.getChildAt(adapter.getAnimatedPosition())?.let { view ->
                if (isAnimating) {
                    view.visibility = View.GONE
                } else if (adapter.isListMode()) {
                    view.startAnimation(AnimationUtils2.createFadeInAnimation())
                }
            }
        }
    }

    fun startAnimation(
        spanChangeListener: SpanChangeListener?,
        touchInterface: TouchListener?
    ) {
        // A null spanChangeListener makes this a no-op: no flag, animation or listener is set.
        spanChangeListener?.let { listener ->
            isAnimating = true
            recyclerView.layoutAnimation = gridLayoutAnimation
            recyclerView.setLayoutAnimationListener(
                createAnimationListener(listener, touchInterface)
            )
            recyclerView.startLayoutAnimation()
        }
    }

    /**
     * Unlike startAnimation, this runs even when dragStateDefaults is null; its end handler
     * installs itemAnimation and calls dragStateDefaults only if present.
     */
    fun runLayoutAnimation(
        dragStateDefaults: SpanChangeListener?,
        touchInterface: TouchListener?
    ) {
        isAnimating = true
        recyclerView.layoutAnimation = gridLayoutAnimation
        recyclerView.setLayoutAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                startItemAnimation()
            }

            override fun onAnimationEnd(animation: Animation?) {
                if (isAnimating) {
                    dragStateDefaults?.onComplete()
                    recyclerView.layoutAnimation = itemAnimation
                } else {
                    touchInterface?.onComplete()
                }
                isAnimating = false
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        recyclerView.startLayoutAnimation()
    }
}
