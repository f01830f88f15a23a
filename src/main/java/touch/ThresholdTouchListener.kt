/*
 * Reports whether a click landed above a Y threshold and passes along a copy of the last down
 * event. onTouch records touchY and returns false so onClick still runs afterwards.
 */
package touch

import android.view.MotionEvent
import android.view.View

class ThresholdTouchListener(
    private var threshold: Int,
    private val callback: (clickAction: Int, event: MotionEvent?) -> Unit
) : View.OnTouchListener, View.OnClickListener {

    private var lastEvent: MotionEvent? = null

    fun isAboveThreshold(): Boolean {
        // touchY and threshold are in the view's own coordinates, so a threshold of 0 makes every
        // in-view touch report 0.
        return TouchHelper.touchY < threshold
    }

    override fun onClick(v: View?) {
        if (isAboveThreshold()) {
            callback(1, lastEvent)
        } else {
            callback(0, lastEvent)
        }
    }

    /** 返回 false 让事件继续下传，不拦截 onClick 触发 */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            lastEvent = event?.let { MotionEvent.obtain(it) }
        }
        TouchHelper.touchY = event?.y ?: 0f
        return false
    }
}
