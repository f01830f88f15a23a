/*
 * Builds and runs the open and close animation of the search filter panel: a mask fades, the panel
 * slides by changing its top margin while its bottom corners change radius, and the panel content
 * fades and shifts. buildAnimations runs an AnimBuilder block for one direction, which collects
 * ValueAnimators into the builder's list, then cancels any earlier set and copies that list into
 * the helper. play starts all collected animators together in one AnimatorSet and ignores the call
 * while a set is playing. When the set ends the helper resets itself and empties its list, so
 * buildAnimations must run again before each play.
 */
package com.oplus.filemanager.category.globalsearch.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import com.velvatra.common.utils.FileLogger

//搜索筛选面板动画helper
class GlobalSearchFilterPanelAnimHelper {
    /**
     * The set started by the last play, kept so reset can cancel it; null when nothing has been
     * played since the last reset.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * Animators handed over by the last buildAnimations; play passes this list to playTogether and
     * reset empties it.
     */
    private val animators = ArrayList<Animator>()

    /**
     * Set true when the set reports its start and false when it ends; while true, play returns
     * without doing anything.
     */
    private var isPlaying = false

    companion object {
        private const val TAG = "GlobalSearchFilterPanelAnimHelper"
    }

    /**
     * Collects animators for the one direction chosen by show; each add method logs and skips when
     * a needed argument is null, and returns this so calls can be chained inside the
     * buildAnimations block.
     */
    class AnimBuilder(private val show: Boolean) {

        /**
         * Each array holds the two control points x1, y1, x2, y2 of a cubic PathInterpolator.
         */
        private val contentInterpolator = floatArrayOf(0.33f, 0f, 0.67f, 1f)

        private val maskInterpolator = floatArrayOf(0.3f, 0f, 0.1f, 1f)

        private val panelInterpolator = floatArrayOf(0.3f, 0f, 0.1f, 1f)

        private val extraInterpolator = floatArrayOf(0.33f, 0f, 0.33f, 1f)

        private val cornerInterpolator = floatArrayOf(0.33f, 0f, 0.33f, 1f)

        private val animators = ArrayList<Animator>()

        /**
         * 构建蒙层动画
         */
        fun addMaskAnim(target: View?): AnimBuilder {
            if (target == null) {
                FileLogger.errorWithTag(TAG, "buildMaskAnim: null target ")
                return this
            }

            // Stops any view animation on the target; the changes below are driven by
            // ValueAnimator update listeners instead.
            target.clearAnimation()

            // The animated value is written to the target's alpha: show fades the mask from 0.4 to
            // 0, the other direction from 0 to 0.4, both over 417 ms.
            val anim = if (show) {
                ValueAnimator.ofFloat(0.4f, 0f)
            } else {
                ValueAnimator.ofFloat(0f, 0.4f)
            }

            anim.interpolator = PathInterpolator(
                maskInterpolator[0],
                maskInterpolator[1],
                maskInterpolator[2],
                maskInterpolator[3]
            )

            anim.duration = 417
            anim.addUpdateListener { animation: ValueAnimator ->
                target.alpha = animation.animatedValue as Float
            }

            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    FileLogger.debugWithTag(TAG, "buildMaskAnim:onAnimationStart")
                }

                // Both end and cancel write the final alpha, so the mask lands on the direction's
                // end value even when the set is cancelled midway.
                override fun onAnimationEnd(animation: Animator) {
                    FileLogger.debugWithTag(TAG, "buildMaskAnim:onAnimationEnd ")
                    if (show) {
                        target.alpha = 0f
                    } else {
                        target.alpha = 0.4f
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    FileLogger.debugWithTag(TAG, "buildMaskAnim:onAnimationCancel")
                    if (show) {
                        target.alpha = 0f
                    } else {
                        target.alpha = 0.4f
                    }
                }
            })

