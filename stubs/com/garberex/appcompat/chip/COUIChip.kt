// Stand-in for the widget library's chip: material's Chip. Chip needs a material theme, so it is
// built in a material bridge theme over the caller's AppCompat one.
package com.garberex.appcompat.chip

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import com.google.android.material.chip.Chip

open class COUIChip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.chipStyle
) : Chip(ContextThemeWrapper(context, com.google.android.material.R.style.Theme_MaterialComponents_DayNight_Bridge), attrs, defStyleAttr)
