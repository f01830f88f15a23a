/*
 * A ConstraintLayout that shows an empty-state animation chosen by day or night mode, and decides
 * by drag direction whether its parent may intercept touches. updateAnimation finds the animation
 * view lazily, sets the asset and alpha for the current mode, then calls t() unless r() returns
 * true. dispatchTouchEvent stores the touch-down point in downX and downY, and each later move
 * event is compared against that point to choose between horizontal and vertical handling.
 */
package com.velvatra.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.oplus.filemanager.R;

import com.velvatra.common.utils.FileSizeUtils;
import com.oplus.anim.EffectiveAnimationView;

public final class PermissionEmptyLayout extends ConstraintLayout {

    /**
     * Filled lazily by initAnimationView; it stays null until then, or if the layout has no
     * empty_iv child.
     */
    public EffectiveAnimationView animationView;

    /**
     * Touch-down position in this view's local pixels, truncated to int, that each ACTION_MOVE is
     * measured against.
     */
    public int downX;

    public int downY;

    /**
     * The lookup happens only while the field is null, so repeated calls reuse the cached view.
     */
    public final void initAnimationView() {
        if (this.animationView == null) {
            this.animationView = (EffectiveAnimationView) findViewById(R.id.empty_iv);
        }
    }

    public final void updateAnimation() {
        initAnimationView();
        EffectiveAnimationView effectiveAnimationView = this.animationView;
        if (effectiveAnimationView != null) {
            if (FileSizeUtils.isNightMode(effectiveAnimationView.getContext())) {
                // Night mode dims the animation to half opacity; the day branch sets alpha back to
                // 1, so switching modes restores full opacity.
                effectiveAnimationView.setAlpha(0.5f);
                effectiveAnimationView.setAnimation("empty_file_night.json");
            } else {
                effectiveAnimationView.setAnimation("empty_file.json");
                effectiveAnimationView.setAlpha(1.0f);
            }
            if (!effectiveAnimationView.r()) {
                effectiveAnimationView.t();
            }
        }
    }

    /**
     * Keeps the parent from intercepting vertical drags, but hands horizontal drags back to it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = (int) motionEvent.getX();
                this.downY = (int) motionEvent.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                // Horizontal wins only when its distance is strictly larger: down at (10,10) and
                // move to (40,30) gives 30 > 20, so the parent may intercept; equal distances keep
                // the parent blocked.
                if (Math.abs(x - this.downX) > Math.abs(y - this.downY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
            // UP and CANCEL both release the parent, so the next gesture does not start with
            // interception still blocked.
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // The event always goes on to normal dispatch, so child views still receive it whatever
        // was asked of the parent.
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * This is the constructor that XML inflation calls; it passes 0 as the default style
     * attribute.
     */
    public PermissionEmptyLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PermissionEmptyLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
