package ui.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.core.view.ViewCompat

/**
 * Switches the view to a hardware layer while the animation runs and
 * resets its transition alpha when the animation ends.
 */
class FadeLayerListener(private val view: View) : AnimatorListenerAdapter() {
    private var layerChanged = false

    override fun onAnimationStart(animation: Animator) {
        // layerChanged records that this listener set the layer, so a layer type the view already
        // had is never cleared at the end.
        if (ViewCompat.hasOverlappingRendering(view) && view.layerType == View.LAYER_TYPE_NONE) {
            layerChanged = true
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        // Transition alpha returns to 1 after either fade direction, leaving the view's plain
        // alpha to decide what stays visible.
        view.transitionAlpha = 1f
        if (layerChanged) {
            view.setLayerType(View.LAYER_TYPE_NONE, null)
        }
    }
}
