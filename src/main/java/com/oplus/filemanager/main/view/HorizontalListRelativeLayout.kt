/*
 * RelativeLayout whose width follows its first child RecyclerView, animating shrinks. Each measure
 * pass measures the RecyclerView directly. When its width drops, a 300 ms animator starts after a
 * 300 ms delay, moves from the old width to the new one and requests layout on every frame, while
 * onMeasure forces the animated width as an exact spec. Growth is applied at once. isAnimating
 * clears 50 ms after the animation ends, so a shrink during the animation or that gap is not
 * animated.
 */
package com.oplus.filemanager.main.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.main.utils.ProgressBarUtil
import animation.CurveInterpolator

class HorizontalListRelativeLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private var animatedWidth = 0
    /**
     * The item animator is installed once, on the first measure that finds a RecyclerView. Its 300
     * ms remove duration equals the width animation's start delay, so the shrink starts as item
     * removal ends.
     */
    private var hasItemAnimator = false
    private var isAnimating = false

    private fun setupItemAnimator(rv: RecyclerView) {
        if (hasItemAnimator) return
        val animation = ProgressBarUtil.createItemAnimator()
        rv.itemAnimator = animation
        rv.itemAnimator?.setRemoveDuration(300L)
        hasItemAnimator = true
    }

    private fun setAnimating(isAnimating: Boolean) {
        this.isAnimating = isAnimating
    }

    private fun runWidthAnimation(startWidth: Int, endWidth: Int) {
        if (isAnimating) return
        setAnimating(true)
        // Set before the start delay, so measures during the 300 ms wait keep the old width.
        animatedWidth = startWidth
        FileLogger.debugWithTag(TAG, "runAnimations startWidth=$startWidth, endWidth=$endWidth")
        val widthAnimator = ValueAnimator.ofInt(startWidth, endWidth).apply {
            duration = 300L
            interpolator = CurveInterpolator()
            addUpdateListener {
                animatedWidth = it.animatedValue as Int
                requestLayout()
            }
            addListener(WidthAnimatorListener(this, this@HorizontalListRelativeLayout))
            startDelay = 300L
        }
        widthAnimator.start()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without a RecyclerView as first child, this measures as a plain RelativeLayout.
        val child = getChildAt(0) as? RecyclerView ?: run {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        setupItemAnimator(child)

        // The width from the previous pass is 0 on the first pass, so nothing animates then.
        val oldWidth = child.measuredWidth
        child.measure(widthMeasureSpec, heightMeasureSpec)
        val newWidth = child.measuredWidth

        // If the list narrows from 600 to 400 px, the layout animates from 600 to 400. A widening,
        // or any change while animating, is not animated.
        if (!isAnimating && newWidth > 0 && oldWidth > newWidth) {
            runWidthAnimation(oldWidth, newWidth)
        }

        val specWidth = if (isAnimating) {
            // super.onMeasure measures the children again against this exact width.
            View.MeasureSpec.makeMeasureSpec(animatedWidth, View.MeasureSpec.EXACTLY)
        } else {
            View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY)
        }

        super.onMeasure(specWidth, heightMeasureSpec)
    }

    companion object {
        private const val TAG = "HorizontalListRelativeLayout"

        private class WidthAnimatorListener(
            private val animator: ValueAnimator,
            private val layout: HorizontalListRelativeLayout
        ) : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                FileLogger.debugWithTag(TAG, "runAnimations onAnimationEnd")
                animator.removeAllUpdateListeners()
                animator.removeAllListeners()

                // The flag clears 50 ms after the end, not at once.
                layout.postDelayed({
                    layout.setAnimating(false)
                }, 50)
            }
        }
    }
}
