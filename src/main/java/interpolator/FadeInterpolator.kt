package interpolator

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/**
 * The ease-in-out curve of fade transitions.
 */
class FadeInterpolator : Interpolator by PathInterpolator(0.33f, 0f, 0.67f, 1f)
