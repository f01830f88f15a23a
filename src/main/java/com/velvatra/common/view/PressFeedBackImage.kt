/*
 * Image view that attaches its own touch listener at construction. The listener turns press
 * feedback on at ACTION_DOWN and off at ACTION_UP or ACTION_CANCEL. It returns false, so normal
 * touch and click handling still run afterwards. Setting another OnTouchListener on this view
 * replaces it and removes the feedback.
 */
package com.velvatra.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.velvatra.common.utils.FileLogger
import feedback.DragStateDefaults

class PressFeedBackImage @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "PressFeedBackImage"
    }

    init {
        FileLogger.debugWithTag(TAG, "init")
        attachFeedbackTouch(this)
    }

    /**
     * 处理按压反馈
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun handleFeedbackTouch(
        feedbackUtils: DragStateDefaults, v: View?, event: MotionEvent?
    ): Boolean {
        // A null event or any other action changes nothing.
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> feedbackUtils.applyPressFeedback(true)
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> feedbackUtils.applyPressFeedback(false)
        }
        return false
    }


    private fun attachFeedbackTouch(view: View) {
        // One feedback helper is created per view and captured by the listener.
        val feedbackUtils = DragStateDefaults(view, View.VISIBLE)
        view.setOnTouchListener { v, event ->
            handleFeedbackTouch(feedbackUtils, v, event)
        }
    }
}
