// Stand-in for the widget library's chip: material's Chip.
package com.garberex.appcompat.chip

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.chip.Chip

open class COUIChip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.chipStyle
) : Chip(context, attrs, defStyleAttr)
