package com.oplus.labelmanager.chip

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.MovementMethod
import android.text.util.Rfc822Token
import android.text.util.Rfc822Tokenizer
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.MultiAutoCompleteTextView.Tokenizer
import android.widget.TextView
import com.garberex.appcompat.edittext.COUIEditText
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.oplus.labelmanager.ColorResources
import com.oplus.labelmanager.DimenResources
import com.oplus.labelmanager.DrawableResources
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min
import o2.ContactEntry
import p2.ChipSpanInfo
import p2.RecipientChipSpan

/**
 * 类描述：富文本输入框
 */
class ChipEditText(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    COUIEditText(context, attrs, defStyleAttr),
    TextView.OnEditorActionListener,
    GestureDetector.OnGestureListener {

    /**
     * Inflation constructor: passes the platform edit-text style attribute as the default style
     * and delegates to the primary constructor, so the init block always runs.
     */
    constructor(context: Context, attrs: AttributeSet?) :
            this(context, attrs, android.R.attr.editTextStyle)

    /**
     * Background for unselected chips; createPlainChipBitmap dereferences it with !!, so it must
     * have loaded before any chip is committed.
     */
    private var chipBackground: Drawable? = null
    private var chipBackgroundSecondary: Drawable? = null
    /**
     * Pixel height of the bounds of the glyph "a" in the view paint at construction time;
     * getChipBaselineY centres this height inside a plain chip.
     */
    private var textHeight = 0
    /**
     * Set on the shared paint by ellipsizeText before any chip text is measured or drawn;
     * createChipSpan puts the original size back afterwards.
     */
    private var chipTextSize = 0f
    /**
     * Height of every chip bitmap, selected or not, and the bottom edge of the delete-icon area.
     */
    private var chipHeight = 0
    /**
     * The start, inner and end paddings are all read from the same dimension in initChipResources,
     * so they start out equal.
     */
    private var chipPaddingStart = 0
    private var chipPaddingInner = 0
    private var chipPaddingEnd = 0
    /**
     * Background of a selected chip; when it is null, createSelectedChipBitmap returns a result
     * with no bitmap, so createChipSpan yields null and no selected span is built.
     */
    var mChipSelectedBackground: Drawable? = null
    /**
     * While false, afterTextChanged neither moves the cursor nor clears the selected chip;
     * selectChip, clearSelectedChip and F lower it around their span swaps and raise it again
     * afterwards.
     */
    var mNeedSetCusorVisibleAndLast = true
    /**
     * Scratch rect reused by measureTextHeight instead of allocating a new one per measurement.
     */
    private val textBoundsRect = Rect()
    /**
     * Delete icon drawn only on selected chips; its intrinsic width and height size both the icon
     * and its hit area.
     */
    var mChipDelete: Drawable? = null
    /**
     * Non-null means a chip is shown selected, and onTouchEvent then stops feeding the gesture
     * detector. createChipSpanFromText stores every span it builds here, so clearSelectedChip
     * resets it to null after rebuilding.
     */
    var mSelectedChip: ChipSpan? = null
    private var gestureDetector: GestureDetector? = null
    /**
     * Null until setTokenizer is called; while it is null, commitCurrentToken returns false and
     * normalizeAddress skips terminateToken.
     */
    private var tokenizer: Tokenizer? = null
    /**
     * Cursor start captured by saveSelectionRunnable, which afterTextChanged posts 100 ms after
     * each text change.
     */
    private var savedSelectionStart = 0
    private val saveSelectionRunnable: Runnable = Runnable {
        savedSelectionStart = selectionStart
    }
    private var textWatcher: TextWatcher? = null
    private var chipClickListener: OnChipClickListener? = null
    private var chipDeleteListener: OnChipDeleteListener? = null
    /**
     * Text offset under the latest touch, computed in onTouchEvent from the touch position and the
     * layout.
     */
    private var touchOffset = 0
    /**
     * Range of the plain text that convertChipToText wrote in place of a chip: the chip start, and
     * the start plus the trimmed length.
     */
    private var chipStartOffset = 0
    private var chipEndOffset = 0

    init {
        // Adds the no-suggestions flag while keeping the inherited input type bits.
        setInputType(getInputType() or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        textWatcher = ChipTextWatcher()
        // Routes clicks from ChipClickableSpan to performChipClick; objects that are not a
        // ChipSpan, and calls with a null view, are ignored.
        chipClickListener = object : OnChipClickListener {
            override fun onChipClick(widget: View?, spanObj: Any?) {
                if (spanObj is ChipSpan) {
                    if (widget != null) {
                        performChipClick(spanObj)
                    }
                }
            }
        }

        // The watcher is registered during construction, so single-backspace chip removal and
        // selection reset work from the start.
        addTextChangedListener(textWatcher)
        setOnEditorActionListener(this)
        // Runs last, and it creates the gesture detector that onTouchEvent later dereferences with
        // !!.
        initChipResources()

    }

    /**
     * Width of one space character in the given paint, read through getTextWidths into a
     * one-element array; both bitmap builders subtract it from the maximum chip width.
     */
    private fun measureSpaceWidth(textPaint: TextPaint) = FloatArray(1).run {
        textPaint.getTextWidths(" ", this)
        this[0]
    }

    /**
     * Loads sizes and drawables from resources. textHeight is measured with the paint as it stands
     * now, before ellipsizeText has ever set the chip text size on it.
     */
    private fun initChipResources() {
        chipTextSize = resources.getDimension(DimenResources.recipient_edittext_chip_text_size)
        chipHeight = resources.getDimension(DimenResources.chip_height).toInt()
        chipPaddingStart = resources.getDimension(DimenResources.chip_padding).toInt()
        chipPaddingInner = resources.getDimension(DimenResources.chip_padding).toInt()
        chipPaddingEnd = resources.getDimension(DimenResources.chip_padding).toInt()
        chipBackground = resources.getDrawable(DrawableResources.compose_chip_bg)
        mChipSelectedBackground = resources.getDrawable(DrawableResources.compose_chip_select_bg)
        chipBackgroundSecondary = resources.getDrawable(DrawableResources.compose_chip_bg)
        mChipDelete = resources.getDrawable(DrawableResources.ic_chip_delete)

        textHeight = measureTextHeight()
        gestureDetector = GestureDetector(context, this)
    }

    /**
     * Every chip bitmap is chipHeight tall and ARGB_8888, so width is the only size that varies
     * between chips.
     */
    private fun createChipBitmap(width: Int): Bitmap {
        return Bitmap.createBitmap(width, chipHeight, Bitmap.Config.ARGB_8888)
    }

    /**
     * Selected and unselected chips use different text colours; the bitmap builders set the chosen
     * colour on the shared view paint.
     */
    private fun getChipTextColor(selected: Boolean): Int {
        return resources.getColor(
            if (selected) ColorResources.chip_text_selected_color
            else ColorResources.chip_text_color
        )
    }

    private fun createCanvas(imageResult: Bitmap) = Canvas(imageResult)

    private fun createBitmapResult(): ChipBitmapResult = ChipBitmapResult()

    // 重新生成所有芯片
    override fun F() {
        // Rebuilds every chip, for example after a width change, because each bitmap's width is
        // capped by getMaxChipWidth and that depends on the view width. The span list is read
        // once, before the loop. convertChipToText turns each chip back into its trimmed text,
        // which is then committed again over spanStart up to spanStart plus that length plus one.
        val spans = (text as? Spanned)
            ?.getSpans(0, text?.length ?: 0, ChipSpan::class.java)
        val spannable = text
        if (text?.isNotEmpty() == true) {
            FileLogger.debugWithTag(TAG, "refresh ${spannable.toString()}")
            // Lowered so that the replaces done by convertChipToText and commitChip do not make
            // afterTextChanged move the cursor or clear a selection during the loop.
            mNeedSetCusorVisibleAndLast = false
            spans?.forEach {

                val spanStart = spannable?.getSpanStart(it) ?: 0
                val spanEnd = spannable?.getSpanEnd(it) ?: 0
                val chipText = spannable?.subSequence(spanStart, spanEnd).toString()
                    .trimChipText()
                convertChipToText(it)

                // commitChip always builds an unselected chip, so a chip that was selected comes
                // back unselected.
                commitChip(
                    spanStart,
                    spanStart + chipText.length + 1,
                    text
                )
            }
            mNeedSetCusorVisibleAndLast = true
        }

    }

    // 创建空Rect
    private fun createRect(): Rect = Rect()

    // 执行芯片点击事件
    private fun performChipClick(chip: ChipSpan) {
        // Picks one of three cases by comparing the string forms of the entries. If a different
        // entry is selected, it is cleared and the tapped chip is selected. If nothing is
        // selected, the tapped chip is selected. If the same entry is already selected, the tapped
        // chip is deselected only when its own span is marked selected.
        FileLogger.debugWithTag(TAG, "performClick ${chip.getEntry()}")
        if (!"${mSelectedChip?.getEntry()}".equals(
                "${chip.getEntry()}"
            ) && mSelectedChip != null
        ) {
            FileLogger.debugWithTag(TAG, "performClick select other")
            clearSelectedChip()
            selectChip(chip)
        } else if (mSelectedChip == null) {
            FileLogger.debugWithTag(TAG, "performClick select one ${chip.getEntry()}")
            selectChip(chip)
        } else {
            FileLogger.debugWithTag(TAG, "performClick change selected state  ${chip.selected}")
            if (chip.selected) {
                clearSelectedChip()
            }
        }
    }

    // 移除指定芯片
    private fun removeChip(chip: ChipSpan) {
        // Deletes a chip's text and span, then reports the trimmed text to the delete listener.
        // Nothing is deleted when the text is null or when the span is no longer attached, in
        // which case getSpanStart gives -1.
        val spannable = text
        if (spannable == null) {
            return
        }

        val spanStart = spannable.getSpanStart(chip)
        var spanEnd = spannable.getSpanEnd(chip)

        // Cleared first, so mSelectedChip does not keep the detached span.
        if (chip == mSelectedChip) {
            mSelectedChip = null
        }

        // 连同芯片后的空格一起删除
        while (spanEnd >= 0 && spanEnd < spannable.length && spannable[spanEnd] == ' ') {
            spanEnd++
        }

        spannable.removeSpan(chip)

        if (spanStart >= 0 && spanEnd > 0) {
            val chipDelText = spannable.subSequence(spanStart, spanEnd).toString().trimChipText()
            spannable.delete(spanStart, spanEnd)
            chipDeleteListener?.onChipDeleted(chipDelText)
        }

        setCursorVisibleAndLast()
    }

    // 将芯片转换回普通文本
    private fun convertChipToText(chip: ChipSpan) {
        val spannable = text as? Spanned

        val start = spannable?.getSpanStart(chip) ?: 0
        val end = spannable?.getSpanEnd(chip) ?: 0
        val chipText =
            spannable.toString().substring(start, end).trimChipText()

        val delegatedText = text

        delegatedText?.removeSpan(chip)
        delegatedText?.replace(start, end, chipText)

        chipEndOffset = start + chipText.length
        chipStartOffset = start

    }

    // 选择芯片
    private fun selectChip(chip: ChipSpan) {
        // Swaps a chip's span for a selected rebuild over the same range. The movement method is
        // detached for the swap and put back through post, so it returns on a later pass of the
        // message loop.
        val oldMethod = detachMovementMethod()

        val start = (text as? Spanned)?.getSpanStart(chip) ?: 0
        val end = (text as? Spanned)?.getSpanEnd(chip) ?: 0
        FileLogger.debugWithTag(TAG, "selectChip $start  $end")
        // -1 means the span is no longer attached to the text, so there is nothing to swap.
        if (start == -1 || end == -1) {
            return
        }
        val chipText =
            (text as? Spanned).toString().substring(start, end).trimChipText()

        val spannable = text
        mNeedSetCusorVisibleAndLast = false
        spannable?.removeSpan(chip)

        // createChipSpanFromText builds the selected bitmap with the delete icon and also stores
        // the new span in mSelectedChip.
        val displayText = createChipSpanFromText(chipText, true)
        // The new span takes the old span's range, so the characters of the text stay untouched.
        text?.setSpan(
            displayText,
            start,
            end, //范围结束
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE //扩展方式
        )

        mNeedSetCusorVisibleAndLast = true
        FileLogger.debugWithTag(TAG, "selectChip $spannable")
        // While a chip is selected, the cursor is parked at the end of the text and hidden.
        hideCursorAtEnd()

        restoreMovementMethod(oldMethod)
    }

    // 分离移动方法
    private fun detachMovementMethod(): MovementMethod? {
        val currentMethod = movementMethod
        setMovementMethod(null)
        return currentMethod
    }

    // 恢复移动方法
    private fun restoreMovementMethod(method: MovementMethod?) {
        // post queues the restore on the view's message queue, so it runs only after the current
        // call chain has returned.
        post {
            setMovementMethod(method)
        }
    }

    // 显示光标在末尾
    fun setCursorVisibleAndLast() {
        // Public; also called from the text watcher after a change while a chip is selected, and
        // from removeChip and clearSelectedChip.
        FileLogger.debugWithTag(TAG, "setCuorVisibleAndLast")
        // 显示游标
        setCursorVisible(true)
        setSelection(text?.length ?: 0)
    }

    // 隐藏光标在末尾
    private fun hideCursorAtEnd() {
        setSelection(text?.length ?: 0)
        setCursorVisible(false)
    }

    // 设置芯片布局（删除图标区域）
    private fun setChipLayout(
        imageResult: ChipBitmapResult,
        cancelBitmapWidth: Int,
        currentChipPadding: Rect,
        spacingBetweenTextAndX: Int,
        width: Int,
        isRTL: Boolean
    ) {
        // Fills the delete-icon area of a selected chip. These are offsets, not chip-local
        // coordinates: isTouchOnDeleteIcon subtracts them from the x of the span's end in LTR, or
        // of its start in RTL. In LTR, left is the distance from the trailing edge to the far side
        // of the icon and right stays 0. For chipPaddingEnd 8, icon 24, padding right 4 and
        // spacing 6, left is 42, so a span ending at x 300 gets the hit range 258..300.
        var leftX =
            (chipPaddingEnd + cancelBitmapWidth + currentChipPadding.right + spacingBetweenTextAndX).toFloat()
        var rightX = 0f

        // In RTL both values are measured from the chip width instead; for width 154, padding left
        // 4, icon 24, inner padding 8 and spacing 6, left is 150 and right is 112.
        if (isRTL) {
            leftX = (width - currentChipPadding.left).toFloat()
            rightX =
                (width - (cancelBitmapWidth + chipPaddingInner + currentChipPadding.left + spacingBetweenTextAndX)).toFloat()
        }

        imageResult.left = leftX
        imageResult.top = 0f
        imageResult.right = rightX
        // The area covers the full chip height.
        imageResult.bottom = chipHeight.toFloat()
    }

    /**
     * Tests whether a point lies inside a chip's rectangle. The rectangle is anchored at the x of
     * the span's end (LTR) or start (RTL), as given by getSecondaryHorizontal, and at the top of
     * that offset's line plus totalPaddingTop. Returns false for a null span, or when there is no
     * text to read offsets from.
     */
    private fun isTouchOnChip(eventX: Float, eventY: Float, cancelBitmap: ChipSpanInfo?): Boolean {

        if (cancelBitmap != null) {
            if (FileManagerUtils.isRtl()) {
                val start = getSpanStartOf(cancelBitmap)
                if (start != null) {
                    val textLayout = layout
                    val startX = textLayout.getSecondaryHorizontal(start)
                    val line = textLayout.getLineForOffset(start)
                    val startY = totalPaddingTop + textLayout.getLineTop(line).toFloat()
                    val rect =
                        RectF(
                            startX - cancelBitmap.getChipRect().right,
                            startY + cancelBitmap.getChipRect().top,
                            startX - cancelBitmap.getChipRect().left,
                            startY + cancelBitmap.getChipRect().bottom
                        )

                    FileLogger.debugWithTag(
                        TAG,
                        "touchChip contains: left top right bottom ：${rect.left} ${rect.top} ${rect.right} ${rect.bottom}"
                    )
                    FileLogger.debugWithTag(
                        TAG, "touchChip contains: x y ：${eventX} ${eventY}"
                    )

                    return rect.contains(eventX, eventY)
                }
            } else {
                val endOfSpan = getSpanEndOf(cancelBitmap)
                if (endOfSpan != null) {
                    val textLayout = layout
                    val endX = textLayout.getSecondaryHorizontal(endOfSpan)
                    val line = textLayout.getLineForOffset(endOfSpan)
                    val endY = totalPaddingTop + textLayout.getLineTop(line).toFloat()
                    // Subtracting the chip rect's right and left edges from the anchor x places
                    // the chip to the left of the anchor; an anchor at 300 and a rect from 0 to
                    // 144 give 156..300.
                    val rect = RectF(
                        endX - cancelBitmap.getChipRect().right,
                        endY + cancelBitmap.getChipRect().top,
                        endX - cancelBitmap.getChipRect().left,
                        endY + cancelBitmap.getChipRect().bottom
                    )
                    FileLogger.debugWithTag(
                        TAG,
                        "touchChip contains: left top right bottom ：${rect.left} ${rect.top} ${rect.right} ${rect.bottom}"
                    )
                    FileLogger.debugWithTag(
                        TAG, "touchChip contains: x y ：${eventX} ${eventY}"
                    )
                    return rect.contains(eventX, eventY)
                }
            }
        }

        return false
    }

    /**
     * getSpanEnd gives -1 for a span that is not in the text; the result is null only when there
     * is no text.
     */
    private fun getSpanEndOf(cancelBitmap: ChipSpanInfo): Int? {
        return getSpannable()?.getSpanEnd(cancelBitmap)
    }

    private fun getSpannable(): Spannable? {
        return text
    }

    private fun getSpanStartOf(cancelBitmap: ChipSpanInfo) =
        getSpannable()?.getSpanStart(cancelBitmap)

    /**
     * Tests a point against the delete area stored on the span by setDeleteRect, anchored the same
     * way as in isTouchOnChip. createChipSpan gives unselected chips an empty rect, and
     * RectF.contains is false for an empty rect, so only selected chips can report a delete tap.
     */
    private fun isTouchOnDeleteIcon(
        eventX: Float,
        eventY: Float,
        span: ChipSpanInfo?
    ): Boolean {
        val cancelBitmap = span?.getDeleteRect() ?: return false
        if (FileManagerUtils.isRtl()) {
            val start = getSpanStartOf(span)
            if (start != null) {
                val textLayout = layout
                val startX = textLayout.getSecondaryHorizontal(start)
                val line = textLayout.getLineForOffset(start)
                val startY = totalPaddingTop + textLayout.getLineTop(line).toFloat()
                // left is subtracted first; with the RTL values left 150 and right 112 and a start
                // x of 400, the hit range is 250..288.
                val rect = RectF(
                    startX - cancelBitmap.left,
                    startY + cancelBitmap.top,
                    startX - cancelBitmap.right,
                    startY + cancelBitmap.bottom
                )
                return rect.contains(eventX, eventY)
            }
        } else {
            val end =
                getSpanEndOf(span)
            if (end != null) {
                val textLayout = layout
                val endX = textLayout.getSecondaryHorizontal(end)
                val line = textLayout.getLineForOffset(end)
                val endY = totalPaddingTop + textLayout.getLineTop(line).toFloat()
                val rect = RectF(
                    endX - cancelBitmap.left,
                    endY + cancelBitmap.top,
                    endX - cancelBitmap.right,
                    endY + cancelBitmap.bottom
                )
                return rect.contains(eventX, eventY)
            }
        }
        return false
    }

    //获取最大的chip width
    private fun getMaxChipWidth(): Float {
        // Widest chip allowed: the view width, less its left and right padding, the inner and end
        // chip paddings, twice the start padding and one more dimension. With width 600, view
        // paddings of 16 each, chip paddings of 8 each and 40 px for that dimension: 600 - 32 - 8
        // - 8 - 16 - 40 = 496.
        return (width - paddingLeft - paddingRight - chipPaddingInner - chipPaddingEnd - (chipPaddingStart * 2) - resources.getDimensionPixelSize(
            com.velvatra.common.DimenResources.dimen_20dp
        )).toFloat()
    }

    // 测量文本高度
    private fun measureTextHeight():
            Int {
        // Only the height of the bounds of "a" is used, so left and right are zeroed. Because "a"
        // has no ascender or descender, its bounds span about the height of the lowercase letter
        // body.
        val textPaint = paint
        textBoundsRect.setEmpty()
        textPaint.getTextBounds("a", 0, 1, textBoundsRect)
        textBoundsRect.left = 0
        textBoundsRect.right = 0
        return textBoundsRect.height()
    }

    // 清除选中的芯片
    private fun clearSelectedChip() {
        // Mirror of selectChip with select set to false: rebuilds the selected chip as a plain
        // span over the same range and shows the cursor at the end. Does nothing when no chip is
        // selected.
        mSelectedChip?.let { chip ->
            val start = (this.text as? Spanned)?.getSpanStart(chip) ?: 0
            val end = (this.text as? Spanned)?.getSpanEnd(chip) ?: 0
            FileLogger.debugWithTag(TAG, "clearSelectedChip $start")
            // -1 means the selected span is no longer attached; the method then returns with
            // mSelectedChip unchanged.
            if (start == -1 || end == -1) {
                return
            }
            val chipText =
                (this.text as? Spanned).toString().substring(start, end).trimChipText()
            val spannable = text
            mNeedSetCusorVisibleAndLast = false
            spannable?.removeSpan(chip)

            // createChipSpanFromText stores the new plain span in mSelectedChip, which is why the
            // last line resets it to null. Moving that reset earlier would leave an unselected
            // span recorded as selected.
            val displayText = createChipSpanFromText(chipText, false)
            text?.setSpan(
                displayText,
                start,
                end, //范围结束
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE //扩展方式
            )
            setCursorVisibleAndLast()
            mNeedSetCusorVisibleAndLast = true
            this.mSelectedChip = null
        }
    }

    // 提交芯片
    private fun commitChip(start: Int, end: Int, editable: Editable?): Boolean {
        // Turns the text between start and end into a chip. When the character at index end plus
        // one is a comma or semicolon, the range is first widened by one, so the substring and the
        // replace each cover one more character.
        var mutableEnd = end
        if ((editable?.length ?: 0) > mutableEnd + 1 && (editable?.get(mutableEnd + 1) == ',' || editable?.get(
                mutableEnd + 1
            ) == ';')
        ) {
            mutableEnd += 1
        }
        val text = editable.toString().substring(start, mutableEnd)
        var st = 0
        var en = text.length - 1
        var changed = false

        while (st <= en) {
            val charAt = text[if (!changed) st else en]
            val subtext = charAt <= ' '

            if (changed) {
                if (!subtext) break
                en--
            } else {
                if (!subtext) {
                    changed = true
                } else {
                    st++
                }
            }
        }
        val chip = text.subSequence(st, en + 1).toString()
        // An empty chip, or one that is a single space, commits nothing and returns false.
        if (chip.isNotEmpty() && chip != " ") {

            // A chip equal to an entry from getChipCharList counts as a duplicate: the typed range
            // is erased and false is returned.
            if (getChipCharList().contains(chip)) {
                editable?.replace(start, mutableEnd, "")
                return false
            }

            // A leading space is added when the chip does not start the text and the character
            // before it is not already a space.
            val chipText: CharSequence? = createChipText(
                chip = chip,
                insertSpace = start > 0 && (editable == null || editable[start - 1] != ' ')
            )
            FileLogger.debugWithTag(TAG, "commitChip chip:$chipText")
            // Returns true once the trimmed token is non-empty and not a duplicate, even when
            // createChipText built no span and the text was left unchanged.
            if (chipText != null && start > -1 && mutableEnd > -1) {
                editable?.replace(start, mutableEnd, chipText)
            }
            return true
        }

        return false
    }

    // 获取逗号切分的chip list
    fun getChipCharList(): ArrayList<String> {
        val recipientText: String = text.toString()
        val chipTexts = ArrayList<String>()
        for (recipient in findLastChipMatch(recipientText).split(',')
            .filter { it != " " }) {
            chipTexts.add(recipient.trimChipText())
        }
        return chipTexts
    }

    // 创建芯片文本
    fun createChipText(
        chip: String,
        insertSpace: Boolean
    ): CharSequence? {
        var normalizedName: String = normalizeAddress(chip)
        if (TextUtils.isEmpty(normalizedName)
        ) {
            // An address that normalizes to an empty string yields no chip, and commitChip then
            // leaves the text as it is.
            return null
        }

        if (insertSpace) {
            normalizedName = " $normalizedName"
        }

        val length = normalizedName.length
        val chipText = SpannableString(normalizedName)
        try {
            // 提取名称
            val chips = parseContact(chip) ?: return null

            val chipSpan = createChipSpan(chips, false)

            if (chipSpan != null) {
                chipText.setSpan(
                    chipSpan,
                    //字符串起始索引，如果插入空格的话芯片起始位置为1 ， 否则为0
                    if (insertSpace) 1 else 0,
                    length - 1, //范围结束
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE //扩展方式
                )
            } else {
                return null
            }

            return chipText
        } catch (e: NullPointerException) {
            FileLogger.errorWithTag(TAG, "createChip $e")
            return null
        }

    }


    // 创建芯片跨度
    private fun createChipSpan(
        temp: ContactEntry,
        select: Boolean
    ):
            ChipSpan? {
        // Draws the bitmap, wraps it in a BitmapDrawable sized to the bitmap, and returns it as a
        // ChipClickableSpan. The bitmap builders change the shared view paint's colour, typeface
        // and text size, so the original values are saved first and put back once the span exists.
        val paint = paint

        // 保存原始画笔属性（字号、颜色、字体）
        val originalTextSize = paint.textSize
        val originalColor = paint.color
        val originalTypeface = paint.typeface

        val createdChipBitmap = if (select) createBoldChipBitmap(
            temp, paint
        ) else createPlainChipBitmap(temp, paint)

        if (createdChipBitmap == null) {
            return null
        }

        val rect = createRect()
        // Only selected chips carry a delete area: the RectF filled by setChipLayout is rounded
        // into rect. Unselected chips keep an empty rect.
        if (select) {
            toRectF(createdChipBitmap).round(rect)
        }

        return createdChipBitmap.bitmap?.run {
            val width = this.width
            val height = this.height
            val imageDrawable: Drawable = BitmapDrawable(resources, this)
            imageDrawable.setBounds(0, 0, width, height)
            val chipSpan = ChipClickableSpan(
                imageDrawable,
                temp
            )

            chipSpan.setOffset(0f)
            paint.setTextSize(originalTextSize)
            paint.setColor(originalColor)
            paint.setTypeface(originalTypeface)
            chipSpan.setDeleteRect(rect)
            chipSpan.selected = select
            chipSpan
        }
    }

    // 找到最后一个芯片匹配
    private fun findLastChipMatch(recipientText: String): String {
        // Keeps the last match of the greedy pattern "<.*>, ", or an empty string when there is
        // none. Because . does not cross line breaks, each match stays within one line.
        var params = ""
        val regex = Pattern.compile("<.*>, ")
        val matcher = regex.matcher(recipientText)
        while (matcher.find()) {
            params = matcher.group()
        }
        return params
    }

    // 规范化地址
    fun normalizeAddress(temp: String): String {
        val entryContent =
            temp
        val name: String? =
            if (TextUtils.isEmpty(entryContent) ||
                TextUtils.equals(entryContent, temp)
            ) {
                null
            } else {
                entryContent
            }
        var address: String? =
            temp
        val tokens = Rfc822Tokenizer
            .tokenize(temp)
        // If the first token has a null address, the address becomes empty and the formatted
        // result is an empty string.
        if (tokens != null && tokens.isNotEmpty()) {
            address = tokens[0]?.getAddress()
            if (address == null) address = ""
        }
        val normalizedName =
            Rfc822Token(name, address, null).toString()
        // The same whitespace trim as in commitChip, applied to the formatted string.
        var st = 0
        var en = normalizedName.length - 1
        var changed = false

        while (st <= en) {
            val charAt = normalizedName[if (!changed) st else en]
            val subtext = charAt <= ' '

            if (changed) {
                if (!subtext) break
                en--
            } else {
                if (!subtext) {
                    changed = true
                } else {
                    st++
                }
            }
        }
        val displayName = normalizedName.subSequence(st, en + 1)
        val dispayNameStr =
            displayName.toString()
        val index = dispayNameStr.indexOf(",")
        if (tokenizer != null && !TextUtils.isEmpty(dispayNameStr)
            && index < dispayNameStr.length - 1
        ) {
            return tokenizer?.terminateToken(dispayNameStr) as String
        }
        return dispayNameStr
    }


    // 创建芯片
    private fun createChipSpanFromText(
        chipText: String,
        select: Boolean
    ): ChipSpan? {
        // Builds a standalone chip span, selected or not, for existing chip text and records it in
        // mSelectedChip. The SpannableString only hosts the span while it is created and read
        // back; callers attach the returned span to the editable themselves.
        val displayText = normalizeAddress(
            chipText
        ).trim()

        if (TextUtils.isEmpty(displayText)) {
            return null
        }
        val length = displayText.length

        val cs = SpannableString(displayText)
        FileLogger.debugWithTag(TAG, "displayText $displayText")
        // parseContact gets chipText as passed in, not its normalized form.
        val chips: ContactEntry = parseContact(chipText) ?: return null

        val chipSpan = createChipSpan(chips, select)
        if (chipSpan != null) {
            mSelectedChip = chipSpan
            cs.setSpan(
                chipSpan,
                0,  //字符串起始索引
                length, //范围结束
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE //扩展方式
            )
        } else {
            return null
        }

        val spans = cs.getSpans(0, cs.length, ChipSpan::class.java)
        return if (spans != null && spans.isNotEmpty()) {
            spans[0]
        } else {
            null
        }
    }

    private fun parseContact(temp: String): ContactEntry? {
        val contactEntry =
            if (!TextUtils.isEmpty(temp)) {
                val tokens = Rfc822Tokenizer.tokenize(
                    temp
                )
                if (tokens != null && tokens.isNotEmpty()) {
                    FileLogger.debugWithTag(
                        TAG,
                        "name: ${tokens[0].name} address ${tokens[0].address}"
                    )
                    val address = tokens[0].address
                    if (!TextUtils.isEmpty(address)) {
                        // This return leaves the function directly and skips the fallback below.
                        return ContactEntry.create(
                            tokens[0].name,
                            address,
                            true
                        )
                    }
                }


                ContactEntry.create(
                    null,
                    temp,
                    true
                )
            } else {
                null
            }
        return contactEntry
    }

    // 创建粗体芯片位图
    private fun createBoldChipBitmap(
        chipName: ContactEntry,
        paint: TextPaint
    ): ChipBitmapResult? {
        // Sets the selected colour and a medium sans-serif typeface on the shared paint;
        // createChipSpan saved the previous values before this call.
        paint.color = getChipTextColor(true)
        paint.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        return createSelectedChipBitmap(
            chip = chipName,
            textPaint = paint
        )
    }

    /**
     * Unselected chips are drawn on chipBackground; the !! throws if that drawable did not load.
     */
    private fun createPlainChipBitmap(
        chipName: ContactEntry,
        paint: TextPaint
    ): ChipBitmapResult? {

        //设置画笔颜色
        paint.color = getChipTextColor(false)

        FileLogger.debugWithTag(TAG, "createChipBitmap contact:$chipName")
        return drawChipBitmap(
            chipName,
            paint,
            chipBackground!!
        )
    }

    // 绘制芯片位图
    private fun drawChipBitmap(
        recipientText: ContactEntry,
        paint: TextPaint,
        imageToDraw: Drawable?
    ): ChipBitmapResult? {
        // Draws an unselected chip: the background stretched over the whole bitmap, then the
        // ellipsized display name. The width is the text width plus the inner and end paddings
        // plus the drawable's own left and right padding, so text 120 px wide with paddings 8, 8,
        // 4 and 4 gives a 144 px bitmap. No delete area is set, so left through bottom stay 0.
        val imageResult = createBitmapResult()
        //芯片内边距
        val currentChipPadding: Rect = imageToDraw.run {
            getDrawablePadding(this)
        }

        //判断文本宽度，如果文本宽度在文本框宽度范围内，则绘制圆角长方形可以完整包裹文本内容；否则需要省略号显示。
        val emptyLength = measureSpaceWidth(paint)
        val ellipsizedText: CharSequence = ellipsizeText(
            getContactDisplayName(recipientText),
            paint,
            getMaxChipWidth() - emptyLength - currentChipPadding.left - currentChipPadding.right
        )
        FileLogger.debugWithTag(TAG, "ellipsizedText $ellipsizedText")
        val textAndPaddingWidth = max(
            0,
            paint.measureText(
                ellipsizedText, 0, ellipsizedText.length
            ).toInt() + chipPaddingInner + chipPaddingEnd + currentChipPadding.left + currentChipPadding.right
        )

        //根据文本和内外边距得到总宽度（width）绘制图片背景。
        imageResult.bitmap = createChipBitmap(textAndPaddingWidth)
        val chipBitmap = imageResult.bitmap
        //绘制圆角矩形
        if (chipBitmap != null) {
            val canvas = createCanvas(
                chipBitmap
            )
            // 在指定区域内绘制图片
            if (imageToDraw != null) {
                drawDrawableInBounds(
                    imageToDraw,
                    canvas,
                    0,        //起始x坐标
                    0,       //起始y坐标
                    textAndPaddingWidth,        //结束x坐标
                    chipHeight        //结束y坐标
                )
            }

            //1、绘制文本（内边距后开始）
            canvas.drawText(
                ellipsizedText, 0, ellipsizedText.length,
                //x坐标
                (chipPaddingInner + currentChipPadding.left).toFloat(),
                //y坐标
                getChipBaselineY(chipHeight),
                paint
            )
        } else {
            return null
        }
        // The bitmap goes on to back the span's BitmapDrawable.
        imageResult.shouldRecycle = false
        return imageResult
    }

    // 获取联系人显示名称
    private fun getContactDisplayName(entity: ContactEntry) =
        run {
            entity.run {
                val contact = entity
                var entryDisplay =
                    contact.getDisplayName()
                var entryContent =
                    contact.getAddress()
                if (TextUtils.isEmpty(entryDisplay) || TextUtils.equals(
                        entryDisplay,
                        entryContent
                    )
                ) {
                    entryDisplay = null
                }
                val name =
                    if (!TextUtils.isEmpty(entryDisplay)) {
                        entryDisplay
                    } else if (TextUtils.isEmpty(entryContent)) {
                        Rfc822Token(entryDisplay, entryContent, null).toString()
                    } else {
                        entryContent
                    }
                name
            }
        }

    /**
     * 芯片位图信息：位图、是否回收，以及删除图标区域（left、top、right、bottom）。
     */
    class ChipBitmapResult() {
        /**
         * Only createSelectedChipBitmap fills the delete-icon fields, through setChipLayout; for
         * plain chips they stay 0. They are offsets from an anchor, not chip-local coordinates, as
         * laid out in setChipLayout.
         */
        var bitmap: Bitmap? = null
        var shouldRecycle = true
        var left = 0f
        var top = 0f
        var right = 0f
        var bottom = 0f
    }

    /**
     * Places the baseline so that a glyph textHeight tall is centred: chipHeight 60 and textHeight
     * 20 give an offset of 20 and a baseline at 40, so the glyph spans 20..40. Integer division
     * drops any half pixel.
     */
    private fun getChipBaselineY(height: Int): Float {
        val textCenterY = (height - textHeight) / 2
        val baseline = height - textCenterY
        return baseline.toFloat()
    }

    // 计算文本在指定区域内垂直居中时的基线
    private fun computeTextBaseline(rect: Rect, textPaint: TextPaint): Float {
        // Centres the font's full top-to-bottom box in rect. For rect 0..60 with fontMetricsInt
        // top -30 and bottom 8, (60 - 8 - 30) / 2 = 11, and the baseline is 0 + 11 + 30 = 41,
        // leaving 11 px above and below the 38 px box.
        val fontMetricsInt = textPaint.fontMetricsInt
        val top = rect.top
        val fontTop = fontMetricsInt.top
        return (top + (rect.bottom - top - fontMetricsInt.bottom + fontTop) / 2 - fontTop).toFloat()
    }

    //目的就是在指定的区域（bounds）中绘制图片，左上角坐标为(left, top)，
    // 右下角坐标为(right, bottom)。这个方法通常用于自定义视图的绘制过程中，
    // 以确保图片在特定的位置和尺寸上正确绘制。
    private fun drawDrawableInBounds(
        drawable: Drawable,
        canvas: Canvas,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // setBounds changes the shared drawable itself, so its bounds stay at those of the last
        // chip drawn; createSelectedChipBitmap relies on this when it reads imageToDraw.bounds
        // right after drawing the background.
        drawable.setBounds(left, top, right, bottom)
        drawable.draw(canvas)
    }

    // 创建选中芯片位图
    private fun createSelectedChipBitmap(
        chip: ContactEntry,
        textPaint: TextPaint
    ): ChipBitmapResult? {
        // Draws a selected chip: the background, the text and the delete icon, with the room for
        // text reduced by the icon width and the spacing before the icon. When the selected
        // background or the delete icon is missing, the result has no bitmap and createChipSpan
        // returns null. With text 100 px wide, paddings 8, 8, 4 and 4, icon 24 and spacing 6, the
        // width is 154.
        val imageResult = createBitmapResult()
        val imageToDraw = mChipSelectedBackground
        if (imageToDraw != null) {
            val cancelBitmap = mChipDelete
            if (cancelBitmap != null) {

                val cancelBitmapWidth = cancelBitmap.intrinsicWidth
                val cancelBitmapHeight = cancelBitmap.intrinsicHeight
                val currentChipPadding: Rect = imageToDraw.run {
                    getDrawablePadding(this)
                }

                val emptyLength = this.measureSpaceWidth(textPaint)
                //cancel icon 与 text 之间的间距
                val spacingBetweenTextAndX =
                    resources.getDimensionPixelSize(DimenResources.chip_delete_margin_start)


                val maxWidth = getMaxChipWidth() - emptyLength -
                        currentChipPadding.left - currentChipPadding.right - cancelBitmapWidth - spacingBetweenTextAndX
                //省略号字符串
                val ellipsizedText = ellipsizeText(
                    getContactDisplayName(chip)
                    , textPaint, maxWidth
                )

                val textWidth = textPaint.measureText(
                    ellipsizedText, 0, ellipsizedText.length
                ).toInt()

                //实际宽度
                val width = max(
                    0,
                    textWidth //文本宽度
                            + chipPaddingInner + chipPaddingEnd //内外边距
                            + currentChipPadding.left + currentChipPadding.right //芯片内边距
                            + cancelBitmapWidth + spacingBetweenTextAndX // cancel icon + cancel icon 与 text 之间的间距
                )
                FileLogger.infoWithTag(
                    TAG,
                    "maxWidth = $maxWidth width = $width textWidth = $textWidth"
                )

                val chipBitmap = createChipBitmap(width)

                if (chipBitmap != null) {
                    val canvas = createCanvas(
                        chipBitmap
                    )
                    //1、绘制背景
                    drawDrawableInBounds(imageToDraw, canvas, 0, 0, width, chipHeight)

                    //2、绘制文本
                    val textLeftMargin =
                        (chipPaddingInner + currentChipPadding.left).toFloat()
                    //判断是否rtl
                    val isRtlLayout = FileManagerUtils.isRtl()
                    // In RTL the icon takes the leading side, so the text moves right by the icon
                    // width plus the spacing: with inner padding 8 and drawable padding 4, from x
                    // 12 to x 42.
                    val textMargin =
                        if (isRtlLayout) textLeftMargin + cancelBitmapWidth + spacingBetweenTextAndX else textLeftMargin
                    canvas.drawText(
                        ellipsizedText.toString(),
                        textMargin,
                        computeTextBaseline(imageToDraw.bounds, textPaint),
                        textPaint
                    )

                    // The icon is centred vertically: chipHeight 60 and icon height 24 give top 18
                    // and bottom 42.
                    val top = (chipHeight - cancelBitmapHeight) / 2
                    val bottom = top + cancelBitmapHeight
                    // In LTR the icon sits inside the end paddings: 154 - 4 - 24 - 8 = 118, so it
                    // spans 118..142. In RTL it starts at x 12.
                    val left =
                        (width - currentChipPadding.right - cancelBitmapWidth - chipPaddingEnd)
                    val realLeft = if (isRtlLayout)
                        chipPaddingInner + currentChipPadding.left else left
                    val right =
                        realLeft + cancelBitmapWidth

                    drawDrawableInBounds(cancelBitmap, canvas, realLeft, top, right, bottom)

                    // Stores the icon's hit area in imageResult, from which createChipSpan copies
                    // it onto the span.
                    setChipLayout(
                        imageResult,
                        cancelBitmapWidth, currentChipPadding,
                        spacingBetweenTextAndX,
                        width, isRtlLayout
                    )
                    imageResult.bitmap = chipBitmap
                } else {
                    return null
                }
            }
        }
        return imageResult
    }

    /**
     * Packs the delete area into a RectF so that createChipSpan can round it into the span's Rect.
     */
    private fun toRectF(createdChipBitmap: ChipBitmapResult) =
        createdChipBitmap.run {
            RectF(
                left,
                top,
                right,
                bottom
            )
        }

    /**
     * Comma-separated tokenizer: a token runs from just after the previous comma, past leading
     * spaces, up to the next comma or < sign.
     */
    class ChipTokenizer() : Tokenizer {
        override fun findTokenStart(text: CharSequence, cursor: Int): Int {
            var i = cursor

            while (i > 0 && text[i - 1] != ',') {
                i--
            }
            while (i < cursor && text[i] == ' ') {
                i++
            }

            return i
        }

        /**
         * Stops at a comma, at a < sign or at the text length. From 9 in the example above it
         * returns 10; a token that starts with < ends at once and is empty.
         */
        override fun findTokenEnd(text: CharSequence, cursor: Int): Int {
            val len = text.length
            var i = cursor

            while (i < len) {
                if (text[i] == ',') {
                    return i
                } else if (text[i] == '<') {
                    return i
                } else {
                    i++
                }
            }

            return len
        }

        /**
         * Text that already ends in a comma, ignoring trailing spaces, is returned unchanged.
         * Otherwise ", " is appended, and the spans of Spanned input are copied onto the new
         * SpannableString at the same offsets.
         */
        override fun terminateToken(text: CharSequence): CharSequence {
            var i = text.length

            while (i > 0 && text[i - 1] == ' ') {
                i--
            }

            if (i > 0 && text[i - 1] == ',') {
                return text
            } else {
                if (text is Spanned) {
                    val sp = SpannableString("$text, ")
                    TextUtils.copySpansFrom(
                        text,
                        0,
                        text.length,
                        Any::class.java,
                        sp,
                        0
                    )
                    return sp
                } else {
                    return "$text, "
                }
            }
        }
    }

    /**
     * Forces the editor action to DONE and clears the no-enter-action flag, so that the input
     * method is offered a DONE action for onEditorAction to handle.
     */
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val ic = super.onCreateInputConnection(outAttrs)
        val imeActions = outAttrs.imeOptions and EditorInfo.IME_MASK_ACTION
        // When the masked action bits overlap IME_ACTION_DONE, xor clears them and or sets DONE;
        // other action values are left in place.
        if (imeActions and EditorInfo.IME_ACTION_DONE != 0) {
            // Replace the current action with DONE
            outAttrs.imeOptions = (outAttrs.imeOptions xor imeActions) or EditorInfo.IME_ACTION_DONE
        }

        // Remove the NO_ENTER_ACTION flag
        if (outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION != 0) {
            outAttrs.imeOptions = outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION.inv()
        }

        outAttrs.actionId = EditorInfo.IME_ACTION_DONE
        return ic
    }

    /**
     * DONE first tries to commit the token at the cursor and, on success, moves the cursor to the
     * end. If nothing commits, a selected chip is deselected and the action is consumed; with no
     * selection, returning false lets the default handling run. Other actions are never consumed.
     */
    override fun onEditorAction(view: TextView, imeOptions: Int, event: KeyEvent?): Boolean {
        if (imeOptions == EditorInfo.IME_ACTION_DONE) {
            if (commitCurrentToken(text)) {
                setSelection(text?.length ?: 0)
                return true
            } else {
                if (mSelectedChip != null) {
                    clearSelectedChip()
                } else {
                    return false
                }
                return true
            }
        }
        return false
    }

    //提交当前token
    fun commitCurrentToken(editable: Editable?): Boolean {
        //判断tokenizer是否初始化
        if (tokenizer == null) {
            // Commits the token around the cursor. Without a tokenizer there are no token
            // boundaries, so nothing is committed.
            return false
        }

        //获取当前光标position
        val mCurrentCursorPos = selectionStart

        //获取当前光标position前chip start
        val tokenStart = tokenizer?.findTokenStart(editable, mCurrentCursorPos) ?: 0
        val tokenEnd = tokenizer?.findTokenEnd(editable, tokenStart) ?: 0
        // With a chip selected and the token starting at 0, nothing is committed, and
        // onEditorAction goes on to deselect the chip.
        if (mSelectedChip != null && tokenStart == 0) {
            return false
        }

        return commitChip(tokenStart, tokenEnd, editable)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Only a width change triggers the rebuild, since chip widths are capped by
        // getMaxChipWidth. The first layout counts too, because oldw is then 0.
        super.onSizeChanged(w, h, oldw, oldh)
        FileLogger.debugWithTag(TAG, "oldw $oldw, w $w")
        if (oldw != w) {
            F()
        }


    }

    /**
     * The gesture detector is fed events only while no chip is selected. Every callback of this
     * listener does nothing or returns false, so it never consumes an event.
     */
    override fun onDown(e: MotionEvent): Boolean = false

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    /**
     * Maps a touch to a text offset and a possible chip; an unfocused view uses the default
     * handling. The total padding is subtracted and the scroll added, so an event at (120, 50)
     * with total paddings of 16 left and 10 top and no scroll gives (104, 40). From that point the
     * layout finds the line and then the offset.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        //判断是否获得焦点，如果没有则按照父类方法进行处理
        if (!isFocused) {
            return super.onTouchEvent(event)
        }

        //记录动作类型
        val action = event.action
        //记录事件的Y坐标
        val yTouch = event.y

        val xTouchPos = event.x.toInt()
        val yTouchPos = event.y.toInt()
        //当前位置为事件的X坐标 - padding左边
        val x = xTouchPos - totalPaddingLeft
        //当前位置为事件的Y坐标 - padding上边
        val y = yTouchPos - totalPaddingTop
        //向右侧偏移量
        val mScrollX = x + scrollX
        //向下偏移量
        val mScrollY = y + scrollY
        val touchX = mScrollX.toFloat()

        val mLayout = layout
        //获取偏移之后的行
        val mCurrentLine = mLayout.getLineForVertical(mScrollY)
        //获取当前光标位置
        touchOffset = mLayout.getOffsetForHorizontal(mCurrentLine, touchX)
        FileLogger.debugWithTag(
            TAG,
            "mCurrentCursorPos $touchOffset x:$mScrollX  y:$mScrollY  eventY:$yTouch"
        )
        //获取touch位置的chipSpans
        val mCurrentChipSpans =
            text?.getSpans(touchOffset, touchOffset, ChipSpan::class.java)
        //检测touch区域是否有chip
        var currentChip: ChipSpan? = null

        // getSpans over an empty range also returns chips that start or end exactly at the offset.
        // A chip counts as touched only when the scroll-adjusted x and the event's own y fall
        // inside its drawn rectangle.
        if (mCurrentChipSpans?.isNotEmpty() == true && isTouchOnChip(
                touchX,
                yTouch,
                mCurrentChipSpans[0]
            )
        ) {
            currentChip = if (mCurrentChipSpans.isNotEmpty()) mCurrentChipSpans[0] else null
        }

        //处理 up 事件
        if (action == MotionEvent.ACTION_UP) {
            // On UP, a tap inside a selected chip's delete area removes the chip and consumes the
            // event; otherwise the touched chip's click reaches performChipClick through the chip
            // click listener.
            if (currentChip != null) {
                val touchedDeleteIcon =
                    isTouchOnDeleteIcon(
                        touchX,
                        yTouch,
                        currentChip
                    )
                FileLogger.debugWithTag(TAG, "touchedDeleteIcon: $touchedDeleteIcon")

                if (touchedDeleteIcon) {
                    removeChip(currentChip)
                    return true
                }
            }

            //处理无选中chip的逻辑
            if (mSelectedChip == null) {
                // Gesture events are skipped while a chip is selected.
                gestureDetector?.onTouchEvent(event)
            }

            if (currentChip != null) {
                currentChip.onChipClick(this, currentChip)
            }
        } else {
            // For other actions over a delete area, true is returned before the superclass sees
            // the event; a null chip never matches.
            if (isTouchOnDeleteIcon(
                    touchX,
                    yTouch,
                    currentChip
                )
            ) {
                return true
            }

            if (mSelectedChip == null) {
                // The !! relies on initChipResources having created the detector during init.
                gestureDetector!!.onTouchEvent(event)
            }
        }

        //处理触摸到芯片的逻辑
        return if (currentChip != null) {
            FileLogger.debugWithTag(TAG, "currentChip != null")
            true
        } else {
            // A touched chip consumes every event; otherwise the superclass handles it. On UP, a
            // chip at the offset is still clicked even when the point missed its rectangle, and an
            // empty spot shows the cursor again.
            val superResult = super.onTouchEvent(event)
            FileLogger.debugWithTag(TAG, "currentChip == null super.onTouchEvent result:$superResult")
            if (action == MotionEvent.ACTION_UP) {
                if (mCurrentChipSpans?.isNotEmpty() == true) {
                    mCurrentChipSpans[0].onChipClick(this, mCurrentChipSpans[0])
                } else {
                    setCursorVisible(true)
                }
            }

            superResult
        }

    }

    /**
     * Sets the chip text size on the paint, so the later measureText and drawText calls use it
     * too, then truncates the end with an ellipsis to fit maxWidth. Text that already fits is
     * returned unchanged.
     */
    private fun ellipsizeText(
        text: CharSequence?, paint: TextPaint,
        maxWidth: Float
    ): CharSequence {
        paint.setTextSize(chipTextSize)
        return TextUtils.ellipsize(
            text,
            paint, maxWidth,
            TextUtils.TruncateAt.END
        )
    }

    /**
     * A fresh Rect filled with the drawable's padding; it stays all zeros when the drawable is
     * null.
     */
    private fun getDrawablePadding(drawable: Drawable?) = createRect().run {
        drawable?.getPadding(this)
        this
    }

    /**
     * Base of the chip spans kept in the text; because it is inner, it reads its label through the
     * view's getContactDisplayName.
     */
    abstract inner class ChipSpan(drawable: Drawable, entry: ContactEntry) :
        RecipientChipSpan(drawable, entry) {

        /**
         * True only for spans built from the selected bitmap; performChipClick reads it to decide
         * whether a repeated tap deselects.
         */
        var selected = false

        /** The label the chip shows. */
        val text: String?
            get() = getContactDisplayName(getEntry())

        abstract fun onChipClick(widget: View, spanObj: Any?)

        /**
         * When asked to style text, uses the paint's link colour with an underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ds.linkColor
            ds.isUnderlineText = true
        }
    }

    /** 芯片点击事件监听器  */
    interface OnChipClickListener {
        /**
         * chipClickListener is only ever assigned the implementation created in init.
         */
        fun onChipClick(widget: View?, span: Any?)
    }

    /** 芯片删除事件监听器  */
    interface OnChipDeleteListener {
        /**
         * Receives chip text after trimChipText, both from removeChip and from the
         * single-backspace deletion in the watcher.
         */
        fun onChipDeleted(chip: CharSequence?)
    }

    // 设置芯片删除监听
    fun setChipDeleteListener(listener: OnChipDeleteListener?) {
        // A null listener turns the deletion callbacks off.
        chipDeleteListener = listener
    }

    // 设置分词器
    fun setTokenizer(tokenizer: Tokenizer?) {
        // A null tokenizer stops commitCurrentToken from committing anything.
        this.tokenizer = tokenizer
    }

    override fun removeTextChangedListener(watcher: TextWatcher) {
        textWatcher = null
        super.removeTextChangedListener(watcher)
    }

    /**
     * Public entry point for the private String extension below.
     */
    fun trimChipText(text: String): String = text.trimChipText()

    // 去掉字符串开头的空格或<，以及末尾的空格、逗号或>
    @JvmName("trimChipTextReceiver")
    private fun String.trimChipText(): String {
        val chipText = this
        var st = 0
        var en = this.length - 1

        if (en < 0) {
            return ""
        }
        while (chipText[st] == ' ' || chipText[st] == '<') {
            st++
            if (st >= this.length) {
                break
            }
        }

        // The loop body is empty: the decrement in the condition does the work, and it stops at -1
        // for text made only of these characters.
        while ((chipText[en] == ' ' || chipText[en] == ',' || chipText[en] == '>') && --en >= 0) {
        }

        return if (st > en) {
            ""
        } else {
            this.substring(
                st,
                min(en + 1, this.length)
            )
        }
    }


    /** 可点击的芯片  */
    inner class ChipClickableSpan(drawable: Drawable, entry: ContactEntry) :
        ChipSpan(drawable, entry) {
        /**
         * Forwards the click to chipClickListener, which selects or deselects the chip.
         */
        override fun onChipClick(widget: View, span: Any?) {
            if (chipClickListener != null) {
                chipClickListener!!.onChipClick(widget, span)
            }
        }

    }


    /**
     * Watches edits so that backspace acts on whole chips and so that a chip selection is dropped
     * when other text changes.
     */
    private inner class ChipTextWatcher : TextWatcher {
        override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            // Any exception raised while reading or editing the text here is caught and logged.
            runCatching {
                // before - count is 1 exactly when the change removed one character more than it
                // inserted, as a single backspace does.
                val del = before - count
                //区分是否 delete event一个一个按
                if (del == 1) {
                    //获得删除后的selection
                    val selEnd = selectionStart
                    val spans = (this@ChipEditText.text as Spanned?)?.getSpans(
                        selEnd, selEnd, ChipSpan::class.java
                    )
                    if (spans != null && spans.isNotEmpty()) {
                        val editable = this@ChipEditText.text
                        //上面已经找到spans ，下面找最靠前的span
                        var firstSpan: ChipSpan? = null

                        // When several chips touch the cursor, the one that starts earliest is
                        // chosen.
                        var firstSpanStart = Int.MAX_VALUE
                        var firstSpanEnd = 0
                        for (i in spans.indices) {
                            val spanStart = editable?.getSpanStart(spans[i]) ?: 0
                            val spanEnd = editable?.getSpanEnd(spans[i]) ?: 0

                            if (spanStart < firstSpanStart) {
                                //找靠前的chip
                                firstSpanStart = spanStart
                                firstSpanEnd = spanEnd
                                firstSpan = spans[i]
                            }
                        }
                        if (firstSpanEnd < (editable?.length ?: 0)
                            && editable?.get(firstSpanEnd) == ' '
                        ) {
                            //chip end加上1，这样结束的时候后面的间距也能删除掉
                            firstSpanEnd += 1
                        }

                        //根据selection判断是不是删除 chips
                        if (selEnd > firstSpanStart && editable != null) {
                            //删除text
                            val chipDelText = editable.subSequence(firstSpanStart, firstSpanEnd)
                                .toString()
                                .trimChipText()

                            editable.delete(firstSpanStart, firstSpanEnd)
                            //删除chips
                            editable.removeSpan(firstSpan)

                            chipDeleteListener?.onChipDeleted(
                                chipDelText
                            )
                        }
                    }
                }
            }.onFailure {
                FileLogger.debugWithTag(TAG, "onTextChanged onFailure ${it.message}")
            }
        }

        override fun afterTextChanged(s: Editable) {

            postDelayed(saveSelectionRunnable, 100)

            if (TextUtils.isEmpty(s)) {
                this@ChipEditText.mSelectedChip = null
            } else {
                val recipientText: String = s.toString()
                if (removeChipMarkup(recipientText).isBlank()) {
                    return
                }
            }
            // 文本变化后清除选中的芯片
            val selectedChip = mSelectedChip
            if (selectedChip != null && mNeedSetCusorVisibleAndLast) {
                setCursorVisibleAndLast()
                clearSelectedChip()
            }
        }
    }



    // 移除文本中的 <...>, 标记
    fun removeChipMarkup(source: String): String {
        val regex = Pattern.compile("<.*>, ")
        val matcher = regex.matcher(source)
        return matcher.replaceAll("")
    }

    companion object {
        private const val TAG = "ChipEditText_DEBUG"
    }
}
