/*
 * Shows a file or folder name that may be split over two lines, with the parts that match a search
 * shown in a highlight colour. setTextWithSearch hands the name and query to applyTextAndSearch,
 * which either highlights at once or waits for the first layout that gives the view a width.
 * highlightSearchText then cuts a window around the match with buildEllipsizedText, splits it into
 * two lines with buildSnippet and colours the matches with setSpan. Separately,
 * rememberTextForRelayout installs a layout listener that restores originalText and runs
 * applyTwoLineEllipsis again on each layout. mFullText and mSearchString carry the request from
 * the apply step to the highlight step, and mSearchString is emptied once highlighting is done.
 */
package com.velvatra.common.view

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.IconMarginSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ViewUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.utils.WindowUtils

import com.oplus.filemanager.R.attr as ColorRes
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils

import java.util.Locale

import org.apache.commons.io.FilenameUtils

class TextViewSnippet @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * The width recorded when setTextWithSearch was called; the posted check compares it with the
     * width after layout to decide whether to lay the snippet out again.
     */
    private var lastWidth: Int = 0
    /**
     * Filled by applyTextAndSearch and read by highlightSearchText, which may run later from a
     * layout listener; mSearchString is cleared after highlighting, which also re-enables the
     * default maxWidth in setText.
     */
    private var mFullText: String? = null
    private var mSearchString: String? = null
    /**
     * When non-null, its trimmed entries are highlighted instead of mSearchString.
     */
    private var dmpTitleList: List<String>? = null
    /**
     * One-shot listener that waits for the first layout with a non-zero width; null when nothing
     * is pending.
     */
    private var layoutWaitListener: OnLayoutChangeListener? = null

    /**
     * Persistent listener installed once by rememberTextForRelayout and removed in
     * onDetachedFromWindow.
     */
    private var ellipsizeListener: OnLayoutChangeListener? = null

    /**
     * The unsplit text that the ellipsize listener restores before it splits the text again for a
     * new size.
     */
    private var originalText: CharSequence = ""

    /**
     * The text this view stored after splitting it; it is compared by identity so the view's own
     * output is never taken as the original.
     */
    private var splitText: CharSequence? = null

    /**
     * When true, buildSnippet keeps the second line whole instead of shortening it in the middle.
     */
    private var skipMiddleEllipsis: Boolean = false

    private var highLightColor =
        ColorUtils.getAttrColor(context, ColorRes.couiColorLabelTheme)

    /**
     * compoundDrawables is ordered left, top, right, bottom, so the start drawable is index 2 in
     * RTL and index 0 otherwise.
     */
    private val drawableStart: Drawable?
        get() {
            return if (FileManagerUtils.isRtl()) {
                compoundDrawables[2]
            } else {
                compoundDrawables[0]
            }
        }

    /**
     * For example, width 600 with a 48 px start icon and 12 px drawable padding gives 540; callers
     * still subtract paddingLeft and paddingRight themselves.
     */
    private fun getWidthButDrawableStart(): Int {
        val paddingStart = drawableStart?.run {
            intrinsicWidth + compoundDrawablePadding
        } ?: 0
        return width - paddingStart
    }

    /**
     * Uses the view's own paint, spacing, padding, break and justification settings so the line
     * breaks match what the view will draw; maxLines -1 (no line limit) becomes Int.MAX_VALUE.
     */
    private fun buildLayout(text: CharSequence, width: Int): StaticLayout {
        return StaticLayout.Builder.obtain(text, 0, text.length, getPaint(), width)
            .setAlignment(
                Layout.Alignment.ALIGN_NORMAL
            )
            .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
            .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
            .setIncludePad(includeFontPadding)
            .setBreakStrategy(breakStrategy)
            .setHyphenationFrequency(hyphenationFrequency)
            .setMaxLines(if (maxLines == -1) Int.MAX_VALUE else maxLines)
            .setJustificationMode(justificationMode)
            .build()
    }

    /**
     * Moves the start drawable up so it lines up with the first line rather than the middle of the
     * text; with 2 lines and a 100 px content height, fraction is 0.5 and the offset is -25, while
     * a single line gives offset 0.
     */
    private fun updateDrawableBounds() {
        val drawable = drawableStart ?: return
        val numLines = minOf(lineCount, maxLines)
        val height = bottom - top - compoundPaddingBottom - compoundPaddingTop
        val fraction = 1f - 1 / numLines.toFloat()
        val offset = (-1 * height * fraction / 2).toInt()
        drawable.setBounds(0, offset, drawable.intrinsicWidth, drawable.intrinsicHeight + offset)
    }

    /**
     * Captures the current text and makes sure the relayout listener exists, splits the text at
     * once if the view is measured, then requests layout so the listener splits it again for the
     * final size.
     */
    fun reapplyEllipsis() {
        rememberTextForRelayout(false)
        if (width > 0) {
            applyTwoLineEllipsis(false)
            requestLayout()
        }
    }

    /**
     * Applies the text at the current width, then posts a recheck: if the view already had a
     * non-zero width and it has since changed, the same request is applied again so the snippet
     * fits the new width.
     */
    fun setTextWithSearch(
        text: String?,
        searchText: String?,
        isFile: Boolean = true,
        skipMiddleEllipsis: Boolean = false,
        isAdapter: Boolean = false
    ) {
        lastWidth = width
        this.skipMiddleEllipsis = skipMiddleEllipsis
        applyTextAndSearch(text, searchText, isFile, isAdapter)
        post {
            if (lastWidth != 0 && lastWidth != width) {
                applyTextAndSearch(text, searchText, isFile, isAdapter)
            }
        }
    }

    /**
     * Null or empty text leaves the view unchanged; an empty query drops any pending wait listener
     * and shows the plain text.
     */
    private fun applyTextAndSearch(
        text: String?,
        searchText: String?,
        isFile: Boolean = true,
        isAdapter: Boolean = false
    ) {
        FileLogger.debugWithTag(TAG, "setText searchText  $searchText")
        if (text == null || text.isEmpty()) return
        if (searchText.isNullOrEmpty()) {
            if (layoutWaitListener != null) {
                removeOnLayoutChangeListener(layoutWaitListener)
                layoutWaitListener = null
            }
            setText(text)
            return
        }
        mFullText = text
        mSearchString = searchText
        // In adapter rows the view wraps its content but is capped by computeMaxWidth; otherwise
        // it fills its parent. layoutParams must already be set.
        if (isAdapter) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            maxWidth = computeMaxWidth(context)
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }

        // The plain text is shown first, so something is visible while the view waits for a width
        // to measure against.
        setText(text)
        if (width == 0) {
            // Highlighting needs a measured width, so wait for the first layout
            if (layoutWaitListener == null) {
                // Runs on the next layout change only: it highlights if a width is now known and
                // then removes itself either way.
                layoutWaitListener = object : OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View?,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        if (width != 0) {
                            highlightSearchText(isFile)
                        }
                        removeOnLayoutChangeListener(this)
                        layoutWaitListener = null
                    }
                }
            } else {
                // A pending listener is reused, so it keeps the isFile value from the call that
                // created it; removing it before adding it again keeps it registered only once.
                removeOnLayoutChangeListener(layoutWaitListener)
            }
            addOnLayoutChangeListener(layoutWaitListener)
        } else {
            highlightSearchText(isFile)
        }
    }

    /**
     * Matching ignores case using the default locale and finds only the first occurrence for the
     * window; setSpan later colours every occurrence that is visible.
     */
    private fun highlightSearchText(isFile: Boolean) {
        if (mFullText.isNullOrEmpty() || mSearchString.isNullOrEmpty()) {
            FileLogger.warnWithTag(TAG, "updateText: mFullText or mSearchString is null")
            return
        }
        val lowerCaseFullText: String = mFullText!!.lowercase(Locale.getDefault())
        val lowerCaseSearchString: String = mSearchString!!.lowercase(Locale.getDefault())
        val startPos = lowerCaseFullText.indexOf(lowerCaseSearchString)
        // No match: the text is windowed from position 0 and split like a match, but no colour is
        // applied.
        if (startPos == -1) {
            FileLogger.warnWithTag(TAG, "updateText: startPos is -1")
            val ellipsizedText = buildEllipsizedText(mFullText!!, 0, 1, isFile)
            val availWidth = getWidthButDrawableStart() - paddingLeft - paddingRight
            // The split threshold is never below a quarter of the screen width; on a 1080 px
            // screen with availWidth 200 it is 270.
            val maxAllowWidth =
                maxOf(availWidth, resources.displayMetrics.widthPixels / 4)
            val snippetSpan: SpannableString = buildSnippet(ellipsizedText, availWidth, maxAllowWidth)
            setText(snippetSpan)
            return
        }
        var finalText: String
        val searchTextLength = mSearchString!!.length
        // If the query alone is wider than the view, only the matched characters are shown.
        if (paint.measureText(mSearchString) > width) {
            val endPos = minOf(startPos + searchTextLength, mFullText!!.length)
            finalText = mFullText!!.substring(startPos, endPos)
        } else {
            // Turns off TextView's own ellipsizing, because buildEllipsizedText already shortens
            // the text and marks the cuts with '…'.
            setEllipsize(null)
            finalText = buildEllipsizedText(mFullText!!, startPos, searchTextLength, isFile)
        }
        val spannableString: SpannableString
        // Line breaks are removed so that buildSnippet decides where the only line break goes; a
        // break at index 0 is left in place.
        if (finalText.indexOf("\n") > 0) {
            finalText = finalText.replace("\n", "")
        }
        val availWidth = getWidthButDrawableStart() - paddingLeft - paddingRight
        val maxAllowWidth =
            maxOf(availWidth, resources.displayMetrics.widthPixels / 4)
        spannableString = buildSnippet(finalText, availWidth, maxAllowWidth)
        FileLogger.debugWithTag(TAG, "searchTextDMPTitleList: $dmpTitleList")

        // Each dmpTitleList entry is highlighted with its own trimmed length.
        if (dmpTitleList != null) {
            for (index in dmpTitleList!!.indices) {
                FileLogger.debugWithTag(TAG, "searchTextDMPTitleList spannable ${dmpTitleList!![index]}")
                val searchText = dmpTitleList!![index].trim()
                setSpan(spannableString, searchText, searchText.length)
            }
        } else {
            setSpan(spannableString, mSearchString, searchTextLength)
        }
        setText(spannableString)
        // Clearing the query marks the request as done; highlighting runs again only after a new
        // applyTextAndSearch.
        mSearchString = ""
    }

    fun buildSnippet(
        snippetString: String,
        availWidth: Int,
        maxAllowWidth: Int
    ): SpannableString {
        var string: String
        val spannableString: SpannableString
        if (paint.measureText(snippetString) > maxAllowWidth) {
            var prefixEllipsize = false
            var end = 0
            for (i in 1..snippetString.length) {
                val substring = snippetString.substring(0, i)
                val snippetWidth = paint.measureText(substring)
                if (snippetWidth > availWidth) {
                    end = i - 1
                    break
                }
            }
            //处理特殊情况，如22.06.04.mp4
            val dotLastIndex = snippetString.lastIndexOf(".")
            // A last dot before the cut moves the cut to it, so the dot and everything after it go
            // to the second line.
            if (dotLastIndex in 1..<end) {
                end = dotLastIndex
            }
            var tail: CharSequence = snippetString.substring(end)
            if (!skipMiddleEllipsis) {
                tail = TextUtils.ellipsize(tail, paint, availWidth.toFloat(), TextUtils.TruncateAt.MIDDLE)
            }
            // A leading '…' is removed before RTL formatting and added back outside it, so the
            // mark stays at the front.
            string =
                if (snippetString[0] == '…') {
                    prefixEllipsize = true
                    snippetString.substring(1, end)
                } else {
                    snippetString.substring(0, end)
                }
            val prefix = if (prefixEllipsize) "…" else ""
            string = "$prefix${FileManagerUtils.formatFileNameRtl(string)}\n${FileManagerUtils.formatFileNameRtl(tail.toString())}"
            spannableString = SpannableString(string)
        } else {
            string = FileManagerUtils.formatFileNameRtl(snippetString)
            spannableString = SpannableString(string)
        }
        return spannableString
    }

    /**
     * Moves an IconMarginSpan from the first character of the old text onto the first character of
     * the new text so its leading margin is kept; newString must not be empty.
     */
    private fun prependIconSpan(
        originalText: CharSequence?,
        newString: CharSequence
    ): Spanned {
        val spannableString = SpannableStringBuilder(newString)
        val dummyIcon = findIconMarginSpan(originalText)
        if (dummyIcon != null) {
            spannableString.setSpan(dummyIcon, 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

    /**
     * An Activity on a small screen gets the screen width minus dimen_188dp, other Activities get
     * dimen_320dp, and any other context gets file_list_item_info_selected_width_new.
     */
    private fun computeMaxWidth(ctx: Context): Int {
        return if (ctx is Activity) {
            if (WindowUtils.isSmallScreen(ctx)) {
                ViewUtils2.getScreenSize(ctx).x -
                    ctx.getResources().getDimensionPixelOffset(R.dimen.dimen_188dp)
            } else {
                MyApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_320dp)
            }
        } else {
            MyApplication.getContext().resources.getDimensionPixelOffset(R.dimen.file_list_item_info_selected_width_new)
        }
    }

    /**
     * Only spans that cover the first character are checked; the first one returned is used.
     */
    fun findIconMarginSpan(text: CharSequence?): IconMarginSpan? {
        var ret: IconMarginSpan? = null
        if (text is Spanned) {
            val spanned = text.getSpans(0, 1, IconMarginSpan::class.java)
            if (spanned != null && spanned.isNotEmpty()) {
                ret = spanned[0]
            }
        }
        return ret
    }

    /**
     * Width available for the given line, reduced by the leading margin of an icon span.
     */
    fun getLineMaxWidth(index: Int): Float {
        val visibleWidth = getWidthButDrawableStart() - paddingLeft - paddingRight
        // Fallback width used while the view has not been measured yet.
        val checkWidth = resources.displayMetrics.widthPixels / 4
        val iconSpan = findIconMarginSpan(text)
        val leadingMargin = iconSpan?.let {
            // Index 0 counts as the first line; with a visible width of 540 and a 60 px margin,
            // the result is 480.
            val first = index == 0
            it.getLeadingMargin(first)
        } ?: 0
        FileLogger.debugWithTag(
            TAG,
            "getLineMaxWidth $index -> " + "visible:$visibleWidth " + "margin:$leadingMargin " + "spans:$iconSpan " + "checkWidth:$checkWidth"
        )
        val lineWidth = if (visibleWidth > 0) {
            visibleWidth.toFloat()
        } else {
            checkWidth.toFloat()
        }
        return (lineWidth - leadingMargin)
    }

    /**
     * x is the start offset and y the end offset of the line, taken from a layout built the same
     * way the view lays out its text.
     */
    private fun getLineRange(text: CharSequence, width: Int, lineIndex: Int): Point {
        val layout = buildLayout(text, width)
        return Point(layout.getLineStart(lineIndex), layout.getLineEnd(lineIndex))
    }

    /**
     * Returns the number of characters that can be displayed within the specified
     * `maxWidth`, or -1 when the whole string fits.
     */
    private fun findFittingLength(str: String, maxWidth: Float): Int {
        str.indices.forEach { i ->
            val end = i + 1
            val substring = str.substring(0, end)
            val subWidth = paint.measureText(substring)
            if (subWidth > maxWidth) {
                // i is the number of characters before the one that overflowed; if "abcd" is the
                // first prefix too wide, this returns 3.
                return i
            }
        }
        return -1
    }

    /**
     * Returns `true` if the given `text` requires
     * more than `maxLines` to display.
     */
    private fun exceedsMaxLines(text: String, maxWidth: Float): Boolean {
        // Wraps by characters, not words: it cuts off the fitting prefix again and again and
        // counts lines. With maxLines 2 and text three times maxWidth wide, the count reaches 3
        // and this returns true.
        var remainingText = text
        var lineCount = 1
        var remainingWidth = paint.measureText(remainingText)

        while (remainingWidth > maxWidth) {
            lineCount++
            if (lineCount > maxLines) {
                return true
            }
            val fitting = findFittingLength(remainingText, maxWidth)
            remainingText = remainingText.substring(fitting)
            remainingWidth = paint.measureText(remainingText)
        }

        return false
    }

    /**
     * Only the ellipsize listener field is cleared; layoutWaitListener keeps its object, so a
     * later applyTextAndSearch removes it and adds it again.
     */
    override fun onDetachedFromWindow() {
        if (layoutWaitListener != null) {
            removeOnLayoutChangeListener(layoutWaitListener)
        }
        if (ellipsizeListener != null) {
            removeOnLayoutChangeListener(ellipsizeListener)
            ellipsizeListener = null
        }
        super.onDetachedFromWindow()
    }

    /**
     * Uses the same threshold as highlightSearchText, so true means buildSnippet would split the
     * text.
     */
    fun isOverMaxWidth(text: String): Boolean {
        val maxAllowWidth = maxOf(
            getWidthButDrawableStart() - paddingLeft - paddingRight, resources.displayMetrics.widthPixels / 4
        )
        return paint.measureText(text) > maxAllowWidth
    }

    /** The list holders' name for [isOverMaxWidth]: the text needs a second line. */
    fun exceedsWidth(text: String): Boolean = isOverMaxWidth(text)

    fun rememberTextForRelayout(
        isFile: Boolean = false
    ) {
        // Identity comparison: text that applyTwoLineEllipsis produced is not taken as the
        // original, so a second call does not split an already split string.
        if (text !== splitText) {
            originalText = text
        }
        // The listener is created once, so later calls do not change the isFile value it captured.
        if (ellipsizeListener == null) {
            // Restore the full text on every layout and ellipsize it again for the new size
            val listener =
                OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                    updateDrawableBounds()
                    if (width != 0) {
                        setText(originalText)
                        applyTwoLineEllipsis(isFile)
                    }
                }
            ellipsizeListener = listener
            addOnLayoutChangeListener(listener)
        }
    }

    /** Shows the snippet (a folder's subtitle) followed by the text (its alias). */
    fun setTextWithSnippet(text: String, snippet: String) {
        // Plain concatenation with the snippet first and no separator.
        setText("$snippet$text")
    }

    fun setTextViewStyle(isFile: Boolean = false) {
        rememberTextForRelayout(isFile)
    }

    fun applyTwoLineEllipsis(isFile: Boolean = false) {
        // Single-line views keep their text as it is.
        if (isSingleLine || maxLines == 1) return
        val visibleWidth: Float =
            getLineMaxWidth(0)
        val currentText = text
        val line1Range = getLineRange(currentText, visibleWidth.toInt(), 0)
        val measureWidth = paint.measureText(currentText.toString())
        val realWidth = visibleWidth
        var indexLine1 = line1Range.y
        // Splitting happens only when the whole text is wider than the first line. When isFile is
        // false, a last dot before the end of the first line moves the split to it: a first line
        // ending at 14 with the last dot at 12 splits at 12.
        if (realWidth < measureWidth) {
            val dotLastIndex = currentText.lastIndexOf(".")
            if (!isFile && dotLastIndex in 1..<indexLine1) {
                indexLine1 = dotLastIndex
            }

            val line2String =
                currentText.subSequence(indexLine1, currentText.length).toString()
            val line2VisibleWidth = getLineMaxWidth(1)
            val ellipsizedTail =
                TextUtils.ellipsize(line2String, paint, line2VisibleWidth, TextUtils.TruncateAt.MIDDLE)
            val line1String = currentText.subSequence(0, indexLine1).toString()

            // The second line is shortened in the middle to its own width, and any icon span is
            // carried onto the new text.
            setText(prependIconSpan(currentText, "$line1String\n$ellipsizedTail"))
            // Reads text back rather than keeping the built Spanned, because
            // rememberTextForRelayout compares identity with what getText returns.
            splitText = text
        }
    }

    /**
     * For files, the last 4 characters of the base name plus the extension form a tail that always
     * stays. For "quarterly_report.pdf", extCut is 20 - 4 - 4 = 12, fileName is "quarterly_re",
     * nameTail is "port" and ext is ".pdf". Names too short for a positive extCut, and non-files,
     * are windowed whole.
     */
    private fun buildEllipsizedText(
        originalText: String, startPos: Int, searchTextLength: Int, isFile: Boolean
    ): String {
        val visibleWidth = (width - paddingLeft - paddingRight).toFloat()
        val originalTextLength = originalText.length
        val extension = FilenameUtils.getExtension(originalText)
        val extCut = if (isFile)
            (if (!extension.isNullOrEmpty()) {
                originalText.length - (extension.length + 1) - 4
            } else {
                originalText.length - 4
            })
        else -1
        val canIsFile = extCut > 0
        var ext =
            if (canIsFile && extension.isNotBlank()) {
                ".$extension"
            } else {
                ""
            }
        var fileName = if (canIsFile) {
            originalText.substring(0, extCut)
        } else {
            originalText
        }
        var nameTail = if (canIsFile) {
            originalText.substring(extCut, originalTextLength - ext.length)
        } else {
            ""
        }
        if (startPos > fileName.length ||
            startPos + searchTextLength > fileName.length
        ) {
            // The match reaches into the kept tail, so work on the whole text
            fileName = originalText
            nameTail = ""
            ext = ""
        }
        val fileNameLength = fileName.length
        var leftIndex = -1
        var rightIndex = -1
        var finalText = ""
        var ellipsizedText = ""

        // Widen the range around the match by one character per side until it no longer fits
        for (i in 0..fileNameLength) {
            val leftQuote = maxOf(0, startPos - i)
            val rightQuote = minOf(fileNameLength, startPos + searchTextLength + i)

            if (leftQuote == leftIndex && rightQuote == rightIndex) {
                break
            }

            val beforeText =
                if (leftQuote == 0) {
                    ""
                } else {
                    "…"
                }
            val afterText =
                if (rightQuote == fileNameLength) {
                    ""
                } else {
                    "…"
                }
            ellipsizedText =
                beforeText + fileName.substring(
                    leftQuote, rightQuote
                ) + afterText + nameTail + ext

            if (exceedsMaxLines(ellipsizedText, visibleWidth)) {
                if (finalText.isNotEmpty()) {
                    FileLogger.infoWithTag(TAG, "over the maxLines")
                    return finalText
                }
            }
            leftIndex = leftQuote
            rightIndex = rightQuote
            finalText = ellipsizedText
        }
        return ellipsizedText
    }

    /**
     * Searches the lowercased text with its line break removed, then maps each hit back to
     * positions in ss through ViewUtils, so a hit that spans the break is coloured on both lines.
     */
    private fun setSpan(ss: SpannableString, searchString: String?, searchTextLength: Int) {
        FileLogger.debugWithTag(TAG, "setSpan spannable: $ss, mSearchText: $searchString, searchTextLength: $searchTextLength")
        val lowercaseText: String = ss.toString().lowercase(Locale.getDefault())
        var endPos = 0
        var str = lowercaseText
        val newLineIndex = lowercaseText.indexOf("\n")
        if (newLineIndex > 0) {
            str = str.replace("\n", "")
        }
        while (!searchString.isNullOrEmpty() && searchString.isNotEmpty() && !ss.isEmpty()) {
            val startPos = str.indexOf(searchString.lowercase(Locale.getDefault()), endPos)
            if (startPos == -1) break
            endPos = ViewUtils.getSpanEnd(startPos, newLineIndex, searchTextLength, ss.length)
            val startIndex = ViewUtils.getSpanStart(startPos, newLineIndex)
            FileLogger.debugWithTag(TAG, "start: $startIndex, end: $endPos")
            val colorSpan = ForegroundColorSpan(highLightColor)
            ss.setSpan(colorSpan, startIndex, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // endPos is a position in ss, but the next search runs on str, which has one character
            // fewer after the break, so it is moved back by one.
            if (newLineIndex < ss.length && newLineIndex != -1 && newLineIndex <= endPos) {
                endPos--
            }
        }
    }

    /**
     * Takes effect at the next highlightSearchText.
     */
    fun setDMPTitleList(dmpTitle: List<String>?) {
        dmpTitleList = dmpTitle
        FileLogger.infoWithTag(TAG, "setDMPTitleList $dmpTitle")
    }

    fun setHighLightColor(color: Int) {
        highLightColor = color
    }
    /**
     * Sets a default maxWidth only when no query is pending and maxWidth is exactly 0.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        if ((mSearchString.isNullOrEmpty()) && maxWidth == 0) {
            maxWidth = MyApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.file_list_item_info_selected_width_new_new)
        }
        super.setText(text, type)
    }

    companion object {
        private const val TAG = "TextViewSnippet"
    }
}
