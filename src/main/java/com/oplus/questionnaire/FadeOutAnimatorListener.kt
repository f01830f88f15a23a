/*
 * Animator listener that sets the loading view to GONE, freeing its layout space, only when a
 * fade-out ends; other callbacks do nothing and a null view is skipped.
 */
package com.oplus.questionnaire

import android.animation.Animator
import android.view.View
import com.oplus.feedback.common.view.FbLoadingView

internal class FadeOutAnimatorListener(private val view: FbLoadingView?) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        view?.apply { this.visibility = View.GONE }
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
