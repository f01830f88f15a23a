/*
 * Builds the one-line detail text shown for search results: an optional source label, a tinted bar
 * separator, then the file's own info. getApkDetail and getNormalFileDetail first build the full
 * line. When a source label was added, they call getSnippetTextForSourceText to shorten that label
 * with a trailing ellipsis until the line fits the TextView's current width. They then rebuild the
 * line around the shortened label. Width comes from the view's paint through overOneLine, less
 * padding and the width of any image spans in the label, so results depend on the view's laid-out
 * size; appendSourceIconDetail prepends the label without measuring.
 */
package search.detail

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.widget.TextView
import app.base.BaseFileBean
import com.velvatra.common.utils.ColorUtils
import com.velvatra.common.helper.FileWrapper
import com.velvatra.common.imageloader.application.ApplicationInfoDetail
import com.velvatra.common.utils.BuildFlags
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.oplus.filemanager.category.globalsearch.ui.CommonUtil
import theme.ColorRes

object DetailShowHelper {
    private const val TAG = "DetailShowHelper"


    /**
     * Detail line of an apk: the source label if there is one, then name and version.
     * The source label is shortened when the whole line would not fit.
     */
    @JvmStatic
    fun getApkDetail(
        textView: TextView,
        file: BaseFileBean,
        applicationInfoDetail: ApplicationInfoDetail
    ): SpannableStringBuilder {
        val ctx = textView.context
        val sourceOriginaSpan = CommonUtil.getSourceSpannable(ctx, file)

        val ssb = SpannableStringBuilder()
        //是否有折行
        var singleRow = true
        // The label is added only when BuildFlags.isFeatureEnabled() is true and CommonUtil
        // returns a non-empty label; otherwise singleRow stays true and no measuring or rebuilding
        // happens.
        if (BuildFlags.isFeatureEnabled()) {
            if (sourceOriginaSpan.isNotEmpty()) {
                ssb.append(sourceOriginaSpan)
                ssb.append(createSeparator(textView.context))
                singleRow = false
            }
        }
        val remainSSB = FileManagerUtils.formatFileInfoSpan(
            ctx,
            applicationInfoDetail.mApkName,
            applicationInfoDetail.mApkVersion,
            FileWrapper(applicationInfoDetail.mPath)
        )
        // The spanned remainSSB is appended; only its text is measured.
        ssb.append(remainSSB)
        // ssb is passed as fullText because its first sourceOriginaSpan.length characters are
        // exactly the label, which getSnippetTextForSourceText relies on when it splits off the
        // rest of the line.
        if (!singleRow) {
            val oriLength = sourceOriginaSpan.length
            val sourceSnippetString = getSnippetTextForSourceText(textView, ssb, sourceOriginaSpan)
            val newLength = sourceSnippetString.length
            FileLogger.infoWithTag(
                TAG,
                "getNormalFileDetail sourceSnippetString:$sourceSnippetString, length:$newLength, sourceOriginaSpan:$sourceOriginaSpan, lenght $oriLength"
            )
            // Rebuild only when the returned label differs from the original. The
            // shortened label is passed back to CommonUtil so it gets the same styling as the full
            // one.
            if (sourceSnippetString != sourceOriginaSpan.toString()) {
                // Clearing and re-appending keeps remainSSB's own spans; if the styled snippet
                // comes back empty, its separator is skipped too, so the line does not start with
                // a bar.
                ssb.clear()
                val sourceSnippetSpan =
                    CommonUtil.getSourceSpannableWithText(ctx, file, sourceSnippetString)
                if (sourceSnippetSpan.isNotEmpty()) {
                    ssb.append(sourceSnippetSpan)
                    ssb.append(createSeparator(textView.context))
                }
                ssb.append(remainSSB)
                FileLogger.infoWithTag(
                    TAG,
                    "getNormalFileDetail replace end ${sourceOriginaSpan.length}, sourceSnippetSpan $sourceSnippetSpan"
                )
            }

        }
        FileLogger.infoWithTag(TAG, "getApkDetail $ssb")
        return ssb
    }


