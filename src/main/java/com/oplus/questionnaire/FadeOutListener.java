/*
 * Hides a view with GONE once its animation ends, so after a fade to zero alpha it no longer takes
 * layout space; the other three callbacks do nothing.
 */
package com.oplus.questionnaire;

import android.animation.Animator;
import android.view.View;

public final class FadeOutListener implements Animator.AnimatorListener {

    public final View view;

    public FadeOutListener(View view) {
        this.view = view;
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
    }

    public void onAnimationCancel(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }
}
