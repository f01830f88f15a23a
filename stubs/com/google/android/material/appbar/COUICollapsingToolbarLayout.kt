// Stand-in for the widget library's collapsing toolbar: material's CollapsingToolbarLayout that can
// tell whether it is expanded.
package com.google.android.material.appbar

import android.content.Context
import android.util.AttributeSet

open class COUICollapsingToolbarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.collapsingToolbarLayoutStyle
) : CollapsingToolbarLayout(context, attrs, defStyleAttr) {

    private var offset = 0
    private val offsetListener = AppBarLayout.OnOffsetChangedListener { _, verticalOffset -> offset = verticalOffset }

    /** True while the bar is fully expanded. */
    val isExpanded: Boolean
        get() = offset == 0

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (parent as? AppBarLayout)?.addOnOffsetChangedListener(offsetListener)
    }

    override fun onDetachedFromWindow() {
        (parent as? AppBarLayout)?.removeOnOffsetChangedListener(offsetListener)
        super.onDetachedFromWindow()
    }
}
