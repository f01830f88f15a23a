// Stand-in for the widget library's edit text: an AppCompat EditText that can show an error state
// and tell a listener when it changes, and can show a clear button at its end while it holds text.
package com.garberex.appcompat.edittext

import android.content.Context
import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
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

    /** Whether a clear button shows at the end while there is text; a tap on it empties the field. */
    var isFastDeletable = false
        private set

    private val clearWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) = updateClearButton()
    }

    fun setFastDeletable(deletable: Boolean) {
        if (isFastDeletable == deletable) return
        isFastDeletable = deletable
        if (deletable) addTextChangedListener(clearWatcher) else removeTextChangedListener(clearWatcher)
        updateClearButton()
    }

    private fun updateClearButton() {
        val clear = if (isFastDeletable && !text.isNullOrEmpty()) context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel) else null
        val drawables = compoundDrawablesRelative
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], clear, drawables[3])
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val clear = compoundDrawablesRelative[2]
        if (isFastDeletable && clear != null && event.action == MotionEvent.ACTION_UP) {
            val onClear = if (layoutDirection == LAYOUT_DIRECTION_RTL) {
                event.x <= paddingStart + clear.bounds.width()
            } else {
                event.x >= width - paddingEnd - clear.bounds.width()
            }
            if (onClear) {
                text?.clear()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /** Redraws the text's decorations; subclasses that draw their own rebuild them here. */
    open fun F() {
        invalidate()
    }
}