            animators.add(anim)
            return this

        }

        /**
         * 构建面板动画
         * @param target 面板view
         * @param bgDrawable 面板背景drawable
         * @param expectedHeight 面板预期高度
         * @param screenHeight 屏幕高度
         */
        fun addPanelAnim(
            target: ViewGroup?,
            bgDrawable: GradientDrawable?,
            expectedHeight: Int,
            screenHeight: Int,
        ): AnimBuilder {
            if (target == null) {
                FileLogger.errorWithTag(TAG, "buildPanel: null target ")
                return this
            }

            if (bgDrawable == null) {
                FileLogger.errorWithTag(TAG, "buildPanel: null bgDrawable ")
                return this
            }

            target.clearAnimation()

            //默认高度为0，此时使用screenHeight。
            val realTargetHeight =
                if (expectedHeight == 0 || expectedHeight >= screenHeight) screenHeight else expectedHeight

            // realTargetHeight is capped at the screen height: expectedHeight 1200 on a 2400
            // screen gives 1200, while 0 or 3000 gives 2400; the panel's layout height is fixed to
            // it before anything animates.
            val realLp = target.layoutParams
            FileLogger.debugWithTag(TAG, "buildPanel -> height = $realTargetHeight")
            realLp.height = realTargetHeight
            target.layoutParams = realLp

            // The value is applied as a negative top margin: with show the margin goes from 0 to
            // -realTargetHeight over 417 ms, otherwise from -realTargetHeight back to 0.
            val translationAnim = if (show) {
                ValueAnimator.ofInt(0, realTargetHeight)
            } else {
                ValueAnimator.ofInt(realTargetHeight, 0)
            }
            translationAnim.duration = 417
            translationAnim.interpolator = PathInterpolator(
                panelInterpolator[0],
                panelInterpolator[1],
                panelInterpolator[2],
                panelInterpolator[3]
            )
            translationAnim.addUpdateListener {
                val intValue = it.animatedValue as Int
                // Requires the target's layout params to be MarginLayoutParams; any other type
                // makes this cast throw on the first frame.
                val lp = target.layoutParams as ViewGroup.MarginLayoutParams
                lp.topMargin = -intValue
                target.layoutParams = lp
            }

            translationAnim.addListener(
                PanelTranslationAnimListener()
            )

            // Show starts the radius change 100 ms late and runs it for 317 ms, so it ends at 417
            // ms together with the translation; the other direction finishes within the first 200
            // ms.
            val cornerAnim = if (show) {
                ValueAnimator.ofFloat(66f, 0f).apply {
                    startDelay = 100
                    duration = 317
                }
            } else {
                ValueAnimator.ofFloat(0f, 66f).apply {
                    duration = 200
                }
            }

            cornerAnim.interpolator = PathInterpolator(
                cornerInterpolator[0],
                cornerInterpolator[1],
                cornerInterpolator[2],
                cornerInterpolator[3]
            )
            cornerAnim.addUpdateListener {
                val corner = it.animatedValue as Float
                // GradientDrawable radii come in x/y pairs for top-left, top-right, bottom-right
                // and bottom-left, so only the two bottom corners are rounded.
                bgDrawable.cornerRadii =
                    floatArrayOf(0f, 0f, 0f, 0f, corner, corner, corner, corner)
                target.background = bgDrawable
            }

            animators.add(translationAnim)
            animators.add(cornerAnim)
            return this
        }


        /**
         * 构建弹窗内容动画
         */
        fun addPanelContentAnim(target: View?): AnimBuilder {
            if (target == null) {
                FileLogger.errorWithTag(TAG, "buildPanelContent: null target ")
                return this
            }
            target.clearAnimation()

            // Alpha is set to the start value at once so the content already shows it during any
            // start delay: show fades 1 to 0 in 100 ms, the other direction waits 100 ms and fades
            // 0 to 1 over 317 ms.
            val alphaAnim = if (show) {
                target.alpha = 1f
                ValueAnimator.ofFloat(1f, 0f).apply {
                    duration = 100
                }
            } else {
                target.alpha = 0f
                ValueAnimator.ofFloat(0f, 1f).apply {
                    startDelay = 100
                    duration = 317
                }
            }

            alphaAnim.interpolator = PathInterpolator(
                contentInterpolator[0],
                contentInterpolator[1],
                contentInterpolator[2],
                contentInterpolator[3]
            )
            alphaAnim.addUpdateListener {
                target.alpha = it.animatedValue as Float
            }
            alphaAnim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    FileLogger.debugWithTag(TAG, "buildPanelAlpha:onAnimationCancel")
                }

                override fun onAnimationEnd(animation: Animator) {
                    FileLogger.debugWithTag(TAG, "buildPanelAlpha:onAnimationEnd ")
                    if (show) {
                        target.alpha = 0f
                    } else {
                        target.alpha = 1f
                    }
                }
            })

            // Read when the builder runs, so the target must already be measured; a measured
            // height of 0 leaves the top margin at 0 throughout.
            val panelHeight = target.measuredHeight

            val translationAnim = if (show) {
                ValueAnimator.ofInt(0, panelHeight)
            } else {
                ValueAnimator.ofInt(panelHeight, 0)
            }

            translationAnim.duration = 417
            translationAnim.interpolator = PathInterpolator(
                panelInterpolator[0],
                panelInterpolator[1],
                panelInterpolator[2],
                panelInterpolator[3]
            )
            translationAnim.addUpdateListener {
                val translation = it.animatedValue as Int
                val lp = target.layoutParams as ViewGroup.MarginLayoutParams
                // The content moves half as far as the value: a measured height of 800 shifts the
                // top margin from 0 to 400 when show is true.
                lp.topMargin = translation / 2
                target.layoutParams = lp
            }
            translationAnim.addListener(PanelContentAnimListener())

            animators.add(alphaAnim)
            animators.add(translationAnim)
            return this

        }

        /**
         * Returns the builder's own list, not a copy; buildAnimations copies its elements into the
         * helper's list.
         */
        fun getAnimators(): List<Animator> {
            return animators
        }

        /**
         * Only logs the lifecycle of the panel translation and changes no state.
         */
        class PanelTranslationAnimListener : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                FileLogger.debugWithTag(TAG, "buildPanel:animTranslation onAnimationStart")
            }

            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                FileLogger.debugWithTag(
                    TAG,
                    "buildPanel:animTranslation onAnimationEnd isReverse=$isReverse"
                )
            }

            override fun onAnimationCancel(animation: Animator) {
                FileLogger.debugWithTag(TAG, "buildPanel:animTranslation onAnimationCancel")
            }
        }


        /**
         * Only logs the lifecycle of the content translation and changes no state.
         */
        class PanelContentAnimListener : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator) {
                FileLogger.debugWithTag(TAG, "buildPanelContent:onAnimationStart")
            }

            override fun onAnimationEnd(animation: Animator) {
                FileLogger.debugWithTag(TAG, "buildPanelContent:onAnimationEnd:")
            }

            override fun onAnimationCancel(animation: Animator) {
                FileLogger.debugWithTag(TAG, "buildPanelContent:onAnimationCancel")
            }
        }

    }


    /**
     * Cancels the current set before dropping its listeners, so its cancel and end callbacks,
     * including the ones added in play, still fire.
     */
    fun reset() {
        animatorSet?.cancel()
        animatorSet?.removeAllListeners()
        animatorSet = null
        animators.clear()
    }

    /**
     * The block runs before reset, so the new builder already sets layout height and alpha on the
     * views while the previous set may still be running; only then is that set cancelled and the
     * new list swapped in.
     */
    fun buildAnimations(show: Boolean, block: AnimBuilder.() -> Unit): GlobalSearchFilterPanelAnimHelper {
        val builder = AnimBuilder(show)
        builder.block()
        reset()
        animators.addAll(builder.getAnimators())
        return this
    }


    /**
     * If a set is already playing the call is ignored, and the passed listener then receives no
     * callbacks.
     */
    fun play(listener: Animator.AnimatorListener?) {
        if (isPlaying) {
            FileLogger.debugWithTag(TAG, "play: anim is playing")
            return
        }
        //播放
        val playSet = AnimatorSet()
        playSet.playTogether(animators)
        playSet.addListener(
            object : AnimatorListenerAdapter() {
                // isPlaying becomes true only once the set reports its start, not at the call to
                // start.
                override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                    isPlaying = true
                }

                // Runs after a normal end and also after a cancel, since an AnimatorSet reports
                // end after cancelling.
                override fun onAnimationEnd(animation: Animator) {
                    FileLogger.debugWithTag(TAG, "onAnimationEnd: play all anim end")
                    isPlaying = false
                    reset()
                }
            }
        )
        // Added after the own listener, so an end listener that builds and plays the next
        // direction finds the set reset and not playing.
        listener?.let { playSet.addListener(it) }
        playSet.start()
        // Stored after start so a later reset or buildAnimations can cancel this set.
        animatorSet = playSet
    }

}
