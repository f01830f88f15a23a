/*
 * Renders the view in a hardware layer while a scale animation runs, but only when the view draws
 * overlapping content and has no layer yet. At the end it restores scale 1 and removes only the
 * layer it added.
 */
package ui.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.core.view.ViewCompat

class ScaleLayerListener(private val view: View) : AnimatorListenerAdapter() {
    private var layerChanged = false

    override fun onAnimationStart(animation: Animator) {
        if (ViewCompat.hasOverlappingRendering(view) && view.layerType == View.LAYER_TYPE_NONE) {
            layerChanged = true
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        view.scaleX = 1.0f
        view.scaleY = 1.0f
        if (layerChanged) {
            view.setLayerType(View.LAYER_TYPE_NONE, null)
        }
    }
}
