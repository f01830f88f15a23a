/*
 * Builds a styled string in which the leading amplified part gets a text appearance and a dp size,
 * while the rest after one separator character gets a fixed 14dp size and a translucent black
 * color. When the view is a FormatTextView, the three inputs are stored on it so it can rebuild
 * the same text at a smaller size later.
 */
package com.oplus.filemanager.main.utils

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.oplus.filemanager.main.view.FormatTextView
import app.res.StyleIds

/**
 *
 * @param stringId 待设置的文本
 * @param amplifyString 放大的文本
 * @param totalVolume 被放大文本之后跟随的文本
 * @param amplifyTextSize 放大文本的字体
 * @param amplifyTextAppearance 放大文本的字体样式，通过TextAppearanceSpan
 */
fun TextView.setAmplifiedText(
    @StringRes stringId: Int,
    amplifyString: String,
    totalVolume: String,
    amplifyTextSize: Int = 28,
    @StyleRes amplifyTextAppearance: Int = StyleIds.storageCardTextAppearance
) {
    (this as? FormatTextView)?.mOriginString = stringId
    (this as? FormatTextView)?.mAmplifyString = amplifyString
    (this as? FormatTextView)?.mTotalVolume = totalVolume
    // The format arguments go in as amplifyString then totalVolume, and every span below assumes
    // the formatted string begins with amplifyString, so the resource must put that argument
    // first.
    val string = resources.getString(stringId, amplifyString, totalVolume)
    val spannableString = SpannableString(string)
    val textAppearanceSpan = TextAppearanceSpan(context, amplifyTextAppearance)
    spannableString.setSpan(textAppearanceSpan, 0, amplifyString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    val amplifySizeSpan = AbsoluteSizeSpan(amplifyTextSize, true)
    spannableString.setSpan(amplifySizeSpan, 0, amplifyString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    val originSizeSpan = AbsoluteSizeSpan(14, true)
    // The range starts at length + 1 and skips one character: with amplifyString "12 GB", index 5
    // keeps the view's own style and the smaller style starts at index 6.
    spannableString.setSpan(originSizeSpan, amplifyString.length + 1, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    // An alpha of 138 out of 255 gives black at about 54% opacity.
    val originColorSpan = ForegroundColorSpan(Color.argb(138, 0, 0, 0))
    spannableString.setSpan(originColorSpan, amplifyString.length + 1, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    text = spannableString
}
