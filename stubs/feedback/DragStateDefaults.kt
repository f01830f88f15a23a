// Stand-in for the widget library's press-feedback helper: a pressed view shrinks slightly and
// grows back when released.
package feedback

import android.view.View

class DragStateDefaults(private val view: View, @Suppress("UNUSED_PARAMETER") type: Int) {

    fun applyPressFeedback(pressed: Boolean) {
        val scale = if (pressed) PRESSED_SCALE else 1f
        view.animate().cancel()
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start()
    }

    private companion object {
        const val PRESSED_SCALE = 0.92f
        const val DURATION = 200L
    }
}
