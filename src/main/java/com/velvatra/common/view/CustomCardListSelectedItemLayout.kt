/*
 * Card list item layout that draws a state-effect highlight as its foreground and keeps it in step
 * with the view. The drawable is built in init. It then gets the view's drawable state on each
 * state change, new bounds on each size change, and hover enter or exit from hover dispatch. The
 * background-animation switch is forwarded to it too.
 */
package com.velvatra.common.view

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout
import effect.StateEffectDrawable

class CustomCardListSelectedItemLayout : COUICardListSelectedItemLayout {

    // 前景状态效果
    private var highlightDrawable: StateEffectDrawable? = null
    /**
     * This value is never changed after its declaration, so the effect bounds always use a zero
     * corner radius.
     */
    private var cornerRadius: Float = 0f
    // 控制该控件的背景动画是否需要
    private var backgroundAnimationEnabled = true

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    init {
        setupHighlightDrawable()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Forwarding the state lets the foreground react to pressed, selected and similar states.
        highlightDrawable?.state = drawableState
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        highlightDrawable?.setEffectBounds(
            RectF(0f, 0f, w.toFloat(), h.toFloat()),
            cornerRadius,
            cornerRadius
        )
    }

    private fun setupHighlightDrawable() {
        // At init the view has zero width and height, so these bounds stay empty until
        // onSizeChanged replaces them.
        highlightDrawable = StateEffectDrawable(context, 1).apply {
            setEffectBounds(
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                cornerRadius,
                cornerRadius
            )
            setAnimationEnabled(backgroundAnimationEnabled)
        }

        foreground = highlightDrawable
    }

    override fun setBackgroundAnimationEnabled(enabled: Boolean) {
        backgroundAnimationEnabled = enabled
        highlightDrawable?.setAnimationEnabled(enabled)
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_HOVER_ENTER -> {
                highlightDrawable?.updateHoverState(
                    true,
                    true,
                    true
                )
            }

            MotionEvent.ACTION_HOVER_EXIT -> {
                highlightDrawable?.updateHoverState(
                    false,
                    false,
                    true
                )
            }
        }
        // Calling super keeps normal hover handling, and the highlight update happens alongside
        // it.
        return super.dispatchHoverEvent(event)
    }
}
