// Stand-in for the widget library's press-feedback helper: a pressed view shrinks slightly and
// grows back when released. Callers name it FeedbackUtils (setActive), TouchFeedbackUtils
// (setPressed) or DragStateDefaults (applyPressFeedback).
package feedback

import android.view.View

class FeedbackUtils(private val view: View, @Suppress("UNUSED_PARAMETER") type: Int) {

    fun setActive(pressed: Boolean) {
        val scale = if (pressed) PRESSED_SCALE else 1f
        view.animate().cancel()
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start()
    }

    fun setPressed(pressed: Boolean) = setActive(pressed)

    fun applyPressFeedback(pressed: Boolean) = setActive(pressed)

    private companion object {
        const val PRESSED_SCALE = 0.92f
        const val DURATION = 200L
    }
}

typealias TouchFeedbackUtils = FeedbackUtils

typealias DragStateDefaults = FeedbackUtils
