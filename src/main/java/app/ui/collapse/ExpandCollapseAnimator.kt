/*
 * Runs four 350 ms ValueAnimators from 0 to 1 and reports their frames to registered listeners.
 * Expand and collapse share one progress value (0 collapsed, 1 expanded) that toggle() resumes
 * from. Fold and unfold report only their raw fraction and never change progress. Listeners live
 * in a copy-on-write list, so a callback may add or remove listeners while being notified.
 */
package app.ui.collapse

import android.animation.ValueAnimator
import c4.f_2
import java.util.concurrent.CopyOnWriteArrayList

class ExpandCollapseAnimator {

    companion object {
        private const val ANIMATION_DURATION = 350L
        /**
         * One f_2 instance serves both collapse and unfold, while expand and fold each create
         * their own.
         */
        private val interpolator = f_2()
    }

    interface AnimationListener {
        fun onToggleStart(isExpanding: Boolean)
        /**
         * This method has an empty default body, so only listeners that react to fold and unfold
         * need to override it.
         */
        fun onAnimationUpdate(isExpanding: Boolean, animatedFraction: Float) {}
        fun onProgressChanged(progress: Float, isExpanded: Boolean)
    }

    private val expandAnimator: ValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
        addUpdateListener {
            progress = it.animatedFraction
            this@ExpandCollapseAnimator.listeners.forEach { listener ->
                listener.onProgressChanged(it.animatedFraction, true)
            }
        }
        duration = ANIMATION_DURATION
        setInterpolator(f_2())
    }

    /**
     * Collapse reverses the fraction: at fraction 0.25, progress becomes 0.75 and listeners
     * receive 0.75 with false.
     */
    private val collapseAnimator: ValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
        addUpdateListener {
            progress = 1.0f - it.animatedFraction
            this@ExpandCollapseAnimator.listeners.forEach { listener ->
                listener.onProgressChanged(1.0f - it.animatedFraction, false)
            }
        }
        duration = ANIMATION_DURATION
        setInterpolator(Companion.interpolator)
    }

    /**
     * Fold reports true as the first argument and unfold reports false.
     */
    private val foldAnimator: ValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
        addUpdateListener {
            this@ExpandCollapseAnimator.listeners.forEach { listener ->
                listener.onAnimationUpdate(true, it.animatedFraction)
            }
        }
        duration = ANIMATION_DURATION
        setInterpolator(f_2())
    }

    private val unfoldAnimator: ValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
        addUpdateListener {
            this@ExpandCollapseAnimator.listeners.forEach { listener ->
                listener.onAnimationUpdate(false, it.animatedFraction)
            }
        }
        duration = ANIMATION_DURATION
        setInterpolator(Companion.interpolator)
    }

    var isExpanded = false

    private var progress = 0.0f
    /**
     * forEach runs over a snapshot of this list, so changes made inside a callback take effect
     * only from the next frame.
     */
    private val listeners = CopyOnWriteArrayList<AnimationListener>()

    /**
     * The isExpanded parameter shadows the property, so the new listener is told the caller's flag
     * rather than this object's state.
     */
    fun addListener(listener: AnimationListener, isExpanded: Boolean) {
        listeners.add(listener)
        // notify first;
        listener.onProgressChanged(progress, isExpanded)
        // This uses Long division, so the second value is 0.0 until progress × 350 reaches 200
        // (progress about 0.572), then 1.0. For example, progress 0.5 gives 175 and 0.0.
        // It is only sent when progress is 0 or 1, where it equals progress.
        val progressInt = (ANIMATION_DURATION * progress).toLong()
        if (progress == 0.0f || progress == 1.0f) {
            listener.onProgressChanged((progressInt.coerceAtMost(200L) / 200L).toFloat(), isExpanded)
        }
    }

    fun removeListener(listener: AnimationListener) {
        listeners.remove(listener)
    }

    /**
     * toggle() reads isExpanded but never changes it. Callers set it.
     */
    fun toggle() {
        if (isExpanded) {
            // The opposite animator is cancelled first so that two runs never write progress at
            // once. Starting from the matching fraction resumes the movement: from progress 0.4,
            // expand starts at 0.4, while collapse starts at 0.6, giving 1 − 0.6 = 0.4.
            collapseAnimator.cancel()
            expandAnimator.setCurrentFraction(progress)
            listeners.forEach { it.onToggleStart(true) }
            expandAnimator.start()
        } else {
            expandAnimator.cancel()
            collapseAnimator.setCurrentFraction(1 - progress)
            listeners.forEach { it.onToggleStart(false) }
            collapseAnimator.start()
        }
    }

    fun unfold() {
        // Unlike fold(), this starts its animator before cancelling the other one.
        unfoldAnimator.start()
        foldAnimator.cancel()
    }

    /** Jumps a running expand or collapse to its end. */
    fun end() {
        expandAnimator.end()
        collapseAnimator.end()
    }

    fun release() {
        // end() runs before clear(), so any final update caused by ending still reaches the
        // listeners registered at that point.
        end()
        listeners.clear()
    }

    fun fold() {
        unfoldAnimator.cancel()
        foldAnimator.start()
    }
}
