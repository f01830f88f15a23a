package textspan

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import ui.span.ColorClickableSpan

/**
 * Text with clickable parts, as the privacy dialogs show their policy links.
 */
object ClickableTextUtils {
    interface OnTextClickListener {
        fun onTextClick()
    }

    /**
     * [text] with the first occurrence of each of [spans] made clickable; a click on the i-th part
     * calls the i-th listener. Parts not found in the text stay plain.
     */
    fun createClickableText(
        context: Context,
        text: String,
        spans: List<String>,
        listeners: List<OnTextClickListener>
    ): CharSequence {
        val builder = SpannableStringBuilder(text)
        spans.forEachIndexed { index, span ->
            val start = text.indexOf(span)
            val listener = listeners.getOrNull(index)
            if (start >= 0 && listener != null) {
                val clickableSpan = ColorClickableSpan(context)
                clickableSpan.setClickListener { listener.onTextClick() }
                builder.setSpan(clickableSpan, start, start + span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return builder
    }
}