    /**
     * For normal file, path, length, modified time should be returned.
     */
    @JvmStatic
    fun getNormalFileDetail(
        textView: TextView,
        file: BaseFileBean,
        storageDetail: String,
        time: String,
    ): SpannableStringBuilder {
        val ctx = textView.context
        val hasScLabel = file.hasLabel

        // A labelled file gets a leading separator; otherwise the prefix is an empty string of
        // length 0, which makes the substring and rotation below leave ssb unchanged.
        val scLabelString = if (hasScLabel) {
            createSeparator(textView.context)
        } else {
            ""
        }
        val otherTextWithScDot = FileManagerUtils.formatSpannedPath(textView.context, storageDetail, time)
        val sourceOriginaSpan = CommonUtil.getSourceSpannable(ctx, file)
        //判断是否用了SpannableStringBuilder并且textview是换行的，
        // 两者都满足时，会将sourceOriginaSpan进行缩略显示
        val ssb = SpannableStringBuilder(scLabelString)
        var singleRow = true
        if (BuildFlags.isFeatureEnabled()) {
            if (sourceOriginaSpan.isNotEmpty()) {
                ssb.append(sourceOriginaSpan)
                ssb.append(createSeparator(textView.context))
                singleRow = false
            }
        }
        ssb.append(otherTextWithScDot)
        if (!singleRow) {
            val oriLength = sourceOriginaSpan.length
            // The helper expects the source label first, so the leading separator is moved to the
            // end; its width is still counted.
            val sourceSnippetString = getSnippetTextForSourceText(
                textView,
                ssb.substring(scLabelString.length) + scLabelString,
                sourceOriginaSpan
            )
            val newLength = sourceSnippetString.length
            FileLogger.infoWithTag(
                TAG,
                "getNormalFileDetail sourceSnippetString:$sourceSnippetString, length:$newLength, sourceOriginaSpan:$sourceOriginaSpan, lenght $oriLength"
            )
            // The same comparison as in getApkDetail: an unchanged string means the full label
            // already fits, and the first build is returned as is.
            if (sourceSnippetString != sourceOriginaSpan.toString()) {
                ssb.clear()
                val sourceSnippetSpan =
                    CommonUtil.getSourceSpannableWithText(ctx, file, sourceSnippetString)
                // The leading separator is restored first, so the rebuilt order matches the first
                // build: separator, label, separator, then path and time.
                ssb.append(scLabelString)
                if (sourceSnippetSpan.isNotEmpty()) {
                    ssb.append(sourceSnippetSpan)
                    ssb.append(createSeparator(textView.context))
                }
                ssb.append(otherTextWithScDot)
                FileLogger.infoWithTag(
                    TAG,
                    "getNormalFileDetail replace end ${sourceOriginaSpan.length}, sourceSnippetSpan $sourceSnippetSpan"
                )
            }

        }
        FileLogger.infoWithTag(TAG, "getNormalFileDetail $ssb")
        return ssb
    }

