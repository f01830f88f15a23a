/*
 * Icon margin span that draws its bitmap only on the first line of a paragraph, vertically
 * centered in that line's height. For centered layouts drawLeadingMargin adds half the width left
 * over after the text and leading margin, moving the icon toward the text; the side depends on the
 * text direction.
 */
package app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.IconMarginSpan
import androidx.core.content.ContextCompat
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.BitmapUtils

class IconWrapSpan(private val bitmap: Bitmap, pad: Int) : IconMarginSpan(bitmap, pad) {

    companion object {
        /**
         * Returns null when no drawable exists for resId.
         */
        fun loadIcon(context: Context, resId: Int): Bitmap? {
            return ContextCompat.getDrawable(context, resId)?.let { BitmapUtils.drawableToBitmap(it) }
        }
    }

    private fun adjustMargin(paint: Paint?, layout: Layout, text: CharSequence): Float {
        //仅为居中对齐时，才需幅度间距
        return if (Layout.Alignment.ALIGN_CENTER != layout.alignment) {
            FileLogger.debugWithTag("IconWrapSpan", "adjustMargin alignment:${layout.alignment}")
            0f
        } else {
            //居中对齐时，计算多余幅度空间
            val layoutWidth: Float = layout.width.toFloat()
            val leadingMargin = getLeadingMargin(true).toFloat()
            val measureWidth: Float = paint?.measureText(text.toString()) ?: 0f
            // Example: layout width 300, text width 200 and leading margin 40 give (300 - 200 -
            // 40) / 2 = 30.
            val result = (layoutWidth - measureWidth - leadingMargin) / 2f
            FileLogger.debugWithTag("IconWrapSpan", "adjustMargin text:$text width:$layoutWidth measureWidth:$measureWidth result:$result")
            result
        }
    }

    override fun drawLeadingMargin(
        c: Canvas?,
        paint: Paint?,
        x: Int,
        dir: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence?,
        start: Int,
        end: Int,
        first: Boolean,
        layout: Layout
    ) {
        if (!first) return
        // text must be a Spanned holding this span; anything else, null included, throws here.
        val spanText: Spanned = text as Spanned
        //判断是当前Layout的第几行
        val currentLine = layout.getLineForOffset(spanText.getSpanStart(this))
        //当前行TOP (Y轴向下为正)
        val lTop = layout.getLineTop(currentLine)
        //当前行Bottom
        val lBottom = layout.getLineBottom(currentLine)
        //计算当前行居中的top
        val topOf = ((lBottom - lTop) - bitmap.height) / 2f
        //计算在多余间距
        val adjustMargin = adjustMargin(paint, layout, spanText.subSequence(start, end))
        //dir大于0时为从左到右布局，因此x+adjustMargin
        val left = if (dir > 0) x + adjustMargin else x - bitmap.width - adjustMargin
        FileLogger.debugWithTag(
            "IconWrapSpan",
            "drawLeadingMargin dir:$dir x:$x adjust:$adjustMargin left:$left, top: $topOf"
        )
        c?.drawBitmap(bitmap, left, topOf, paint)
    }

    /**
     * Only the first line is indented; the superclass returns the bitmap width plus pad.
     */
    override fun getLeadingMargin(first: Boolean): Int {
        return if (first) super.getLeadingMargin(true) else 0
    }

}
