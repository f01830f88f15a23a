// Stand-in for the widget library's edit text: an AppCompat EditText that can show an error state
// and tell a listener when it changes.
package com.garberex.appcompat.edittext

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

open class COUIEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /** Told when the error state is about to change (a) and once it has changed (b). */
    interface i_2 {
        fun a(errorState: Boolean)
        fun b(errorState: Boolean)
    }

    private var errorListener: i_2? = null

    var isErrorState = false
        private set

    /** Sets the error-state listener. */
    fun g(listener: i_2?) {
        errorListener = listener
    }

    /** Shows or clears the error state. */
    fun setErrorState(error: Boolean) {
        if (error == isErrorState) return
        errorListener?.a(error)
        isErrorState = error
        errorListener?.b(error)
    }

    /** Redraws the text's decorations; subclasses that draw their own rebuild them here. */
    open fun F() {
        invalidate()
    }
}
