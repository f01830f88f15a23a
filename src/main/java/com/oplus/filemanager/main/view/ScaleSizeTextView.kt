/*
 * A TextView that shrinks its text to fit before each draw, through a pre-draw listener that is
 * registered while the view is attached. autoFitText works from the text size in sp. At 16sp, text
 * that fills two lines and is ellipsized on the last line, or that has zero layout height and
 * cannot fit two lines, drops to 10sp. At 10sp, the text gets as many lines as its height holds,
 * up to 4. Each step re-measures using the specs saved by the last onMeasure. Fitting stops once
 * maxLinesLimit is nonzero.
 */
package com.oplus.filemanager.main.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.TextView
import com.velvatra.common.utils.FileLogger

@SuppressLint("AppCompatCustomView")
class ScaleSizeTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    /**
     * Zero means fitting is still active; a nonzero value turns autoFitText off.
     */
    private var maxLinesLimit = 0
    /**
     * Specs from the latest onMeasure, reused when autoFitText has to re-measure.
     */
    private var measuredWidthSpec = 0
    private var measuredHeightSpec = 0
    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null

    fun autoFitText() {
        if (maxLinesLimit == 0) {
            // Pixel size converted to whole sp; for example, 48px at a scaledDensity of 3 gives
            // 16.
            val lineSpInt =
                (textSize / resources.displayMetrics.scaledDensity + 0.5f).toInt().toFloat()
            if (lineSpInt == 16f) {
                if (lineCount == 2) {
                    // Skipped while the view is shorter than a single line.
                    if (measuredHeight < lineHeight) return
                    val lastLayoutEllipsizing =
                        layout.getEllipsisCount(lineCount - 1) > 0
                    // With zero layout height, the view must hold two lines with 2px of slack; for
                    // example, lineHeight 50 and height 98 give 100/50 = 2, which fits.
                    val isHeightFit = if (layoutParams.height == 0) {
                        (measuredHeight + 2) / lineHeight >= 2
                    } else {
                        true
                    }
                    if (lastLayoutEllipsizing || !isHeightFit) {
                        FileLogger.debugWithTag(
                            "ScaleSizeTextView",
                            "$text  set 10sp"
                        )
                        setTextSize(10f)
                        measure(measuredWidthSpec, measuredHeightSpec)
                    }
                }
            } else if (lineSpInt == 10f) {
                // Only acts when the height holds more than two lines; for example, 170/40 gives 4
                // lines, and 250/40 gives 6, which is capped to 4.
                if (2 < measuredHeight / lineHeight) {
                    setMaxLines(measuredHeight / lineHeight)
                    FileLogger.debugWithTag(
                        "ScaleSizeTextView",
                        "$text  setMaxLines $maxLines"
                    )
                    if (maxLines > 4) {
                        setMaxLines(4)
                    }
                    // Storing the limit ends all further fitting for this view.
                    maxLinesLimit = maxLines
                    measure(measuredWidthSpec, measuredHeightSpec)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (preDrawListener == null) {
            // The listener is created once and reused across reattachment; returning true lets the
            // draw go ahead.
            preDrawListener = ViewTreeObserver.OnPreDrawListener {
                autoFitText()
                true
            }
        }
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistered on detach so that autoFitText does not run for a detached view.
        preDrawListener?.let { l ->
            viewTreeObserver.removeOnPreDrawListener(l)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measuredWidthSpec = widthMeasureSpec
        measuredHeightSpec = heightMeasureSpec
    }

    /**
     * set maxLine
     *
     * @param line set max line
     */
    fun setMaxLinesText(line: Int) {
        // Any nonzero value turns automatic fitting off, and 0 turns it back on. The TextView's
        // maxLines is not changed here.
        maxLinesLimit = line
    }

    companion object
}
