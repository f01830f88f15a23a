/*
 * Fades views in or out by changing View.transitionAlpha, as an androidx Visibility transition
 * that the constructor argument limits to one mode. captureStartValues records the current
 * transitionAlpha, and onAppear and onDisappear read it back to choose where the fade starts.
 * createAlphaAnimator then builds an ObjectAnimator over AlphaProperty and attaches
 * FadeLayerListener, which handles the hardware layer and resets alpha at the end.
 */
package ui.transition

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.util.Log
import android.util.Property
import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionValues
import androidx.transition.Visibility

class ItemFadeTransition(fadingMode: Int) : Visibility() {
    val alphaProperty: Property<View, Float> =
        AlphaProperty(
            Float::class.java
        )

    init {
        // With Visibility.MODE_IN only onAppear runs, and with MODE_OUT only onDisappear runs;
        // ItemTransitionSet adds one of each.
        mode = fadingMode
    }

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Hides the view through plain alpha until the first frame, when applyAlphaUpdate sets it
        // back to 1 because the end value is 1.
        view.alpha = 0f
        val startAlpha = if (startValues == null) {
            1f
        } else {
            readStartAlpha(startValues, 0f)
        }
        val nap = startValues == null
        Log.d(TAG, "onAppear -> startValues is null $nap startAlpha = $startAlpha")
        // With no start values startAlpha is 1, so the fade runs from 0 to 1; a captured 0.4 from
        // an interrupted fade-out resumes from 0.4.
        val animator = createAlphaAnimator(
            view,
            if (startAlpha != 1f) startAlpha else 0f,
            1f,
        )

        // These setters change the whole transition, not just this animator, so appearing views
        // wait APPEAR_START_DELAY before fading.
        duration = DURATION
        startDelay = APPEAR_START_DELAY
        return animator
    }

    override fun onDisappear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        val startAlpha = if (startValues == null) {
            1f
        } else {
            readStartAlpha(startValues, 1f)
        }
        val nap = startValues == null
        Log.d(TAG, "onDisappear -> startValues is null $nap startAlpha = $startAlpha")
        // If the captured alpha is already 0, createAlphaAnimator returns null and nothing
        // animates.
        val animator =
            createAlphaAnimator(
                view,
                startAlpha,
                0f,
            )
        duration = DURATION
        return animator
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        super.captureStartValues(transitionValues)
        transitionValues.values[PROPNAME_ALPHA] = transitionValues.view.transitionAlpha
    }

    private fun createAlphaAnimator(
        view: View,
        startAlpha: Float,
        endAlpha: Float,
    ): Animator? {
        if (startAlpha == endAlpha) {
            return null
        }
        // The single-value ObjectAnimator reads its start from AlphaProperty.get, so
        // transitionAlpha must be set first.
        view.transitionAlpha = startAlpha
        val animator = ObjectAnimator.ofFloat<View>(
            view,
            alphaProperty, endAlpha
        )
        // FadeLayerListener resets transitionAlpha to 1 when the animation ends, so a faded-out
        // view is opaque again.
        animator.addListener(FadeLayerListener(view))
        animator.addUpdateListener { animation ->
            applyAlphaUpdate(
                view,
                endAlpha,
                animation
            )
        }
        return animator
    }


    private fun readStartAlpha(transitionValues: TransitionValues, defaultAlpha: Float): Float {
        val startAlpha = transitionValues.values[PROPNAME_ALPHA] as? Float
        return startAlpha ?: defaultAlpha
    }

    @Suppress("deprecation")
    class AlphaProperty : Property<View, Float> {
        constructor(clz: Class<Float>) : super(clz, "translationAlpha")

        override fun get(view: View?): Float? {
            return view?.transitionAlpha
        }

        override fun set(view: View?, alpha: Float) {
            view?.transitionAlpha = alpha
        }
    }

    companion object {
        private val TAG = "ItemFadeTransition"
        private const val PROPNAME_ALPHA = "layout:item_fade:transitionAlpha"
        /**
         * DURATION is 180 ms and APPEAR_START_DELAY is 253 ms; ItemScaleTransition reuses both.
         */
        const val DURATION = 27 * 5 + 45L
        const val APPEAR_START_DELAY = 38 * 5L + 63L
        private fun applyAlphaUpdate(view: View, endAlpha: Float, animation: ValueAnimator) {
            view.transitionAlpha = animation.animatedValue as Float
            if (endAlpha == 1.0f) {
                view.alpha = endAlpha
            }
        }
    }
}
