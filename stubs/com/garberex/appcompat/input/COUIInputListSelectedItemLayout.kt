// Stand-in for the widget library's input row in a card list: a card row that holds an input.
package com.garberex.appcompat.input

import android.content.Context
import android.util.AttributeSet
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout

open class COUIInputListSelectedItemLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : COUICardListSelectedItemLayout(context, attrs, defStyleAttr)
