/*
 * Animates RecyclerView items in with a grow-and-fade and out with a shrink-and-fade. Each call
 * builds three property animators on the item view (scaleX, scaleY, alpha), gives them the add or
 * remove duration, and starts them together in one AnimatorSet whose interpolator is set on the
 * set. Two listeners are attached: one resets the view on cancel, and the other resets it on end
 * and then reports the holder and the whole animator as finished through the base class.
 */
package app.animation2

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import androidx.recyclerview.widget.RecyclerView
import interpolator.FadeInterpolator as AnimInterpolator

/**
 * 中间存在透明状态
 */
class ScaleFadeItemAnimator : BaseItemAnimator() {
    override fun animateAddImpl(holder: RecyclerView.ViewHolder) {
        // Items grow from 70% to full size while alpha goes from 0 to 1; all three animators use
        // addDuration, so they finish together.
        val scaleX = ObjectAnimator.ofFloat(holder.itemView, "scaleX", 0.7f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(holder.itemView, "scaleY", 0.7f, 1.0f)
        val alpha = ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f)
        scaleX.duration = addDuration
        scaleY.duration = addDuration
        alpha.duration = addDuration
        val animatorSet = AnimatorSet()
        // An interpolator set on the AnimatorSet is applied to every child animator, replacing
        // their own.
        animatorSet.interpolator = AnimInterpolator()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
                resetView(holder.itemView)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // A cancelled AnimatorSet still calls onAnimationEnd after onAnimationCancel, so this
            // path reports the holder finished in both cases, and resetView runs twice on a
            // cancel.
            override fun onAnimationEnd(animation: Animator) {
                resetView(holder.itemView)
                dispatchAnimationFinished(holder)
                dispatchFinishedWhenDone()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        // play().with() starts the three animators at the same moment.
        animatorSet.play(scaleX).with(alpha).with(scaleY)
        animatorSet.start()
    }

    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        // Removal mirrors adding: from full size and opacity down to 70% and transparent over
        // removeDuration.
        val scaleX = ObjectAnimator.ofFloat(holder.itemView, "scaleX", 1.0f, 0.7f)
        val scaleY = ObjectAnimator.ofFloat(holder.itemView, "scaleY", 1.0f, 0.7f)
        val alpha = ObjectAnimator.ofFloat(holder.itemView, "alpha", 1.0f, 0f)
        scaleX.duration = removeDuration
        scaleY.duration = removeDuration
        alpha.duration = removeDuration
        val animatorSet = AnimatorSet()
        animatorSet.interpolator = AnimInterpolator()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
                resetView(holder.itemView)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                resetView(holder.itemView)
                // Removal reports through dispatchRemoveFinished, unlike the add path.
                dispatchRemoveFinished(holder)
                dispatchFinishedWhenDone()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet.play(scaleX).with(alpha).with(scaleY)
        animatorSet.start()
    }
}
