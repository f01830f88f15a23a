/*
 * Arranges children left to right in rows that wrap when the width runs out, and can cap how many
 * rows are shown. onMeasure sizes the layout from every non-GONE child across all rows. onLayout
 * rebuilds lines, lineHeights and lineWidths from the measured sizes, makes views past maxLine
 * INVISIBLE and places each row according to mGravity. getShowedHight reads the row heights left
 * by the last onLayout, so it is meaningful only after a layout pass and before detach clears
 * them.
 */
package com.oplus.filemanager.category.globalsearch.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.velvatra.common.utils.FileManagerUtils
import kotlin.math.max

/**
 * Both passes cast each child's params to MarginLayoutParams without a check, so every child must
 * carry them; the generate overrides produce that type for inflated children and for default
 * params.
 */
class FlowLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private var showedHight = 0

    var mGravity: Int = 0
        set(value) {
            // In RTL layouts left and right are swapped, anything else falls back to center
            field = if (FileManagerUtils.isRtl()) {
                when (value) {
                    GRAVITY_LEFT -> GRAVITY_RIGHT
                    GRAVITY_RIGHT -> GRAVITY_LEFT
                    else -> GRAVITY_CENTER
                }
            } else {
                value
            }
        }

    /**
     * Rows from the last onLayout, each holding non-GONE children in child order; index j matches
     * lineHeights[j] and lineWidths[j].
     */
    private val lines: MutableList<MutableList<View>> = mutableListOf()

    /**
     * Each entry is the tallest child height in that row plus its vertical margins.
     */
    private val lineHeights: MutableList<Int> = mutableListOf()

    /**
     * Each entry sums the row's child widths plus horizontal margins, and is used to align the
     * row.
     */
    private val lineWidths: MutableList<Int> = mutableListOf()

    /**
     * Replaced rather than cleared on a wrap, because the finished list is now held by lines.
     */
    private var currentLine: MutableList<View> = mutableListOf()

    /**
     * onMeasure ignores this cap, so the measured height still covers every row.
     */
    var maxLine = Integer.MAX_VALUE

    /**
     * Sums the first maxLine row heights and adds this view's top margin: heights 40, 40, 40 with
     * maxLine 2 and a top margin of 8 give 88. This view's own params must be MarginLayoutParams,
     * or the cast throws.
     */
    fun getShowedHight(): Int {
        val height = if (lineHeights.size > maxLine) {
            lineHeights.filterIndexed { index, i -> index < maxLine }.sum()
        } else {
            lineHeights.sum()
        }
        val marginTop = (layoutParams as MarginLayoutParams).topMargin
        showedHight = height + marginTop
        Log.i("FlowLayout", "getShowedHight height $height, reslut ${showedHight}, maxLine $maxLine, topMargin $marginTop, mLineHeight $lineHeights")
        return showedHight
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: LayoutParams): LayoutParams {
        return MarginLayoutParams(p)
    }

    override fun onDetachedFromWindow() {
        lines.clear()
        lineWidths.clear()
        lineHeights.clear()
        currentLine.clear()
        super.onDetachedFromWindow()
    }

    /**
     * Relies on onMeasure having measured every non-GONE child; it groups children into rows
     * first, then positions them.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        lines.clear()
        lineHeights.clear()
        lineWidths.clear()
        currentLine.clear()
        val width = width
        var lineWidth = 0
        var lineHeight = 0
        val count = childCount
        for (i in 0 until count) {
            val childView = getChildAt(i)
            if (childView.visibility == GONE) continue
            val childParams = childView.layoutParams as MarginLayoutParams
            val childWidth = childView.measuredWidth
            val childHeight = childView.measuredHeight
            // A row wraps only when it already holds a child, so a child wider than the space
            // still gets a row of its own, with no empty row before it.
            if (childWidth + lineWidth + childParams.leftMargin + childParams.rightMargin > width - paddingLeft - paddingRight) {
                if (currentLine.isNotEmpty()) {
                    lineHeights.add(lineHeight)
                    lines.add(currentLine)
                    lineWidths.add(lineWidth)
                    lineHeight =
                        childHeight + childParams.topMargin + childParams.bottomMargin
                    lineWidth = 0
                    currentLine = mutableListOf()
                }
            }
            lineWidth += childWidth + childParams.leftMargin + childParams.rightMargin
            lineHeight =
                max(lineHeight, childHeight + childParams.topMargin + childParams.bottomMargin)
            currentLine.add(childView)
        }
        // The open row is always appended, so lines holds at least one list, which is empty when
        // every child is GONE.
        lineHeights.add(lineHeight)
        lineWidths.add(lineWidth)
        lines.add(currentLine)
        // Views that fit within maxLine are shown again, as a wider layout or a raised maxLine
        // can bring back views an earlier pass hid.
        lines.take(maxLine).forEach { line -> line.forEach { it.visibility = VISIBLE } }
        // Views on lines beyond maxLine are hidden and reported to the listener
        if (lines.size >= maxLine) {
            // When lines.size equals maxLine this loop does nothing and the listener receives an
            // empty list.
            val notaddedList: MutableList<View> = mutableListOf()
            for (index in maxLine until lines.size) {
                lines[index].forEach {
                    notaddedList.add(it)
                    // INVISIBLE still counts in measurement and in the placement loop below; the
                    // view is only not drawn until a later pass fits it within maxLine.
                    it.visibility = INVISIBLE
                }
            }
            onNotAddViewListener?.invoke(notaddedList)
        }

        // 单行高度
        var currentLineHeight: Int

        // 单行宽度
        var currentLineWidth: Int
        var left = paddingLeft
        var top = paddingTop
        val lineCount = lines.size
        for (j in 0 until lineCount) {
            currentLine = lines[j]
            currentLineHeight = lineHeights[j]
            currentLineWidth = lineWidths[j]
            when (mGravity) {
                GRAVITY_LEFT -> left = paddingLeft
                GRAVITY_RIGHT -> {
                    // With the row reversed, the first child lands rightmost; reversal does not
                    // accumulate because rows are rebuilt on every pass.
                    left = width - currentLineWidth - paddingRight
                    currentLine.reverse()
                }
                // For example, width 400, line width 300 and paddings of 10 give a start of 50.
                GRAVITY_CENTER -> left = (width - paddingLeft - paddingRight - currentLineWidth) / 2 + paddingLeft
            }
            for (k in 0 until currentLine.size) {
                val child = currentLine[k]
                if (child.visibility == GONE) continue
                val childParams = child.layoutParams as MarginLayoutParams
                val lc = left + childParams.leftMargin
                val tc = top + childParams.topMargin
                val rc = lc + child.measuredWidth
                val bc = tc + child.measuredHeight
                child.layout(lc, tc, rc, bc)
                // Advancing by width plus both margins matches how lineWidths was summed, so a
                // right-aligned row ends at paddingRight.
                left += child.measuredWidth + childParams.rightMargin + childParams.leftMargin
            }
            top += currentLineHeight
        }
    }

    /**
     * Uses the same wrap rule against the spec width minus padding: with 300 available and
     * children 120 wide including margins, two fill a 240 row and the third wraps, giving width
     * 240 and height of both rows' heights.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val sizeWidth = MeasureSpec.getSize(widthMeasureSpec)
        val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
        val sizeHeight = MeasureSpec.getSize(heightMeasureSpec)
        val modeHeight = MeasureSpec.getMode(heightMeasureSpec)
        val childCount = childCount
        var lineWidth = 0
        var lineHeight = 0
        var width = 0
        var height = 0
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            // A GONE last child must still close the open row, since the closing step in the
            // visible branch never runs for it.
            if (childView.visibility == GONE) {
                if (i == childCount - 1) {
                    width = max(lineWidth, width)
                    height += lineHeight
                }
                continue
            }
            // measureChild subtracts this layout's padding but not the child's margins, which are
            // added separately below.
            measureChild(childView, widthMeasureSpec, heightMeasureSpec)
            val childParams = childView.layoutParams as MarginLayoutParams
            val childWidth = (childView.measuredWidth + childParams.leftMargin
                    + childParams.rightMargin)
            val childHeight = (childView.measuredHeight + childParams.topMargin
                    + childParams.bottomMargin)
            if (lineWidth + childWidth > sizeWidth - paddingLeft - paddingRight) {
                width = max(width, lineWidth)
                lineWidth = childWidth
                height += lineHeight
                lineHeight = childHeight
            } else {
                lineWidth += childWidth
                lineHeight = max(lineHeight, childHeight)
            }
            if (i == childCount - 1) {
                width = max(lineWidth, width)
                height += lineHeight
            }
        }
        // Only EXACTLY uses the spec size; AT_MOST and UNSPECIFIED both report content size plus
        // padding.
        setMeasuredDimension(if (modeWidth == MeasureSpec.EXACTLY) sizeWidth else width + paddingLeft + paddingRight,
            if (modeHeight == MeasureSpec.EXACTLY) sizeHeight else height + paddingTop + paddingBottom)
    }

    /**
     * Called from onLayout whenever lines reaches maxLine, with the views just made INVISIBLE.
     */
    private var onNotAddViewListener: ((notaddedList: MutableList<View>) -> Unit)? = null

    fun setOnNotAddViewListener(listener: (notaddedList: MutableList<View>) -> Unit) {
        onNotAddViewListener = listener
    }

    fun clearOnNotAddViewListener() {
        onNotAddViewListener = null
    }

    companion object {
        const val GRAVITY_LEFT = -1

        const val GRAVITY_CENTER = 0

        const val GRAVITY_RIGHT = 1
    }
}
