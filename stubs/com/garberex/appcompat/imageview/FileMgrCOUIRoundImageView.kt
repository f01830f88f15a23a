// Stand-in for the widget library's round image view variant the file manager uses.
package com.garberex.appcompat.imageview

import android.content.Context
import android.util.AttributeSet

open class FileMgrCOUIRoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : COUIRoundImageView(context, attrs, defStyleAttr)
