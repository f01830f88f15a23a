// Stand-in for the widget library's single-line input card: a card holding one edit text, built from
// the layout a subclass names or, without one, in code.
package com.garberex.appcompat.edittext

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

open class COUICardSingleInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** The card's edit text. */
    var editText: COUIEditText? = null
        private set

    init {
        orientation = VERTICAL
        G(context, attrs)
    }

    /** Builds the card's content. */
    open fun G(context: Context?, attrs: AttributeSet?) {
        val layout = getLayoutResId()
        if (layout != 0) LayoutInflater.from(getContext()).inflate(layout, this, true)
        editText = findEditText(this) ?: COUIEditText(getContext()).also {
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        editText?.let { it.setPadding(it.paddingLeft, getEdittextPaddingTop(), it.paddingRight, getEdittextPaddingBottom()) }
    }

    /** The layout the card is built from; 0 builds it in code. */
    open fun getLayoutResId(): Int = 0

    open fun getEdittextPaddingTop(): Int = (12 * resources.displayMetrics.density).toInt()

    open fun getEdittextPaddingBottom(): Int = (12 * resources.displayMetrics.density).toInt()

    private fun findEditText(view: View): COUIEditText? {
        if (view is COUIEditText) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findEditText(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
