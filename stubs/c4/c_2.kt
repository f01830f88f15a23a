// Stand-in for the widget library's fade interpolator under its shortened name: a symmetric
// ease-in-out cubic-bezier path.
package c4

import android.view.animation.PathInterpolator

class c_2 : PathInterpolator(0.33f, 0f, 0.67f, 1f)
