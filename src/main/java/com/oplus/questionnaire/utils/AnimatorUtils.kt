/*
 * Builds the show and hide animations for a card view and runs them, with optional height changes,
 * then reports progress through caller-supplied start and end callbacks. createShowAnimatorSet and
 * createHideAnimatorSet animate scaleX, scaleY and alpha together, reading their values from
 * CdpConfig.animatorInfo and using built-in defaults for anything missing. The adaptive entry
 * points pick the height-aware variants only when CdpConfig.ready is true. Those variants drive a
 * separate 0-to-1 ValueAnimator with the same duration and curve, so the height follows the fade.
 * Every public path wraps its work in runCatching, and on failure still calls a callback so the
 * caller is never left waiting.
 */
package com.oplus.questionnaire.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.PathInterpolator
import com.oplus.questionnaire.CdpConfig
import logging.logd
import logging.loge

object AnimatorUtils {
    private const val TAG = "AnimatorUtils"

    /**
     * Show and hide share one cubic curve with control points (0.3, 0) and (0.1, 1), and each is
     * used only when animatorInfo gives no interpolator of its own.
     */
    val showInterpolator = PathInterpolator(0.3f, 0f, 0.1f, 1f)
    val hideInterpolator = PathInterpolator(0.3f, 0f, 0.1f, 1f)

    /**
     * Runs scaleX, scaleY and alpha together from the show values to the hide values, and each
     * value falls back when animatorInfo or that field is null, so with no config the view shrinks
     * from 1 to 0.92 and fades from 1 to 0 over 233 ms.
     */
    fun createHideAnimatorSet(view: View): AnimatorSet {
        val cdpViewAnimatorInfo = CdpConfig.animatorInfo

        val showAlpha = cdpViewAnimatorInfo?.showAlpha?.toFloat() ?: 1f
        val hideAlpha = cdpViewAnimatorInfo?.hideAlpha?.toFloat() ?: 0f
        val showScaleX = cdpViewAnimatorInfo?.showScaleX?.toFloat() ?: 1f
        val hideScaleX = cdpViewAnimatorInfo?.hideScaleX?.toFloat() ?: .92f
        val showScaleY = cdpViewAnimatorInfo?.showScaleY?.toFloat() ?: 1f
        val hideScaleY = cdpViewAnimatorInfo?.hideScaleY?.toFloat() ?: .92f
        val duration = cdpViewAnimatorInfo?.hideDuration?.toLong() ?: 233L
        val interpolator = cdpViewAnimatorInfo?.hidePathInterpolator ?: hideInterpolator

        logd(TAG, "createHideAnimatorSet, cdpViewAnimatorInfo: ${CdpConfig.animatorInfo}")

        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", showScaleX, hideScaleX)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", showScaleY, hideScaleY)
        val alpha = ObjectAnimator.ofFloat(view, "alpha", showAlpha, hideAlpha)

