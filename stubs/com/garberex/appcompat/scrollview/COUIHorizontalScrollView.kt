// Stand-in for the widget library's horizontal scroll view: the framework HorizontalScrollView.
package com.garberex.appcompat.scrollview

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

open class COUIHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr, defStyleRes)
