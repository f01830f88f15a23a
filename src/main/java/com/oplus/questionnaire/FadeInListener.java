/*
 * Makes a view visible as soon as its animation starts, so a fade up from zero alpha can be seen;
 * the other three callbacks do nothing.
 */
package com.oplus.questionnaire;

import android.animation.Animator;
import android.view.View;

public final class FadeInListener implements Animator.AnimatorListener {

    public final View view;

    public FadeInListener(View view) {
        this.view = view;
    }

    public void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }

    public void onAnimationEnd(Animator animation) {
    }

    public void onAnimationCancel(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }
}
