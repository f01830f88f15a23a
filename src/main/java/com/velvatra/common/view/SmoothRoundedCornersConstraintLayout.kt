/*
 * Reads styled attributes once at construction to choose a fill color and corner radius, sets a
 * background built from them, and attaches press feedback to itself. Touches drive feedback on and
 * off unless edit is true. refresh rebuilds the background from the stored values, undoing
 * setHoverBackground.
 */
package com.velvatra.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.garberex.appcompat.preference.l_2
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.StyleableResources
import com.velvatra.common.utils.CardColorUtil
import feedback.FeedbackUtils

/**
 * 平滑圆角+纯色背景的ConstraintLayout
 */
open class SmoothRoundedCornersConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var cornerRadius: Float = 0f
    private var backgroundColor: Int = 0
    /**
     * Set from the default_background attribute; when true, solid_color is ignored and the card
     * color is used.
     */
    var mIsDefaultBg = false
    /**
     * While true, handleTouch skips feedback.
     */
    var edit = false

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            StyleableResources.SmoothRoundedCornersConstraintLayout
        )
        mIsDefaultBg = typedArray.getBoolean(
            StyleableResources.SmoothRoundedCornersConstraintLayout_default_background,
            false
        )

        if (mIsDefaultBg) {
            backgroundColor = CardColorUtil.getCardBackgroundColor(this.context)
        } else {
            backgroundColor = typedArray.getColor(
                StyleableResources.SmoothRoundedCornersConstraintLayout_solid_color, Color.TRANSPARENT
            )
        }

        cornerRadius = typedArray.getDimension(
            StyleableResources.SmoothRoundedCornersConstraintLayout_corner_radius,
            context.resources.getDimension(DimenResources.dimen_12dp)
        )
        // Recycled only after every read, since the typed array must not be used afterwards.
        typedArray.recycle()

        // Background is set before the listener, both using the values just read.
        updateBackground()
        initTouchFeedback(this)
    }

    private fun initTouchFeedback(child: View) {
        setTouchFeedback(0, child, child)
    }

    /**
     * A null trigger does nothing; otherwise the new listener replaces any existing touch listener
     * on trigger, including the one init sets on this layout.
     */
    fun setTouchFeedback(intensity: Int, target: View, trigger: View?) {
        val feedbackUtils = FeedbackUtils(target, intensity)

        trigger?.setOnTouchListener { view, event ->
            handleTouch(feedbackUtils, view, event)
        }
    }

    private fun handleTouch(
        feedbackUtils: FeedbackUtils,
        view: View?,
        event: MotionEvent?
    ): Boolean {
        // 编辑状态下不响应按压反馈
        if (edit) {
            return false
        }
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> feedbackUtils.setActive(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> feedbackUtils.setActive(false)
        }
        // Returning false leaves the event unconsumed, so click handling still runs.
        return false
    }

    fun refresh() {
        updateBackground()
    }

    /**
     * Open so subclasses can change how the background is built; init and refresh both go through
     * it.
     */
    open fun updateBackground() {
        background = l_2(
            cornerRadius,
            backgroundColor
        )
    }

    /**
     * Replaces the rounded background until the next refresh or updateBackground.
     */
    open fun setHoverBackground(){
        background = ContextCompat.getDrawable(
            context,
            DrawableResources.bg_card_hover
        )
    }

}
