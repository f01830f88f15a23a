/*
 * Scales views between 0.8 and full size as an androidx Visibility transition. No mode is set, so
 * it handles both appearing and disappearing views. Both capture methods store the view's scaleX,
 * and onAppear reads the captured value to choose where the grow starts. createScaleAnimator
 * drives scaleX and scaleY together through ScaleProperty, with ScaleLayerListener managing the
 * layer and the final scale.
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

class ItemScaleTransition : Visibility() {

    private val scaleProperty: Property<View, Float> = ScaleProperty(Float::class.java)

    override fun captureStartValues(transitionValues: TransitionValues) {
        super.captureStartValues(transitionValues)
        captureValues(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        super.captureEndValues(transitionValues)
        captureValues(transitionValues)
    }

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Without start values startAlpha is 1, which maps to a start of 0.8; a captured 0.9 from
        // an interrupted shrink grows from 0.9 instead, and a missing key reads as 0.
        val startAlpha = if (startValues != null) readStartScale(startValues) else 1f

        Log.d(TAG, "onAppear -> startAlpha = $startAlpha")
        val animator = createScaleAnimator(view, if (startAlpha == 1f) MIN_SCALE_SIZE else startAlpha, 1f)

        // These setters change the transition itself, giving appearing views the same 253 ms delay
        // and 180 ms length as ItemFadeTransition.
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
        // Disappearing always shrinks from 1 to 0.8, whatever values were captured;
        // ScaleLayerListener restores scale 1 at the end.
        val animator = createScaleAnimator(view, 1f, MIN_SCALE_SIZE)
        duration = DURATION
        return animator
    }


    private fun readStartScale(transitionValues: TransitionValues): Float {
        val startScale = transitionValues.values[PROPNAME_ALPHA] as? Float
        return startScale ?: 0f
    }

    private fun captureValues(transitionValues: TransitionValues) {
        val scaleX = transitionValues.view.scaleX
        val scaleY = transitionValues.view.scaleY
        transitionValues.values[PROPNAME_ALPHA] = transitionValues.view.scaleX
    }

    private fun createScaleAnimator(view: View, startScale: Float, endScale: Float): Animator? {
        if (startScale == endScale) {
            return null
        }
        // Both axes are set first because the single-value ObjectAnimator starts from
        // ScaleProperty.get, which reads scaleX.
        view.scaleX = startScale
        view.scaleY = startScale
        val animator = ObjectAnimator.ofFloat(view, scaleProperty, endScale)
        animator.addListener(ScaleLayerListener(view))
        animator.addUpdateListener { animation -> applyScaleUpdate(view, animation) }
        return animator
    }

    @Suppress("deprecation")
    class ScaleProperty constructor(clz: Class<Float>) :
        Property<View, Float>(clz, "translationScale") {
        override fun get(view: View?): Float? {
            return view?.scaleX
        }

        override fun set(view: View?, scale: Float) {
            // Writes one value to both axes so the view scales evenly.
            view?.scaleX = scale
            view?.scaleY = scale
        }

    }

    companion object {
        private val TAG = "ItemScaleTransition"
        private const val PROPNAME_ALPHA = "layout:item_scale:transitionScale"
        private const val MIN_SCALE_SIZE = 0.8f

        const val DURATION = ItemFadeTransition.DURATION
        const val APPEAR_START_DELAY = ItemFadeTransition.APPEAR_START_DELAY

        private fun applyScaleUpdate(view: View, animation: ValueAnimator) {
            view.scaleX = animation.animatedValue as Float
            view.scaleY = animation.animatedValue as Float
        }
    }
}
