package com.oplus.anim;

/*
 * Stand-in for com.oplus.anim.EffectiveAnimationView, the phone maker's vector-animation view (no
 * registry serves it). A plain image view: the animation file is not drawn, but a timeline of the
 * frames set runs, so play, pause, progress and the end callbacks behave as the callers expect.
 */
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

public class EffectiveAnimationView extends AppCompatImageView {
    /** Frames per second of the timeline; there is no animation file to give its length. */
    private static final int FRAME_RATE = 60;
    private static final int DEFAULT_FRAMES = 60;

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private String animationName;
    private int animationRes;
    private int minFrame;
    private int maxFrame = DEFAULT_FRAMES;

    public EffectiveAnimationView(Context context) {
        this(context, null);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateDuration();
    }

    public void setAnimation(String assetName) {
        animationName = assetName;
        animationRes = 0;
    }

    public void setAnimation(int rawRes) {
        animationRes = rawRes;
        animationName = null;
    }

    public String getAnimationName() {
        return animationName;
    }

    public int getAnimationRes() {
        return animationRes;
    }

    public void setMinFrame(int frame) {
        minFrame = Math.min(frame, maxFrame);
        updateDuration();
    }

    public void setMaxFrame(int frame) {
        maxFrame = Math.max(frame, minFrame);
        updateDuration();
    }

    public void setMinAndMaxFrame(int min, int max) {
        minFrame = min;
        maxFrame = Math.max(min, max);
        updateDuration();
    }

    private void updateDuration() {
        animator.setDuration(Math.max(1, maxFrame - minFrame) * 1000L / FRAME_RATE);
    }

    public void setProgress(float progress) {
        animator.setCurrentFraction(progress);
    }

    public float getProgress() {
        return animator.getAnimatedFraction();
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public void playAnimation() {
        animator.start();
    }

    public void pauseAnimation() {
        animator.pause();
    }

    public void resumeAnimation() {
        animator.resume();
    }

    public void cancelAnimation() {
        animator.cancel();
    }

    public boolean isAnimating() {
        return animator.isRunning();
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void removeAnimatorListener(Animator.AnimatorListener listener) {
        animator.removeListener(listener);
    }

    public void removeAllAnimatorListeners() {
        animator.removeAllListeners();
    }

    // The code also calls these members under the library's minified names.
    public void j(Animator.AnimatorListener listener) {
        addAnimatorListener(listener);
    }

    public void l() {
        cancelAnimation();
    }

    public boolean r() {
        return isAnimating();
    }

    public boolean s() {
        return isAnimating();
    }

    public void t() {
        playAnimation();
    }

    public void y() {
        playAnimation();
    }

    public void z() {
        removeAllAnimatorListeners();
    }

    public void A() {
        pauseAnimation();
    }
}
