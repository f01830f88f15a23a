// Stand-in for the widget library's search entry view: the search bar used as an entry.
package com.garberex.appcompat.searchview

import android.content.Context
import android.util.AttributeSet

open class COUISearchViewAnimate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : COUISearchBar(context, attrs, defStyleAttr)
