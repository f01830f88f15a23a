package animation

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/**
 * The widget library's standard ease curve: a fast start that settles slowly.
 */
class CurveInterpolator : Interpolator by PathInterpolator(0.3f, 0f, 0.1f, 1f)
