/*
 * Applies the same Y test as ThresholdTouchListener but keeps no event: a click reports 1 when the
 * last recorded touchY lies above threshold, else 0.
 */
package touch

import android.view.MotionEvent
import android.view.View

class YThresholdTouchListener(
    private var threshold: Int,
    private val callback: (clickAction: Int) -> Unit
) : View.OnTouchListener, View.OnClickListener {

    fun isAboveThreshold(): Boolean {
        return TouchHelper.touchY < threshold
    }

    override fun onClick(v: View?) {
        if (isAboveThreshold()) {
            callback(1)
        } else {
            callback(0)
        }
    }

    /** 返回 false 让事件继续下传，不拦截 onClick 触发 */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only Y is written; touchX keeps whatever another listener stored.
        TouchHelper.touchY = event?.y ?: 0f
        return false
    }
}
