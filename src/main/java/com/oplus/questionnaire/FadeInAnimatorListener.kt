/*
 * Animator listener that shows the WebView when a fade-in starts, so the fade is visible; other
 * callbacks do nothing and a null view is ignored.
 */
package com.oplus.questionnaire

import android.animation.Animator
import android.view.View
import android.webkit.WebView

internal class FadeInAnimatorListener(private val view: WebView?) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        view?.apply { this.visibility = View.VISIBLE }
    }
}
