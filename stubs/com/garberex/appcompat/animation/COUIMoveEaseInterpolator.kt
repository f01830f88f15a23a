// Stand-in for the widget library's move-ease interpolator: a plain cubic-bezier path interpolator.
package com.garberex.appcompat.animation

import android.view.animation.PathInterpolator

class COUIMoveEaseInterpolator : PathInterpolator(0.3f, 0f, 0.1f, 1f)
