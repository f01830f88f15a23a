/*
 * Runs a two-step layout animation on a RecyclerView: first all children fade out, then, once that
 * ends, a staggered slide-in and fade-in controller is installed for the next layout animation.
 * The animating flag ties the steps together. runSlideInAnimation sets it before starting, the
 * shared listener hides the adapter's foot view while it is set and reveals it otherwise, and
 * handleLayoutAnimationEnd clears it after choosing between the end and fallback callbacks.
 */
package com.velvatra.common.helper

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.GridLayoutAnimationController
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.animation.DelayedLayoutAnimationController
import com.velvatra.common.utils.AnimationFactory
import com.velvatra.common.view.AnimatableAdapter

class GridSpanAnimationHelper(val recyclerView: RecyclerView) {
    /**
     * True only between runSlideInAnimation starting the fade-out and handleLayoutAnimationEnd,
     * and read by both listener callbacks.
     */
    var animating = false
    /**
     * Resolved once on first access and cached. It reflects the adapter set at that moment, or
     * null if that adapter is not an AnimatableAdapter.
     */
    private val mFootViewOperation: Lazy<AnimatableAdapter?> = lazy {
        recyclerView.adapter as? AnimatableAdapter
    }

    private val mSlideInAnimationController: Lazy<DelayedLayoutAnimationController> = lazy {
        // Passing false lets each child animation keep its own interpolator, and fillAfter holds
        // the final state once the set ends.
        val animation = AnimationSet(false)
        animation.addAnimation(AnimationFactory.createSlideInAnimation())
        animation.addAnimation(AnimationFactory.createFadeInAnimation())
        animation.setFillAfter(true)
        val result = DelayedLayoutAnimationController(animation, 30L)
        result.setOrder(0)
        result.setDirectionPriority(-1)
        result.setDirection(0)
        result
    }

    private val mFadeOutAnimationController: Lazy<GridLayoutAnimationController> = lazy {
        val animation = AnimationSet(false)
        animation.addAnimation(AnimationFactory.createFadeOutAnimation())
        animation.setFillAfter(true)
        val result = GridLayoutAnimationController(animation)
        // Zero row and column delays start every child's fade at the same moment, so order,
        // priority and direction do not stagger them. fillAfter keeps the children faded until
        // another animation runs.
        result.setColumnDelay(0f)
        result.setRowDelay(0f)
        result.setOrder(0)
        result.setDirectionPriority(0)
        result.setDirection(2)
        result
    }

    fun handleLayoutAnimationEnd(endCallback: LogUtil, fallbackCallback: LayoutCallback?) {
        // The listener stays attached after this call. When the slide-in layout animation later
        // ends, this method runs again with animating false and takes the fallback branch.
        if (animating) {
            // Installed for the next layout animation rather than started here.
            recyclerView.setLayoutAnimation(getSlideInAnimationController())
            endCallback.onFadeOutEnd()
        } else {
            fallbackCallback?.onFallback()
        }
        animating = false
    }

    /**
     * Hides the foot view while the layout animation runs, otherwise starts its appear animation.
     */
    fun animateFootView() {
        val view = getFootViewOperation()
        if (view != null && view.hasFootView()) {
            // footViewPosition() is an adapter position whose view may not be laid out, so
            // footView may be null and both branches allow for it.
            val footView = recyclerView.findViewHolderForAdapterPosition(view.footViewPosition())?.itemView
            // At the fade-out's start the foot view is hidden. On later layout animations, where
            // animating is false, it is shown and faded in if the adapter asks for that.
            if (animating) {
                footView?.setVisibility(View.GONE)
            } else if (footView != null) {
                footView.setVisibility(View.VISIBLE)
                if (view.shouldAnimateFootView()) {
                    footView.startAnimation(AnimationFactory.createFadeInAnimation())
                }
            }
        }
    }

    /**
     * Runs the fade-out layout animation; the slide-in controller is set once it ends.
     */
    fun runSlideInAnimation(
        endCallback: LogUtil?,
        fallbackCallback: LayoutCallback?
    ) {
        // With a null endCallback nothing runs and animating is unchanged. animating is set before
        // startLayoutAnimation so that the listener's onAnimationStart sees true and hides the
        // foot view.
        endCallback?.let {
            animating = true
            recyclerView.setLayoutAnimation(getFadeOutAnimationController())
            recyclerView.setLayoutAnimationListener(
                createAnimationListener(
                    it, fallbackCallback
                )
            )
            recyclerView.startLayoutAnimation()
        }
    }

    private fun createAnimationListener(
        endCallback: LogUtil, fallbackCallback: LayoutCallback?
    ): Animation.AnimationListener {
        return object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                handleLayoutAnimationEnd(endCallback, fallbackCallback)
            }

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {
                animateFootView()
            }
        }
    }

    /**
     * These getters build their controller or adapter lookup on the first call and return that
     * same instance afterwards.
     */
    fun getFadeOutAnimationController(): GridLayoutAnimationController {
        return mFadeOutAnimationController.value
    }

    fun getFootViewOperation(): AnimatableAdapter? {
        return mFootViewOperation.value
    }

    fun getSlideInAnimationController(): DelayedLayoutAnimationController {
        return mSlideInAnimationController.value
    }

}
