/*
 * Image view that sets a TouchFeedbackUtils pressed state from its own touch events: pressed on
 * down, released on up or cancel, with move events left unchanged.
 */
package com.oplus.filemanager.recent.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.velvatra.common.utils.Logger2
import feedback.TouchFeedbackUtils

class PressFeedBackImage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    init {
        Logger2.debugWithTag("PressFeedBackImage", "init")
        initTouchFeedback(this)
    }

    private fun initTouchFeedback(view: View) {
        // 设置手动触发反馈
        val feedbackUtils = TouchFeedbackUtils(
            view,
            0
        )
        view.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    feedbackUtils.setPressed(true)
                }
                MotionEvent.ACTION_UP -> {
                    feedbackUtils.setPressed(false)
                }

                MotionEvent.ACTION_CANCEL -> {
                    feedbackUtils.setPressed(false)
                }
            }
            // Returning false leaves the event unconsumed, so the view's normal touch and click
            // handling still runs.
            false
        }
    }
}
