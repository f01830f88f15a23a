// Stand-in for the widget library's input view: an edit text with a character count limit and an
// error line below it.
package com.garberex.appcompat.edittext

import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

open class COUIInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val editText: COUIEditText = COUIEditText(context)
    private val errorView = TextView(context).apply {
        setTextColor(Color.RED)
        visibility = View.GONE
    }

    var maxCount = 0
        private set

    init {
        orientation = VERTICAL
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Limits the text to [count] characters. */
    fun setMaxCount(count: Int) {
        maxCount = count
        editText.filters = editText.filters.filterNot { it is InputFilter.LengthFilter }.toTypedArray() +
            InputFilter.LengthFilter(count)
    }

    /** Shows [message] as an error under the field; null or empty clears it. */
    fun showError(message: CharSequence?) {
        val error = !message.isNullOrEmpty()
        errorView.text = message
        errorView.visibility = if (error) View.VISIBLE else View.GONE
        editText.setErrorState(error)
    }

    /** showError. */
    fun J(message: CharSequence?) = showError(message)

    /** Hides the typed characters, as a password field does. */
    fun setEnablePassword(enable: Boolean) {
        editText.inputType = android.text.InputType.TYPE_CLASS_TEXT or
            (if (enable) android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD else 0)
    }
}
