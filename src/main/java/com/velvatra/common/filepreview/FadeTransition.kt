/*
 * Fades views in and out during visibility transitions by animating their transitionAlpha.
 * captureStartValues stores each view's current alpha under a key, and getStartAlpha reads it back
 * in onAppear and onDisappear. Both then call createFadeAnimator, which returns null when the
 * start and end alpha are equal, so no animation runs. FadeAnimatorListener moves overlapping
 * views onto a hardware layer for the fade and resets alpha to 1 at the end. Groups that hold the
 * file list item icon get special handling: when appearing, each TextView fades with its own
 * animator, and when disappearing, the icon and duration label jump straight to the target alpha.
 */
package com.velvatra.common.filepreview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.transition.Transition
import android.transition.TransitionListenerAdapter
import android.transition.TransitionValues
import android.transition.Visibility
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import com.velvatra.common.IdResources

class FadeTransition : Visibility() {

    /**
     * Holds the view only until the animation ends, then drops the reference.
     */
    private class FadeAnimatorListener(view: View) : AnimatorListenerAdapter() {

        private var view: View? = view

        private var hardwareLayerSet = false

        override fun onAnimationStart(animator: Animator) {
            // Fade views with overlapping content on a hardware layer
            if (view?.hasOverlappingRendering() == true && view?.layerType == 0) {
                // Runs only when no layer type is set, so an existing layer is never replaced. The
                // flag records that this listener owns the layer and must clear it later.
                hardwareLayerSet = true
                view?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
        }

        override fun onAnimationEnd(animator: Animator) {
            // Restores full alpha so a view that faded out is not left transparent if it is
            // reused. The layer is removed only if onAnimationStart set it.
            view?.transitionAlpha = 1.0f
            if (hardwareLayerSet) {
                view?.setLayerType(View.LAYER_TYPE_NONE, null)
            }
            animator.removeAllListeners()
            view = null
        }
    }

    companion object FadeCompanion

    /**
     * Without captured values, the caller's default is used: 0 for appearing views and 1 for
     * disappearing ones.
     */
    private fun getStartAlpha(values: TransitionValues?, default: Float): Float {
        if (values != null) {
            return values.values["android:fade:transitionAlpha"] as Float
        }
        return default
    }

    /**
     * Walks the hierarchy depth first. Nested groups are searched recursively, each TextView gets
     * its own animator, and all other views are left as they are.
     */
    private fun animateTextViews(view: ViewGroup, startAlpha: Float, targetAlpha: Float) {
        for (child in view.children) {
            // The duration label and buttons are left untouched
            if (child.id == IdResources.file_duration_tv || child is Button) {
                continue
            }
            if (child is ViewGroup) {
                animateTextViews(child, startAlpha, targetAlpha)
            } else if (child is TextView) {
                child.transitionAlpha = startAlpha
                val animator =
                    ObjectAnimator.ofFloat(child, "transitionAlpha", targetAlpha).apply {
                        // This fixed duration does not follow the transition's own duration.
                        duration = 133L
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {}
                            // Resets the text to full alpha and unregisters itself, so the
                            // animator holds no stale listener.
                            override fun onAnimationEnd(animation: Animator) {
                                child.transitionAlpha = 1f
                                this@apply.removeListener(this)
                            }

                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationStart(animation: Animator) {}
                        })
                    }
                animator.start()
            }
        }
    }

    /**
     * Returns null when there is nothing to animate, so Visibility runs no animation for the view.
     * Example: onAppear with a captured alpha of 0.4 fades from 0.4 to 1, and onDisappear with a
     * captured alpha of 0 returns null.
     */
    private fun createFadeAnimator(
        view: View,
        fromAlpha: Float,
        toAlpha: Float,
        isAppearing: Boolean
    ): Animator? {
        if (fromAlpha == toAlpha) {
            return null
        }
        view.transitionAlpha = fromAlpha
        val animator = ObjectAnimator.ofFloat(view, "transitionAlpha", toAlpha).apply {
            addListener(FadeAnimatorListener(view))
        }

        // Registered on the transition, not on the animator. It restores full alpha once the whole
        // transition ends, then removes itself.
        addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                view.transitionAlpha = 1f
                transition.removeListener(this)
            }
        })

        // A view group is treated as a file row when it contains the list item icon.
        if (view is ViewGroup && view.findViewById<View>(IdResources.file_list_item_icon) != null) {
            if (isAppearing) {
                // The animator takes its start value from the property when it starts, so the
                // container itself begins at the target alpha while only its text children fade.
                view.transitionAlpha = toAlpha
                animateTextViews(view, fromAlpha, toAlpha)
            } else {
                // When disappearing, the duration label and icon are set to the end alpha at once,
                // while the container fades.
                view.findViewById<View>(IdResources.file_duration_tv)?.transitionAlpha = toAlpha
                view.findViewById<View>(IdResources.file_list_item_icon).transitionAlpha = toAlpha
            }
        }
        return animator
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        super.captureStartValues(transitionValues)
        // Stored under the same key that getStartAlpha reads.
        transitionValues.values["android:fade:transitionAlpha"] =
            transitionValues.view.transitionAlpha
    }

    override fun onAppear(
        sceneRoot: ViewGroup?,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        val startAlpha = getStartAlpha(startValues, 0f)
        // A fully opaque captured view would give an equal start and end and no animation, so it
        // is restarted from 0. Example: a captured alpha of 1 fades 0 → 1, and 0.3 fades 0.3 → 1.
        return createFadeAnimator(view, if (startAlpha == 1f) 0f else startAlpha, 1f, true)
    }

    override fun onDisappear(
        sceneRoot: ViewGroup?,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        val startAlpha = getStartAlpha(startValues, 1f)
        return createFadeAnimator(view, startAlpha, 0f, false)
    }
}