    /**
     * Returns a new three-character string (space, full-width bar, space) with only the bar, the
     * character from index 1 to 2, tinted with the theme's tertiary label color; the spaces keep
     * the text's own color.
     */
    @JvmStatic
    fun createSeparator(ctx: Context): SpannableString {
        val separatorStr = " ｜ "
        val res = SpannableString(separatorStr)
        val color = ColorUtils.getAttrColor(ctx, ColorRes.couiColorLabelTertiary)
        res.setSpan(
            ForegroundColorSpan(color),
            1,
            2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return res
    }

    /**
     * Shortens sourceText from its end one character at a time, adding '…', and returns the first
     * candidate that fits on one line with the text after the label. For the label "Camera" it
     * tries "Camera", "Camer…", "Came…" and so on down to "…".
     */
    @JvmStatic
    fun getSnippetTextForSourceText(
        textView: TextView,
        fullText: CharSequence,
        sourceText: CharSequence,
    ): String {
        // Paddings are subtracted from the view width as Float; a view that has not been laid out
        // has width 0, so no candidate fits.
        var lineTextWidth = textView.width - textView.paddingLeft - textView.paddingRight.toFloat()
        // image spans in the source text take width of their own
        var sourceTextDot = 0
        // Image spans are counted only when sourceText is a SpannableStringBuilder; for any other
        // CharSequence the full text width is used.
        if (sourceText is SpannableStringBuilder) {
            sourceTextDot = getImageSpanSize(textView, sourceText)
            if (sourceTextDot > 0) {
                lineTextWidth -= sourceTextDot
            }
        }

        FileLogger.infoWithTag(
            TAG,
            "getSnippetTextForSourceText width ${textView.width}, paddingLeft: ${textView.paddingLeft}, " +
                    "paddingRight ${textView.paddingRight}" +
                    "  lineTextWidth ${lineTextWidth}, imageSpanSize ${sourceTextDot}"
        )
        val oriLength = sourceText.length
        // fullText must start with sourceText; skipping the label plus one character drops the
        // separator's leading space, so the bar, its trailing space and everything after it are
        // measured.
        val otherText = fullText.subSequence(oriLength + 1, fullText.length).toString()
        FileLogger.infoWithTag(
            TAG,
            "getSnippetTextForSourceText fullText ${fullText}, sourceText: $sourceText, otherText $otherText"
        )
        var snippetString = sourceText as CharSequence
        for (offset in 0..oriLength) {
            val end = oriLength - offset
            val tempSnippetString = sourceText.subSequence(0, end).toString() +
                    (if (end == oriLength) {
                        ""
                    } else {
                        '…'.toString()
                    })
            FileLogger.infoWithTag(TAG, "getSnippetTextForSourceText offset $offset, end $end")
            // The loop stops at the first candidate that fits.
            if (!overOneLine(textView, tempSnippetString, otherText, lineTextWidth)) {
                snippetString = tempSnippetString
                break
            }
            // Keeping the last attempt means that if nothing fits, the loop ends at end 0 and the
            // lone "…" is returned.
            snippetString = tempSnippetString
        }

        FileLogger.infoWithTag(
            TAG,
            "getSnippetTextForSourceText sourceText ${sourceText}, outPut $snippetString"
        )
        return snippetString.toString()
    }

    /**
     * Measures the candidate and the remaining text together as a plain String, ignoring spans,
     * and reports true only when it is strictly wider than the available width; equal width counts
     * as fitting.
     */
    @JvmStatic
    fun overOneLine(
        view: TextView,
        snippetString: String,
        otherText: String,
        lineTextWidth: Float,
    ): Boolean {
        val currentStringWidth = view.paint.measureText(snippetString + otherText)
        FileLogger.infoWithTag(
            TAG,
            "overOneLinesFun snippetString ${snippetString}, otherText $otherText, currentStringWidth $currentStringWidth, lineTextWidth $lineTextWidth"
        )
        return currentStringWidth > lineTextWidth
    }

    /**
     * Adds up the width each ImageSpan reports for the view's paint and font metrics; with no
     * image spans the result is 0.
     */
    @JvmStatic
    fun getImageSpanSize(view: TextView, ssb: SpannableStringBuilder): Int {
        val imageSpans = ssb.getSpans(0, ssb.length, ImageSpan::class.java)
        var size = 0
        if (imageSpans.isNotEmpty()) {
            for (span in imageSpans) {
                size += span.getSize(view.paint, span.source, 0, 1, view.paint.fontMetricsInt)
            }
        }
        FileLogger.infoWithTag(
            TAG,
            "getImageSpanSize imageSpanCount: ${imageSpans.size} size $size"
        )
        return size
    }

    /**
     * Puts the source label, if there is one, in front of the given detail.
     */
    @JvmStatic
    fun appendSourceIconDetail(
        context: Context,
        file: BaseFileBean,
        detail: CharSequence
    ): SpannableStringBuilder {
        val sspan: CharSequence = CommonUtil.getSourceSpannable(context, file)
        val ssstring = SpannableStringBuilder()
        // Uses the same gating as the other builders, but the label is never measured or shortened
        // here.
        if (BuildFlags.isFeatureEnabled()) {
            if (sspan.isNotEmpty()) {
                ssstring.append(sspan)
                ssstring.append(createSeparator(context))
            }
        }
        ssstring.append(detail)
        FileLogger.infoWithTag(TAG, "appendSourceIconDetail $ssstring")
        return ssstring
    }
}
