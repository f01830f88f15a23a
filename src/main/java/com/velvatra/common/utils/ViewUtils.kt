/*
 * Small view helpers: choosing a value by thumbnail support for a file type, checking single-line
 * text overflow, hit-testing a point against a view, and shifting span indices by one.
 */
package com.velvatra.common.utils

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.thumbnail.ThumbnailManager

object ViewUtils {
    @JvmStatic
    fun selectByThumbnailSupport(fileType: Int, supportedValue: Int, fallbackValue: Int): Int {
        // Document types qualify only when ThumbnailManager reports support; types 4 and 16 always
        // qualify.
        val canUseThumbnail = (FileTypeHelper.isDocType(fileType) && ThumbnailManager.isDocThumbnailSupported(MyApplication.getContext()))
                || fileType == 4 || fileType == 16
        return if (canUseThumbnail) {
            supportedValue
        } else {
            fallbackValue
        }
    }

    @JvmStatic
    fun isTextOverflowing(textView: TextView, text: String): Boolean {
        val textViewWidth = textView.width - textView.paddingLeft - textView.paddingRight
        val quarterOfScreenWidth = (textView.resources.displayMetrics.widthPixels) / 4
        // The limit is at least a quarter of the screen width, so an unlaid view of width 0 on a
        // 1080-pixel screen is checked against 270.
        val maxWidth = maxOf(textViewWidth, quarterOfScreenWidth)
        val textWidth = textView.paint.measureText(text)
        return textWidth > maxWidth
    }

    @JvmStatic
    fun isPointInView(view: View, x: Float, y: Float): Boolean {
        val rect = Rect()
        // The hit rect is in the parent's coordinates, so x and y must be too.
        view.getHitRect(rect)
        return rect.contains(x.toInt(), y.toInt())
    }

    /**
     * Adds offset to fileNumber, plus one more when curPos lies in 1..that sum,
     * and caps the result at maxIndex.
     */
    @JvmStatic
    fun getSpanEnd(fileNumber: Int, curPos: Int, offset: Int, maxIndex: Int): Int {
        // Example: fileNumber 5, offset 2, curPos 3 gives 8, capped to 7 if maxIndex is 7.
        val end = fileNumber + offset
        val inRange = 1 <= curPos && curPos <= end
        val afterShift = if (inRange) end + 1 else end
        return if (afterShift <= maxIndex) afterShift else maxIndex
    }

    /**
     * Increase targetIndex by one if index is positive and at or before it.
     */
    @JvmStatic
    fun getSpanStart(targetIndex: Int, index: Int): Int {
        // Example: targetIndex 4 with index 2 gives 5; index 0 leaves 4.
        return if (index > 0 && index <= targetIndex) targetIndex + 1 else targetIndex
    }
}
