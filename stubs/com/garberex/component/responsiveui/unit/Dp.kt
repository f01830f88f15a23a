// Stand-in for the responsive-UI library's dp unit: a length in density-independent pixels.
package com.garberex.component.responsiveui.unit

data class Dp(val value: Float)
