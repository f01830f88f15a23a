/*
 * Extends the file thumbnail with grid overlays: a video duration badge, a selection mask with a
 * preview icon, and a checkbox in the bottom-trailing corner. drawContent paints these before the
 * parent's icons and border. setVideoState measures the text once and stores offsets from the
 * bottom edge, which drawVideoDuration turns into coordinates at draw time. checkedState feeds the
 * view's drawable state, and drawableStateChanged copies that state to the checkbox drawable.
 */
package com.velvatra.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import app.ui.DurationPaintSupplier

import com.velvatra.common.ColorResources
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.utils.FileManagerUtils

import com.oplus.filemanager.R.attr as ColorRes
import com.oplus.filemanager.R.drawable as DrawableRes

open class GridThumbView : FileThumbView {

    /**
     * Drawn at its intrinsic size against the bottom and trailing edges, inset by checkedPadding.
     * Example: a 200 by 200 view, a 48 px box and padding (0, 0) give bounds 152 to 200 in both
     * directions.
     */
    fun drawCheckedState(canvas: Canvas) {
        if (checkedState != null && checkDrawable != null && checkedPadding != null) {
            drawDrawable(
                canvas,
                checkDrawable!!,
                width - checkDrawable!!.intrinsicWidth - checkedPadding!!.first,
                height - checkDrawable!!.intrinsicHeight - checkedPadding!!.second,
                width - checkedPadding!!.first,
                height - checkedPadding!!.second,
            )
        }
    }

    /**
     * The mask covers the whole view only when markState is true; the preview icon appears in the
     * top-leading corner whenever markState is non-null.
     */
    fun drawMarkState(canvas: Canvas) {
        if (markState != null) {
            if (markState == true) {
                markDrawable?.let { drawable ->
                    drawDrawable(
                        canvas,
                        drawable,
                        0, 0, width, height,
                    )
                }
            }
            //draw preview icon
            previewIcon?.let { drawable ->
                drawDrawable(
                    canvas, drawable,
                    0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight,
                )
            }
        }
    }

    /**
     * The rect fields hold distances up from the bottom, so height minus each one gives a screen
     * y; top is the larger distance and becomes the upper edge.
     */
    private fun drawVideoDuration(canvas: Canvas) {
        if (videoDuration.isNullOrEmpty()) {
            return
        }
        if (videoDurationRect == null) {
            return
        }

        if (videoDurationBackground != null) {
            drawDrawable(
                canvas,
                videoDurationBackground!!,
                videoDurationRect!!.left,
                height - videoDurationRect!!.top,
                videoDurationRect!!.right,
                height - videoDurationRect!!.bottom,
            )

            videoDurationBounds?.let {
                // drawText does not go through drawDrawable, so the RTL mirroring of x is done
                // here.
                val x = if (FileManagerUtils.isRtl()) (width - it.right) else it.left
                val y = height - it.top
                canvas.drawText(this.videoDuration!!, x, y, mTextPaint)
            }
        }

    }

    /**
     * Empty or blank text clears videoDuration and hides the badge; the lazily created drawable
     * and rects are kept for reuse.
     */
    fun setVideoState(videoDuration: String?) {

        if (videoDuration.isNullOrEmpty() || videoDuration.isBlank()) {
            this.videoDuration = null
            return
        }

        this.videoDuration = videoDuration

        if (videoDurationBackground == null) {
            videoDurationBackground = ContextCompat.getDrawable(context, DrawableResources.item_video_duration_view_bg)
        }

        if (videoDurationBounds == null) {
            videoDurationBounds = RectF()
        }

        if (videoDurationRect == null) {
            videoDurationRect = Rect()
        }

        // getTextBounds fills videoDurationRect with the text's extent, which is read next and
        // then overwritten with the badge layout.
        mTextPaint.getTextBounds(videoDuration, 0, videoDuration.length, videoDurationRect)
        val textWidth = videoDurationRect!!.right - videoDurationRect!!.left
        val textHeight = videoDurationRect!!.bottom - videoDurationRect!!.top

        // Text width plus 3dp on each side, capped at the grid's duration width. Example: 60 px of
        // text with 9 px of padding per side gives 78 px, unless the cap is smaller.
        val backgroundWidth =
            (textWidth + 2 * resources.getDimensionPixelSize(DimenResources.dimen_3dp)).coerceAtMost(mDurationWidth)

        videoDurationRect!!.apply {
            left = resources.getDimensionPixelSize(DimenResources.dimen_6dp)
            right = left + backgroundWidth
            bottom = resources.getDimensionPixelSize(DimenResources.dimen_5dp)
            // The badge height is the background's minimum height, or the text height if no
            // background loaded.
            top = bottom + (videoDurationBackground?.minimumHeight ?: textHeight)
        }

        videoDurationBounds!!.apply {
            // Centers the text in the badge; the baseline sits at twice the badge's bottom offset
            // above the view's bottom. Example: a 10 px offset puts the badge's lower edge 10 px
            // up and the baseline 20 px up.
            left = (videoDurationRect!!.left + (backgroundWidth - textWidth) / 2).toFloat()
            top = (2 * videoDurationRect!!.bottom).toFloat()
            bottom = top
            right = left + textWidth
        }
    }

