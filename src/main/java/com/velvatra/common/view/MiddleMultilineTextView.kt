/*
 * Shortens multi-line text that would wrap past maxLines. It keeps the first laid-out line, adds a
 * newline and an ellipsis, then keeps a tail of the text, preferring to start the tail at the last
 * '.'. Line breaks are computed with a StaticLayout that copies this view's text settings. The
 * available width is reduced by padding and by the start compound drawable. After the text is set,
 * the start drawable's bounds are moved next to the first line.
 */
package com.velvatra.common.view

import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.velvatra.common.utils.FileManagerUtils
import kotlin.math.max
import kotlin.math.min

class MiddleMultilineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {


    /**
     * The compound padding is counted only when a drawable with non-zero width is present.
     */
    private fun getDrawableSpaceWidth(): Int {
        val drawableStart = getDrawableStart()
        val drawableWidth = drawableStart?.intrinsicWidth ?: 0
        val drawablePadding = if (drawableWidth > 0) compoundDrawablePadding else 0
        return drawableWidth + drawablePadding
    }

    private fun getDrawableStart(): Drawable? {
        return if (FileManagerUtils.isRtl()) {
            // compoundDrawables is ordered left, top, right, bottom, so the start drawable is
            // index 2 in RTL and index 0 otherwise.
            compoundDrawables[2]
        } else {
            compoundDrawables[0]
        }
    }

    private fun joinWithEllipsis(left: String, right: String): String {
        return left + "\n" + "…" + right
    }

    /**
     * Example: five measured lines with maxLines 2. The kept text runs from the start to the end
     * of line one. The tail starts at the earlier of the last line's start and the last '.',
     * provided that dot lies after line one. Any exception returns the original text unchanged.
     */
    private fun ellipsizeText(text: String, width: Int): String {
        try {
            val textWidth = availableTextWidth(width)
            val lines = getLineRanges(text, textWidth)

            // 判断文本是否需要被省略
            if (lines.size > maxLines) {
                val leftEnd = lines[0].y
                val leftText = text.substring(0, leftEnd)

                val rightStart = lines[lines.size - 1].x
                val lastPointIndex = text.indexOfLast { it == '.' }
                val startIndex = if (lastPointIndex > leftEnd) min(lines[lines.size - 1].x, lastPointIndex) else rightStart
                val rightText = text.substring(startIndex)

                var innerRightText = rightText
                // 逐渐缩短右边文本，直到适合布局
                while (buildLayout(joinWithEllipsis(leftText, innerRightText), textWidth).lineCount > maxLines) {
                    // Each pass drops the tail up to and including its first space, or a single
                    // character when there is no usable space. The tail therefore shrinks on every
                    // pass.
                    val spaceIndex = innerRightText.indexOf(' ')
                    if(spaceIndex == -1 || spaceIndex >= innerRightText.length - 1) {
                        innerRightText = innerRightText.substring(1)
                    }
                    else {
                        innerRightText = innerRightText.substring(spaceIndex + 1)
                    }
                }

                return joinWithEllipsis(leftText, innerRightText)
            } else {
                return text
            }
        }
        catch (e: Exception) {
            return text
        }
    }

    private fun availableTextWidth(width: Int): Int {
        // Clamped at 0 so a very narrow view never produces a negative layout width.
        return max(0, width - paddingLeft - paddingRight - getDrawableSpaceWidth())
    }

    private fun getLineRanges(text: CharSequence, width: Int): List<Point> {
        val layout = buildLayout(text, width)
        val result: MutableList<Point> = ArrayList()
        for (index in 0 until layout.lineCount) {
            // Each Point holds character offsets, not coordinates: x is the line's start and y its
            // end.
            result.add(Point(layout.getLineStart(index), layout.getLineEnd(index)))
        }
        return result
    }

    private fun buildLayout(text: CharSequence, width: Int): StaticLayout {
        val builder = StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
            .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
            .setIncludePad(includeFontPadding)
            .setBreakStrategy(breakStrategy)
            .setHyphenationFrequency(hyphenationFrequency)
            .setMaxLines(if (maxLines == -1) Int.MAX_VALUE else maxLines)
        builder.setJustificationMode(justificationMode)
        return builder.build()
    }

    private fun updateDrawableStartBounds() {
        if (text == null) {
            return
        }

        if (layout == null) {
            return
        }

        val dr = getDrawableStart() ?: return

        val text = text
        // The first line is laid out with the same reduced width as the ellipsizing, so the
        // drawable follows that line's measured width.
        val firstLineEnd = buildLayout(text, availableTextWidth(width)).getLineEnd(0)
        val firstLineText = text.subSequence(0, firstLineEnd).toString()
        val textWidth = paint.measureText(firstLineText)

        val maxLines = Math.min(this.lineCount, this.maxLines)
        val vGravityOffsetFactor = 1.0f / maxLines
        // Example: a text area 120 high with 2 lines gives a factor of 0.5 and an offset of -60,
        // so the drawable sits 30 above its default position.
        val vGravityOffset = -1 * (((bottom - top) - compoundPaddingBottom - compoundPaddingTop) * (1 - vGravityOffsetFactor))
        val top = (vGravityOffset / 2).toInt()
        // Centres the drawable plus the first line horizontally. In RTL the offset is negated.
        val left = max(0, ((width - textWidth - dr.intrinsicWidth) / 2).toInt())
        if (FileManagerUtils.isRtl()) {
            dr.setBounds(-left, top, -left + dr.intrinsicWidth, top + dr.intrinsicHeight)
        }
        else {
            dr.setBounds(left, top, left + dr.intrinsicWidth, top + dr.intrinsicHeight)
        }
    }

    fun setMultiText(text: String) {
        // The bounds are computed after the new text is applied, so the drawable follows its first
        // line.
        super.setText(if (maxLines > 1) ellipsizeText(text, getWidth()) else text)
        updateDrawableStartBounds()
    }

    companion object {
    }
}
