/*
 * Tracks which statement span is drawn as pressed during a touch and fires a link's click when the
 * finger lifts. On ACTION_DOWN, the touch point is turned into a text offset, and the first
 * COUIStatementClickableSpan at that offset is marked pressed and stored in the singleton's field.
 * UP, CANCEL or OUTSIDE un-presses that span. On UP, a second hit test looks for any ClickableSpan
 * and clicks it only if the point falls inside the bounds. Events this code does not consume go to
 * LinkMovementMethod.
 */
package com.garberex.appcompat.statement

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

object COUILinkMovementMethod : LinkMovementMethod() {

    /**
     * Because this is an object, the field is shared by every TextView using this method; while it
     * holds a span, a new press is ignored.
     */
    private var clickableSpan: COUIStatementClickableSpan? = null

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        var ds: Array<COUIStatementClickableSpan>?
        var x = event.x.toInt()
        var y = event.y.toInt()
        var offset = -1
        var line: Int
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Converts view coordinates to layout coordinates: for example, touch x=50 with
            // paddingLeft 10 and scrollX 0 gives 40.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY

            line = widget.layout.getLineForVertical(y)
            offset = widget.layout.getOffsetForHorizontal(line, x.toFloat())
            ds = buffer.getSpans(
                offset,
                offset,
                COUIStatementClickableSpan::class.java
            )
            if (clickableSpan == null && ds.isNotEmpty()) {
                ds[0].isPressed = true
                // Redraws so updateDrawState applies the pressed alpha.
                widget.invalidate()
                clickableSpan = ds[0]
            }
        } else if (event.action == MotionEvent.ACTION_UP
            || event.action == MotionEvent.ACTION_CANCEL
            || event.action == MotionEvent.ACTION_OUTSIDE
        ) {
            clickableSpan?.let {
                it.isPressed = false
                clickableSpan = null
                widget.invalidate()
            }
        }
        // Recomputed from the UP position, because the finger may have moved since DOWN.
        if (event.action == MotionEvent.ACTION_UP) {
            x = event.x.toInt()
            y = event.y.toInt()
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY
            line = widget.layout.getLineForVertical(y)
            val off = widget.layout.getOffsetForHorizontal(line, x.toFloat())
            val link = buffer.getSpans(
                off,
                off,
                ClickableSpan::class.java
            )

            if (link.isNotEmpty()) {
                var whichStart = buffer.getSpanStart(link[0])
                var whichEnd = buffer.getSpanEnd(link[0])
                // The click fires only when the point lies in the span range, not past the end of
                // the line's text, and within the view's measured height.
                if (off in whichStart..whichEnd && x.toFloat() <= widget.layout.getLineRight(line)
                    && y <= widget.measuredHeight && y >= 0) {
                    link[0].onClick(widget)
                } else {
                    Selection.removeSelection(buffer)
                }
                // Consumes the UP even when no click fires, so the superclass never handles it.
                return true
            }
            Selection.removeSelection(buffer)
        }
        // Moves, and any UP with no span under it, fall through to the superclass.
        return super.onTouchEvent(widget, buffer, event)
    }
}
