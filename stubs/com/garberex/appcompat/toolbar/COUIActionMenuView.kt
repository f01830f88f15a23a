// Stand-in for the widget library's toolbar menu view: the androidx ActionMenuView.
package com.garberex.appcompat.toolbar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.ActionMenuView

open class COUIActionMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ActionMenuView(context, attrs)
