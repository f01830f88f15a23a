// Stand-in for the widget library's nested scroll view: androidx NestedScrollView.
package com.garberex.appcompat.scrollview

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

open class COUINestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr)
