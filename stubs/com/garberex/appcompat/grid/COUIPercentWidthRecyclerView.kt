// Stand-in for the widget library's percent-width list: the library's RecyclerView.
package com.garberex.appcompat.grid

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.COUIRecyclerView

open class COUIPercentWidthRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.recyclerview.R.attr.recyclerViewStyle
) : COUIRecyclerView(context, attrs, defStyleAttr) {
    /** This stand-in always lays rows out at full width, so there is no percent indent to switch. */
    fun setPercentIndentEnabled(enabled: Boolean) = Unit
}