    fun hasCheckedState(): Boolean {
        return checkedState != null
    }

    @JvmOverloads
    constructor(context: Context, attr: AttributeSet?, defStyle: Int = 0) : super(
        context, attr, defStyle
    ) {
        previewIcon = ContextCompat.getDrawable(
            context,
            DrawableResources.picker_item_preview_item_icon,
        )
    }

    var videoDuration: String? = null
    private var videoDurationBackground: Drawable? = null
    private var videoDurationBounds: RectF? = null
    private var videoDurationRect: Rect? = null

    private val mTextPaint: Paint by lazy(DurationPaintSupplier(this))
    private val mDurationWidth =
        resources.getDimensionPixelSize(DimenResources.grid_item_video_duration_width)

    /**
     * Any non-null value loads the checkbox drawable once and sets zero padding; every change
     * refreshes the drawable state so the box redraws as checked or unchecked.
     */
    var checkedState: Boolean? = null
        set(value) {
            field = value?.also {
                if (checkDrawable == null) {
                    checkDrawable = ContextCompat.getDrawable(context, DrawableRes.coui_shape_checkbox_state)
                }
                if (checkedPadding == null) {
                    checkedPadding = Pair(0, 0)
                }
            }
            refreshDrawableState()
        }
    private var checkDrawable: Drawable? = null
    private var checkedPadding: Pair<Int, Int>? = null
    private var previewIcon: Drawable? = null

    var markState: Boolean? = null
        set(value) {
            field = value?.also {
                if (markDrawable == null) {
                    markDrawable = ContextCompat.getDrawable(
                        context,
                        ColorResources.picker_item_selected_mask,
                    )
                }
            }
            refreshDrawableState()
        }
    private var markDrawable: Drawable? = null

    /**
     * 1 shows the checkbox at full alpha 255 and 0 hides it; the checked state itself is kept.
     */
    fun setDrawableVisible(visibleValue: Int /* 0 or 1 */) {
        checkDrawable?.alpha = visibleValue * 255
        invalidate()
    }

    /**
     * One extra slot is reserved for the select-all state, which is added only while checkedState
     * is true.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        return if (checkedState == true) {
            super.onCreateDrawableState(extraSpace + 1).apply {
                View.mergeDrawableStates(this, checkedStateSet)
            }
        } else {
            super.onCreateDrawableState(extraSpace)
        }
    }

    /**
     * Grid layers go first, so the parent's icons and border paint over them.
     */
    override fun drawContent(canvas: Canvas) {
        drawVideoDuration(canvas)
        drawMarkState(canvas)
        drawCheckedState(canvas)
        super.drawContent(canvas)
    }

    private val checkedStateSet = intArrayOf(ColorRes.coui_state_allSelect)

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        checkDrawable?.state = drawableState
        // With no checked state, the drawable skips its transition and shows the new state at
        // once.
        if (checkedState == null) {
            checkDrawable?.jumpToCurrentState()
        }
    }

    /**
     * Keeps the checkbox in step when the view asks all its drawables to skip animations.
     */
    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        checkDrawable?.jumpToCurrentState()
    }
    companion object {
    }
}
