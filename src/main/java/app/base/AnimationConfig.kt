/*
 * Carries a target view and an in/out flag, plus alpha and position start and end values set after
 * construction.
 */
package app.base

import android.view.View

data class AnimationConfig(
    val target: View?,
    val inOrOut: Boolean
) {
    /**
     * These body properties sit outside the data-class constructor, so equals, hashCode and copy
     * ignore them.
     */
    var startAlpha: Float = 0f
    var endAlpha: Float = 0f
    var startPosition: Int = 0
    var endPosition: Int = 0

    override fun toString(): String {
        return "AnimationConfig(target=$target, inOrOut=$inOrOut, startAlpha=$startAlpha, endAlpha=$endAlpha, " +
                "startPosition=$startPosition, endPosition=$endPosition)"
    }
}
