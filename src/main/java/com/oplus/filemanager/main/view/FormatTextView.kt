/*
 * TextView that shrinks the amplified part of its text until the whole text fits its width.
 * setAmplifiedText stores the format id and both strings on it. Before each draw, a pre-draw
 * listener calls fitTextToWidth, which measures the text and, if it is too wide, lowers
 * mCurrentTextSize by one, rebuilds the text and re-measures with the last specs from onMeasure.
 * Repeated draws step the size down until the text fits or the size reaches 14. Once the text fits
 * below 28, the callback is told the size.
 */
package com.oplus.filemanager.main.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Layout
import android.text.SpannedString
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.StringRes
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.main.utils.setAmplifiedText

@SuppressLint("AppCompatCustomView")
open class FormatTextView(context: Context?, attrs: AttributeSet?) :
    TextView(context, attrs) {
    /**
     * Zero means no text has been set through setAmplifiedText, which turns fitting off.
     */
    @StringRes
    var mOriginString = 0
    private var measuredWidthSpec = 0
    private var measuredHeightSpec = 0
    private var callBack: OnTextSizeChangeListener? = null
    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null
    var mTotalVolume: String = ""
    var mAmplifyString: String = ""
    /**
     * Starts at 28, the default of setAmplifiedText. It is only ever lowered here, so a shrunk
     * size persists until set from outside.
     */
    var mCurrentTextSize = 28

    /**
     * 文本宽度超过控件宽度时逐级缩小放大文本的字号，最小到14
     */
    fun fitTextToWidth() {
        if (TextUtils.isEmpty(mAmplifyString)
            || TextUtils.isEmpty(mTotalVolume)
            || mOriginString == 0
        ) {
            return
        }

        var widthReal = 0f
        try {
            // Any NullPointerException from measuring, such as when the text is not a
            // SpannedString, is caught and leaves widthReal at 0, which counts as fitting.
            val text: SpannedString? = text as? SpannedString
            widthReal = Layout.getDesiredWidth(text, paint)
        } catch (e: java.lang.NullPointerException) {
            FileLogger.debugWithTag(TAG, "NullPointerException " + e.message)
        }

        if (widthReal > measuredWidth) {
            FileLogger.debugWithTag(
                TAG,
                "text:$text  currentTextSize:$mCurrentTextSize  measureWidth:$measuredWidth" +
                        " witdhReal:$widthReal"
            )
            if (mCurrentTextSize <= 14) {
                return
            }
            // One step per pass, for example 28 to 27. The next pre-draw pass checks the width
            // again.
            mCurrentTextSize--
            setAmplifiedText(
                mOriginString,
                mAmplifyString,
                mTotalVolume,
                mCurrentTextSize
            )
            measure(measuredWidthSpec, measuredHeightSpec)
        } else {
            // Reports only a reduced size, and does so on every pre-draw while the text fits.
            if (mCurrentTextSize < 28) {
                callBack?.onTextSizeChanged(mCurrentTextSize)
            }
        }
    }

    /**
     * Hook for subclasses, called after every fit attempt.
     */
    open fun onTextSizeFitted() {
    }

    fun setCallBack(param: OnTextSizeChangeListener) {
        callBack = param
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is created once and reused, so the same instance is added on each attach
        // and removed on detach. Returning true lets the draw proceed.
        if (preDrawListener == null) {
            preDrawListener = ViewTreeObserver.OnPreDrawListener {
                fitTextToWidth()
                onTextSizeFitted()
                true
            }
        }
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        preDrawListener?.let { viewTreeObserver.removeOnPreDrawListener(it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Saved so fitTextToWidth can re-measure with the same constraints.
        measuredWidthSpec = widthMeasureSpec
        measuredHeightSpec = heightMeasureSpec
    }

    interface OnTextSizeChangeListener {
        fun onTextSizeChanged(textSize: Int)
    }

    companion object {
        private const val TAG = "FormatTextView"
    }
}