        return AnimatorSet().apply {
            playTogether(scaleX, scaleY, alpha)
            this.duration = duration
            this.interpolator = interpolator
        }
    }

    /**
     * Mirrors createHideAnimatorSet, animating from the hide values back to the show values, with
     * 317 ms and showInterpolator as the fallbacks, so one config keeps both directions symmetric.
     */
    fun createShowAnimatorSet(view: View): AnimatorSet {
        val cdpViewAnimatorInfo = CdpConfig.animatorInfo

        val showAlpha = cdpViewAnimatorInfo?.showAlpha?.toFloat() ?: 1f
        val hideAlpha = cdpViewAnimatorInfo?.hideAlpha?.toFloat() ?: 0f
        val showScaleX = cdpViewAnimatorInfo?.showScaleX?.toFloat() ?: 1f
        val hideScaleX = cdpViewAnimatorInfo?.hideScaleX?.toFloat() ?: .92f
        val showScaleY = cdpViewAnimatorInfo?.showScaleY?.toFloat() ?: 1f
        val hideScaleY = cdpViewAnimatorInfo?.hideScaleY?.toFloat() ?: .92f
        val duration = cdpViewAnimatorInfo?.showDuration?.toLong() ?: 317L
        val interpolator = cdpViewAnimatorInfo?.showPathInterpolator ?: showInterpolator

        logd(TAG, "createShowAnimatorSet, cdpViewAnimatorInfo: ${CdpConfig.animatorInfo}")

        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", hideScaleX, showScaleX)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", hideScaleY, showScaleY)
        val alpha = ObjectAnimator.ofFloat(view, "alpha", hideAlpha, showAlpha)

        return AnimatorSet().apply {
            playTogether(scaleX, scaleY, alpha)
            this.duration = duration
            this.interpolator = interpolator
        }
    }

    /**
     * Height animates only once CdpConfig.ready is true; otherwise only scale and alpha change and
     * the layout height is left alone.
     */
    fun hideCardAdaptive(
        view: View?, viewFixedHeight: Int, startListener: () -> Unit, endListener: () -> Unit
    ) = when {
        CdpConfig.ready -> hideCardUpdateHeight(view, viewFixedHeight, startListener, endListener)
        else -> hideCard(view, startListener, endListener)
    }

    fun hideCard(
        view: View?, startListener: () -> Unit, endListener: () -> Unit
    ) {
        runCatching {
            logd(TAG, "hideCard")
            // A missing or already gone view has nothing to animate, so endListener fires at once
            // and startListener is skipped; because runCatching is inline, this return leaves
            // hideCard itself.
            if (view == null || view.visibility == View.GONE) {
                endListener()
                return
            }

            val animatorSet = createHideAnimatorSet(view)
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    startListener()
                }

                override fun onAnimationEnd(animation: Animator) {
                    endListener()
                }

                override fun onAnimationCancel(animation: Animator) = Unit

                override fun onAnimationRepeat(animation: Animator) = Unit
            })

            animatorSet.start()
        }.onFailure { e ->
            loge(TAG, "hideCard, e:$e")
            // On any exception the animation is cleared and endListener still runs, so the caller
            // is not left waiting for a hide that never finishes.
            view?.clearAnimation()
            endListener()
        }
    }

    fun hideCardUpdateHeight(
        view: View?, viewFixedHeight: Int, startListener: () -> Unit, endListener: () -> Unit
    ) {
        runCatching {
            logd(TAG, "hideCardUpdateHeight, viewFixedHeight:$viewFixedHeight")
            if (view == null || view.visibility == View.GONE) {
                // Even without an animation the fixed height is applied, so the caller ends in the
                // same layout state as the animated path.
                setViewHeight(view, viewFixedHeight)
                endListener()
                return
            }

            val animatorSet = createHideAnimatorSet(view)
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    startListener()
                }

                override fun onAnimationEnd(animation: Animator) {
                    // When the hide set ends, the fixed height is put back, so the view keeps its
                    // layout size after the fade.
                    applyViewHeight(view, viewFixedHeight)
                    endListener()
                }

                override fun onAnimationCancel(animation: Animator) = Unit

                override fun onAnimationRepeat(animation: Animator) = Unit
            })

            animatorSet.start()

            // Shrink the view height in step with the hide animation
            val pathInterpolator = animatorSet.interpolator as PathInterpolator
            // The height animator reuses the set's duration and curve, so each height frame lines
            // up with the scale and alpha frames.
            startValueAnimator(animatorSet.duration, pathInterpolator) {
                val animatedValue = it.animatedValue as Float
                // Height falls as the fraction rises: with viewFixedHeight 300 and a value of 0.25
                // the view is 225 px tall, while at 1.0 the result is 0, which setViewHeight
                // ignores because it only applies positive heights.
                val height = viewFixedHeight * (1 - animatedValue)
                applyViewHeight(view, height.toInt())
            }
        }.onFailure { e ->
            loge(TAG, "hideCardUpdateHeight, e:$e")
            view?.clearAnimation()
            setViewHeight(view, viewFixedHeight)
            endListener()
        }
    }

    fun applyViewHeight(view: View?, viewFixedHeight: Int) = setViewHeight(view, viewFixedHeight)

    /**
     * Runs a 0-to-1 float animator with the given duration and curve, and passes every update to
     * animatorListener through dispatchAnimatorUpdate.
     */
    fun startValueAnimator(
        duration: Long, pathInterpolator: PathInterpolator, animatorListener: (ValueAnimator) -> Unit
    ) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            this.interpolator = pathInterpolator
            start()
            addUpdateListener { dispatchAnimatorUpdate(animatorListener, it) }
        }
    }

    fun dispatchAnimatorUpdate(animatorListener: (ValueAnimator) -> Unit, it: ValueAnimator) = animatorListener(it)


    /**
     * The view is left unchanged when it is null, has no layout params, or the height is zero or
     * negative; assigning layoutParams again makes the view request a new layout.
     */
    fun setViewHeight(view: View?, viewFixedHeight: Int) {
        if (view == null) return
        val layoutParams = view.layoutParams
        if (layoutParams != null && viewFixedHeight > 0) {
            layoutParams.height = viewFixedHeight
            view.layoutParams = layoutParams
        }
    }

    /**
     * Uses the same switch as hideCardAdaptive, and animateHeight only matters on the height-aware
     * path.
     */
    fun showCardAdaptive(
        view: View?,
        viewFixedHeight: Int,
        animateHeight: Boolean,
        startListener: () -> Unit,
        endListener: () -> Unit
    ) = when {
        CdpConfig.ready -> showCardUpdateHeight(view, viewFixedHeight, animateHeight, startListener, endListener)
        else -> showCard(view, startListener, endListener)
    }

    fun showCard(
        view: View?, startListener: () -> Unit, endListener: () -> Unit
    ) {
        runCatching {
            logd(TAG, "showCard")
            // A null or already visible view gets only startListener and never endListener.
            if (null == view || view.visibility == View.VISIBLE) {
                startListener()
                return
            }

            createShowAnimatorSet(view).apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) = startListener()

                    override fun onAnimationEnd(animation: Animator) = endListener()

                    override fun onAnimationCancel(animation: Animator) = Unit

                    override fun onAnimationRepeat(animation: Animator) = Unit
                })
            }.start()
        }.onFailure { e ->
            loge(TAG, "showCard, e:$e")
            // On failure the card is treated as shown, so startListener is the callback that still
            // fires.
            view?.clearAnimation()
            startListener()
        }
    }

    fun showCardUpdateHeight(
        view: View?, viewFixedHeight: Int, animateHeight: Boolean, startListener: () -> Unit, endListener: () -> Unit
    ) {
        runCatching {
            logd(TAG, "showCardUpdateHeight, viewFixedHeight:$viewFixedHeight")
            if (view == null || view.visibility == View.VISIBLE) {
                // An already visible view just takes its final height at once and reports start.
                setViewHeight(view, viewFixedHeight)
                startListener()
                return
            }

            val animatorSet = createShowAnimatorSet(view)
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Without height animation the full height is set as soon as the fade begins
                    // and start is reported here; with it, start is reported from the height
                    // updates instead.
                    if (!animateHeight) {
                        applyViewHeight(view, viewFixedHeight)
                        startListener()
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    endListener()
                }

                override fun onAnimationCancel(animation: Animator) = Unit

                override fun onAnimationRepeat(animation: Animator) = Unit
            })

            animatorSet.start()
            // Without height animation the set alone is enough, so no height animator is started.
            if (!animateHeight) {
                return
            }
            // Makes startListener fire once, on the first frame with a positive height, instead of
            // on every update.
            var hasNotifyStart = false
            val pathInterpolator = animatorSet.interpolator as PathInterpolator
            startValueAnimator(animatorSet.duration, pathInterpolator) {
                val animatedValue = it.animatedValue as Float
                // Height grows with the fraction, so viewFixedHeight 400 at 0.5 gives 200 px, and
                // the first frame at 0 is skipped because the height must be above zero.
                val height = viewFixedHeight * animatedValue
                view.layoutParams?.apply {
                    if (height > 0) {
                        this.height = height.toInt()
                        view.layoutParams = this

                        if (!hasNotifyStart) {
                            startListener()
                            hasNotifyStart = true
                        }
                    }
                }
            }
        }.onFailure { e ->
            loge(TAG, "showCardUpdateHeight, e:$e")
            view?.clearAnimation()
            // Recovery leaves the view at its full fixed height and reports start.
            setViewHeight(view, viewFixedHeight)
            startListener()
        }
    }
}
