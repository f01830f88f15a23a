/*
 * Touch handling for TextViews that shows a pressed state on LinkSpan links and fires clicks on
 * any ClickableSpan. A down event finds the LinkSpan under the finger, marks it pressed and
 * redraws; up, cancel or outside clear that state. On up it looks again for a ClickableSpan at the
 * touch offset and calls onClick only if the touch lies inside the span and the text area;
 * otherwise it removes the selection. Events with no span at the offset fall through to
 * LinkMovementMethod.
 */
package app.clicklink

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

object LinkTouchMovement : LinkMovementMethod() {
    /**
     * Held by a singleton, so one pressed span is shared across every TextView using this
     * movement; while it is set, a new down is ignored.
     */
    private var pressedSpan: LinkSpan? = null

    @Suppress("NestedBlockDepth")
    override fun onTouchEvent(
        widget: TextView,
        buffer: Spannable,
        event: MotionEvent,
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x.toInt()
                val y = event.y.toInt()

                // Subtracting total padding and adding scroll turns view coordinates into layout
                // coordinates: x 120 with padding 20 and scrollX 0 gives 100.
                val adjustedX = x - widget.totalPaddingLeft
                val adjustedY = y - widget.totalPaddingTop

                val scrollX = adjustedX + widget.scrollX
                val scrollY = adjustedY + widget.scrollY

                val layout = widget.layout
                val line = layout.getLineForVertical(scrollY)
                val off = layout.getOffsetForHorizontal(line, scrollX.toFloat())

                // Only the first LinkSpan at the offset is pressed.
                val links = buffer.getSpans(off, off, LinkSpan::class.java)
                if (pressedSpan == null) {
                    if (links.isNotEmpty()) {
                        val link = links[0]
                        link.setPressed(true)
                        widget.invalidate()
                        pressedSpan = link
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> {
                pressedSpan?.let {
                    it.setPressed(false)
                    pressedSpan = null
                    widget.invalidate()
                }
            }
            else -> {
                // No implementation needed
            }
        }

        if (event.action == MotionEvent.ACTION_UP) {
            val x = event.x.toInt()
            val y = event.y.toInt()

            val adjustedX = x - widget.totalPaddingLeft
            val adjustedY = y - widget.totalPaddingTop

            val scrollX = adjustedX + widget.scrollX
            val scrollY = adjustedY + widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(scrollY)
            val off = layout.getOffsetForHorizontal(line, scrollX.toFloat())

            val link = buffer.getSpans(off, off, ClickableSpan::class.java)

            // getOffsetForHorizontal returns the nearest offset even past the line end, so the
            // lineRight and height checks stop taps in empty space from clicking the last link on
            // a line.
            if (link.isNotEmpty()) {
                if (off >= buffer.getSpanStart(link[0]) &&
                    off <= buffer.getSpanEnd(link[0]) &&
                    scrollX.toFloat() <= layout.getLineRight(line) &&
                    scrollY <= widget.measuredHeight &&
                    scrollY >= 0
                ) {
                    link[0].onClick(widget)
                } else {
                    // Remove selections if the touch is outside the span and rect region
                    Selection.removeSelection(buffer)
                }
                // Once a span is found, the event is consumed here whether clicked or not, and
                // LinkMovementMethod never sees it.
                return true
            }
            // Remove selections here if span has not been found
            Selection.removeSelection(buffer)
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
