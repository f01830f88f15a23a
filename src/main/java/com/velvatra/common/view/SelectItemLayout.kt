/*
 * ConstraintLayout subclass that only adds a checked flag, starting false, for selectable items.
 */
package com.velvatra.common.view

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

/*
 * 用于扩展仅用于选择item的功能
 */
open class SelectItemLayout @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attributes, defStyleAttr) {

    /**
     * Plain field: setting it triggers no redraw.
     */
    var checked = false
}
