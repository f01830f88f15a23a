/*
 * Gives a RecyclerView holder a press-and-release scale effect on its imageView. On touch down the
 * image runs a view animation that shrinks it to 0.95. When that animation starts it also starts
 * scaleAnimator, whose update listener records the scale in currentScale, capped by a height-based
 * press scale. On up or cancel the animator is stopped and the image animates from currentScale
 * back to 1. Subclasses set imageView and call registerListeners and bindTouchListener.
 */
package com.velvatra.common.viewholder

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.PathInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import animation.AnimationListenerAdapter

abstract class PressScaleViewHolder(contentView: View) :
    RecyclerView.ViewHolder(contentView) {
    /**
     * bindTouchListener and both animate methods do nothing while this is null.
     */
    var imageView: ImageView? = null
    @get:JvmName("touchDisabledOf")
    @set:JvmName("touchDisabledTo")
    var touchDisabled: Boolean = false

    /** The flag in the accessor form the holders call. */
    fun isTouchDisabled(): Boolean = touchDisabled

    fun setTouchDisabled(disabled: Boolean) {
        touchDisabled = disabled
    }
    /**
     * Runs from 1 to 0.95 over 200 ms, the same range and timing as the press animation, so
     * currentScale follows it.
     */
    var scaleAnimator: ValueAnimator = createPressAnimator()
    @JvmField
    var currentScale: Float = 1f
    private val updateListener = ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
        onScaleUpdate(
            this,
            animation
        )
    }

    /**
     * Starting from target lets a release during the shrink continue from the reached scale
     * instead of jumping.
     */
    fun animateToScale(target: Float) {
        val img = imageView ?: return
        img.clearAnimation()
        img.startAnimation(createReleaseAnimation(img, target))
    }

    fun animateRestore(animator: ValueAnimator) {
        val img = imageView ?: return
        img.clearAnimation()
        val anim = createPressAnimation(img)
        // The animator starts in onAnimationStart, so it and the view animation begin together.
        anim.setAnimationListener(AnimationStartListener(animator))
        img.startAnimation(anim)
    }

    fun registerListeners() {
        scaleAnimator.addUpdateListener(this.updateListener)
        imageView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
            }

            // Removes every update listener on scaleAnimator, clears the view animation and
            // unregisters itself. After a later attach, registerListeners must run again for
            // currentScale to be tracked.
            override fun onViewDetachedFromWindow(view: View) {
                scaleAnimator.removeAllUpdateListeners()
                view.clearAnimation()
                view.removeOnAttachStateChangeListener(this)
            }
        })
    }

    fun bindTouchListener() {
        imageView?.setOnTouchListener { v: View, event: MotionEvent ->
            onTouch(
                this,
                v,
                event
            )
        }
    }

    private class AnimationStartListener(private val animator: ValueAnimator) : AnimationListenerAdapter() {
        override fun onAnimationStart(animation: Animation) {
            animator.start()
        }
    }

    companion object {
        /**
         * Caps values above the press scale. For a height of 300 the press scale is 0.9825:
         * animated 0.99 stores 0.9825, and animated 0.96 stores 0.96.
         */
        private fun onScaleUpdate(holder: PressScaleViewHolder, animation: ValueAnimator) {
            val view = holder.imageView ?: return

            val pressScale = getPressScale(view)
            holder.currentScale = animation.getAnimatedValue() as Float
            if (holder.currentScale >= pressScale) {
                holder.currentScale = pressScale
            }
        }

        /**
         * Returns false in every case, so the view's own touch handling still receives the event.
         */
        private fun onTouch(holder: PressScaleViewHolder, v: View, event: MotionEvent): Boolean {
            if (holder.touchDisabled) {
                return false
            }
            when (event.getAction()) {
                MotionEvent.ACTION_DOWN -> {
                    // Cancelling first lets the animator restart from 1 on the next press
                    // animation start.
                    holder.scaleAnimator.takeIf { it.isRunning }?.cancel()
                    holder.animateRestore(holder.scaleAnimator)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    holder.scaleAnimator.takeIf { it.isRunning }?.cancel()
                    holder.animateToScale(holder.currentScale)
                }

                else -> {}
            }
            return false
        }

        /**
         * Pivots on the view's centre. fillAfter keeps the 0.95 scale after the 200 ms run, until
         * the release animation replaces it.
         */
        fun createPressAnimation(target: View): ScaleAnimation {
            val animation = ScaleAnimation(
                1f, 0.95f, 1f, 0.95f, target.getWidth() / 2F,
                target.getHeight() / 2F
            )
            animation.setDuration(200)
            animation.setFillAfter(true)
            animation.setInterpolator(INTERPOLATOR)
            return animation
        }

        fun createReleaseAnimation(
            target: View,
            currentScale: Float
        ): ScaleAnimation {
            val animation = ScaleAnimation(
                currentScale, 1f, currentScale, 1f, target.getWidth() / 2F,
                target.getHeight() / 2F
            )
            // The release runs 355 ms, longer than the 200 ms press.
            animation.setDuration(355)
            animation.setFillAfter(true)
            animation.setInterpolator(INTERPOLATOR)
            return animation
        }

        fun createPressAnimator(): ValueAnimator {
            val animator = ValueAnimator.ofFloat(1f, 0.95f)
            animator.duration = 200
            animator.interpolator = INTERPOLATOR
            return animator
        }

        private val INTERPOLATOR = PathInterpolator(0.4f, 0f, 0.2f, 1f)
        private const val PRESS_SCALE_MEDIUM = 0.9825f
        private const val PRESS_SCALE_SMALL = 0.995f
        private const val PRESS_SCALE_HUGE = 0.9965f

        /**
         * Heights are in pixels: 600 and above give 0.9965, 156 to 599 give 0.9825, and below 156
         * give 0.995.
         */
        fun getPressScale(view: View): Float {
            if (view.height >= 600) {
                return PRESS_SCALE_HUGE
            } else if (view.height >= 156) {
                return PRESS_SCALE_MEDIUM
            }
            return PRESS_SCALE_SMALL
        }
    }
}
