// The widget library's move-ease interpolator under its shortened name.
package c4

typealias f_2 = com.garberex.appcompat.animation.COUIMoveEaseInterpolator
