/*
 * Slides views in from, or out toward, the end edge while fading them, with all parts on one curve
 * and started together. Each lifecycle event of the set is logged through FileLogger under one
 * tag.
 */
package ui.transition

import android.view.Gravity
import android.view.animation.PathInterpolator
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionSet
import androidx.transition.Visibility
import androidx.transition.Fade as b_2
import com.velvatra.common.utils.FileLogger

class SlideTransitionSet : TransitionSet() {

    init {
        setOrdering(ORDERING_TOGETHER)
        // The plain fade covers both modes, and the slide and the two mode-specific fades add to
        // it; the listener attaches to the set itself because addTransition returns the set.
        addTransition(b_2().setInterpolator(slideInterpolator))
            .addTransition(Slide(Gravity.END).setInterpolator(slideInterpolator))
            .addTransition(Fade(Visibility.MODE_IN).setInterpolator(slideInterpolator))
            .addTransition(Fade(Visibility.MODE_OUT).setInterpolator(slideInterpolator))
            .addListener(SlideTransitionSetListener())
    }

    /**
     * Only logs; it changes no transition state.
     */
    class SlideTransitionSetListener : Transition.TransitionListener {
        override fun onTransitionStart(transition: Transition) {
            FileLogger.debugWithTag(TAG, "Slide onTransitionStart")
        }

        override fun onTransitionEnd(transition: Transition) {
            FileLogger.debugWithTag(TAG, "Slide onTransitionEnd")
        }

        override fun onTransitionCancel(transition: Transition) {
            FileLogger.debugWithTag(TAG, "Slide onTransitionCancel")
        }

        override fun onTransitionPause(transition: Transition) {
            FileLogger.debugWithTag(TAG, "Slide onTransitionPause")
        }

        override fun onTransitionResume(transition: Transition) {
            FileLogger.debugWithTag(TAG, "Slide onTransitionResume")
        }
    }

    companion object {
        private val TAG = "SlideTransition"

        /**
         * Same curve as the enter interpolator in ItemTransitionSet.
         */
        private val slideInterpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)

    }
}
