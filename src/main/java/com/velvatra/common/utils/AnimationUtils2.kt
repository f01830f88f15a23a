/*
 * Builds view animations and runs short crossfades of a toolbar title and a menu icon on the
 * platform animator framework. The factory methods return unstarted Animation objects, which the
 * caller attaches to a view. The two animate methods start ValueAnimators themselves and return at
 * once; the toolbar or menu item changes later, from animator callbacks. Each crossfade runs a
 * fade-out animator whose end callback swaps in the new title or icon and starts the fade-in, so
 * the swap happens while the old content is invisible.
 */
package com.velvatra.common.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.MenuItem
import android.view.animation.AlphaAnimation
import android.view.animation.PathInterpolator
import android.view.animation.TranslateAnimation
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.velvatra.common.MyApplication

object AnimationUtils2 {
    /**
     * Fades from fully transparent to opaque, 100 ms by default; the result is returned unstarted.
     */
    fun createFadeInAnimation(duration: Long = 100): AlphaAnimation {
        return AlphaAnimation(0f, 1f).apply {
            interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)
            this.duration = duration
        }
    }

    /**
     * The default of 300 ms makes the fade-out three times as long as the default fade-in.
     */
    fun createFadeOutAnimation(duration: Long = 300): AlphaAnimation {
        return AlphaAnimation(1f, 0f).apply {
            interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)
            this.duration = duration
        }
    }

    /** The fade every grid cell starts together with when a grid is laid out. */
    fun createGridFadeInAnimation(): AlphaAnimation = createFadeInAnimation()

    /**
     * Moves a view from 288 pixels below its laid-out position up into place over 460 ms; both x
     * values are 0, so the motion is only vertical.
     */
    fun createSlideUpAnimation(): TranslateAnimation {
        return TranslateAnimation(0f, 0f, 288f, 0f).apply {
            setInterpolator(PathInterpolator(0.22f, 0.0f, 0.0f, 1.0f))
            this.setDuration(460L)
        }
    }

    /**
     * Drops the title colour alpha from 255 to 0 over 100 ms, sets the new title only at the end,
     * then raises the alpha from 0 to 255 over another 100 ms, about 200 ms in all. The title is
     * always drawn black with the animated alpha, so this replaces any themed title colour. With a
     * null toolbar every step does nothing.
     */
    fun animateTitleChange(toolbar: Toolbar?, title: String?) {
        val valueAnimator = ValueAnimator.ofInt(255, 0)
        valueAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator -> this.updateToolbarTextColor(toolbar, animation) })
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                toolbar?.setTitle(title)
                val valueAnimator2: ValueAnimator = ValueAnimator.ofInt(0, 255)
                valueAnimator2.addUpdateListener { animation: ValueAnimator -> updateTitleAlpha(toolbar, animation) }

                valueAnimator2.setDuration(100L)
                valueAnimator2.start()
            }

            // Per the platform animator contract, onAnimationEnd still runs after a cancel, so the
            // new title is set and fades in from this transparent state.
            override fun onAnimationCancel(animation: Animator) {
                toolbar?.setTitleTextColor(Color.argb(0, 0, 0, 0))
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        valueAnimator.setDuration(100L)
        valueAnimator.start()
    }

    private fun updateToolbarTextColor(toolbar: Toolbar?, animation: ValueAnimator?) {
        // The cast to Int holds because both title animators are built with ofInt.
        toolbar?.setTitleTextColor(Color.argb(animation?.getAnimatedValue() as Int, 0, 0, 0))
    }

    private fun updateTitleAlpha(toolbar: Toolbar?, animation2: ValueAnimator) {
        toolbar?.setTitleTextColor(Color.argb(animation2.getAnimatedValue() as Int, 0, 0, 0))
    }

    /**
     * Crossfades a menu icon. The current icon fades from alpha 255 to 0 over 200 ms; then the
     * drawable for iconResId is loaded, set to alpha 0 and installed, and a second 200 ms animator
     * raises it to 255. playSequentially makes the second animator start only after the first has
     * ended. The new drawable is loaded from activity, or from MyApplication.context when activity
     * is null.
     */
    @JvmStatic
    fun animateIconChange(item: MenuItem?, iconResId: Int, activity: Activity?) {
        // Both update lambdas read this var on every frame, so after the swap the fade-in drives
        // the new drawable rather than the old one.
        var animateDrawable: Drawable? = item?.getIcon()
        var animateDrawableShadow: Drawable? = null
        val alphaAnimator: ValueAnimator = ValueAnimator.ofInt(0xFF, 0x0)
        alphaAnimator.addUpdateListener { animation -> fadeOutDrawableAlpha({ animateDrawable }, animation) }
        alphaAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Keeps the outgoing drawable so that its alpha, left at 0 by the fade-out, can be
                // reset to 255 once it leaves the menu item.
                animateDrawableShadow = animateDrawable
                animateDrawable =
                    ContextCompat.getDrawable(activity ?: MyApplication.context, iconResId)
                animateDrawable?.setAlpha(0)
                item?.setIcon(animateDrawable)
                animateDrawableShadow?.setAlpha(0xFF)
            }

            // On cancel both drawables are put back to full alpha, so no icon stays invisible.
            override fun onAnimationCancel(animation: Animator) {
                animateDrawable?.setAlpha(0xFF)
                animateDrawableShadow?.setAlpha(0xFF)
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        alphaAnimator.setDuration(200L)
        alphaAnimator.interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)


        val alphaAnimator2: ValueAnimator = ValueAnimator.ofInt(0x0, 0xFF)
        alphaAnimator2.addUpdateListener { animation -> fadeInDrawableAlpha({ animateDrawable }, animation) }
        alphaAnimator2.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Pins the final alpha at 255, whether the fade-in ends or is cancelled.
                animateDrawable?.setAlpha(0xFF)
            }

            override fun onAnimationCancel(animation: Animator) {
                animateDrawable?.setAlpha(0xFF)
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        alphaAnimator2.setDuration(200L)
        alphaAnimator2.interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)

        val animatorSet: AnimatorSet = AnimatorSet()
        animatorSet.playSequentially(alphaAnimator, alphaAnimator2)
        animatorSet.start()
    }

    /**
     * Takes a getter instead of a drawable, so each frame targets whichever drawable is current at
     * that moment.
     */
    private fun fadeOutDrawableAlpha(getDrawable: () -> Drawable?, animation: ValueAnimator?) {
        getDrawable.invoke()?.setAlpha(animation?.animatedValue as Int)
    }

    private fun fadeInDrawableAlpha(getDrawable: () -> Drawable?, animation: ValueAnimator) {
        getDrawable.invoke()?.setAlpha(animation.animatedValue as Int)
    }


}
